package com.belbelix.sdk.insights;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.belbelix.sdk.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Insights.
 * Mobile Insights.
 */
public final class Insights {
  /**
   * Owns the current settings and lazily builds the loader and lifecycle listener from them.
   */
  final InsightsManager manager = new InsightsManager();

  private Insights() {
  }

  /**
   * Runs one pass in the background: fetches the configuration, then sets the next alarm.
   */
  public void execute(Context context) {
    // The application context is used so the loader does not hold on to an activity.
    manager.getLoader(context.getApplicationContext()).start();
  }

  /**
   * Runs one pass in the background: fetches the configuration, then sets the next alarm, then
   * calls the listener with id.
   */
  public void execute(Context context, int id, final CompletionListener listener) {
    manager.getLoader(context.getApplicationContext()).loadAndNotify(id, listener);
  }

  /**
   * Receives application and activity lifecycle events
   */
  private static class LifecycleListener {

    /**
     * Base implementations do nothing, so callers can forward every event whatever the API level.
     */
    void onCreated(Application application) {
      //noop
    }

    void onPaused(Activity activity) {
      //noop
    }

    void onResumed(Activity activity) {
      //noop
    }

    void onReplaced(InsightsManager manager) {
      //noop
    }
  }

  /**
   * Tracks activity and screen state events, using lifecycle callbacks on API>=14
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  static final class ActivityTracker extends LifecycleListener {


    /**
     * Drives screen receiver registration from activity resume and pause once registered with the
     * application.
     */
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        //ignore for now
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        //ignore for now
      }

      @Override
      public void onActivityPaused(Activity activity) {
        Logger.internal("Insights | Callbacks | Activity paused");
        ActivityTracker.this.unregisterScreenReceiver(activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {
        Logger.internal("Insights | Callbacks | Activity resumed");
        ActivityTracker.this.registerScreenReceiver(activity);
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //ignore for now
      }

      @Override
      public void onActivityStarted(Activity activity) {
        //ignore for now
      }

      @Override
      public void onActivityStopped(Activity activity) {
        //ignore for now
      }
    }

    private class ScreenReceiver extends BroadcastReceiver {

      private final WeakReference<Activity> activityRef;

      public ScreenReceiver(Activity activity) {
        // Held weakly so the receiver does not keep a finished activity alive.
        this.activityRef = new WeakReference<Activity>(activity);
      }

      public IntentFilter buildFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent != null) {
          if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // Event keys are opaque strings passed unchanged as signal keys.
            logEvent("DACFABB058CE510C434166803D12C1A9");
          } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            logEvent("DE982A27A86C400C078E2D7B2C98B606");
          }

        }
      }
    }

    private final SignalLoader loader;
    private Application application;
    private LifecycleCallbacks activityCallbacks;
    private ScreenReceiver screenReceiver;

    ActivityTracker(SignalLoader loader) {
      this.loader = loader;
    }

    private void logEvent(String name) {
      final Signal signal = new Signal.SignalBuilder()
          .setKey(name)
          .setValue(true)
          .setDatetime(new Date())
          .build();
      // The builder may return null, in which case the event is dropped.
      if (signal != null) {
        loader.recordSignal(signal);
      }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerCallbacks(Application application) {
      Logger.internal("Insights | Activity lifecycle callbacks registered");
      this.application = application;
      // If callbacks already exist they are unregistered first, so repeated calls never register
      // the same instance twice.
      if (activityCallbacks == null) {
        activityCallbacks = new LifecycleCallbacks();
      } else {
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
      }
      application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private void registerScreenReceiver(Activity activity) {
      // Only one receiver exists at a time; a resume with a receiver already present keeps the
      // earlier registration.
      if (screenReceiver == null) {
        screenReceiver = createScreenReceiver(activity);
      }
      logEvent("68C60C9D9DF61B17438427D45879201A");
    }

    private void unregisterScreenReceiver(Activity activity) {
      if (screenReceiver != null) {
        final Activity lastActivity = screenReceiver.activityRef.get();
        // Unregisters only through the activity that registered it, since another activity's pause
        // must not remove this receiver.
        if (lastActivity == activity) {
          activity.unregisterReceiver(screenReceiver);
          screenReceiver = null;
        }
      }
      // The pause event is logged even when no receiver was removed.
      logEvent("EF0F9CF00816F57521371D517C73FE06");
    }

    private ScreenReceiver createScreenReceiver(Activity activity) {
      final ScreenReceiver receiver = new ScreenReceiver(activity);
      activity.registerReceiver(receiver, receiver.buildFilter());
      return receiver;
    }

    @Override()
    void onResumed(Activity activity) {
      // Manual forwarding only acts while no lifecycle callbacks are registered, so events are not
      // handled twice.
      if (activityCallbacks == null) {
        Logger.internal("Insights | Activity resumed");
        registerScreenReceiver(activity);
      }
    }

    @Override
    void onCreated(Application application) {
      Logger.internal("Insights | Application created");
      // Lifecycle callbacks exist only from API 14; older platforms rely on the manual resume and
      // pause calls.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        registerCallbacks(application);
      }
    }

    @Override
    void onPaused(Activity activity) {
      if (activityCallbacks == null) {
        Logger.internal("Insights | Activity paused");
        unregisterScreenReceiver(activity);
      }
    }

    /**
     * Moves the application callbacks and the screen receiver to the listener built from the new
     * settings, so they no longer feed this tracker.
     */
    @Override
    void onReplaced(InsightsManager manager) {
      if (activityCallbacks != null) {
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        manager.getLifecycle(application.getApplicationContext()).onCreated(application);
      }
      final Activity activity = screenReceiver != null ? screenReceiver.activityRef.get() : null;
      if (activity != null) {
        activity.unregisterReceiver(screenReceiver);
        final ActivityTracker next = (ActivityTracker) manager.getLifecycle(activity.getApplicationContext());
        next.screenReceiver = next.createScreenReceiver(activity);
      }
    }
  }

  /**
   * Singleton instance
   */
  public static Insights instance() {
    // The holder class makes creation lazy and thread-safe through class initialisation.
    return SingletonHolder.INSTANCE;
  }

  /**
   * Configurator
   */
  public interface Configurator<T> {

    /**
     * @param config config object
     * @return configured object
     */
    T configure(T config);
  }

  /**
   * Applies a configuration change
   */
  public void setConfig(final Configurator<InsightsSettings.InsightsSettingsBuilder> configurator) {
    manager.updateSettings(configurator);
  }

  public void setConnectionTimeout(final Integer timeout) {
    setConfig(new Configurator<InsightsSettings.InsightsSettingsBuilder>() {
      @Override
      public InsightsSettings.InsightsSettingsBuilder configure(InsightsSettings.InsightsSettingsBuilder builder) {
        return builder.setTimeoutMs(timeout);
      }
    });
  }

  public void setInsightsEndpoint(final String endpoint) {
    setConfig(new Configurator<InsightsSettings.InsightsSettingsBuilder>() {
      @Override
      public InsightsSettings.InsightsSettingsBuilder configure(InsightsSettings.InsightsSettingsBuilder builder) {
        return builder.setEndpointUrl(endpoint);
      }
    });
  }

  public void setSource(final File file) {
    setConfig(new Configurator<InsightsSettings.InsightsSettingsBuilder>() {
      @Override
      public InsightsSettings.InsightsSettingsBuilder configure(InsightsSettings.InsightsSettingsBuilder builder) {
        return builder.setFile(file);
      }
    });
  }

  public void setThreadName(final String name) {
    setConfig(new Configurator<InsightsSettings.InsightsSettingsBuilder>() {
      @Override
      public InsightsSettings.InsightsSettingsBuilder configure(InsightsSettings.InsightsSettingsBuilder builder) {
        return builder.setName(name);
      }
    });
  }

  interface CompletionListener {

    void onCompleted(int id);
  }

  /**
   * Tuning config manager
   */
  static final class InsightsManager {

    /**
     * Starts from builder defaults until a configurator changes them.
     */
    InsightsSettings settings = new InsightsSettings.InsightsSettingsBuilder().build();
    SignalLoader loader;
    private LifecycleListener lifecycle;

    private InsightsManager() {
    }

    /**
     * Built once per configuration; updateSettings clears it so the next call builds one with the
     * new settings.
     */
    private SignalLoader getLoader(Context context) {
      if (loader == null) {
        loader = new SignalLoader.SignalLoaderBuilder()
            .setSettings(settings)
            .build(context);
      }
      return loader;
    }

    private LifecycleListener getLifecycle(Context context) {
      if (lifecycle == null) {
        // Shares the same loader as getLoader, so both see the current configuration.
        lifecycle = new ActivityTracker(getLoader(context));
      }

      return lifecycle;
    }

    public void updateSettings(Configurator<InsightsSettings.InsightsSettingsBuilder> configurator) {
      // Each change starts from the current settings, so earlier changes are kept.
      InsightsSettings newSettings = configurator.configure(new InsightsSettings.InsightsSettingsBuilder()
          .setName(settings.name).setEndpointUrl(settings.endpointUrl).setTimeoutMs(settings.timeoutMs)
          .setFile(settings.file)).build();
      // An equal configuration keeps the existing loader and listener; a different one drops both
      // so they are rebuilt on next use, and what the old listener registered moves to a new one.
      if (!this.settings.equals(newSettings)) {
        final LifecycleListener old = this.lifecycle;
        this.settings = newSettings;
        this.loader = null;
        this.lifecycle = null;
        if (old != null) {
          old.onReplaced(this);
        }
      }
    }
  }

  static final class SingletonHolder {
    static final Insights INSTANCE = new Insights();
  }

  /**
   * Forwards the application creation to the lifecycle tracker
   */
  public void onApplicationCreated(Application application) {
    // Creating the lifecycle listener here also builds the loader from the current settings.
    manager.getLifecycle(application.getApplicationContext()).onCreated(application);
  }

  /**
   * For pre-14 platforms
   */
  public void onActivityResumed(Activity activity) {
    manager.getLifecycle(activity.getApplicationContext()).onResumed(activity);
  }

  /**
   * For pre-14 platforms
   */
  public void onActivityPaused(Activity activity) {
    manager.getLifecycle(activity.getApplicationContext()).onPaused(activity);
  }

  /**
   * Schedule
   */
  public static void schedule(Context context) {
    final long delaySeconds = 20;
    Logger.internal("Insights | Refresh[Ad]: " + DateUtils.formatElapsedTime(delaySeconds));
    final AlarmScheduler scheduler = AlarmScheduler.create(context);
    if (scheduler != null) {
      final InsightsConfig insightsConfig = ConfigStore.load(context);
      // The delay is given in seconds and converted to milliseconds.
      scheduler.schedule(Clock.now() + delaySeconds * DateUtils.SECOND_IN_MILLIS, insightsConfig.getAlarmType());
    }
  }

}
