package com.belbelix.sdk.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the scheduled alarm and starts the Insights service.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

  /**
   * The broadcast the alarm sends.
   */
  static Intent createCollectIntent(Context context) {
    // An explicit component plus an action, so the alarm goes to this receiver.
    return new Intent(context, ScheduleAlarmReceiver.class).setAction(ACTION_COLLECT);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only starts the service; the work runs there rather than in this broadcast callback.
    context.startService(ScheduleAlarmService.newIntent(context));
  }

  private static final String ACTION_COLLECT =
      "com.belbelix.sdk.insights.ACTION_COLLECT";
}
