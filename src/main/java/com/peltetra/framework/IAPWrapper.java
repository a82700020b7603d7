package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.util.Hashtable;

/**
 * The pay plug-ins' order request to the SDK server, and their results to the platform.
 */
public class IAPWrapper {

	/**
	 * Coin_Num and Product_Type are optional and left out when null.
	 */
	public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId,
			String userId, String productId, String productName, String coinNum, String productType,
			String productCount, String ext) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("Product_Price", price);
		data.put("Role_Id", roleId);
		data.put("Server_Id", serverId);
		data.put("User_Id", userId);
		data.put("Product_Id", productId);
		data.put("Product_Name", productName);
		data.put("Product_Count", productCount);
		data.put("EXT", ext);
		if (coinNum != null) {
			data.put("Coin_Num", coinNum);
		}
		if (productType != null) {
			data.put("Product_Type", productType);
		}
		return data;
	}

	/**
	 * Posts the request to its r_order_url.
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> payRequestData, SdkHttpListener listener) {
		Wrapper.httpPost(payRequestData.get("r_order_url"), payRequestData, listener);
	}

	public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
		return Wrapper.dataFromServer(response, GetOrderIdCallbackDataInfo.class);
	}

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		RSDKPlatform.getInstance().onPayResult(code, msg);
	}
}
