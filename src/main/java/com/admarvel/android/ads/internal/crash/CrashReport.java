package com.admarvel.android.ads.internal.crash;

import java.io.Serializable;

/**
 * One crash as CrashHandler records it and ReportBuilder sends it; ReportStorage keeps it as a
 * serialized object.
 */
public class CrashReport
  implements Serializable
{
  /**
   * Fixed, so reports stored by earlier runs still deserialize after compatible changes to the
   * fields.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Every field is a string, numbers included.
   */
  public String timestamp;
  public String partnerId;
  public String siteId;
  public String supportedAdNetworks;
  public String deviceNetworkType;
  public String deviceScreenWidth;
  public String deviceScreenHeight;
  public String deviceBatteryStatus;
  public String bundleIdentifier;
  public String supportedInterfaceOrientations;
  public String currentInterfaceOrientation;
  public String deviceUserAgent;
  public String adRequestType;
  public String deviceUniqueId;
  public String stackTrace;
  public String adResponse;
}
