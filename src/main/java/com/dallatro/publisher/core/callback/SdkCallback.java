/*
 * Callback hooks for an operation's start, error code, finish and retry.
 */
package com.dallatro.publisher.core.callback;

public interface SdkCallback {
    void onStart();
    void onErrorCode(int error);
    void onFinish();
    void onRetry();
}
