package com.belbelix.sdk.insights;

import android.content.Context;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * Runs the Insights passes (configuration update, then the next alarm) and records signals.
 */
final class SignalLoader {

  private SignalLoader(Context context, InsightsSettings settings) {
    this.context = context;
    this.settings = settings;
    // Without a source file, signals go to a file named by the settings in the app's files.
    this.file = settings.file != null ? settings.file : new File(context.getFilesDir(), settings.name);
  }

  /**
   * Runs one pass on a worker thread.
   */
  void start() {
    // Each call starts a new thread, so passes can overlap. The thread takes the settings' name.
    new Thread(new Runnable() {
      @Override
      public void run() {
        pass();
      }
    }, settings.name).start();
  }

  /**
   * Runs one pass on a worker thread, then tells the listener.
   */
  void loadAndNotify(final int id, final Insights.CompletionListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        pass();
        // Called on the worker thread once the pass returns; an exception in the pass skips it.
        listener.onCompleted(id);
      }
    }, settings.name).start();
  }

  /**
   * Appends the signal to the source file and adds its size to the sample, only while the stored
   * configuration can gather data.
   */
  void recordSignal(Signal signal) {
    // Loaded again for each signal, so a configuration that stops gathering applies at once.
    final InsightsConfig config = ConfigStore.load(context);
    if (!config.canGatherData()) {
      return;
    }
    try {
      // One JSON object per line; the newline counts toward the sample bytes.
      final byte[] bytes = (signal.toJson().toString() + "\n").getBytes("UTF-8");
      // Append mode keeps earlier signals.
      final FileOutputStream out = new FileOutputStream(file, true);
      try {
        out.write(bytes);
      } finally {
        out.close();
      }
      // Saved only after the write completes, so a failed write adds no bytes.
      ConfigStore.save(context, config.newBuilder()
          .modifyDescriptor(new Insights.Configurator<CacheEntry.CacheEntryBuilder>() {
            @Override
            public CacheEntry.CacheEntryBuilder configure(CacheEntry.CacheEntryBuilder descriptor) {
              return descriptor.addSignalSampleBytes(bytes.length);
            }
          })
          .build());
    } catch (IOException | JSONException e) {
      // The signal is dropped, not retried.
      Logger.internal("Insights | Signal not recorded: " + e);
    }
  }

  private void pass() {
    // The configuration job runs first, so the next alarm uses the delay it just fetched.
    new ConfigJob(context, settings.endpointUrl, new HttpClient(settings.timeoutMs)).run();
    final AlarmScheduler scheduler = AlarmScheduler.create(context);
    // No alarm is set when no scheduler can be created.
    if (scheduler != null) {
      final InsightsConfig config = ConfigStore.load(context);
      scheduler.schedule(Clock.now() + config.getNextDelay(), config.getAlarmType());
    }
  }

  private final Context context;
  private final InsightsSettings settings;
  private final File file;

  static final class SignalLoaderBuilder {

    private InsightsSettings settings;

    SignalLoaderBuilder setSettings(InsightsSettings settings) {
      this.settings = settings;
      return this;
    }

    SignalLoader build(Context context) {
      return new SignalLoader(context, settings);
    }
  }
}
