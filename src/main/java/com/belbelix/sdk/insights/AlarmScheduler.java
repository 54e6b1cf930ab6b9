/*
 * Sets a one-shot broadcast alarm that delivers the collect intent from ScheduleAlarmReceiver,
 * choosing the AlarmManager call by platform level. create looks up the AlarmManager and picks a
 * strategy once. schedule then builds the PendingIntent and passes it, with the trigger time and
 * alarm type, to that strategy. Failures while building the intent or setting the alarm are
 * swallowed, so a caller gets no sign that nothing was scheduled.
 */
package com.belbelix.sdk.insights;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Schedules alarms using relevant strategy based on provided state.
 */
class AlarmScheduler {

  /**
   * Single-method seam that hides which AlarmManager call is used; timeMillis is read in the time
   * base of the given alarm type.
   */
  interface AlarmStrategy {
    void set(long timeMillis, PendingIntent operation, int type);
  }

  private AlarmScheduler(Context context, AlarmStrategy strategy) {
    this.context = context;
    this.strategy = strategy;
  }

  /**
   * Schedule alarms.
   *
   * @param triggerAtMillis trigger time of the alarm in milliseconds.
   * @param alarmType should be one of the types of {@link android.app.AlarmManager}
   */
  void schedule(long triggerAtMillis, int alarmType) {
    // Request code 0 with the same intent gives the same PendingIntent on each call, and
    // FLAG_UPDATE_CURRENT refreshes its extras. AlarmManager replaces an alarm whose PendingIntent
    // matches, so a new schedule moves the earlier alarm rather than adding a second one.
    final PendingIntent operation =
        createPendingIntent(context, PendingIntent.FLAG_ONE_SHOT |
            PendingIntent.FLAG_UPDATE_CURRENT);

    if (operation != null) {
      try {
        strategy.set(triggerAtMillis, operation, alarmType);
      } catch (Exception ignore) {
      }
    }
  }

  private static PendingIntent createPendingIntent(Context context, int flags) {
    final Intent intent = ScheduleAlarmReceiver.createCollectIntent(context);
    PendingIntent pendingIntent = null;

    try {
      pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
    } catch (Exception ignore) {
    }

    return pendingIntent;
  }

  private static AlarmStrategy createStrategy(AlarmManager alarmManager) {
    // Checks the newest level first: API 23 and above may fire while the device is idle, API 19
    // and above use setExact, and older levels fall back to plain set.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ? new IdleExactAlarm(alarmManager)
        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        ? new ExactAlarm(alarmManager)
        : new InexactAlarm(alarmManager);
  }

  static AlarmScheduler create(Context context) {
    final AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Null when the system returns no alarm service, so callers must check for null before calling
    // schedule.
    return (alarmManager == null) ? null : new AlarmScheduler(context, createStrategy(alarmManager));
  }

  /**
   * True if the alarm type wakes up the device.
   */
  static boolean isWakeupType(int type) {
    return type == AlarmManager.ELAPSED_REALTIME_WAKEUP || type == AlarmManager.RTC_WAKEUP;
  }

  final Context context;
  private final AlarmStrategy strategy;

  @SuppressWarnings("deprecation")
  private static final class InexactAlarm extends AlarmBase {

    private InexactAlarm(AlarmManager alarmManager) {
      super(alarmManager);
    }

    @Override
    public void set(long timeMillis, PendingIntent operation, int type) {
      alarmManager.set(type, timeMillis, operation);
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static final class ExactAlarm extends AlarmBase {

    private ExactAlarm(AlarmManager alarmManager) {
      super(alarmManager);
    }

    @Override
    public void set(long timeMillis, PendingIntent operation, int type) {
      alarmManager.setExact(type, timeMillis, operation);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static final class IdleExactAlarm extends AlarmBase {

    private IdleExactAlarm(AlarmManager alarmManager) {
      super(alarmManager);
    }

    @Override
    public void set(long timeMillis, PendingIntent operation, int type) {
      // Only wakeup types get the idle-allowed call; non-wakeup alarms do not wake the device, so
      // plain setExact is used for them.
      if (AlarmScheduler.isWakeupType(type)) {
        alarmManager.setExactAndAllowWhileIdle(type, timeMillis, operation);
      } else {
        alarmManager.setExact(type, timeMillis, operation);
      }
    }
  }

  static abstract class AlarmBase implements AlarmStrategy {

    final AlarmManager alarmManager;

    AlarmBase(AlarmManager alarmManager) {
      this.alarmManager = alarmManager;
    }
  }

}
