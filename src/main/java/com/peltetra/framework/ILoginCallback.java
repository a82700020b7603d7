package com.peltetra.framework;

/**
 * Result of a channel init or login, with the code the plug-in reports.
 */
public interface ILoginCallback {

    void onSuccessed(int errorCode, String msg);

    void onFailed(int errorCode, String msg);
}
