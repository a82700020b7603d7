package rsdk.webgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in Robolectric, as Android starts it: AFApplication, then MainActivity through
 * its lifecycle, with the SDK server replacement up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StartedApp.reset();
		MainActivity activity = StartedApp.start();
		for (String line : StartedApp.logs("AppsFlyerLib")) {
			System.out.println("Attribution: " + line);
		}
		System.out.println("Game page loaded: " + StartedApp.page(activity));
	}
}
