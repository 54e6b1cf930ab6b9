/*
 * Holds the SDK version string, which getVersion returns.
 */
package com.belbelix.sdk.consts;

/**
 * SDK constants.
 */
public final class SDK {

  private static final String VERSION = "1.0.0";

  private SDK() {
  }

  public static String getVersion() {
    return VERSION;
  }
}
