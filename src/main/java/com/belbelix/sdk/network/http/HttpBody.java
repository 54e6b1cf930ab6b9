package com.belbelix.sdk.network.http;

/**
 * Body of a request: its bytes and their content type.
 */
public interface HttpBody {

  /**
   * Sent as the request's Content-Type header.
   */
  String getContentType();

  byte[] getContent();
}
