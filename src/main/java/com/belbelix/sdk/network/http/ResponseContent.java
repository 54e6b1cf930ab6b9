/*
 * Supplies a response's body in its converted form, as made by a ResponseContentFactory.
 */
package com.belbelix.sdk.network.http;

public interface ResponseContent<T> {

  T getContent();
}
