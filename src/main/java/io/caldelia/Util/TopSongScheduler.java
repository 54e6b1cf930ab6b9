/*
 * Keeps one lazily created instance that holds the application context and schedules a repeating
 * broadcast to TopSongReceiver. The first alarm is set relative to the app's last launch time and
 * then repeats daily.
 */
package io.caldelia.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.caldelia.AppController;

public class TopSongScheduler {
  private static TopSongScheduler instance = null;

  private Context context;

  protected TopSongScheduler() {
  }

  public static TopSongScheduler getInstance() {
    if (instance == null) {
      instance = new TopSongScheduler();
      instance.setContext(AppController.getInstance().getApplicationContext());
    }
    return instance;
  }

  private void setContext(Context context) {
    this.context = context.getApplicationContext();
  }

  public void scheduleTopSongAlarm() {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      Intent notificationIntent = new Intent(context, TopSongReceiver.class);
      // The fixed request code with FLAG_UPDATE_CURRENT gives back the same PendingIntent on each
      // call, so rescheduling replaces the earlier alarm instead of adding another.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -100, notificationIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);

      // The first alarm fires at the last launch time plus the configured offset: a launch at T
      // with 3600000 ms gives T plus one hour, then every 24 hours. If that time has already
      // passed, the alarm fires at once.
      long triggerAtMillis = AppSettings.getInstance().getAppLastLaunchedTime() +
          AppSettings.getInstance().remoteConfig.getLong("newTopSongTriggerAtMillis");
      long intervalMillis = AlarmManager.INTERVAL_DAY;

      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent);
    }
  }
}
