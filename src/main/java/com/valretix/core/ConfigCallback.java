/*
 * The completion callback for asynchronous config loads: onComplete carries untyped results,
 * onError a code and a message.
 */
package com.valretix.core;

public interface ConfigCallback {

    void onComplete(Object... args);

    void onError(int code, String msg);
}
