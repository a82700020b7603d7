package com.peltetra.framework.controller;

/**
 * Result of RSDKPlatform.pay; a failure carries the pay plug-in's code (1 failed, 3 no network,
 * 4 a value missing).
 */
public interface PayListener {

    void onPaySuccess(String msg);

    void onPayFail(int code, String msg);
}
