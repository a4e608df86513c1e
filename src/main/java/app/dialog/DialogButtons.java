/*
 * Styles dialog buttons and shows a plain OK alert. tintButtons gives each existing positive,
 * negative and neutral button of an android.app.AlertDialog a background that is light grey only
 * while pressed, building a separate StateListDrawable for every button.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import app.resources2.Strings;

public final class DialogButtons {
    // Apply grey highlight on press to dialog buttons
    public static void tintButtons(Context context, Dialog dialog) {
        final int[] buttonTypes = new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            for (int type : buttonTypes) {
                Button button = alertDialog.getButton(type);
                // getButton returns null for a button the dialog was built without, or before the
                // dialog has been shown.
                if (button != null) {
                    button.setBackgroundDrawable(createPressedDrawable(context));
                }
            }
        }
    }

    private static StateListDrawable createPressedDrawable(Context context) {
        int[] pressedState = new int[]{android.R.attr.state_pressed};
        int highlightColor = Color.LTGRAY;
        ColorDrawable pressedDrawable = new ColorDrawable(highlightColor);
        // Only the pressed state has an entry, so no background is drawn in any other state.
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(pressedState, pressedDrawable);
        return stateList;
    }

    // Show simple OK alert dialog with custom title and message
    public static void showSimpleAlert(final String title, final String message, final Activity activity) {
        // Unlike AlertDialogs there is no null check on activity. builder.show creates and shows
        // the dialog in one call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(Strings.k0, null);
                builder.show();
            }
        });
    }
}
