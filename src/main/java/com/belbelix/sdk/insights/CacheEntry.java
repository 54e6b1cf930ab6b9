/*
 * Describes one signal sample and keeps it in SharedPreferences under four keys built from a name
 * prefix. Instances are immutable, so changes go through CacheEntryBuilder: fresh, read back from
 * preferences, or seeded from an entry by toBuilder, then built again. save and removeAll must get
 * the same prefix the builder reads, or the keys will not match.
 */
package com.belbelix.sdk.insights;

import android.content.SharedPreferences;

/**
 * Descriptor of a signal sample: an id, when it was started, how long it lives and how many bytes
 * of signals it holds.
 */
final class CacheEntry {

  private CacheEntry(String id, long created, long ttl, long signalSampleBytes) {
    this.id = id;
    this.created = created;
    this.ttl = ttl;
    this.signalSampleBytes = signalSampleBytes;
  }

  boolean isExpired() {
    return getRemainingTtl() <= 0;
  }

  /**
   * Clamped at zero: created 1000, ttl 500 and now 1700 give 0 rather than -200, so isExpired
   * holds from created + ttl onward.
   */
  long getRemainingTtl() {
    return Math.max(0, created + ttl - Clock.now());
  }

  void save(SharedPreferences.Editor editor, String name) {
    editor.putString(name + ".id", id);
    editor.putLong(name + ".created", created);
    editor.putLong(name + ".ttl", ttl);
    editor.putLong(name + ".signalSampleBytes", signalSampleBytes);
  }

  static void removeAll(SharedPreferences.Editor editor, String name) {
    editor.remove(name + ".id");
    editor.remove(name + ".created");
    editor.remove(name + ".ttl");
    editor.remove(name + ".signalSampleBytes");
  }

  CacheEntryBuilder toBuilder() {
    return new CacheEntryBuilder()
        .setId(id)
        .setCreated(created)
        .setTtl(ttl)
        .addSignalSampleBytes(signalSampleBytes);
  }

  final String id;
  final long created;
  final long ttl;
  final long signalSampleBytes;

  static final class CacheEntryBuilder {

    private String id;
    private Long created;
    private Long ttl;
    private long signalSampleBytes;

    CacheEntryBuilder() {
    }

    /**
     * Missing keys read as id null (so build returns null), created now, ttl 0 and bytes 0; a
     * stored entry lacking its ttl is therefore already expired.
     */
    CacheEntryBuilder(SharedPreferences preferences, String name) {
      this.id = preferences.getString(name + ".id", null);
      this.created = preferences.getLong(name + ".created", Clock.now());
      this.ttl = preferences.getLong(name + ".ttl", 0);
      this.signalSampleBytes = preferences.getLong(name + ".signalSampleBytes", 0);
    }

    CacheEntryBuilder setId(String id) {
      this.id = id;
      return this;
    }

    CacheEntryBuilder setCreated(Long created) {
      this.created = created;
      return this;
    }

    CacheEntryBuilder setTtl(Long ttl) {
      this.ttl = ttl;
      return this;
    }

    /**
     * Adds rather than sets: toBuilder seeds the stored total, so 100 stored bytes plus a 40-byte
     * signal gives 140.
     */
    CacheEntryBuilder addSignalSampleBytes(long bytes) {
      this.signalSampleBytes += bytes;
      return this;
    }

    /**
     * @return null without an id; a missing start time is now and a missing ttl is 0.
     */
    CacheEntry build() {
      if (id == null) {
        return null;
      }
      return new CacheEntry(id, created == null ? Clock.now() : created, ttl == null ? 0 : ttl,
          signalSampleBytes);
    }
  }
}
