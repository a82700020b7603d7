package com.peltetra.framework.controller;

/**
 * Answer of RSDKPlatform.exit: the channel exits itself, or leaves the exit to the game.
 */
public interface ExitListener {

    void onSdkExit();

    void onGameExit();
}
