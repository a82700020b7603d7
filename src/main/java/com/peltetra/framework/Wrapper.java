/*
 * Holds the app's settings table and builds SDK server addresses from its RSDKClient_SERVER_URL
 * entry. httpPost sends a form on a new thread and answers on the main thread. dataFromServer then
 * turns an answer whose status is ok into a typed object; UserWrapper and IAPWrapper use the two
 * together for their server requests.
 */
package com.peltetra.framework;

import android.util.Log;

import com.google.gson.Gson;
import com.peltetra.Util.SdkHttpListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's settings (its meta-data, kept by RSDKPlatform.init) and the requests to the SDK
 * server whose address they hold.
 */
public class Wrapper {
	private static final String LOG_TAG = "Wrapper";
	/**
	 * Starts empty and is replaced, not merged, by setDeveloperInfo. getDeveloperInfo hands out
	 * this same table, so any change to it is seen by every reader.
	 */
	private static Hashtable<String, String> mDeveloperInfo = new Hashtable<String, String>();

	public static void setDeveloperInfo(Hashtable<String, String> developerInfo) {
		mDeveloperInfo = developerInfo;
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return mDeveloperInfo;
	}

	public static String getSDKServerUrl() {
		// Null until init has stored a meta-data entry under this key.
		return mDeveloperInfo.get("RSDKClient_SERVER_URL");
	}

	public static String getSDKParm_r_order_url(String sdkServerName) {
		// With server address S and name N this yields S/N/order; the notify address differs only
		// in its last part.
		return getSDKServerUrl() + "/" + sdkServerName + "/order";
	}

	public static String getSDKParm_r_nofify_url(String sdkServerName) {
		return getSDKServerUrl() + "/" + sdkServerName + "/notify";
	}

	/**
	 * Posts params as a form off the main thread; the answer, or onError when there is none,
	 * reaches listener on the main thread.
	 */
	public static void httpPost(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
		// Each request gets a new thread, which keeps network work off the main thread, where
		// Android forbids it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					StringBuilder body = new StringBuilder();
					// Keys and values are URL-encoded as UTF-8 and joined with &, so {a=1 2}
					// becomes a=1+2. The order follows the table's iteration.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					// Connect and read each give up after 5 seconds; the timeout is caught below
					// and ends in onError.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = connection.getInputStream();
					// The \A delimiter makes next() return the whole stream. An empty body throws
					// NoSuchElementException, and an error status of 400 or more makes
					// getInputStream throw; both are caught, so the listener gets onError.
					response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					in.close();
					connection.disconnect();
				} catch (Exception e) {
					Log.e(LOG_TAG, "httpPost " + url + " failed", e);
				}
				// Copied into a final local so that the main-thread runnable can read it.
				final String result = response;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							listener.onError();
						} else {
							listener.onResponse(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The "data" of a server answer as type, or null unless its "status" is "ok".
	 */
	static <T> T dataFromServer(String response, Class<T> type) {
		try {
			// {"status":"ok","data":{"pid":"9"}} gives an object with pid 9, and a missing or
			// other status gives null. A missing data object or bad JSON is caught and logged, and
			// also gives null.
			JSONObject json = new JSONObject(response);
			if ("ok".equals(json.optString("status"))) {
				return new Gson().fromJson(json.getJSONObject("data").toString(), type);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "dataFromServer: " + response, e);
		}
		return null;
	}
}
