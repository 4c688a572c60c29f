/*
 * Reports the initialization outcome: success with no data, or failure with a message.
 */
package com.quatetia.sdk.interf;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String message);
}
