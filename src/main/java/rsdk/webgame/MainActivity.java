/*
 * Hosts a web game in a full-screen WebView and ties it to the RSDKPlatform singleton. onCreate
 * reads flags from manifest meta-data, picks a cached or plain layout, configures the WebView and
 * calls initRSDK. When init succeeds, the game address is either fetched over HTTP on a worker
 * thread or taken from GAME_URL. Worker-thread results reach myHandler, which loads the address
 * with a seconds-based v parameter. Each lifecycle callback is forwarded to RSDKPlatform, and
 * onStart and onStop also tell the page's RSDKClient object whether the app is in the foreground.
 */
package rsdk.webgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltetra.Util.ResourcesUtil;
import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class MainActivity extends Activity {

	/**
	 * Filled by initRSDK from meta-data. A missing entry becomes the text null through
	 * String.valueOf(Object), not a Java null.
	 */
	private String APP_KEY;
	private String APP_SECRET;
	private String PRIVATE_KEY;
	private String GAME_URL;
	private String TEST_URL;
	/**
	 * Only the exact text true turns on fetching the game address from GetGameUrl; any other
	 * value, including null, loads GAME_URL directly.
	 */
	private String OPEN_GET_GAME_URL;
	private String GetGameUrl;
	public WebView webView;
	/**
	 * Static so both can be read without an instance; onCreate overwrites them from meta-data
	 * before the layout is chosen.
	 */
	public static String USE_CACHE= "false";
	public static String Hide_Bottom_UI_Menu="false";
	/**
	 * Message codes for myHandler: -1 falls back to GAME_URL, 1 carries a fetched address in
	 * msg.obj.
	 */
	private static final int GET_GAME_URL_FAIL = -1;
	private static final int GET_GAME_URL_SUCCESS = 1;
	/**
	 * Set by onResume/onPause and onStart/onStop respectively.
	 */
	public static boolean isOnResume = false;
	public static boolean isForeground = false;
	public static boolean isLogin = false;
	public Context mContext;


	/**
	 * Runs the request on a new thread, and every exit path posts exactly one message to
	 * myHandler. Early exits, exceptions and non-http replies send GET_GAME_URL_FAIL; only a reply
	 * whose trimmed text has an http or https scheme sends GET_GAME_URL_SUCCESS.
	 */
	private void getGameUrl(){
		 new Thread(new Runnable() {
			 @Override
			 public void run() {
				if(TextUtils.isEmpty(GetGameUrl)){
					sendFailMessage();
					return;
				}else{
					BufferedReader reader = null;
					HttpURLConnection urlConnection = null;
					try {
						String packagename = MainActivity.getPackageName(mContext);
						String version = MainActivity.getVersionName(mContext);
						if(TextUtils.isEmpty(packagename) || TextUtils.isEmpty(version)){
							sendFailMessage();
							Log.d("mufei","packagename or versionname is empty");
							return;
						}
						// The query carries os, package name and version. For example, package a.b
						// at version 1.2 gives
						// GetGameUrl?os=android&bundleIdentifier=a.b&version=1.2.
						String finalGetUrl = GetGameUrl
								+ "?os=android&bundleIdentifier=" + packagename
								+ "&version=" + version;
						Log.d("mufei", "get apkinfo  baoming:" + packagename + "  version:" + version
								+ " finalGetUrl:" + finalGetUrl);
						URL url = new URL(finalGetUrl);


						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						// Connect and read are each capped at 5000 ms, so a stalled server falls
						// through to the catch block and the GAME_URL fallback.
						urlConnection.setConnectTimeout(5000);
						urlConnection.setReadTimeout(5000);

						InputStream in = urlConnection.getInputStream();
						reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder response = new StringBuilder();
						String line = "";
						// Lines are joined with no separator, so a multi-line body becomes one
						// string; the address is expected to fit on one line.
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						String result = response.toString();
						Log.d("mufei","result:"+result);
							String scheme = Uri.parse(result.trim()).getScheme();
							if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)){
								Message msg = Message.obtain();
								msg.what = GET_GAME_URL_SUCCESS;
								msg.obj = result.trim();
								myHandler.sendMessage(msg);
							}else{
								sendFailMessage();
							}

					} catch (Exception e) {
						e.printStackTrace();
						sendFailMessage();
					} finally {
						// Reader and connection are released here whether the request succeeded or
						// threw.
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}
		 }).start();

	}

	/**
	 * Built in a field initializer, so it belongs to the thread that constructs the activity, the
	 * main thread. Messages from the worker thread therefore run where webView may be touched.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case GET_GAME_URL_SUCCESS:
					String gameUrl = (String) msg.obj;
					Log.d("mufei","GET_GAME_URL_SUCCESS msg:"+gameUrl);
					if(!TextUtils.isEmpty(gameUrl)){
						if(gameUrl.contains("?")){
							// Appends the current time in seconds as v, with & if a query already
							// exists and ? if not. For example, 1234567890123 ms gives
							// v=1234567890.
							webView.loadUrl(gameUrl+"&v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
						}else{
							webView.loadUrl(gameUrl+"?v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
						}
					}
					break;

				case GET_GAME_URL_FAIL:
					String msgstr = (String) msg.obj;
					Log.d("mufei","GET_GAME_URL_FAIL msg:"+msgstr+" 加载静态游戏链接");
					// Same cache-busting rule as the success branch, applied to the manifest
					// address.
					if(GAME_URL.contains("?")){
						webView.loadUrl(GAME_URL+"&v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
					}else{
						webView.loadUrl(GAME_URL+"?v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
					}
					break;
			}
			// Each case above ends with break, so the base handler still runs after either branch.
			super.handleMessage(msg);
		}
	};

	public void sendFailMessage(){
		Message msg = Message.obtain();
		msg.what = GET_GAME_URL_FAIL;
		msg.obj = "fail";
		myHandler.sendMessage(msg);
	}

	/**
	 * Static and synchronized, so it works without an activity instance. It returns null when the
	 * lookup throws; getGameUrl treats null as empty and falls back.
	 */
	public static synchronized String getPackageName(Context context) {
		String packageName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(
					context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageName;
	}
	public static synchronized String getVersionName(Context context) {
		String version = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * A PackageManager failure only prints the trace, leaving the keys as they were before init is
	 * called.
	 */
	private void initRSDK(){
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			APP_KEY =  String.valueOf(appInfo.metaData.get("RSDKClient_APP_KEY"));
			APP_SECRET =  String.valueOf(appInfo.metaData.get("RSDKClient_APP_SECRET"));
			PRIVATE_KEY =  String.valueOf(appInfo.metaData.get("RSDKClient_PRIVATE_KEY"));
			GAME_URL = String.valueOf(appInfo.metaData.get("RSDKClient_GAME_URL"));
			TEST_URL = String.valueOf(appInfo.metaData.get("RSDKClient_TEST_URL"));
			OPEN_GET_GAME_URL = String.valueOf(appInfo.metaData.get("OPEN_GET_GAME_URL"));
			GetGameUrl = String.valueOf(appInfo.metaData.get("GetGameUrl"));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// RSDKPlatform 初始化接口调用
		RSDKPlatform.getInstance().init(MainActivity.this,APP_KEY, APP_SECRET,PRIVATE_KEY,new InitListener() {

			// 初始化失败，重新初始化
			@Override
			public void onInitFail(String msg) {
				// Retries by calling initRSDK again, which re-reads meta-data and registers a new
				// listener; there is no retry limit or delay here.
				initRSDK();
			}

			// 初始化成功
			@Override
			public void onInitSuccess(String msg) {
				Log.d("mufei","OPEN_GET_GAME_URL:"+OPEN_GET_GAME_URL);
				// meta-data 中 OPEN_GET_GAME_URL 为 true 时动态获取url
				if(!TextUtils.isEmpty(OPEN_GET_GAME_URL) && OPEN_GET_GAME_URL.equals("true")){
					// This load and the one below use webView, which onCreate assigns only after
					// it has called initRSDK.
					getGameUrl();
				}else{
					if(GAME_URL.contains("?")){
						webView.loadUrl(GAME_URL + "&v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
					}else{
						webView.loadUrl(GAME_URL + "?v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
					}

				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// The platform decides the path. onSdkExit moves the task back and kills the process,
		// while onGameExit asks the platform to show its own exit view.
		RSDKPlatform.getInstance().exit(new ExitListener() {
			
			@Override
			public void onSdkExit() {				
				moveTaskToBack(true);
		        android.os.Process.killProcess(android.os.Process.myPid());
		        System.exit(1);		        
			}

			@Override
			public void onGameExit() {
				RSDKPlatform.getInstance().showExitView();
			}
			
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results, new intents, focus changes and each lifecycle step below are passed on
		// unchanged to RSDKPlatform after the superclass call.
		RSDKPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		RSDKPlatform.getInstance().onNewIntent(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		RSDKPlatform.getInstance().onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RSDKPlatform.getInstance().onDestory();
	}
	@Override
	protected void onPause() {
		super.onPause();
		RSDKPlatform.getInstance().onPause();
		isOnResume = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		RSDKPlatform.getInstance().onResume();
		isOnResume = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		RSDKPlatform.getInstance().onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		RSDKPlatform.getInstance().onStart();
		isForeground = true;
		// post queues the script on the view's thread, so it runs after the view is ready. The
		// window.RSDKClient check makes the call a no-op until the page defines that object; 1
		// means foreground.
		webView.post(new Runnable() {
			@Override
			public void run() {
				String js = "javascript:if(window.RSDKClient!=undefined){RSDKClient.appForegroundStatusChangeCallback('"+1+"')}";
				webView.loadUrl(js);
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		RSDKPlatform.getInstance().onStop();
		isForeground = false;
		webView.post(new Runnable() {
			@Override
			public void run() {
				// Sends 0 to the same page callback when the activity is no longer visible.
				webView.loadUrl("javascript:if(window.RSDKClient!=undefined){RSDKClient.appForegroundStatusChangeCallback('"+0+"')}");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		mContext = MainActivity.this;
		// Meta-data is read before any view exists because Hide_Bottom_UI_Menu and USE_CACHE
		// decide the window flags and the layout below.
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			USE_CACHE = String.valueOf(appInfo.metaData.get("RSDKClient_USE_CACHE"));
			Hide_Bottom_UI_Menu = String.valueOf(appInfo.metaData.get("Hide_Bottom_UI_Menu"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			USE_CACHE = "false";
			Hide_Bottom_UI_Menu = "false";
		}
		// The title feature must be requested before setContentView, so this line and the flags
		// stay above the layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(!TextUtils.isEmpty(Hide_Bottom_UI_Menu) && "true".equals(Hide_Bottom_UI_Menu)){
			hideBottomUIMenu();
		}
		// Only the text true selects the cache layout; the later CacheWebView casts rely on this
		// same check.
		if("true".equals(USE_CACHE)){
			setContentView(ResourcesUtil.getLayoutId(this, "activity_main_web_game_cache"));
		}else{
			setContentView(ResourcesUtil.getLayoutId(this, "activity_main_web_game"));
		}
	 // 初始化接口调用
		initRSDK();
		// Assigned after initRSDK, so any code reached before this line sees webView as null.
		webView = findViewById(ResourcesUtil.getId(this, "web_game_content"));
		if("true".equals(USE_CACHE)) {
			((CacheWebView)webView).setEnableCache(true);
			SharedPreferences mSharedPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
			// A stored setEnableCacheForver of 1 wins over setDisableCache. With neither set, the
			// cache stays enabled from the line above.
			if ("1".equals(mSharedPreferences.getString("setEnableCacheForver", "0"))) {
				((CacheWebView) webView).setEnableCache(true);
			} else if ("1".equals(mSharedPreferences.getString("setDisableCache", "0"))) {
				((CacheWebView) webView).setEnableCache(false);
			}
		}
		webView.setBackgroundColor(Color.BLACK);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 不支持多窗口
		webSettings.setSupportMultipleWindows(false);
		// 支持缩放，默认为true。是下面那个的前提。
		webSettings.setSupportZoom(true);	
		// 用于设置缩放控制
		webSettings.setBuiltInZoomControls(true);
		// 隐藏原生的缩放控件
		webSettings.setDisplayZoomControls(false);
		// 开启支持文件权限
		webSettings.setAllowFileAccess(true);
		// 开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		// 开启地理定位
		webSettings.setGeolocationEnabled(true);
		// 使用插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 提高渲染的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setTextZoom(100);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 无需用户手势即可播放媒体
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		// 处理JS控制台日志和对话框
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("jsConsoleLog", "msg:"+message+" lineNumber:"+lineNumber+" sourceID:"+sourceID);
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
					// Each JavaScript dialog is cancelled without being shown, and returning true
					// tells the WebView it was handled. Confirm therefore reports false and prompt
					// returns no text.
					result.cancel();
				return true;
			};
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
					result.cancel();
				return true;
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,JsPromptResult result) {
					result.cancel();
				return true;
			}
			
		});
		// 供JS调用的平台接口
		webView.addJavascriptInterface(new RSDKPlatformAppInterface(this, webView), "RSDKPlatform");
		
		// 处理超链接
		webView.setWebViewClient(new WebViewClient() {	
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The dialog is not cancellable, so its button is the only way out, and pressing
				// it reloads the page.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
				builder.setTitle(ResourcesUtil.getStringId(MainActivity.this, "RSDK_TEXT_PROMPT")).setMessage(ResourcesUtil.getStringId(MainActivity.this, "RSDK_TEXT_NETWORK_UNREACHABLE")).setCancelable(false).setPositiveButton(ResourcesUtil.getStringId(MainActivity.this, "RSDK_TEXT_SURE"), 
						new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						webView.reload();
					}
				});	
				AlertDialog dialog = builder.create();
				// Showing a dialog for a finishing activity can fail with a bad window token, so
				// it is skipped then.
				if(!MainActivity.this.isFinishing()) {
					dialog.show();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Starts true, so the WebView itself does not load the link unless the
				// game-address branch replaces it with the base class result.
				boolean override = true;
				// Links with this fixed prefix open in SecondWebViewActivity with the address
				// passed as the url extra.
				if(url.startsWith("https://cafe.naver.com")){//naver特殊处理
					Log.d("mufei","naver 特殊处理");
					Intent intent = new Intent(MainActivity.this,SecondWebViewActivity.class);
					intent.putExtra("url",url);
					startActivity(intent);
				}else{
					// Compares against GAME_URL without its query. If the base contains gt_ or
					// mf_, a test variant is also accepted; for example, x/gt_a/ gives
					// x/gt_testa/. When it contains neither, startGameTestUrl keeps its initial
					// fixed value.
					int queryIndex = GAME_URL.indexOf("?");
					String startGameUrl = queryIndex >= 0 ? GAME_URL.substring(0,queryIndex) : GAME_URL;
					String startGameTestUrl = "abc";
					if(startGameUrl.contains("gt_")){
						String[] str = startGameUrl.split("gt_");
						startGameTestUrl = str[0]+"gt_test"+str[1];
					}else if(startGameUrl.contains("mf_")){
						String[] str = startGameUrl.split("mf_");
						startGameTestUrl = str[0]+"mf_test"+str[1];
					}
					if(url.startsWith(startGameUrl) || url.startsWith(startGameTestUrl)){
						override = super.shouldOverrideUrlLoading(view, url);
					}else{
						// Any other link goes to whatever app handles ACTION_VIEW. If no app can,
						// the exception is only logged and the link is still kept out of the
						// WebView.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				return override;
			}
		});
		AndroidBug5497Workaround.assistActivity(MainActivity.this);
		HandlingEventsImple.setHandlingEventsOnClickListener(this, webView, new HandlingEventsImple.HandlingEventsCallback() {
			@Override
			public void handlingEventsListener() {
				// The callback registered with HandlingEventsImple loads TEST_URL as it stands,
				// with no v parameter added.
				webView.loadUrl(TEST_URL);
			}
		});		
		
	}

	/**
	 * Below API 19 and above Honeycomb only the navigation bar is hidden. From KitKat the
	 * immersive sticky flag lets it reappear briefly on a swipe and then hide again. Honeycomb and
	 * earlier change nothing.
	 */
	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
}
