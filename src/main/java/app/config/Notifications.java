/*
 * Posts notifications using the sound, vibration and icon stored in the app's store. Each public
 * show method goes through showNotification. While a wake lock is held, it turns the stored names
 * into a sound URI and a vibration pattern, makes sure a matching channel exists, and then builds
 * and posts the notification. On Android O and later a channel's sound and vibration cannot be
 * changed after creation. So ensureChannel keeps one channel whose id starts with "apcid" and
 * swaps it for a newly named one whenever the wanted settings differ.
 */
package app.config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.base.BaseApplication;
import app.power.WakeLockHelper;
import app.resources2.Drawables;
import app.resources2.SoundIds;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class Notifications {

    /**
     * createChannel sets no pattern for the empty "off" array, and such a channel reports null, so
     * null matches an empty array; otherwise element-wise Arrays.equals decides.
     */
    private static boolean vibrationPatternMatches(final NotificationChannel channel, final long[] vibrationPattern) {
        final long[] channelVibrationPattern = channel.getVibrationPattern();
        if (channelVibrationPattern == null && vibrationPattern != null && vibrationPattern.length == 0) {
            return true;
        }
        return Arrays.equals(channelVibrationPattern, vibrationPattern);
    }

    /**
     * Silent channels get no sound, lights or pattern. Otherwise lights are red and a non-empty
     * pattern is set. soundUri then picks the sound: null keeps the system default, "" removes it,
     * and any other value is set with notification audio attributes.
     */
    private static void createChannel(final String channelId, final boolean silent, final String soundUri, final long[] vibrationPattern, final NotificationManager notificationManager, final Context context) {
        final String appName = BaseApplication.from(context).getAppLabel();
        // The channel is named after the app label, the name users see in system settings;
        // IMPORTANCE_HIGH lets it make noise and show as heads-up.
        final NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Erinnerungen f" + '\u00fc' + "r " + appName);

        if (silent) {
            channel.setSound(null, null);
        } else {
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            if (vibrationPattern.length > 0) {
                channel.setVibrationPattern(vibrationPattern);
            }

            if (soundUri != null) {
                if (soundUri.equals("")) {
                    channel.setSound(null, null);
                } else if (soundUri.length() > 0) {
                    final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    channel.setSound(Uri.parse(soundUri), audioAttributes);
                }
            }
        }

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The target is the module's row activity. The link is stored as "link_url" when isLinkUrl is
     * set, and as "lap_notification_date_ref" otherwise. The link's hashCode is the request code,
     * so different links get separate PendingIntents, while a repeated link reuses one and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private static PendingIntent buildContentIntent(final Context context, final String link, final boolean isLinkUrl) {
        final BaseApplication application = BaseApplication.from(context);
        final Class<?> mainActivity = application.getModuleConfig().getRowClass();
        final Intent resultIntent = new Intent(context, mainActivity);
        resultIntent.putExtra(isLinkUrl ? "link_url" : "lap_notification_date_ref", link);
        return PendingIntent.getActivity(context, link.hashCode(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A missing store value becomes "" and, like any unknown name, falls to the default drawable;
     * each listed name maps to one drawable.
     */
    private static int getIconResId(final Context context) {
        final BaseApplication application = BaseApplication.from(context);
        String icon = application.getComponent().getStore().getNotificationIcon();
        if (icon == null) {
            icon = "";
        }

        int iconResId = Drawables.iconDefault;
        switch (icon) {
            case "abfallplus":
            default:
                iconResId = Drawables.iconDefault;
                break;
            case "alarm":
                iconResId = Drawables.iconAlarm;
                break;
            case "trash":
                iconResId = Drawables.iconTrash;
                break;
            case "event":
                iconResId = Drawables.iconEvent;
                break;
            case "flash":
                iconResId = Drawables.iconFlash;
                break;
            case "haekchen":
                iconResId = Drawables.iconCheckmark;
                break;
            case "message":
                iconResId = Drawables.iconMessage;
                break;
            case "muellauto":
                iconResId = Drawables.iconGarbageTruck;
                break;
            case "muellmann":
                iconResId = Drawables.iconGarbageMan;
                break;
            case "bell_ring":
                iconResId = Drawables.iconBellRing;
                break;
            case "bell_line":
                iconResId = Drawables.iconBellLine;
                break;
            case "bell_normal":
                iconResId = Drawables.iconBellNormal;
                break;
            case "alba":
                iconResId = Drawables.iconBrand;
                break;
        }

        return iconResId;
    }

    private static String getSoundUri(final String sound, final Context context) {
        if (sound == null) {
            return null;
        }

        int resourceId = -1;
        switch (sound) {
            case "chimes":
                resourceId = SoundIds.chimes;
                break;
            case "fairy":
                resourceId = SoundIds.fairy;
                break;
            case "pipe":
                resourceId = SoundIds.pipe;
                break;
            case "railroad":
                resourceId = SoundIds.railroad;
                break;
            case "whistle":
                resourceId = SoundIds.whistle;
                break;
            case "off":
                return "";
            default:
                return null;
        }

        return "android.resource://" + context.getPackageName() + '/' + resourceId;
    }

    /**
     * Patterns use Android's vibrate format: a start delay, then alternating on and off durations
     * in milliseconds; "medium2x" vibrates 500, pauses 250, vibrates 500. "off" gives an empty
     * array, while null, "default" or an unknown name gives null, meaning the system default.
     */
    private static long[] getVibrationPattern(final String vibration) {
        long[] vibrationPattern = null;

        final String value = vibration != null ? vibration : "default";
        switch (value) {
            case "off":
                vibrationPattern = new long[]{};
                break;
            case "short3x":
                vibrationPattern = new long[]{0, 100, 50, 100, 50, 100};
                break;
            case "medium1x":
                vibrationPattern = new long[]{0, 500};
                break;
            case "medium2x":
                vibrationPattern = new long[]{0, 500, 250, 500};
                break;
            case "medium3x":
                vibrationPattern = new long[]{0, 500, 250, 500, 250, 500};
                break;
            case "long1x":
                vibrationPattern = new long[]{0, 1000};
                break;
            case "long2x":
                vibrationPattern = new long[]{0, 1000, 500, 1000};
                break;
            case "long3x":
                vibrationPattern = new long[]{0, 1000, 500, 1000, 500, 1000};
                break;
            case "descending":
                vibrationPattern = new long[]{0, 1000, 100, 750, 100, 500, 100, 250};
                break;
            case "ascending":
                vibrationPattern = new long[]{0, 250, 100, 500, 100, 750, 100, 1000};
                break;
            case "default":
                break;
        }

        return vibrationPattern;
    }

    private static String ensureChannel(final boolean silent, final String soundUri, final long[] vibrationPattern, final NotificationManager notificationManager, final Context context) {
        // Before Android O there are no channels, so a fixed id is returned without touching the
        // manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "apcid";
        }

        // With no user choice the channel still gets the "long3x" pattern, while the notification
        // itself keeps the default vibration.
        final long[] channelVibrationPattern = vibrationPattern != null ? vibrationPattern : getVibrationPattern("long3x");

        String channelId = null;
        // Keeps only the first channel whose id starts with "apcid" and deletes every other
        // channel of the app, so at most one channel survives this loop.
        for (final NotificationChannel notificationChannel : notificationManager.getNotificationChannels()) {
            final String id = notificationChannel.getId();
            if (channelId == null && id.startsWith("apcid")) {
                channelId = id;
            } else {
                notificationManager.deleteNotificationChannel(id);
            }
        }

        if (channelId != null) {
            final NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null) {
                String channelSoundUri = null;
                if (channel.getSound() != null) {
                    channelSoundUri = channel.getSound().toString();
                }

                // Sound mismatch depends on the wanted setting. The default (null) clashes with a
                // channel holding an app resource sound. "Off" clashes with any channel sound. A
                // custom sound must equal the channel's URI string exactly.
                boolean soundMismatch;
                if (soundUri == null) {
                    soundMismatch = channelSoundUri != null && channelSoundUri.startsWith("android.resource://");
                } else if (soundUri.equals("")) {
                    soundMismatch = channelSoundUri != null;
                } else {
                    soundMismatch = !Objects.equals(channelSoundUri, soundUri);
                }

                final boolean vibrationMismatch = !vibrationPatternMatches(channel, channelVibrationPattern);
                // createChannel turns lights on for every channel but a silent one.
                final boolean silentMismatch = channel.shouldShowLights() == silent;
                if (!soundMismatch && !vibrationMismatch && !silentMismatch) {
                    return channelId;
                }
            }

            // Reached when a setting differs or the channel cannot be read back; the old channel
            // is deleted before the new one is made.
            notificationManager.deleteNotificationChannel(channelId);
        }

        // A new random id is used because recreating a deleted channel under the same id restores
        // its old settings.
        final String newChannelId = "apcid_" + UUID.randomUUID().toString();
        createChannel(newChannelId, silent, soundUri, channelVibrationPattern, notificationManager, context);
        return newChannelId;
    }

    private static void showNotification(final Context context, final int notificationId, final String title, final String text, final String link, final boolean silent, final boolean isLinkUrl) {
        WakeLockHelper.runWithWakeLock(context, 3000, "NotificationShowMessage", new Runnable() {
            @Override
            public void run() {
                final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Without a NotificationManager nothing is posted and no error is raised.
                if (notificationManager == null) {
                    return;
                }

                final BaseApplication application = BaseApplication.from(context);
                final String soundName = application.getComponent().getStore().getNotificationSound();
                final String soundUri = getSoundUri(soundName, context);
                final String vibrationPatternName = application.getComponent().getStore().getNotificationVibration();
                final long[] vibrationPattern = getVibrationPattern(vibrationPatternName);
                final String channelId = ensureChannel(silent, soundUri, vibrationPattern, notificationManager, context);

                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(getIconResId(context));
                notificationBuilder.setContentTitle(title);

                // These builder settings apply below Android O; from O on, the channel from
                // ensureChannel decides sound and vibration. A chosen sound or pattern removes the
                // matching flag from DEFAULT_ALL. For example, sound "off" with no vibration
                // choice gives DEFAULT_ALL without DEFAULT_SOUND, no sound, and the default
                // vibration.
                if (silent) {
                    notificationBuilder.setDefaults(0);
                } else {
                    int defaults = NotificationCompat.DEFAULT_ALL;
                    if (soundUri != null) {
                        defaults &= ~NotificationCompat.DEFAULT_SOUND;
                        if (soundUri.length() > 0) {
                            notificationBuilder.setSound(Uri.parse(soundUri));
                        } else {
                            notificationBuilder.setSound(null);
                        }
                    }
                    if (vibrationPattern != null) {
                        defaults &= ~NotificationCompat.DEFAULT_VIBRATE;
                        if (vibrationPattern.length > 0) {
                            notificationBuilder.setVibrate(vibrationPattern);
                        } else {
                            notificationBuilder.setVibrate(null);
                        }
                    }
                    notificationBuilder.setDefaults(defaults);
                }

                notificationBuilder.setContentText(text);
                notificationBuilder.setTicker(text);

                // BigTextStyle shows the full text when the notification is expanded, not just one
                // cut-off line.
                final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(text);
                notificationBuilder.setStyle(bigTextStyle);

                notificationBuilder.setShowWhen(true);
                notificationBuilder.setLocalOnly(true);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                if (link != null) {
                    notificationBuilder.setContentIntent(buildContentIntent(context, link, isLinkUrl));
                }

                // Posting again with the same notificationId replaces the earlier notification
                // instead of adding one.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        });
    }

    public static void showSimple(final Context context, final int notificationId, final String title, final String text, final boolean silent) {
        showNotification(context, notificationId, title, text, null, silent, false);
    }

    /**
     * A null link becomes "0.0", so this variant always gets a content intent, with the link
     * stored under "lap_notification_date_ref".
     */
    public static void showWithLink(final Context context, final int notificationId, final String title, final String text, final String link) {
        showNotification(context, notificationId, title, text, link == null ? "0.0" : link, false, false);
    }

    /**
     * Here link may be null, which leaves the notification without a content intent.
     */
    public static void showWithLinkAndRef(final Context context, final int notificationId, final String title, final String text, final String link) {
        showNotification(context, notificationId, title, text, link, false, true);
    }

    public static void showLogoutReminder(final Context context, final String text) {
        Notifications.showSimple(context, NOTIFICATION_ID_LOGOUT, BaseApplication.from(context).getAppLabel(), text, false);
    }

    public static void showUpdateReminder(final Context context, final String text) {
        Notifications.showWithLink(context, NOTIFICATION_ID_UPDATE, BaseApplication.from(context).getAppLabel(), text, "1.1");
    }

    /**
     * Fixed negative ids keep each reminder kind to one notification, with each new reminder
     * replacing the one before.
     */
    private static final int NOTIFICATION_ID_LOGOUT = -2000000;
    private static final int NOTIFICATION_ID_UPDATE = -2000001;
}
