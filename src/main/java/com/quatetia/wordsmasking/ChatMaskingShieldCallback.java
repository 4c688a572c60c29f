/*
 * Single-method callback handed the result string of a shield step.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingShieldCallback {
    void OnShielded(String result);
}
