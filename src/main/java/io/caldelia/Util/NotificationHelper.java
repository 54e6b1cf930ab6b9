/*
 * Schedules and builds the app's local notifications. scheduleNotification sets a wakeup alarm
 * whose broadcast reaches NotificationReceiver with the notification's key, and it saves the
 * chosen time through AppSettings. rescheduleNotifications later reads those saved times to re-arm
 * the alarms that are still due. buildNotification turns a NotificationData and optional artwork
 * into a Notification, filling placeholders in the title and text and reading remote config for
 * the picture style and the vibration pattern.
 */
package io.caldelia.Util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.AppController;
import io.caldelia.Model.NotificationData;

import java.util.HashMap;
import java.util.List;

public class NotificationHelper {

    protected NotificationHelper() { }

    private Context context;

    private static NotificationHelper instance = null;

    /**
     * The instance is created on the first call and then shared, and init stores the application
     * context that every method uses.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
            instance.init(AppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    private void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each retention notification whose shouldSchedule() is true gets a fresh time of now plus its
     * delay, and a null list schedules nothing.
     */
    public void scheduleStoredNotifications() {
        List<NotificationData> notifications = AppSettings.getInstance().getRetentionNotifications();

        if (notifications != null) {
            for (NotificationData notification : notifications) {
                if (notification.shouldSchedule()) {
                    scheduleNotification(notification, false);
                }
            }
        }
    }

    /**
     * With useStoredTime true the stored scheduledTime is reused, as after a reboot;
     * otherwise the time is now plus the push delay.
     */
    public void scheduleNotification(NotificationData notification, boolean useStoredTime) {
        Intent broadcastIntent = new Intent(context, NotificationReceiver.class);
        broadcastIntent.putExtra(notificationExtraKey, notification.key);

        // The request code is notification.id, so scheduling the same id again matches the
        // existing PendingIntent. FLAG_UPDATE_CURRENT swaps in the new key, and AlarmManager
        // replaces the earlier alarm for that intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long scheduledTime;
        // For example, a current time of 1,000,000 ms plus a push delay of 3,600,000 gives an
        // alarm at 4,600,000. The sum is in milliseconds, which is what AlarmManager expects.
        if (useStoredTime) scheduledTime = notification.scheduledTime;
        else scheduledTime = System.currentTimeMillis() + notification.getPushDelay();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time. If AlarmManager is null the alarm
        // is skipped, but the time is still saved below.
        if (alarmManager != null) alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);

        notification.scheduledTime = scheduledTime;
        AppSettings.getInstance().saveScheduledNotification(notification);
    }

    /**
     * The same extra name carries the key in the alarm broadcast and the serialized data in the
     * activity intent.
     */
    public static String notificationExtraKey = "notification";

    /**
     * APP_NAME is always replaced. TRACK_TITLE is replaced only by a non-empty current track title
     * and otherwise stays literal. FIRST_NAME becomes the user's first name or is removed, so "Hi
     * FIRST_NAME" with no name gives "Hi ".
     */
    private String replacePlaceholders(String text) {
        String finalText = text.replace("APP_NAME", context.getString(R.string.app_name));

        if (finalText.contains("TRACK_TITLE")) {
            String name = AppSettings.getInstance().getCurrentTrackTitle();
            if (name != null && name.length() > 0) {
                finalText = finalText.replace("TRACK_TITLE", name);
            }
        }

        if (finalText.contains("FIRST_NAME")) {
            String name = AppSettings.getInstance().getUserFirstName();
            if (name != null) {
                finalText = finalText.replace("FIRST_NAME", name);
            } else {
                finalText = finalText.replace("FIRST_NAME", "");
            }
        }

        return finalText;
    }

    public Notification buildNotification(NotificationData data, Bitmap bitmap) {
        String title = replacePlaceholders(data.title);
        String text = replacePlaceholders(data.text);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(notificationExtraKey, data.serialize());

        // FLAG_CANCEL_CURRENT with request code data.id cancels any earlier tap intent for that
        // id, so tapping opens MainActivity with this data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, data.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        android.support.v7.app.NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.notificationIconColor));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        long[] customVibrate = getCustomVibratePattern();
        if (customVibrate != null) {
            notificationBuilder.setVibrate(customVibrate);
        }
        else {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // The big picture style needs both a bitmap and the useBigPicture flag; otherwise the full
        // text is shown in big text style.
        if (bitmap != null && AppSettings.getInstance().remoteConfig.getBoolean("useBigPicture")) {
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(text));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text));
        }

        return notificationBuilder.build();
    }

    /**
     * Parses the comma-separated customVibrate config into a pattern, trimming each item, so "0,
     * 200, 100, 200" gives {0, 200, 100, 200}. A single item yields null, which selects the
     * default vibration, and a non-numeric item makes Long.parseLong throw.
     */
    private long[] getCustomVibratePattern() {
        String customVibrateString = AppSettings.getInstance().remoteConfig.getString("customVibrate");
        String[] customVibrateSplit = customVibrateString.split(",");
        long[] customVibrate = null;
        if (customVibrateSplit.length > 1) {
            customVibrate = new long[customVibrateSplit.length];
            for (int i = 0; i < customVibrateSplit.length; i++) {
                customVibrate[i] = Long.parseLong(customVibrateSplit[i].trim());
            }
        }

        return customVibrate;
    }

    /**
     * Re-arms only the saved notifications whose time is still ahead, reusing that stored time,
     * and skips the ones already past. BootBroadcastReceiver calls this.
     */
    public void rescheduleNotifications() {
        HashMap<String, NotificationData> scheduledNotifications = AppSettings.getInstance().readScheduledNotifications();

        for (NotificationData notification : scheduledNotifications.values()) {
            if (notification.scheduledTime > System.currentTimeMillis()) {
                scheduleNotification(notification, true);
                Log.i("NOTIFICATION", "Reschedule notification");
            }
        }
    }
}
