package com.peltetra.framework;

/**
 * A user plug-in: channel sign-in and the signed-in user's ids. Results go back through
 * UserWrapper.onActionResult.
 */
public interface InterfaceUser {

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    String getUserID();

    boolean isLogined();

    boolean isSupportFunction(String funcName);

    void login();

    void setDebugMode(boolean debug);

    void setGameUserInfo(GameUserInfo info);

    String getLoginUserType();

    String getUserIDPrefix();

    String getUserIDWithPrefix();
}
