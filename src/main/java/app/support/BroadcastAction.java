/*
 * Defines in-process broadcast actions and provides helpers to register, unregister and send them
 * through LocalBroadcastManager; each intent's action string is the constant's name. Senders call
 * send, sendIntent or sendMessage on a constant. Receivers subclass ActionReceiver, or
 * MessageReceiver to get the config result fields unpacked from the extras that sendMessage
 * writes.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.ConfigManager;

public enum BroadcastAction {

    REMINDER_RESET,
    DATASOURCE_CHANGED,
    DATASOURCE_UPDATE_TRIGGERED,
    DATASOURCE_UPDATE_COMPLETED,
    DATASOURCE_INIT_COMPLETED,
    DATAVIEW_CHANGED,
    CONFIG_CHANGED,
    LOCATION_SELECTION_CHANGED,
    LOGOUT_REQUESTED,
    MEDIA_REQUEST_COMPLETED;

    /**
     * Accepts null so callers can unregister a receiver that was never created.
     */
    public static void unregisterReceiver(Context context, ActionReceiver receiver) {

        if (receiver == null) return;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

    }

    /**
     * Returns the same receiver so callers can keep it for the later unregister call.
     */
    public ActionReceiver registerReceiver(Context context, ActionReceiver receiver) {

        IntentFilter intentFilter = new IntentFilter(name());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

        return receiver;

    }

    public void send(Context context) {

        Intent intent = new Intent();

        sendIntent(context, intent);

    }

    public void sendIntent(Context context, Intent intent) {

        // Overwrites any action already set on the intent, so the constant always decides the
        // action.
        intent.setAction(name());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public void sendMessage(Context context, ConfigManager.Result result) {

        Intent intent = new Intent();

        // The extra keys do not match the field names: "title" carries result.message and
        // "message" carries result.detail, and MessageReceiver reads the same keys back.
        intent.putExtra("type", result.status.name());
        intent.putExtra("title", result.message);
        intent.putExtra("message", result.detail);
        intent.putExtra("maintenance", result.showMaintenance);

        sendIntent(context, intent);
        
    }

    public static abstract class ActionReceiver extends BroadcastReceiver {

        /**
         * Final so that subclasses handle only the intent; the context is dropped.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {

            onIntent(intent);

        }

        public abstract void onIntent(Intent intent);

    }

    public static abstract class MessageReceiver extends ActionReceiver {

        @Override
        public final void onIntent(Intent intent) {

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String typeStr = intent.getStringExtra("type");

            // A missing type gives null, while a type string that names no UpdateResult constant
            // makes valueOf throw IllegalArgumentException.
            ConfigManager.UpdateResult updateResult = (typeStr != null) ? ConfigManager.UpdateResult.valueOf(typeStr) : null;
            boolean maintenance = intent.getBooleanExtra("maintenance", false);

            onMessage(updateResult, title, message, maintenance);

        }

        public abstract void onMessage(ConfigManager.UpdateResult updateResult, String title, String message, boolean maintenance);

    }

}
