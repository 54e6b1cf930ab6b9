/*
 * Performs one blocking request per execute call over a new HttpURLConnection. It applies the
 * request's method, headers and optional body, then hands the status and body stream to a
 * ResponseContentFactory. The factory must read everything it needs inside create, because the
 * stream is closed and the connection disconnected right after.
 */
package com.belbelix.sdk.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection exchange.
 */
public class HttpClient {

  /**
   * @param timeoutMs connect and read timeout in milliseconds
   */
  public HttpClient(int timeoutMs) {
    this.timeoutMs = timeoutMs;
  }

  public <T> HttpResponse<T> execute(HttpRequest request, ResponseContentFactory<T> factory)
      throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
    try {
      connection.setConnectTimeout(timeoutMs);
      connection.setReadTimeout(timeoutMs);
      connection.setRequestMethod(request.method.name());
      for (Map.Entry<String, String> header : request.headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      if (request.body != null) {
        connection.setDoOutput(true);
        // This is set after the custom headers, so the body's content type replaces any
        // Content-Type the request carried.
        connection.setRequestProperty("Content-Type", request.body.getContentType());
        final OutputStream out = connection.getOutputStream();
        try {
          out.write(request.body.getContent());
        } finally {
          out.close();
        }
      }
      final int statusCode = connection.getResponseCode();
      // For codes of 400 and above the error stream is read, and it can be null; hence the check
      // before closing.
      final InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
      try {
        return new HttpResponse<>(statusCode, factory.create(statusCode, in));
      } finally {
        if (in != null) {
          in.close();
        }
      }
    } finally {
      connection.disconnect();
    }
  }

  private final int timeoutMs;
}
