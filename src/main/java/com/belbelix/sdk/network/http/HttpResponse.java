/*
 * Pairs a status code with its ResponseContent; getContent delegates to that content on each call.
 */
package com.belbelix.sdk.network.http;

public class HttpResponse<T> {

  HttpResponse(int statusCode, ResponseContent<T> content) {
    this.statusCode = statusCode;
    this.content = content;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public T getContent() {
    return content.getContent();
  }

  private final int statusCode;
  private final ResponseContent<T> content;
}
