/*
 * Single-method callback receiving one value of type T, as CallbackWithCommand does with a
 * response body.
 */
package io.caldelia.Model;

public interface Command<T> {
     void execute(T t);
}
