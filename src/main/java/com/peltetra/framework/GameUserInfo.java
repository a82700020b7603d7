package com.peltetra.framework;

/**
 * The game's user as handed to a user plug-in; RSDKPlatform passes its
 * controller.info.GameUserInfo, which extends this.
 */
public class GameUserInfo {
}
