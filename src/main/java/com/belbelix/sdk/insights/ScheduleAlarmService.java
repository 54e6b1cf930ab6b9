package com.belbelix.sdk.insights;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belbelix.sdk.logger.Logger;

/**
 * A service to execute Insights update tasks.
 */
@SuppressWarnings("WeakerAccess")
@Deprecated
public class ScheduleAlarmService extends Service implements Insights.CompletionListener {

  /**
   * Creates a starting intent to start this service with
   *
   * @param context the context of the Insights component.
   */
  static Intent newIntent(Context context) {
    return new Intent(context, ScheduleAlarmService.class).setAction(ACTION_EXECUTE);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started through intents from newIntent.
    return null;
  }

  @Override
  public void onCompleted(int startId) {
    stopSelf(startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.internal("Insights | start " + (intent == null ? "null" : intent.toUri(0)));

    // Only the execute action starts work; any other or null intent stops this start at once so
    // the service does not linger.
    if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
      Insights.instance().execute(this, startId, this);
    } else {
      stopSelf(startId);
    }

    // A killed service is not restarted; the next alarm starts it again.
    return START_NOT_STICKY;
  }

  private static final String ACTION_EXECUTE =
      "com.belbelix.sdk.insights.ACTION_EXECUTE";

}
