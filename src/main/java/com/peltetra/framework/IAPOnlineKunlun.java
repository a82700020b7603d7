/*
 * Runs in-app purchases through the Kunlun SDK and reports every outcome through payResult to
 * IAPWrapper.onPayResult. Creating the object starts SDK init on the main thread, with this
 * instance as the IAP adapter. payForProduct checks init, network and login, logging in first when
 * needed. getPayOrderId then validates the caller's table, normalizes it in place, and asks the
 * server for an order id. payInSDK then starts a Google Play purchase keyed by that order id. The
 * same Hashtable is changed along the way, and mOrderId keeps the order id for the purchase that
 * follows.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kunlun.platform.android.Kunlun;
import com.kunlun.platform.android.KunlunProxy;
import com.kunlun.platform.android.KunlunUtil;
import com.peltetra.Util.SdkHttpListener;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineKunlun implements InterfaceIAP{
	private static final String LOG_TAG = "IAPOnlineKunlun";
	private Context mContext = null;
	private InterfaceIAP mAdapter = null;
	/**
	 * Set only when the order-id response parses, so getOrderId returns null until the first order
	 * is created; each later order overwrites it.
	 */
	private String mOrderId;
	
	public IAPOnlineKunlun(Context context) {
		mContext = context;
		// Passed to initSDK, which stores it as the IAP adapter because this class implements
		// InterfaceIAP, and passed to IAPWrapper.onPayResult as the source of every result.
		mAdapter = this;
		// Init is posted to the main thread, so the constructor can return before the SDK init has
		// started.
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	@Override
	public String getOrderId(){
		return mOrderId;
	}
	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return KunlunWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return KunlunWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return KunlunWrapper.getInstance().getSDKVersion();
	}

	@Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
		LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
		//注：curCPInfo包含以下字段
		//以下必选：
		//Product_Id, Product_Name, Product_Price, Product_Count, Role_Id, Role_Name, Server_Id
		
		//以下可选：
		//Product_Type, Coin_Num, EXT

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Checks run in this order: init, network, then login. Init failure reports code 1
				// and no network reports code 3, both before any server request.
				if(KunlunWrapper.getInstance().isInited() == false){
					payResult(1, "init fail");
				}
				else if(KunlunWrapper.getInstance().networkReachable(mContext) == false){
					payResult(3, "Network not available!");
				}
				else if(KunlunWrapper.getInstance().isLogined() == false){
					// When not logged in, the purchase resumes only from the login success
					// callback; a failure reported to this listener ends the purchase with code 1.
					KunlunWrapper.getInstance().userLogin(new ILoginCallback() {
						@Override
						public void onSuccessed(int userType, String msg) {
							getPayOrderId(curCPInfo);
						}
						@Override
						public void onFailed(int type, String msg) {
							payResult(1, "login fail,msg:" + msg);
						}
					});
				}
				else{
					getPayOrderId(curCPInfo);
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		/*
		 * 此接口可以不做实现
		 */
		LogD("setDebugMode(" + isDebug + ") invoked! it is not used.");
	}

	
	
	/**
	 * Init outcome is reported through the pay channel: code 5 when the SDK init callback
	 * succeeds, code 6 when it fails.
	 */
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo){
		LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
		    @Override
		    public void run() {
		    	ILoginCallback listener = new ILoginCallback() {
					@Override
					public void onSuccessed(int userType, String msg) {
						payResult(5, msg);
					}
					@Override
					public void onFailed(int type, String msg) {
						payResult(6, msg);
					}
				};
				// LOG_TAG is passed as the class name, from which KunlunWrapper resolves the
				// plugin id and name.
				boolean ret = KunlunWrapper.getInstance().initSDK(mContext, LOG_TAG, curCPInfo, mAdapter, listener);
				if(!ret) {
					// Code 6 is also reported directly when initSDK returns false.
					payResult(6, "initSDK false");
				}
				
		    }
		});
	}
	
	private void getPayOrderId(final Hashtable<String, String> curCPInfo){
		//Product_Price,Product_Id,Product_Name,Product_Count,Role_Id,Role_Name,Server_Id为必传参数，其余参数可缺失。
		String CP_Product_Id = curCPInfo.get("Product_Id");
		String CP_Product_Name = curCPInfo.get("Product_Name");
		String CP_Product_Price = curCPInfo.get("Product_Price");
		String CP_Product_Count = curCPInfo.get("Product_Count");
		String CP_Role_Id = curCPInfo.get("Role_Id");
		String CP_Role_Name = curCPInfo.get("Role_Name");
		String CP_Server_Id = curCPInfo.get("Server_Id");
		
		//如下参数可缺失
		String CP_Product_Type = curCPInfo.get("Product_Type");
		String CP_Coin_Num = curCPInfo.get("Coin_Num");
		String CP_EXT = curCPInfo.get("EXT");
		
		// If any required field is missing, code 4 is reported and no order is requested.
		if(CP_Product_Price==null
				||CP_Product_Id==null
				||CP_Product_Name==null
				||CP_Product_Count==null
				||CP_Role_Id==null
				||CP_Role_Name==null
				||CP_Server_Id==null
				){
			LogD("something is null");
			payResult(4, "something is null");
			return;
		}
		// A missing EXT becomes an empty string because it is written back into a Hashtable, which
		// rejects null values.
		if(CP_EXT==null){
			CP_EXT = "";
		}

		//修改CP_Product_Count，CP_Product_Price
		int cp_pro_count = Integer.parseInt(CP_Product_Count);
		// Integer.parseInt throws on a non-numeric count and is not caught here. A count below 1
		// is raised to 1.
		if(cp_pro_count<1){
			cp_pro_count = 1;
		}
		float cp_pro_price=Float.parseFloat(CP_Product_Price);
		// Price is floored at 0.01 and then multiplied by the count. For example, price "6" with
		// count "3" gives 18.0, formatted "18.00"; price "0" with count "0" gives 0.01 × 1,
		// formatted "0.01".
		if(cp_pro_price<0.01f){
			cp_pro_price = 0.01f;
		}
		cp_pro_price = cp_pro_price*cp_pro_count;
		DecimalFormat df = new DecimalFormat("0.00");
		// From here on Product_Price holds the total for all units, not the unit price.
		CP_Product_Price = df.format(cp_pro_price);
		CP_Product_Count = String.valueOf(cp_pro_count);
	
		//改掉最原始的价格
		curCPInfo.put("Product_Price", CP_Product_Price);
		// Writing back changes the caller's table so that payInSDK and the server request see the
		// normalized values.
		curCPInfo.put("Product_Count", CP_Product_Count);
		curCPInfo.put("EXT", CP_EXT);
		
		// The user id comes from the last successful getAccessToken; it is empty if that never
		// ran.
		Hashtable<String, String> mapPayOrderId = IAPWrapper.formatPayRequestData(
				CP_Product_Price,
				CP_Role_Id,
				CP_Server_Id, 
				KunlunWrapper.getInstance().getUserID(),
				CP_Product_Id,
				CP_Product_Name, 
				CP_Coin_Num,
				CP_Product_Type,
				CP_Product_Count,
				CP_EXT);
		// The order URL is chosen by the plugin name resolved during initSDK.
		mapPayOrderId.put("r_order_url", Wrapper.getSDKParm_r_order_url(KunlunWrapper.getInstance().getPluginName()));
		IAPWrapper.getPayOrderId(mContext, mapPayOrderId, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD("getPayOrderId onResponse:" + response);
				// A null result means the response was not accepted, and the purchase ends with
				// code 1.
				GetOrderIdCallbackDataInfo getOrderIdCallbackDataInfo = IAPWrapper.handlerGetOrderIdDataFromServer(response);
				if(getOrderIdCallbackDataInfo!=null){
					mOrderId = getOrderIdCallbackDataInfo.orderId;
					// The raw response is parsed a second time only to look for
					// platform_product_id. Any exception, such as a missing data object or key, is
					// swallowed, and the purchase goes on with the caller's Product_Id.
					try {
						JSONObject json = new JSONObject(response);
						String strStaus = json.getString("status");
						JSONObject data = json.getJSONObject("data");
						if ("ok".equals(strStaus) && data != null) {
							String platform_product_id = data.getString("platform_product_id");
							if(!TextUtils.isEmpty(platform_product_id)){
                                Log.d("kl_debug","platform_product_id: "+platform_product_id);
                                // The replaced id is the one later handed to googlePlayPurchase.
                                curCPInfo.put("Product_Id",platform_product_id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					payInSDK(curCPInfo);
				}
				else{
					payResult(1, "status error");
				}
			}
			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");
			}
		});
	}
	
	/**
	 * Fields are read when this method is called; the SDK calls are posted to the main thread. The
	 * result comes from the prepareSingleChannelPurchase callback: code 0 from the SDK maps to pay
	 * success (0), and anything else maps to code 1.
	 */
	private void payInSDK(final Hashtable<String, String> curCPInfo){
		try{
			//CP到渠道的通知地址
			final String r_nofify_url = Wrapper.getSDKParm_r_nofify_url(KunlunWrapper.getInstance().getSDKServerName());
			//商品ID
			final String Product_Id = curCPInfo.get("Product_Id");
			//商品名称
			final String Product_Name = curCPInfo.get("Product_Name");
			//商品金额
			final String Product_Price = curCPInfo.get("Product_Price");
			//商品数量
			final String Product_Count = curCPInfo.get("Product_Count");		
			//角色ID
			final String Role_Id = curCPInfo.get("Role_Id");
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
                    // Registered before the purchase starts. This listener only reads the pay data
                    // and never calls payResult.
                    KunlunProxy.getInstance().setPurchaseSuccessListener(new Kunlun.PurchaseListener() {
                        @Override
                        public void onComplete(int i, String s) {
                            if (i == 0) {
                                try {
                                    JSONObject jsonObject = KunlunUtil.parseJson(s).getJSONObject("data");
                                    // 订单金额
                                    String pay_amount = jsonObject.getString("pay_amount");
                                    // 充币数量
                                    String pay_coins = jsonObject.getString("pay_coins");
                                } catch (JSONException e) {
                                }
                            }

                        }
                    });
                    // The partner order id is the configured prefix, an underscore, and the server
                    // order id; for example, "12" and "9001" give "12_9001". A prefix that was
                    // never configured is null and concatenates as "null".
                    String partnersorderid = KunlunWrapper.getKunlunPayPreid() + "_" + mOrderId;
                    Log.d("kl_debug","partnersorderid: "+partnersorderid+" productId: "+Product_Id);
                    Kunlun.prepareSingleChannelPurchase(mContext, partnersorderid, new Kunlun.PurchaseDialogListener() {

                        @Override
                        public void onComplete(int code, String msg) {
                            Log.d("kl_debug", "prepareSingleChannelPurchase  onComplete: retCode:"+code+"  retMsg:"+msg);
                            if (code == 0) {
                                payResult(0, "pay success");
                            } else{
                                payResult(1, "pay failed");
                            }
                        }
                    });
                    // mContext is cast to Activity, so the object must have been created with an
                    // Activity.
                    Kunlun.googlePlayPurchase((Activity) mContext, Product_Id);
				}
			});
		}catch (Exception e){
			// Covers exceptions thrown while this method itself runs, such as failing to read the
			// notify URL, and reports them as code 1.
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}

	/**
	 * With a null exception only the message is logged.
	 */
	protected void LogE(String msg, Exception e) {
		if(e==null){
			Log.e(LOG_TAG, msg);
		}
		else{
			Log.e(LOG_TAG, msg, e);
		}
	}
	
	protected void LogD(String msg) {
		try{
			Log.d(LOG_TAG, msg);
		}catch (Exception e) {
			LogE("LogD error", e);
		}
	}
	
	/**
	 * Codes used in this class: 0 success, 1 failure, 3 no network, 4 missing parameter, 5 and 6
	 * init success and failure.
	 */
	public void payResult(int code,String msg){
		LogD("payResult( "+code+", "+msg+") invoked!");
		IAPWrapper.onPayResult(mAdapter, code, msg);
	}
}
