package com.zenbevio.platform;

/**
 * Handed in by the game engine: receives each event as a function name and a JSON message.
 */
public interface PlatformCallback {
    void onCallback(String funName, String msg);
}
