/*
 * Base dialog fragment whose dialog ignores the back button when the hosting GuardedActivity's
 * back handler asks to intercept this fragment, and which applies the DialogButtons pressed
 * highlight once started.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.guard.GuardedActivity;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    private boolean shouldInterceptBack() {
        FragmentActivity activity = getActivity();
        return activity instanceof GuardedActivity
                && ((GuardedActivity) activity).getBackHandler().shouldIntercept(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (shouldInterceptBack()) {
                    return;
                }
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because dialog buttons exist only once the dialog is shown. tintButtons
        // has no effect on dialogs that are not android.app.AlertDialog, such as the
        // AppCompatDialog created above.
        DialogButtons.tintButtons(getActivity(), getDialog());
    }
}
