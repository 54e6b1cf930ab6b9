/*
 * Stream helpers. toByteArray copies a stream into memory in 4096-byte chunks until read returns
 * -1, and leaves the stream for the caller to close.
 */
package com.belbelix.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

  private IOUtils() {
  }

  /**
   * Reads the stream to its end.
   */
  public static byte[] toByteArray(InputStream in) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
