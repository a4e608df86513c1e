package app.messaging;

import app.config.CloudMessaging;
import app.support.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * This Firebase messaging service is run when notifications have been delivered to this device.
 */
public class MessageService extends FirebaseMessagingService {


	/**
	 * Handle received messages and show a notifiction in case of downstream messages.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		// Print a debug message for every message received for troubleshooting
		Logger.logWarning("FCM message reveived from: " + message.getFrom());

		// Handle downstream messages from FCM by showing a notification
		RemoteMessage.Notification notification = message.getNotification();
		// Messages without a notification payload show nothing; only the log line above is
		// written.
		if (notification != null) {
			String title = notification.getTitle();
			String text = notification.getBody();
			// check whether this message has a "link" data and use that as link URL:
			Map<String, String> data = message.getData();
			// A missing data map and a missing "link_url" key both lead to a DEFAULT message with
			// a null link.
			String urlString = (data != null ? data.get("link_url") : null);
			if (urlString != null) {
				CloudMessaging.showMessage(this, title, text, urlString, CloudMessaging.MessageType.LINK);
			} else {
				CloudMessaging.showMessage(this, title, text, null, CloudMessaging.MessageType.DEFAULT);
			}
		}
	}


	/**
	 * Handle refreshed registration token. This is called whenever the existing token refreshed, is removed, or
	 * deleted on the client side.
	 *
	 * The new registration with the backend is done on a separate thread.
	 */
	@Override
	public void onNewToken(String newToken) {
		// This registers even when a token is already stored. register() overwrites the stored
		// token once the backend accepts the new one.
		super.onNewToken(newToken);

		// Connect to the backend to register the token on a separate thread.
		CloudMessaging.register(this, newToken);
	}


}
