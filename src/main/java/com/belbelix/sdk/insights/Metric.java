/*
 * Models one server-requested signal with its collection state and an optional gathering interval,
 * and moves it between three forms: JSON from the server, SharedPreferences under keys prefixed by
 * a name, and JSON sent back. MetricBuilder reads either source, and build drops entries without a
 * key. Fields are final, so toBuilder copies a metric when it must change. The interval's start
 * time is kept in preferences but is not written to JSON.
 */
package com.belbelix.sdk.insights;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signal the server asks to collect: its key, whether it is collected and how often.
 */
final class Metric {

  private Metric(String key, InsightsConfig.CollectionState state, Interval interval) {
    this.key = key;
    this.state = state;
    this.interval = interval;
  }

  boolean isEnabled() {
    return state == InsightsConfig.CollectionState.ENABLED;
  }

  MetricBuilder toBuilder() {
    return new MetricBuilder().setKey(key).setState(state).setInterval(interval);
  }

  void save(SharedPreferences.Editor editor, String name) {
    editor.putString(name + ".key", key);
    editor.putString(name + ".state", state.name());
    // With no interval the old keys are removed, so a later read of the same prefix does not bring
    // back a stale period.
    if (interval != null) {
      editor.putLong(name + ".interval", interval.periodMs);
      editor.putLong(name + ".intervalStarted", interval.started);
    } else {
      editor.remove(name + ".interval");
      editor.remove(name + ".intervalStarted");
    }
  }

  JSONObject toJson() throws JSONException {
    final JSONObject json = new JSONObject()
        .put("key", key)
        .put("state", state.name());
    return interval == null ? json : json.put("interval", interval.periodMs);
  }

  final String key;
  final InsightsConfig.CollectionState state;
  /**
   * Gathering period; null if the metric has none.
   */
  final Interval interval;

  /**
   * A gathering period running from a start time.
   */
  static final class Interval {

    Interval(long periodMs, long started) {
      this.periodMs = periodMs;
      this.started = started;
    }

    boolean isExpired() {
      return getRemainingTime() <= 0;
    }

    /**
     * Not clamped, unlike CacheEntry: started 1000, period 500 and now 1700 give -200, which
     * isExpired still counts as expired.
     */
    long getRemainingTime() {
      return started + periodMs - Clock.now();
    }

    final long periodMs;
    final long started;
  }

  static final class MetricBuilder {

    private String key;
    private InsightsConfig.CollectionState state;
    private Interval interval;

    MetricBuilder() {
    }

    MetricBuilder(SharedPreferences preferences, String name) {
      this.key = preferences.getString(name + ".key", null);
      // If fromName yields null for an unknown or absent name, build turns it into DISABLED.
      this.state = InsightsConfig.CollectionState.fromName(preferences.getString(name + ".state", null));
      // The interval exists only when its period key is present; a missing start time then reads
      // as now.
      if (preferences.contains(name + ".interval")) {
        this.interval = new Interval(preferences.getLong(name + ".interval", 0),
            preferences.getLong(name + ".intervalStarted", Clock.now()));
      }
    }

    /**
     * A period given by the server starts now.
     */
    MetricBuilder(JSONObject in) {
      this.key = in.optString("key", null);
      this.state = InsightsConfig.CollectionState.fromName(in.optString("state", null));
      if (in.has("interval")) {
        // optLong gives 0 when the value cannot be read as a number, and such an interval is
        // expired at once.
        this.interval = new Interval(in.optLong("interval"), Clock.now());
      }
    }

    MetricBuilder setKey(String key) {
      this.key = key;
      return this;
    }

    MetricBuilder setState(InsightsConfig.CollectionState state) {
      this.state = state;
      return this;
    }

    MetricBuilder setInterval(Interval interval) {
      this.interval = interval;
      return this;
    }

    /**
     * @return null without a key; a missing state is DISABLED.
     */
    Metric build() {
      if (key == null) {
        return null;
      }
      return new Metric(key, state == null ? InsightsConfig.CollectionState.DISABLED : state, interval);
    }
  }
}
