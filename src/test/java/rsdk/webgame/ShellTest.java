/*
 * Tests the WebView shell around the game: how the game URL is chosen, which links stay in the
 * game view, the error and exit dialogs, the four-finger gesture that opens the test page, and
 * resizing when the keyboard shows. The WebViewClient and OnTouchListener are taken from the
 * started activity's WebView shadow and called directly. Each test therefore drives MainActivity's
 * handlers without real navigation or input. Each test starts from StartedApp.reset and, where
 * needed, sets meta-data or package info before start.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The web shell around the game page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Before
	public void setUp() {
		StartedApp.reset();
	}

	@Test
	public void dynamicGameUrlComesFromTheServer() throws Exception {
		StartedApp.metaData("OPEN_GET_GAME_URL", "true");
		String url = StartedApp.page(StartedApp.start());
		// With OPEN_GET_GAME_URL, the URL comes from the SDK server, here a versioned path with
		// server=1, and v is still appended.
		assertTrue(url, url.matches("https://game\\.rsdk\\.test/mf_webgame/v1/index\\.html\\?server=1&v=\\d+"));
	}

	@Test
	public void unknownVersionFallsBackToTheStaticGameUrl() throws Exception {
		StartedApp.metaData("OPEN_GET_GAME_URL", "true");
		// An app version that the server does not know makes the dynamic lookup fail, so the
		// static URL is loaded instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("rsdk.webgame").versionName = "9.9";
		String url = StartedApp.page(StartedApp.start());
		assertTrue(url, url.matches("https://game\\.rsdk\\.test/mf_webgame/index\\.html\\?v=\\d+"));
	}

	@Test
	public void naverOpensTheSecondScreenGameLinksStayAndOthersLeave() throws Exception {
		MainActivity activity = StartedApp.start();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		// Returning true means MainActivity handled the link itself. For the cafe link it starts
		// SecondWebViewActivity, passing the link as its url extra.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://cafe.naver.com/rsdk"));
		Intent second = shadowOf(activity).getNextStartedActivity();
		SecondWebViewActivity screen = Robolectric.buildActivity(SecondWebViewActivity.class, second).setup().get();
		// SecondWebViewActivity sets the WebView itself as its content view, so it is the first
		// child of the content frame.
		WebView secondView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://cafe.naver.com/rsdk", shadowOf(secondView).getLastLoadedUrl());

		// The game path and the mf_testwebgame path both return false and start nothing, so they
		// load in the game's own WebView.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://game.rsdk.test/mf_webgame/index.html?v=2"));
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://game.rsdk.test/mf_testwebgame/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://help.rsdk.test/faq"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Any other link leaves the app as an ACTION_VIEW intent with the link as its data.
		assertEquals(Uri.parse("https://help.rsdk.test/faq"), view.getData());

		// A link that no installed app handles leaves the game running.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities makes starting an unresolved intent fail. The call still returns true
		// without throwing, so the handler absorbs that failure.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "rsdkunknown://open"));
	}

	@Test
	public void pageErrorDialogReloadsThePage() throws Exception {
		MainActivity activity = StartedApp.start();
		// Code -2 is WebViewClient.ERROR_HOST_LOOKUP. The four-argument onReceivedError is the
		// variant that raises the dialog here.
		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "unreachable", "https://game.rsdk.test/");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.RSDK_TEXT_PROMPT), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.RSDK_TEXT_NETWORK_UNREACHABLE), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.RSDK_TEXT_SURE), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming reloads the current page once rather than loading a new URL.
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
	}

	@Test
	public void backShowsTheExitDialogWhoseConfirmEndsTheGame() throws Exception {
		MainActivity activity = StartedApp.start();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.RSDK_TEXT_EXIT), shadowOf(dialog).getMessage());
		// Showing the dialog does not finish the activity; only its positive button does.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fourFingersThreeTimesOpenTheTestPage() throws Exception {
		MainActivity activity = StartedApp.start();
		View.OnTouchListener touches = shadowOf(activity.webView).getOnTouchListener();
		for (int i = 0; i < 3; i++) {
			// Touches with three fingers do not count toward the gesture, and every touch returns
			// false, so the events still reach the WebView.
			assertFalse(touches.onTouch(activity.webView, fingersDown(3)));
		}
		assertFalse(touches.onTouch(activity.webView, fingersDown(4)));
		assertFalse(touches.onTouch(activity.webView, fingersDown(4)));
		// After two four-finger touches the game page is still loaded; the third one switches to
		// the test page.
		assertTrue(StartedApp.page(activity).contains("mf_webgame"));
		assertFalse(touches.onTouch(activity.webView, fingersDown(4)));
		assertEquals("https://game.rsdk.test/mf_testwebgame/index.html", StartedApp.page(activity));
	}

	@Test
	public void contentFollowsTheVisibleFrameWhenTheKeyboardShows() throws Exception {
		MainActivity activity = StartedApp.start();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int height = activity.getWindow().getDecorView().getRootView().getHeight();
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// The keyboard takes the lower half of the visible frame.
		display.setHeight(height / 2);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		// The content view's height is set to the visible frame, half the root height here, and
		// goes back to full height once the display is full again.
		assertEquals(height / 2, content.getLayoutParams().height);
		display.setHeight(height);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(height, content.getLayoutParams().height);
	}

	/** The last finger of count put on the page. */
	private static MotionEvent fingersDown(int count) {
		// Pointer ids run from 0 to count-1, spaced 100 px apart on x at the same y.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 * i;
			coords[i].y = 100;
		}
		long now = SystemClock.uptimeMillis();
		// ACTION_POINTER_DOWN carries the index of the last pointer shifted into the action. For
		// example, count 4 puts index 3 above ACTION_POINTER_INDEX_SHIFT, so the event reads as
		// the fourth finger going down.
		int action = MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// All pointers share one timestamp. The remaining arguments are metaState and buttonState
		// 0, x and y precision 1, and deviceId, edgeFlags, source and flags 0.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
