package com.belbelix.sdk.insights;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

final class VisitorStore {

  private VisitorStore() {
  }

  /**
   * @return the visitor of this device and app, or null when the device has no id.
   */
  static VisitorInfo load(Context context) {
    final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // An empty id counts as missing, giving null rather than a visitor with an empty id.
    return TextUtils.isEmpty(id)
        ? null
        : new VisitorInfo(id, VisitorInfo.IdType.ANDROID_ID, context.getPackageName());
  }
}
