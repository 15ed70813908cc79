/*
 * Single-method callback that reports a finished operation's exception and result together.
 */
package com.dranofen.app;

public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
