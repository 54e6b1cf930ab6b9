/*
 * Describes a request for HttpClient (method, URL, headers and optional body), assembled by
 * Builder.
 */
package com.belbelix.sdk.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

  private HttpRequest(Builder builder) {
    this.method = builder.method;
    this.url = builder.url;
    // The builder's map is shared, not copied, so headers added to the same builder after build
    // also appear in this request.
    this.headers = builder.headers;
    this.body = builder.body;
  }

  final HttpMethod method;
  final String url;
  final Map<String, String> headers;
  final HttpBody body;

  public static class Builder {

    private HttpMethod method;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpBody body;

    public Builder setHttpMethod(HttpMethod method) {
      this.method = method;
      return this;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder addHeader(String name, String value) {
      // Headers keep insertion order; adding the same name again replaces its value.
      this.headers.put(name, value);
      return this;
    }

    public Builder setBody(HttpBody body) {
      this.body = body;
      return this;
    }

    public HttpRequest build() {
      return new HttpRequest(this);
    }
  }
}
