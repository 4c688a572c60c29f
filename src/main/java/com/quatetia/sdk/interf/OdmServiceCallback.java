/*
 * A single callback that receives whether to block as a boolean.
 */
package com.quatetia.sdk.interf;

public interface OdmServiceCallback {
    void odmHandleBlock(boolean block);
}
