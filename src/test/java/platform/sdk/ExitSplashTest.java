/*
 * Follows the splash from launch to exit with one cached interstitial and fetching held off. Skip
 * starts MainScreen and leaves the splash alive. Coming back to the splash shows the same
 * interstitial with a Close button, and Close finishes the splash without starting anything.
 * Destroying the splash must stop both the fetch worker and the pick worker.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class ExitSplashTest
{
	@Test
	public void backAtTheSplashAnEndBannerShowsUntilClosedThenTheWorkersStop() throws Exception
	{
		Cache.full();
		// A counter of 2 lets this single banner be served twice, at launch and again at exit.
		String strInterstitial = Cache.add("web", "interstitial-orange.png", "300", 2, 2000, 2);
		ActivityController<SampleSplash> controller = Cache.splash();
		final SampleSplash splash = controller.get();
		// Child 1 is the skip button, which is invisible until its wait is over.
		final View vSkip = ExampleRun.content(splash).getChildAt(1);
		ExampleRun.waitFor(() -> vSkip.getVisibility() == View.VISIBLE, 10000);
		vSkip.performClick();
		assertEquals("platform.sdk.example.MainScreen", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash stays unfinished so that going back returns to it.
		assertFalse(splash.isFinishing());
		
		controller.pause().stop();
		// Restarting after a stop is the return from MainScreen, and it brings up the end banner.
		controller.restart().resume();
		ExampleRun.waitFor(() -> ExampleRun.content(splash).getChildCount() > 0, 10000);
		WebView webView = (WebView) ExampleRun.content(splash).getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("\"file://" + strInterstitial + "\""));
		final Button btnClose = (Button) ExampleRun.content(splash).getChildAt(1);
		// The same button slot now carries the close label that SampleSplash passed to
		// setVariables.
		assertEquals("Close", btnClose.getText().toString());
		ExampleRun.waitFor(() -> btnClose.getVisibility() == View.VISIBLE, 10000);
		btnClose.performClick();
		assertTrue(splash.isFinishing());
		// Close leaves the app rather than starting another screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
		
		controller.pause().stop().destroy();
		// The destroy alone must clear both the run flags and the started flags.
		assertFalse(BackgroundService.boolKeepRunning || ExploringDBForBanners.boolKeepRunning);
		assertFalse(BackgroundService.boolStarted || ExploringDBForBanners.boolStarted);
	}
}
