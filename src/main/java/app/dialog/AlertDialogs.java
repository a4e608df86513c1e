/*
 * Static helpers that build and show platform AlertDialogs and Toasts for an Activity. Every
 * public entry point either delegates to another one or checks for a null activity, throwing
 * IllegalArgumentException, before posting its work through runOnUiThread, so callers may invoke
 * them from any thread. The button-driven variants report the pressed button through one of three
 * callback interfaces. showResultAlert and showAlertWithNegative are layered on showOptionAlert
 * and reduce its two-flag callback to a single boolean.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.resources2.Strings;

public final class AlertDialogs {
    // Alert result callback
    public interface ResultCallback {
        void onResult(boolean result);
    }

    // Confirmation callback (yes/no buttons)
    public interface ConfirmCallback {
        void onConfirm(boolean confirmed);
    }

    // Option callback (neutral/negative/positive buttons)
    public interface OptionCallback {
        /**
         * showOptionAlert reports (true, false) for neutral, (false, true) for positive and
         * (false, false) for negative, and never sets both flags.
         */
        void onOption(boolean neutral, boolean positive);
    }

    // Show alert dialog with OK button
    public static void showAlert(final Activity activity, final String title, final String message) {
        if (activity == null) {
            throw new IllegalArgumentException("no activity for alert");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(Strings.k0, null);
                // The positive button has a null listener, so it only dismisses the dialog. The
                // dialog stays cancelable, so back also closes it, and nothing is reported either
                // way.
                builder.create().show();
            }
        });
    }

    // Show alert with result callback
    public static void showResultAlert(Activity activity, String title, String message,
                                      final int stringId, final boolean showLater,
                                      final ResultCallback callback) {
        // Passing 0 as the positive text id leaves out the positive button. Only the neutral
        // button and, when showLater is true, the negative button are offered, so the callback
        // gets true for neutral and false for negative.
        showOptionAlert(activity, title, message, stringId, 0, showLater,
                new OptionCallback() {
                    @Override
                    public void onOption(boolean neutral, boolean positive) {
                        callback.onResult(neutral);
                    }
                });
    }

    // Show alert with multiple options
    public static void showOptionAlert(final Activity activity, final String title, final String message,
                                      final int neutralTextId, final int positiveTextId,
                                      final boolean showNegative, final OptionCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("no activity for alert (option)");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so a back press or outside touch cannot close it without a
                // callback. The neutral button is always added, with its label resolved from
                // neutralTextId through activity.getString.
                builder.setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(activity.getString(neutralTextId), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onOption(true, false);
                            }
                        });
                if (showNegative) {
                    builder.setNegativeButton(Strings.n, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onOption(false, false);
                        }
                    });
                }
                // An id of 0 or below leaves out the positive button, and showResultAlert relies
                // on passing 0.
                if (positiveTextId > 0) {
                    builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onOption(false, true);
                        }
                    });
                }
                builder.create().show();
            }
        });
    }

    // Show alert with optional negative button
    public static void showAlertWithNegative(Activity activity, String title, String message,
                                            boolean showLater, final ResultCallback callback) {
        // Uses Strings.s0 for the neutral button and forwards showLater as the flag that adds the
        // negative button.
        showResultAlert(activity, title, message, Strings.s0, showLater, callback);
    }

    // Toast messages
    public static void showToast(final Activity activity, final String message, final boolean longDuration) {
        if (activity == null) {
            throw new IllegalArgumentException("no activity for alert (toast)");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Long toast
    public static void showLongToast(Activity activity, String message) {
        showToast(activity, message, true);
    }

    // Short toast
    public static void showShortToast(Activity activity, String message) {
        showToast(activity, message, false);
    }

    // Yes/No confirmation dialog (resource-based)
    public static void showYesNoAlertRes(int titleId, int messageId, Activity activity, ConfirmCallback callback) {
        // Both resource ids are resolved on the calling thread before delegating, so activity must
        // already be non-null here.
        showYesNoAlert(activity, activity.getString(titleId), activity.getString(messageId), callback);
    }

    // Yes/No confirmation dialog
    public static void showYesNoAlert(final Activity activity, final String title, final String message, final ConfirmCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("no activity for alert (yn)");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so the dialog closes through its positive button, reported as
                // true, or its negative button, reported as false.
                builder.setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(Strings.M0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onConfirm(true);
                            }
                        })
                        .setNegativeButton(activity.getString(Strings.d0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onConfirm(false);
                            }
                        });
                builder.create().show();
            }
        });
    }
}
