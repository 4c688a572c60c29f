/*
 * A translation result: the translated text on success, or a failure message.
 */
package com.quatetia.sdk.interf;

public interface TranslationCallback {
    void onTranslated(String text);

    void onTranslateFailed(String message);
}
