package com.belbelix.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cheap persistence storage for the collection Configuration.
 */
class ConfigStore extends PreferenceStore {

  /**
   * @return the stored configuration, with defaults for missing values.
   */
  static InsightsConfig load(Context context) {
    // Missing stored values take the defaults from build, so this never returns null.
    return new InsightsConfig.InsightsConfigBuilder(getPreferences(context), "configuration").build();
  }

  static void save(Context context, InsightsConfig config) {
    final SharedPreferences.Editor editor = getPreferences(context).edit();
    config.save(editor, "configuration");
    // Written asynchronously; the in-memory preferences show the new values at once.
    editor.apply();
  }
}
