/*
 * When a broadcast arrives, this receiver re-arms the retention notifications at their stored
 * times and the top-song alarm, both of which a reboot clears, and then sends a debug analytics
 * event.
 */
package io.caldelia.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NOTIFICATION", "Received boot broadcast");

        NotificationHelper.getInstance().rescheduleNotifications();
        TopSongScheduler.getInstance().scheduleTopSongAlarm();

        GoogleAnalyticsHelper.sendEvent("Debug", "Restore Notifications On Boot");
    }
}
