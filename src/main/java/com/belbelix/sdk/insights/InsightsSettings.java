/*
 * Immutable settings for the insights component, made only through InsightsSettingsBuilder: a
 * name, a configuration endpoint, a timeout and an optional file. build fills defaults for a
 * missing name, endpoint or timeout. equals and hashCode compare all four fields and allow a null
 * file.
 */
package com.belbelix.sdk.insights;

import android.text.TextUtils;

import java.io.File;

public final class InsightsSettings {

  public static class InsightsSettingsBuilder {

    public InsightsSettingsBuilder setFile(File file) {
      this.file = file;
      return this;
    }

    public InsightsSettingsBuilder setTimeoutMs(Integer timeoutMs) {
      this.timeoutMs = timeoutMs;
      return this;
    }

    public InsightsSettingsBuilder setName(String name) {
      this.name = name;
      return this;
    }

    /**
     * Empty name or endpoint and a null timeout fall back to defaults, so built settings are
     * never null except file.
     */
    public InsightsSettings build() {
      // Defaults are written into the builder's own fields, so a later build from the same builder
      // reuses them unless a setter changes them.
      if (TextUtils.isEmpty(name)) {
        name = "Belbelix_Insights";
      }

      if (TextUtils.isEmpty(endpointUrl)) {
        endpointUrl = "https://signals.example/v2/config";
      }

      if (timeoutMs == null) {
        // Default timeout is 60000 ms, one minute.
        timeoutMs = 60000;
      }

      return new InsightsSettings(name, endpointUrl, timeoutMs, file);
    }

    public InsightsSettingsBuilder setEndpointUrl(String endpointUrl) {
      this.endpointUrl = endpointUrl;
      return this;
    }

    private String name;

    private String endpointUrl;

    private Integer timeoutMs;

    private File file;
  }

  private InsightsSettings(String name, String endpointUrl, int timeoutMs, File file) {
    this.name = name;
    this.endpointUrl = endpointUrl;
    this.timeoutMs = timeoutMs;
    this.file = file;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InsightsSettings)) return false;

    final InsightsSettings that = (InsightsSettings) o;

    // Equal when timeout, name and endpoint match and both files are equal or both null; name and
    // endpoint are never null after build, so they are compared without null checks.
    return timeoutMs == that.timeoutMs && name.equals(that.name)
        && endpointUrl.equals(that.endpointUrl) && !(file != null
        ? !file.equals(that.file)
        : that.file != null);
  }

  @Override
  public int hashCode() {
    // Combines the same fields that equals compares, using 31 as the multiplier and 0 for a null
    // file, so equal settings always produce equal hashes.
    int result = name.hashCode();
    result = 31 * result + endpointUrl.hashCode();
    result = 31 * result + timeoutMs;
    result = 31 * result + (file != null ? file.hashCode() : 0);
    return result;
  }

  final String name;
  final String endpointUrl;
  final int timeoutMs;
  final File file;
}
