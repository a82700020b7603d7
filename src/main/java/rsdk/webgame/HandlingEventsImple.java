package rsdk.webgame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Opens the test page on a gesture that a player won't make by chance: four fingers put on the
 * page three times within three seconds. The page still gets every touch.
 */
public class HandlingEventsImple {
	private static final int FINGERS = 4;
	private static final int TIMES = 3;
	private static final long WITHIN_MILLIS = 3000;

	public interface HandlingEventsCallback {
		void handlingEventsListener();
	}

	public static void setHandlingEventsOnClickListener(Activity activity, WebView webView, final HandlingEventsCallback callback) {
		webView.setOnTouchListener(new View.OnTouchListener() {
			private int times = 0;
			private long firstTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == FINGERS) {
					long now = SystemClock.uptimeMillis();
					if (times == 0 || now - firstTime > WITHIN_MILLIS) {
						times = 0;
						firstTime = now;
					}
					if (++times == TIMES) {
						times = 0;
						callback.handlingEventsListener();
					}
				}
				return false;
			}
		});
	}
}
