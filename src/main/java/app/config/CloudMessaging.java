package app.config;

import android.content.Context;
import android.os.AsyncTask;

import app.base.BaseApplication;
import app.support.EventLog;
import app.support.Logger;
import app.support.Preferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The CloudMessaing class collects all helpers to access Firebase Cloud services with the following additional
 * functions:
 * <ul>
 *     <li>retrieving and storing the generated token</li>
 *     <li>connecting to the application backend to register the token to receive push messages</li>
 *     <li>disabling receiving push messages and unregistering the token from the backend</li>
 * </ul>
 */
public final class CloudMessaging {


    /**
     * This enum defines types of supported push messages.
     */
    public enum MessageType {

        /**
         * The DEFAULT type is used for informational messages.
         */
        DEFAULT,

        /**
         * The LINK type is used for messages which are associated with a link (URL) that is passed on to the
         * notification.
         */
        LINK

    }


	/**
	 * Both flags are set on the first isAvailable call and never reset, so the Play Services check
	 * runs once per process.
	 */
	private static boolean initialized;
	private static boolean fcmAvailable;

	// notification IDs of push messages count down from this negative start value
	private static int lastMessageId = -100000000;



    /**
     * Check whether the current device supports Cloud Messaging. To be considered available Google Play Services have
     * to run on the current device. The result of the first check is cached.
     *
     * @return Whether Cloud Messaging is available on the current device.
     */
    public static boolean isAvailable(Context context) {
    	if (!initialized) {
            fcmAvailable = checkPlayServices(context);
    		initialized = true;
    	}
        return fcmAvailable;
    }


    /**
	 * Check whether this device has Google Play Services installed. If not, log an error.
     *
     * @return Whether Google Play Services are available on this device.
     */
    public static boolean checkPlayServices(Context context) {
        // Any result code other than SUCCESS counts as unsupported.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.logWarning("This device does not support Google Play Services. Cloud Messaging is not supported");
            return false;
        }
        return true;
    }


    /**
     * Get this device's stored registration token.
     * 
     * @return the registration Id for this device, or {@code null} if none is stored
     */
    public static String getRegistrationId(Context context) {
    	// This stays null until a backend registration succeeds, and disableMessaging sets it back
    	// to null.
    	return Preferences.getString(context, "APPREFS_FCM_REG_KEY", null);
    }


    /**
     * Show the given message in a notification. The user may dismiss this notification.
     * 
     * @param context		the application's contex
     * @param message		the message received from the backend
     */
    public static void showMessage(Context context, String title, String message, String linkUrl, MessageType messageType) {
		Logger.logWarning("FCM received message: '" + message + "'");
		// A null or empty title falls back to the application label.
		if (title == null || title.length() == 0) {
			title = BaseApplication.from(context).getAppLabel();
		}

		// generate a new non-colliding notification/message ID for this notification (to avoid replacing previous ones)
		int messageId = lastMessageId--;

		// linkUrl is passed in both branches; MessageService passes null for DEFAULT messages.
		if (messageType == MessageType.LINK) {
			Notifications.showWithLinkAndRef(context, messageId, title, message, linkUrl);
		} else {
			Notifications.showWithLink(context, messageId, title, message, linkUrl);
		}
    }


    /**
	 * Register the given token with the application backend on a background task. If the backend accepts it, the
	 * token is stored in the application preferences.
    */
	public static void register(Context context, final String registrationId) {
        Logger.logWarning("FCM register");

		// Run the backend request on a background task
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// request register status fromm backend and maintain the result locally
				if (RemoteApi.registerFcm(context, registrationId, false) == RemoteApi.RegisterStatus.OK) {
					EventLog.recordEvent(context, EventLog.EventKind.FCM_REGISTERED);
					// store the FCM Id in the application preferences for reference
					Preferences.putString(context, "APPREFS_FCM_REG_KEY", registrationId);
				}
				return null;
			}
        }.execute();
    }


    /**
     * Unregister this device from the Cloud Messaging service. This call runs on a background task and hence returns
     * immediately.
     */
    public static void unregister(Context context, final String registrationId) {
        // Callers clear the stored token themselves; disableMessaging does so right after starting
        // this task.
        Logger.logWarning("FCM unregister");

		// Run the backend request on a background task
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// request unregister status from backend
				RemoteApi.registerFcm(context, registrationId, true);
				// preferences are not updated here
				return null;
			}
        }.execute();
    }


    /**
     * Retrieve the current FCM token asynchronously and register it with the backend, unless a token is already
     * stored.
     */
    public static void verifyRegistration(final Context context) {

        // Registration is checked using the stored token.
        // If the token is not set yet, the current token is retrieved from FCM and registered.
        // Nothing is done if this device does not support Google Play Services.

        String registrationId = getRegistrationId(context);

        // If there is already a registration token for FCM, the backend may already be using it.
        if (registrationId != null) {
            // The stored token is not compared with the current FCM token.
            Logger.logWarning("FCM already verified");
        }
        // Otherwise retrieve the current token asynchronously.
        else if (isAvailable(context)) {

            // The callback runs later, so this method returns before any token is known.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // When task.isSuccessful() is false, the token is neither registered nor stored, so a
                    // later call tries again.
                    if (!task.isSuccessful()) { return; }
                    String token = task.getResult();
                    register(context, token);
                }
            });

            // Enable FCM message handling
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }


	/**
	 * Disable Cloud Messaging by unregistering the token from Google and the backend, and clear the stored token.
	 */
	public static void disableMessaging(Context context) {
		if (CloudMessaging.isAvailable(context)) {
			FirebaseMessaging.getInstance().setAutoInitEnabled(false);
			// The token is read before the stored value is cleared below, so unregister still
			// receives it.
			String token = CloudMessaging.getRegistrationId(context);
			FirebaseMessaging.getInstance().deleteToken();
			CloudMessaging.unregister(context, token);
		}
		// The stored token is cleared even when Play Services are unavailable.
		Preferences.putString(context, "APPREFS_FCM_REG_KEY", null);
	}


}
