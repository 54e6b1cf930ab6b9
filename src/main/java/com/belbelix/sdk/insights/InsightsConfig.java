/*
 * Immutable configuration that decides when insights data is gathered, rotated and uploaded, and
 * when the configuration itself must be fetched again. InsightsConfigBuilder creates it from
 * server JSON, from SharedPreferences or from an existing instance, and build replaces every
 * missing or invalid value with a default. save writes the same name-prefixed keys that the
 * SharedPreferences constructor reads, so a saved configuration can be loaded back under the same
 * prefix. merge combines a stored configuration with a fetched one, and getNextDelay turns the
 * current state into the shortest wait until the next piece of work.
 */
package com.belbelix.sdk.insights;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpBody;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An aggregate root (DDD term) to control the details of data collection from the server.
 */
class InsightsConfig {

  /**
   * Signals and meta-data descriptors are stored as read-only wrappers; build always passes
   * freshly created collections, so no builder keeps a handle to them.
   */
  InsightsConfig(
      CacheEntry descriptor,
      Set<CacheEntry> metaDataDescriptors,
      String endpointUrl,
      long sendInterval,
      long sendLimitBytes,
      List<Metric> signals,
      CollectionState collectionState,
      long ttl,
      long collectedSignalsTtl,
      long expired,
      int numFailures,
      int alarmType) {
    this.descriptor = descriptor;
    this.endpointUrl = endpointUrl;
    this.sendInterval = sendInterval;
    this.sendLimitBytes = sendLimitBytes;
    this.ttl = ttl;
    this.collectedSignalsTtl = collectedSignalsTtl;
    this.collectionState = collectionState;
    this.signals = Collections.unmodifiableList(signals);
    this.metaDataDescriptors = Collections.unmodifiableSet(metaDataDescriptors);
    this.expired = expired;
    this.numFailures = numFailures;
    this.alarmType = alarmType;
  }

  /**
   * Writes every field under keys prefixed by name; without a descriptor, CacheEntry.removeAll is
   * called on the descriptor prefix instead of saving one.
   */
  void save(SharedPreferences.Editor editor, String name) {
    if (this.descriptor != null) {
      this.descriptor.save(editor, name + ".metaDataDescriptor");
    } else {
      CacheEntry.removeAll(editor, name + ".metaDataDescriptor");
    }
    editor.putString(name + ".endpointUrl", this.endpointUrl);
    editor.putLong(name + ".sendInterval", this.sendInterval);
    editor.putLong(name + ".sendLimitBytes", this.sendLimitBytes);
    editor.putLong(name + ".ttl", this.ttl);
    editor.putLong(name + ".collectedSignalsTtl", this.collectedSignalsTtl);
    editor.putString(name + ".collectionState", this.collectionState.name());
    new SignalMap(this.signals).save(editor, name + ".signals");
    new DescriptorSet(this.metaDataDescriptors).save(editor, name + ".metaDataDescriptors");
    editor.putLong(name + ".expired", this.expired);
    editor.putInt(name + ".numFailures", this.numFailures);
    editor.putInt(name + ".alarmType", this.alarmType);
  }

  /**
   * True if this configuration allows gathering data.
   *
   * @return true if not expired, without failures and with collection enabled
   */
  boolean canGatherData() {
    return !isExpired()
        && this.numFailures == 0
        && this.collectionState == CollectionState.ENABLED;
  }

  /**
   * True if signals should be rotated, for sending out.
   *
   */
  boolean canRotateSignals() {
    // Rotation is due once the current descriptor has expired, its ttl being sendInterval as set
    // in build, or once its sample size reaches sendLimitBytes, which is 1000000 by default.
    return this.numFailures <= 0
        && this.descriptor != null
        && (this.descriptor.isExpired() || this.descriptor.signalSampleBytes >= this.sendLimitBytes);
  }

  /**
   * Specifies if upload to endpoint is possible or not (e.g no signal to be sent).
   */
  boolean canUpload() {
    // An upload needs an endpoint, no failures and at least one meta-data descriptor; the smallest
    // remaining ttl among those descriptors then sets the upload delay.
    return !TextUtils.isEmpty(this.endpointUrl)
        && this.numFailures == 0
        && !this.metaDataDescriptors.isEmpty();
  }

  /**
   * True if this configuration is expired which means that one needs to re-fetch the configuration.
   */
  boolean isExpired() {
    // Uses <=, so a configuration whose expiry equals the current time, as build sets when there
    // is no descriptor, already counts as expired.
    return this.expired <= Clock.now();
  }

  long getTimeToExpiry() {
    final long now = Clock.now();
    // Clamped to 0 so that an overdue refresh yields an immediate delay instead of a negative one.
    return this.expired > now ? this.expired - now : 0;
  }

  /**
   * Smallest delay among update, gathering, rotation and upload.
   */
  long getNextDelay() {
    // Long.MAX_VALUE stands for no pending work. Example: expiry 3600000 ms away, gathering due in
    // 60000 ms, rotation not due and upload in 300000 ms gives 60000.
    long nextDelay = Long.MAX_VALUE;

    nextDelay = Math.min(nextDelay,
        logDelay(getTimeToExpiry(), "Insights | configuration update delay: "));

    // Gathering and rotation both depend on the current descriptor, so neither is considered
    // without one.
    if (descriptor != null) {
      if (canGatherData()) {
        nextDelay = Math.min(nextDelay,
            logDelay(new SignalMap(this.signals).getMinDelay(), "Insights | data gathering delay: "));
      }

      if (canRotateSignals()) {
        nextDelay = Math.min(nextDelay,
            logDelay(this.descriptor.getRemainingTtl(), "Insights | signals rotation delay: "));
      }
    }

    if (canUpload()) {
      nextDelay = Math.min(nextDelay,
          logDelay(new DescriptorSet(metaDataDescriptors).getMinInterval(), "Insights | data upload delay: "));
    }

    return nextDelay;
  }

  int getAlarmType() {
    return this.alarmType;
  }

  HttpBody toBody() {
    try {
      // Returns null when serialisation fails; fetchConfig passes that value to setBody as it is.
      return new ByteArrayHttpBody(toJson().toString(), "application/json");
    } catch (UnsupportedEncodingException | JSONException ignore) {
    }

    return null;
  }

  JSONObject toJson() throws JSONException {
    // Only the signals go into the JSON, under the key signals; no other field is sent.
    return putSignals(new JSONObject());
  }

  InsightsConfig merge(InsightsConfig success) {
    // Starts from a full copy of this configuration, so the meta-data descriptors are kept from
    // this side. The nulls passed for expired and numFailures let build reset them to now plus ttl
    // and to 0, which clears the failure count after a successful fetch.
    final InsightsConfigBuilder builder = new InsightsConfigBuilder(this);

    // Keeps the current descriptor id across updates; its start time and byte count come from the
    // fetched descriptor.
    if (this.descriptor != null && success.descriptor != null) {
      builder.setDescriptor(success.descriptor
          .toBuilder()
          .setId(this.descriptor.id));
    } else if (this.descriptor == null && success.descriptor != null) {
      // A fetched descriptor with no local one gets a fresh random id; when the fetched
      // configuration has no descriptor, the copied local one stays unchanged.
      builder.setDescriptor(success.descriptor
          .toBuilder()
          .setId(UUID.randomUUID().toString()));
    }

    // Server values replace local ones; only signals with fetched keys are kept.
    return builder.setEndpointUrl(success.endpointUrl)
        .setSendInterval(success.sendInterval)
        .setSendLimitBytes(success.sendLimitBytes)
        .setSignals(new SignalMap(this.signals)
            .merge(success.signals)
            .newBuilder())
        .setCollectionState(success.collectionState)
        .setTtl(success.ttl)
        .setCollectedSignalsTtl(success.collectedSignalsTtl)
        .setAlarmType(success.alarmType)
        .setExpired(null)
        .setNumFailures(null)
        .build();
  }

  InsightsConfigBuilder newBuilder() {
    // Returns an editable copy; ConfigJob uses it to change only the failure count and the expiry.
    return new InsightsConfigBuilder(this);
  }

  /**
   * Descriptor of the current signal sample; null if there is none.
   */
  final CacheEntry descriptor;

  /**
   * Cache entries considered for upload; an empty set blocks canUpload.
   */
  final Set<CacheEntry> metaDataDescriptors;

  /**
   * Server URL used for uploading; upload is not possible without it.
   */
  final String endpointUrl;

  /**
   * The sendInterval determines the minimum cache time of a unique meta data descriptor
   */
  final long sendInterval;

  /**
   * The byte limit of the sampled data that triggers signal rotation.
   */
  final long sendLimitBytes;

  /**
   * ttl is both the lifetime of a freshly built configuration (expired = now + ttl in build) and
   * an input to the failure delay in ConfigJob.mergeConfig.
   */
  final long ttl, collectedSignalsTtl;

  final CollectionState collectionState;

  final List<Metric> signals;

  /**
   * Time at which this configuration expires.
   */
  final long expired;

  /**
   * Number of consecutive failures specifies how many times the overall collection has failed,
   * and will be used to calculate the next expiration
   */
  final int numFailures;

  /**
   * One of the AlarmManager alarm types, defaulting to AlarmManager.RTC in build.
   */
  final int alarmType;

  private JSONObject putSignals(JSONObject rootJsonObject) throws JSONException {
    rootJsonObject.put("signals", new SignalMap(this.signals).toJson());
    return rootJsonObject;
  }

  private static long logDelay(long delay, String message) {
    // Logs the delay as elapsed time in whole seconds, so 90500 ms prints as 01:30, and returns it
    // unchanged so that calls nest inside Math.min.
    Logger.internal(message + (delay == Long.MAX_VALUE ? "None" : DateUtils.formatElapsedTime(delay / DateUtils.SECOND_IN_MILLIS)));
    return delay;
  }

  static class InsightsConfigBuilder {

    /**
     * A null in these boxed fields means the value was not set and build replaces it with a
     * default; a null descriptor builder means there is no current sample.
     */
    private CacheEntry.CacheEntryBuilder descriptor;

    private String endpointUrl;

    private Long sendInterval;

    private Long sendLimitBytes;

    private Long ttl, collectedSignalsTtl;

    private CollectionState collectionState;

    private SignalMap.SignalListBuilder signals;

    private DescriptorSet.DescriptorSetBuilder metaDataDescriptors;

    private Long expired;

    private Integer numFailures;

    private Integer alarmType;

    InsightsConfigBuilder modifyDescriptor(Insights.Configurator<CacheEntry.CacheEntryBuilder> configurator) {
      // Creates an empty descriptor builder first, so the configurator always receives a non-null
      // builder; whatever it returns replaces the stored one.
      if (this.descriptor == null) {
        this.descriptor = new CacheEntry.CacheEntryBuilder();
      }

      this.descriptor = configurator.configure(this.descriptor);

      return this;
    }

    InsightsConfigBuilder setMetaDataDescriptors(DescriptorSet.DescriptorSetBuilder builder) {
      this.metaDataDescriptors = builder;
      return this;
    }

    InsightsConfigBuilder setSignals(SignalMap.SignalListBuilder signals) {
      this.signals = signals;
      return this;
    }

    InsightsConfigBuilder setCollectionState(CollectionState state) {
      this.collectionState = state;
      return this;
    }

    InsightsConfigBuilder setDescriptor(CacheEntry.CacheEntryBuilder descriptor) {
      this.descriptor = descriptor;
      return this;
    }

    InsightsConfigBuilder setNumFailures(Integer numFailures) {
      this.numFailures = numFailures;
      return this;
    }

    InsightsConfigBuilder setSendInterval(Long sendInterval) {
      this.sendInterval = sendInterval;
      return this;
    }

    /**
     * Both setters turn the passed collection into new builders, so later changes to that
     * collection do not reach the built configuration.
     */
    InsightsConfigBuilder setSignalList(List<Metric> signals) {
      this.signals = new SignalMap(signals).newBuilder();
      return this;
    }

    InsightsConfigBuilder setDescriptorSet(Set<CacheEntry> metaDataDescriptors) {
      this.metaDataDescriptors = new DescriptorSet(metaDataDescriptors).newBuilder();
      return this;
    }

    InsightsConfigBuilder setEndpointUrl(String endpointUrl) {
      this.endpointUrl = endpointUrl;
      return this;
    }

    /**
     * @param alarmType should be one of the types of {@link android.app.AlarmManager}
     */
    InsightsConfigBuilder setAlarmType(Integer alarmType) {
      this.alarmType = alarmType;
      return this;
    }

    InsightsConfigBuilder setSendLimitBytes(Long sendLimitBytes) {
      this.sendLimitBytes = sendLimitBytes;
      return this;
    }

    InsightsConfigBuilder setTtl(Long ttl) {
      this.ttl = ttl;
      return this;
    }

    InsightsConfigBuilder setCollectedSignalsTtl(Long collected) {
      this.collectedSignalsTtl = collected;
      return this;
    }

    InsightsConfigBuilder setExpired(Long expired) {
      this.expired = expired;
      return this;
    }

    InsightsConfigBuilder(JSONObject in) {
      // A configuration parsed from the server always starts a new descriptor with a random id;
      // merge then swaps in the local id when a descriptor already exists.
      this.descriptor = new CacheEntry.CacheEntryBuilder().setId(UUID.randomUUID().toString());

      this.endpointUrl = in.optString("endpointUrl", null);

      // -1 serves as the absent marker, so a literal -1 from the server counts as missing and
      // build applies its default; build also corrects other negative values.
      if (in.optLong("sendInterval", -1) != -1) {
        this.sendInterval = in.optLong("sendInterval");
      }

      if (in.optLong("sendLimitBytes", -1) != -1) {
        this.sendLimitBytes = in.optLong("sendLimitBytes");
      }

      if (in.optLong("ttl", -1) != -1) {
        this.ttl = in.optLong("ttl");
      }

      if (in.optLong("collectedSignalsTtl", -1) != -1) {
        this.collectedSignalsTtl = in.optLong("collectedSignalsTtl");
      }

      if (in.optInt("alarmType", -1) != -1) {
        this.alarmType = in.optInt("alarmType");
      }

      // Unknown or missing state names give null, which build turns into DISABLED; meta-data
      // descriptors are never read from JSON, so build leaves them empty.
      this.collectionState = CollectionState.fromName(in.optString("collectionState", null));
      this.signals = new SignalMap.SignalListBuilder(in.optJSONArray("signals"));
    }

    InsightsConfigBuilder(SharedPreferences preferences, String name) {
      // Reads the keys that save writes under the same prefix; a descriptor builder is created
      // even when nothing is stored, and build treats a null result from it as having no
      // descriptor.
      this.descriptor = new CacheEntry.CacheEntryBuilder(preferences, name + ".metaDataDescriptor");

      this.endpointUrl = preferences.getString(name + ".endpointUrl", null);

      // contains is checked first, so missing keys stay null and get build's defaults rather than
      // the 0 fallback.
      if (preferences.contains(name + ".sendInterval")) {
        this.sendInterval = preferences.getLong(name + ".sendInterval", 0);
      }

      if (preferences.contains(name + ".sendLimitBytes")) {
        this.sendLimitBytes = preferences.getLong(name + ".sendLimitBytes", 0);
      }

      if (preferences.contains(name + ".ttl")) {
        this.ttl = preferences.getLong(name + ".ttl", 0);
      }

      if (preferences.contains(name + ".collectedSignalsTtl")) {
        this.collectedSignalsTtl = preferences.getLong(name + ".collectedSignalsTtl", 0);
      }

      this.collectionState = CollectionState.fromName(preferences.getString(name + ".collectionState", null));
      this.signals = new SignalMap.SignalListBuilder(preferences, name + ".signals");

      if (preferences.contains(name + ".metaDataDescriptors")) {
        this.metaDataDescriptors =
            new DescriptorSet.DescriptorSetBuilder(preferences, name + ".metaDataDescriptors");
      }

      if (preferences.contains(name + ".expired")) {
        this.expired = preferences.getLong(name + ".expired", 0);
      }

      if (preferences.contains(name + ".numFailures")) {
        this.numFailures = preferences.getInt(name + ".numFailures", 0);
      }

      if (preferences.contains(name + ".alarmType")) {
        this.alarmType = preferences.getInt(name + ".alarmType", AlarmManager.RTC);
      }
    }

    private InsightsConfigBuilder(InsightsConfig config) {
      // Copies every field and turns the immutable parts back into builders, so merge and
      // ConfigJob can change single fields.
      this.descriptor = (config.descriptor == null) ? null : config.descriptor.toBuilder();
      this.endpointUrl = config.endpointUrl;
      this.sendInterval = config.sendInterval;
      this.sendLimitBytes = config.sendLimitBytes;
      this.ttl = config.ttl;
      this.collectedSignalsTtl = config.collectedSignalsTtl;
      this.collectionState = config.collectionState;
      this.signals = new SignalMap.SignalListBuilder(config.signals);
      this.metaDataDescriptors = new DescriptorSet(config.metaDataDescriptors).newBuilder();
      this.expired = config.expired;
      this.numFailures = config.numFailures;
      this.alarmType = config.alarmType;
    }

    InsightsConfig build() {
      // Defaults are sendInterval 0, sendLimitBytes 1000000, ttl one day, collectionState
      // DISABLED, an empty signal list and descriptor set, no failures and RTC alarms. Negative
      // intervals and limits and non-positive ttls are treated as missing.
      if (sendInterval == null || sendInterval < 0) {
        sendInterval = 0L;
      }

      if (descriptor != null) {
        // The descriptor's ttl always follows sendInterval, so a new sendInterval changes when
        // rotation and expiry of the sample become due.
        descriptor.setTtl(sendInterval);
      }

      if (sendLimitBytes == null || sendLimitBytes < 0) {
        sendLimitBytes = 1000000L;
      }

      if (ttl == null || ttl <= 0) {
        ttl = DateUtils.DAY_IN_MILLIS;
      }

      if (collectedSignalsTtl == null || collectedSignalsTtl <= 0) {
        collectedSignalsTtl = 120960000L;
      }

      if (collectionState == null) {
        collectionState = CollectionState.DISABLED;
      }

      if (signals == null) {
        signals = new SignalMap.SignalListBuilder();
      }

      if (metaDataDescriptors == null) {
        metaDataDescriptors = new DescriptorSet.DescriptorSetBuilder();
      }

      if (expired == null) {
        // Example: with a one-day ttl and no expiry set, a configuration built at time T expires
        // at T + 86400000 ms.
        expired = Clock.now() + ttl;
      }

      if (numFailures == null) {
        numFailures = 0;
      }

      if (alarmType == null) {
        alarmType = AlarmManager.RTC;
      }

      final CacheEntry cacheEntry = (descriptor == null) ? null : descriptor.build();

      // Runs after expired has been defaulted, so it overrides even an explicit expiry; once
      // failures are recorded, the back-off expiry from ConfigJob is kept.
      if (cacheEntry == null && numFailures == 0) {
        expired = Clock.now(); // expire immediately when there is no descriptor and no failures yet
      }

      return new InsightsConfig(cacheEntry,
          metaDataDescriptors.build().descriptors,
          endpointUrl,
          sendInterval,
          sendLimitBytes,
          signals.build(),
          collectionState,
          ttl,
          collectedSignalsTtl,
          expired,
          numFailures,
          alarmType);
    }

  }

  /**
   * Set of cache entries in which build keeps at most one entry per id.
   */
  static class DescriptorSet {

    DescriptorSet(Set<CacheEntry> cacheList) {
      this.descriptors = Collections.unmodifiableSet(cacheList);
    }

    DescriptorSetBuilder newBuilder() {
      return new DescriptorSetBuilder(this.descriptors);
    }

    long getMinInterval() {
      long minimum = Long.MAX_VALUE;
      for (CacheEntry entry : descriptors) {
        // An empty set yields Long.MAX_VALUE, but canUpload already excludes that case before
        // getNextDelay reads it.
        minimum = Math.min(minimum, entry.getRemainingTtl());
      }
      return minimum;
    }

    void save(SharedPreferences.Editor editor, String name) {
      editor.putInt(name, this.descriptors.size());
      for (int i = 0; i < this.descriptors.size(); i++) {
        // The inner loop saves the entries under name.0 to name.(n-1), matching the reader; after
        // it, i exceeds the size, so the outer loop body runs only once.
        for (CacheEntry item : this.descriptors) {
          item.save(editor, name + "." + i);
          i++;
        }
      }
    }

    final Set<CacheEntry> descriptors;

    static class DescriptorSetBuilder {

      DescriptorSetBuilder(Set<CacheEntry> cachedData) {
        this.descriptors = new HashSet<>(cachedData.size());
        for (CacheEntry item : cachedData) {
          this.descriptors.add(item.toBuilder());
        }
      }

      DescriptorSetBuilder(SharedPreferences preferences, String name) {
        // The entry count is stored under name itself and each entry under name.i, the same layout
        // save writes.
        final int size = preferences.getInt(name, 0);
        this.descriptors = new HashSet<>(size);

        for (int i = 0; i < size; i++) {
          this.descriptors.add(new CacheEntry.CacheEntryBuilder(preferences, name + "." + i));
        }
      }

      DescriptorSetBuilder() {
      }

      DescriptorSetBuilder add(CacheEntry.CacheEntryBuilder descriptor) {
        if (this.descriptors == null) {
          this.descriptors = new HashSet<>(1);
        }

        this.descriptors.add(descriptor);

        return this;
      }

      DescriptorSet build() {
        if (this.descriptors == null) {
          return new DescriptorSet(Collections.<CacheEntry>emptySet());
        } else {
          // Entries are deduplicated by id, and when two builders share an id the one iterated
          // last wins; builders whose build returns null are dropped.
          final Map<String, CacheEntry> entriesById = new HashMap<>(this.descriptors.size());
          for (CacheEntry.CacheEntryBuilder builder : this.descriptors) {
            final CacheEntry entry = builder.build();
            if (entry != null) {
              entriesById.put(entry.id, entry);
            }
          }
          return new DescriptorSet(new HashSet<>(entriesById.values()));
        }
      }

      private Set<CacheEntry.CacheEntryBuilder> descriptors;
    }

  }

  private static class SignalMap {

    SignalMap(Collection<Metric> metrics) {
      // Keyed by metric key; with duplicate keys, the metric that comes later in iteration order
      // replaces the earlier one.
      final Map<String, Metric> map = new HashMap<>();

      for (Metric item : metrics) {
        map.put(item.key, item);
      }

      this.signals = Collections.unmodifiableMap(map);
    }

    /**
     * Only keys in the fetched list survive; each takes its state and interval from the server.
     */
    SignalMap merge(List<Metric> success) {
      final Map<String, Metric> tempMap = new HashMap<>();

      for (Metric item : success) {
        if (this.signals.containsKey(item.key)) {
          // Example: local {a, b} merged with fetched {a, c} gives a, with its local data but the
          // fetched state and interval, plus c as fetched; b is dropped.
          final Metric newItem = this.signals.get(item.key)
              .toBuilder()
              .setState(item.state)
              .setInterval(item.interval)
              .build();

          if (newItem != null) {
            tempMap.put(item.key, newItem);
          }
        } else {
          tempMap.put(item.key, item);
        }
      }

      return new SignalMap(tempMap.values());
    }

    JSONArray toJson() throws JSONException {
      return writeJson(new JSONArray());
    }

    void save(SharedPreferences.Editor editor, String name) {
      // The count is always written, so an empty map replaces an older count and its entries.
      editor.putInt(name, this.signals.size());
      // Entries are numbered in map order, so an index can point to a different metric after the
      // next save; readers rely only on the count and the name.i keys.
      final List<Metric> vals = new ArrayList<>(this.signals.values());
      for (int i = 0; i < vals.size(); i++) {
        vals.get(i).save(editor, name + "." + i);
      }
    }

    long getMinDelay() {
      long delay = Long.MAX_VALUE;

      for (Metric metric : this.signals.values()) {
        // Skips disabled metrics, metrics without an interval and those whose interval has already
        // expired; if every metric is skipped, the result is Long.MAX_VALUE and no gathering wait
        // is added.
        if (metric.isEnabled() && metric.interval != null && !metric.interval.isExpired()) {
          delay = Math.min(delay, metric.interval.getRemainingTime());
        }
      }

      return delay;
    }

    SignalListBuilder newBuilder() {
      return new SignalListBuilder(this.signals.values());
    }

    final Map<String, Metric> signals;

    private JSONArray writeJson(JSONArray rootJsonArray) throws JSONException {
      final Iterator<Metric> signalValues = signals.values().iterator();

      while (signalValues.hasNext()) {
        rootJsonArray.put(signalValues.next().toJson());
      }

      return rootJsonArray;
    }

    static class SignalListBuilder {

      @SuppressWarnings("unchecked")
      SignalListBuilder(Collection<Metric> signals) {
        this.signals = new ArrayList(signals.size());
        for (Metric metric : signals) {
          this.signals.add(metric.toBuilder());
        }
      }

      SignalListBuilder(SharedPreferences preferences, String name) {
        final int size = preferences.getInt(name, 0);
        this.signals = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          this.signals.add(new Metric.MetricBuilder(preferences, name + "." + i));
        }
      }

      SignalListBuilder(JSONArray signalsJson) {
        // A null or empty array leaves signals null, which build turns into an empty list;
        // elements that are not JSON objects are skipped.
        if (signalsJson != null && signalsJson.length() > 0) {
          this.signals = new ArrayList<>(signalsJson.length());

          for (int j = 0; j < signalsJson.length(); j++) {
            final JSONObject metricObject = signalsJson.optJSONObject(j);
            if (metricObject != null) {
              this.signals.add(new Metric.MetricBuilder(metricObject));
            }
          }
        }
      }

      SignalListBuilder() {
      }

      /**
       * Builders that build to null are left out, so the result can be shorter than the number of
       * builders.
       */
      List<Metric> build() {
        if (this.signals == null) {
          return Collections.emptyList();
        } else {
          final List<Metric> metrics = new ArrayList<>(this.signals.size());
          for (Metric.MetricBuilder signal : this.signals) {
            Metric metric = signal.build();
            if (metric != null) {
              metrics.add(metric);
            }
          }
          return metrics;
        }
      }

      private List<Metric.MetricBuilder> signals;
    }

  }

  enum CollectionState {
    ENABLED, DISABLED;

    /**
     * Matches case-insensitively; an empty, null or unknown name gives null, which
     * InsightsConfigBuilder.build maps to DISABLED.
     */
    static CollectionState fromName(String state) {
      if (!TextUtils.isEmpty(state)) {
        for (final CollectionState item : values()) {
          if (item.name().equalsIgnoreCase(state)) {
            return item;
          }
        }
      }

      return null;
    }

  }

}
