/*
 * Launches the splash with an image and an interstitial cached and fetching held off, and checks
 * its timing. The interstitial shows at once, and a pause, stop, restart and resume keeps the same
 * view without starting over. The skip button turns visible no sooner than about 2 s after launch,
 * and MainScreen starts no sooner than about 5 s after launch. The banner's log URL is requested,
 * and the splash stays unfinished beneath MainScreen.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;
import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class LaunchSplashTest
{
	@Test
	public void anInterstitialShowsItsSkipButtonAtThePeriodThenTheThirdActivityStarts() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		Cache.full();
		Cache.add("web", "header-blue.png", "50", 1, 1000, 1);
		// The splash is expected to show this interstitial, not the 50-high image.
		String strInterstitial = Cache.add("web", "interstitial-orange.png", "300", 1, 2000, 2);
		long lStart = System.currentTimeMillis();
		ActivityController<SampleSplash> controller = Cache.splash();
		final SampleSplash splash = controller.get();
		
		WebView webView = (WebView) ExampleRun.content(splash).getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("\"file://" + strInterstitial + "\""));
		// The screen locks and comes back: the launch splash goes on
		controller.pause().stop();
		controller.restart().resume();
		// The same WebView instance shows that the restart did not rebuild the banner.
		assertEquals(webView, ExampleRun.content(splash).getChildAt(0));
		final View vSkip = ExampleRun.content(splash).getChildAt(1);
		assertEquals(View.INVISIBLE, vSkip.getVisibility());
		ExampleRun.waitFor(() -> vSkip.getVisibility() == View.VISIBLE, 10000);
		long lSkipShown = System.currentTimeMillis() - lStart;
		// The message gives the measured time on failure; 1900 allows 100 ms of slack below 2 s.
		assertTrue(lSkipShown + " ms", lSkipShown >= 1900);
		// peek rather than get, so the queue is not consumed before the later wait.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		
		final Intent[] intentNext = new Intent[1];
		ExampleRun.waitFor(() -> (intentNext[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
		// 4900 allows the same 100 ms of slack below 5 s.
		assertTrue(System.currentTimeMillis() - lStart >= 4900);
		assertEquals("platform.sdk.example.MainScreen", intentNext[0].getComponent().getClassName());
		assertTrue(server.vRequests.contains("http://ads.example/log?bannerid=2"));
		// The splash stays unfinished so that it can show its exit banner later.
		assertFalse(splash.isFinishing());
		server.stop();
	}
}
