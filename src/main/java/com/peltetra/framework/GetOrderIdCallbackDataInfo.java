package com.peltetra.framework;

/**
 * The order data of the SDK server's order answer.
 */
public class GetOrderIdCallbackDataInfo {

    public String orderId;
}
