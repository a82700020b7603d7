package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A pay plug-in. Results go back through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {

    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> curCPInfo);

    void setDebugMode(boolean isDebug);
}
