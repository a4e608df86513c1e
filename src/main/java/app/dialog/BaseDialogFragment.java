package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.guard.GuardedActivity;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    private boolean shouldInterceptBack() {
        FragmentActivity activity = o();
        return activity instanceof GuardedActivity
                && ((GuardedActivity) activity).getBackHandler().shouldIntercept(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(o(), E1()) {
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
    public void H0() {
        super.H0();
        DialogButtons.tintButtons(o(), D1());
    }
}
