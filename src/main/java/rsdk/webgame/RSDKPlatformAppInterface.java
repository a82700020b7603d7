/*
 * Connects the game page's JavaScript to the RSDKPlatform singleton and sends results back into
 * the page. The page calls the @JavascriptInterface methods off the main thread. login,
 * accountSwitch and pay hand their platform calls to the UI thread with runOnUiThread. The
 * analytics methods parse their JSON with Gson and call the platform directly on the calling
 * thread. Results from the shared mLoginListener and from each pay's own listener go through
 * callPage, which logs them and posts a javascript: URL to the WebView so that the page's
 * RSDKClient callback runs.
 */
package rsdk.webgame;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.ProductInfo;

import org.json.JSONObject;

/**
 * The platform as the game page sees it ("RSDKPlatform" in JS). Login, account switch and pay run
 * on the main thread; their results go back to the page's RSDKClient.loginCallback and
 * RSDKClient.payCallback as (code, msg). Product and analytics values come as JSON objects.
 */
public class RSDKPlatformAppInterface {
	private static final String LOG_TAG = "RSDKPlatformAppInterface";
	private Activity mActivity;
	private WebView mWebView;

	public RSDKPlatformAppInterface(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * One listener is shared by every login call, so a result that arrives later still has
	 * somewhere to go. Success reaches the page as code 2 and failure as code 5, which is what
	 * LoginTest expects.
	 */
	private final LoginListener mLoginListener = new LoginListener() {
		@Override
		public void onLoginSuccess(String msg) {
			callPage("loginCallback", 2, msg);
		}

		@Override
		public void onLoginFail(String msg) {
			callPage("loginCallback", 5, msg);
		}
	};

	@JavascriptInterface
	public void login(final String userExten) {
		// Methods of a JavaScript interface are not called on the main thread, so the platform
		// login is posted there. This method returns before any result is known.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RSDKPlatform.getInstance().login(userExten, mLoginListener);
			}
		});
	}

	/**
	 * The switched account's result reaches the page through the last login's listener.
	 */
	@JavascriptInterface
	public void accountSwitch() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RSDKPlatform.getInstance().accountSwitch();
			}
		});
	}

	@JavascriptInterface
	public void pay(String productInfo) {
		// The JSON is parsed on the calling thread before the post, so the runnable captures a
		// ready ProductInfo. A malformed string makes Gson throw here, back into the page's call,
		// before any pay starts.
		final ProductInfo info = new Gson().fromJson(productInfo, ProductInfo.class);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each pay gets a fresh listener. Success is always reported as code 0, while a
				// failure passes the platform's own code through unchanged.
				RSDKPlatform.getInstance().pay(info, new PayListener() {
					@Override
					public void onPaySuccess(String msg) {
						callPage("payCallback", 0, msg);
					}

					@Override
					public void onPayFail(int code, String msg) {
						callPage("payCallback", code, msg);
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void registAnalytics(String info) {
		RSDKPlatform.getInstance().registAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void loginAnalytics(String info) {
		RSDKPlatform.getInstance().loginAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void payAnalytics(String info) {
		RSDKPlatform.getInstance().payAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void tutorialStepAnalytics(String info) {
		RSDKPlatform.getInstance().tutorialStepAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void tutorialAnalytics(String info) {
		RSDKPlatform.getInstance().tutorialAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void onlineAnalytics(String info) {
		RSDKPlatform.getInstance().onlineAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void customAnalytics(String info) {
		RSDKPlatform.getInstance().customAnalytics(analyticsInfo(info));
	}

	@JavascriptInterface
	public void updateAnalytics(String info) {
		RSDKPlatform.getInstance().updateAnalytics(analyticsInfo(info));
	}

	/**
	 * All eight analytics entry points use this, and each call builds a new Gson. An input such as
	 * {} gives an AnalyticsInfo with no fields set from JSON.
	 */
	private static AnalyticsInfo analyticsInfo(String info) {
		return new Gson().fromJson(info, AnalyticsInfo.class);
	}

	private void callPage(final String callback, int code, String msg) {
		Log.d(LOG_TAG, callback + " code:" + code + " msg:" + msg);
		// The code is wrapped in single quotes, so the page receives it as a string.
		// JSONObject.quote turns msg into a double-quoted, escaped JS literal. For example, code 5
		// with msg getAccessToken error ends in loginCallback('5',"getAccessToken error")}. The
		// window.RSDKClient check keeps a page without that object from raising an error.
		final String js = "javascript:if(window.RSDKClient!=undefined){RSDKClient." + callback
				+ "('" + code + "'," + JSONObject.quote(msg) + ")}";
		// loadUrl is posted to the WebView because WebView methods must run on the thread the view
		// belongs to, and listener callbacks are not tied to that thread.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(js);
			}
		});
	}
}
