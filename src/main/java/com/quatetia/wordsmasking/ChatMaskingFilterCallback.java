/*
 * Single-method callback handed the result string of a filter step.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingFilterCallback {
    void OnFiltered(String result);
}
