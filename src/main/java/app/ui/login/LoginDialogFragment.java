/*
 * Shows a non-cancelable login dialog whose layout holds a container for a LoginWebFragment. The
 * web fragment is added only on first creation, so a recreated dialog keeps the restored one. The
 * window resizes for the soft keyboard and opens with the keyboard hidden.
 */
package app.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.R;
import app.dialog.BaseDialogFragment;

public final class LoginDialogFragment extends BaseDialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.loginTitle);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            LoginWebFragment webFragment = new LoginWebFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.loginContainer, webFragment).commit();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelable is turned off on the fragment too, not just on the dialog in onCreateDialog.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.styleId);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loginDialog, parent, false);
    }

}
