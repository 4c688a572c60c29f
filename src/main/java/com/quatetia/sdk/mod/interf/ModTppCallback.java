/*
 * A single callback that hands back a URL string.
 */
package com.quatetia.sdk.mod.interf;

public interface ModTppCallback {
    void urlCallBack(String url);
}
