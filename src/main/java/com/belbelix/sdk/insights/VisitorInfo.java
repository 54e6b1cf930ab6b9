package com.belbelix.sdk.insights;

/**
 * The visitor (device and app) a configuration is fetched for.
 */
final class VisitorInfo {

  enum IdType {
    ANDROID_ID
  }

  VisitorInfo(String id, IdType idType, String bundle) {
    this.id = id;
    this.idType = idType;
    this.bundle = bundle;
  }

  /**
   * ANDROID_ID is the only id type; bundle is the app's package name.
   */
  final String id;
  final IdType idType;
  final String bundle;
}
