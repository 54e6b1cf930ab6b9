package com.admarvel.android.ads.internal;

import android.os.Build;

public class Version
{
  // Ad networks the SDK mediates, each with a class of its SDK.
  private static final String[][] AD_NETWORKS = { { "mopub", "com.mopub.mobileads.MoPubView" },
      { "aerserv", "com.aerserv.sdk.AerServSdk" }, { "applovin", "com.applovin.sdk.AppLovinSdk" },
      { "google", "com.google.android.gms.ads.MobileAds" } };

  /**
   * The supported ad networks, comma-separated; with installedOnly, only those whose SDK is in the
   * app, so "" when none is.
   */
  public static String getSDKSupported(boolean installedOnly)
  {
    StringBuilder names = new StringBuilder();
    for (String[] network : AD_NETWORKS)
    {
      try
      {
        // Loading the class is the presence test; ClassNotFoundException skips that network.
        if (installedOnly)
          Class.forName(network[1]);
        // A comma only goes between names, e.g. "mopub,google" when just those two are found.
        names.append(names.length() > 0 ? "," : "").append(network[0]);
      }
      catch (ClassNotFoundException e)
      {
      }
    }
    return names.toString();
  }

  public static int getAndroidSDKVersion()
  {
    return Build.VERSION.SDK_INT;
  }
}
