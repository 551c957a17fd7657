/*
 * Taps the splash's ad and checks that it opens the click URL in a browser intent and starts
 * MainScreen once. It then checks that returning to the splash shows the end splash with a Close
 * button.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class SplashClickTest
{
	@Test
	public void aTapOpensTheClickUrlAndMovesOnOnce() throws Exception
	{
		Cache.full();
		Cache.add("web", "interstitial-orange.png", "300", 2, 2000, 2);
		// The tap below relies on this flag being false.
		SplashHandleActivity.boolLaunchSplashNotClickable = false;
		ActivityController<SampleSplash> controller = Cache.splash();
		final SampleSplash splash = controller.get();
		
		// An ACTION_UP at 0,0 on the first content child serves as the tap.
		ExampleRun.content(splash).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Started intents come back latest first
		assertEquals("platform.sdk.example.MainScreen", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		Intent intentBrowser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intentBrowser.getAction());
		assertEquals(Uri.parse("http://ads.example/click?bannerid=2_"), intentBrowser.getData());
		// The keep-visible time passes without starting it again
		ExampleRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000);
		// Both earlier intents were already taken, so any intent here was started during the wait.
		assertNull(shadowOf(splash).getNextStartedActivity());
		
		// Back at the splash, the end splash shows
		controller.pause().stop();
		controller.restart().resume();
		// The end splash counts as shown once the content holds more than its first child.
		ExampleRun.waitFor(() -> ExampleRun.content(splash).getChildCount() > 1, 10000);
		assertEquals("Close", ((Button) ExampleRun.content(splash).getChildAt(1)).getText().toString());
	}
}
