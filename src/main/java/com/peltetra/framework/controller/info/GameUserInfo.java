package com.peltetra.framework.controller.info;

/**
 * The game's user, handed on to the user plug-in.
 */
public class GameUserInfo extends com.peltetra.framework.GameUserInfo {
}
