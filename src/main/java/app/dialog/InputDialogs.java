/*
 * Builds a single-line text prompt with OK and Cancel buttons and hands either the trimmed text or
 * a cancellation to TextInputCallback.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class InputDialogs {
    public interface TextInputCallback<T> {
        void onInput(boolean cancelled, String message, T value);
    }

    // Show text input dialog with OK/Cancel buttons
    public static void showTextInputDialog(Context context, String title, String message, String initialValue,
                                           final TextInputCallback<String> callback) {
        // Nothing here is posted to the UI thread, unlike AlertDialogs, so the caller must already
        // be on it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        final EditText input = new EditText(context);
        input.setText(initialValue);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputValue = input.getText().toString().trim();
                // The text is trimmed, so input of only spaces yields an empty string. The message
                // argument is null on both buttons.
                callback.onInput(false, null, inputValue);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports cancelled=true with a null value. Closing the dialog by back or
                // an outside touch calls neither listener.
                callback.onInput(true, null, null);
            }
        });

        builder.show();
    }
}
