/*
 * Keeps a request body as UTF-8 bytes, encoded once at construction, along with its content type;
 * getContent returns that same array.
 */
package com.belbelix.sdk.network.http;

import java.io.UnsupportedEncodingException;

/**
 * A body held in memory.
 */
public class ByteArrayHttpBody implements HttpBody {

  public ByteArrayHttpBody(String content, String contentType) throws UnsupportedEncodingException {
    this.content = content.getBytes("UTF-8");
    this.contentType = contentType;
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public byte[] getContent() {
    return content;
  }

  private final byte[] content;
  private final String contentType;
}
