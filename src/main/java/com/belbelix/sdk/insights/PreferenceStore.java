package com.belbelix.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences the Insights stores keep their values in.
 */
class PreferenceStore {

  static SharedPreferences getPreferences(Context context) {
    // One private file for all Insights stores. Renaming it leaves values stored under the old
    // name unread.
    return context.getSharedPreferences("com.belbelix.sdk.insights", Context.MODE_PRIVATE);
  }
}
