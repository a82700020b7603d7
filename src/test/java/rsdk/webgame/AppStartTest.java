package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1, 2, 7, 10, 17 and 18: the app and the game as they start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		StartedApp.reset();
	}

	@Test
	public void applicationStartsAttributionWithTheManifestKey() {
		assertTrue(StartedApp.logs("AppsFlyerLib").contains("init devKey:rsdkWebgameDevKey"));
	}

	@Test
	public void gameStartLoadsTheGameUrlWithATimestamp() throws Exception {
		MainActivity activity = StartedApp.start();
		String url = StartedApp.page(activity);
		assertTrue(url, url.matches("https://game\\.rsdk\\.test/mf_webgame/index\\.html\\?v=\\d+"));
	}
}
