package com.belbelix.sdk.network.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the content of a response from its status code and body stream.
 */
public interface ResponseContentFactory<T> {

  /**
   * The stream is null for an error status without a body, and the caller closes it.
   */
  ResponseContent<T> create(int statusCode, InputStream inputStream) throws IOException;
}
