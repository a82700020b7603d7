package com.peltetra.framework.controller;

/**
 * Result of RSDKPlatform.init: the channel init result.
 */
public interface InitListener {

    void onInitSuccess(String msg);

    void onInitFail(String msg);
}
