/*
 * Holds one immutable recorded event and turns it into a JSON object with its key, raw value and
 * time. SignalBuilder collects the fields, and build refuses to make a signal that lacks a key or
 * a time.
 */
package com.belbelix.sdk.insights;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: a key, its value and when it happened.
 */
final class Signal {

  private Signal(String key, Object value, Date datetime) {
    this.key = key;
    this.value = value;
    this.datetime = datetime;
  }

  JSONObject toJson() throws JSONException {
    // The time goes out as epoch milliseconds; a null value makes JSONObject.put drop the key
    // instead of writing null.
    return new JSONObject()
        .put("key", key)
        .put("value", value)
        .put("datetime", datetime.getTime());
  }

  final String key;
  final Object value;
  final Date datetime;

  static final class SignalBuilder {

    private String key;
    private Object value;
    private Date datetime;

    SignalBuilder setKey(String key) {
      this.key = key;
      return this;
    }

    SignalBuilder setValue(Object value) {
      this.value = value;
      return this;
    }

    SignalBuilder setDatetime(Date datetime) {
      this.datetime = datetime;
      return this;
    }

    /**
     * @return null without a key or a time.
     */
    Signal build() {
      return (key == null || datetime == null) ? null : new Signal(key, value, datetime);
    }
  }
}
