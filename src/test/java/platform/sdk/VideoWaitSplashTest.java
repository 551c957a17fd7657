/*
 * Builds SplashHandleActivity with Video as both its start and end banner type. It checks that the
 * activity waits for the video and shows it in a VideoView rather than moving on.
 */
package platform.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;
import platform.sdk.example.ExampleRun;

@RunWith(RobolectricTestRunner.class)
public class VideoWaitSplashTest
{
	@Test
	public void aVideoOnlySplashWaitsForTheVideoToArrive() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		// Built without setup, so the static types and setVariables take effect before the
		// activity is created.
		ActivityController<SplashHandleActivity> controller = Robolectric.buildActivity(SplashHandleActivity.class);
		final SplashHandleActivity splash = controller.get();
		SplashHandleActivity.strBannerTypeStart = SplashHandleActivity.strBannerTypeEnd = "Video";
		splash.setVariables(false, false, false, false, 5000, 5000, 2000, "Skip", "Close");
		controller.setup();
		// Whichever comes first, content or a started activity, ends the wait; the checks below
		// require it to be the content.
		ExampleRun.waitFor(() -> ExampleRun.content(splash) != null || shadowOf(splash).peekNextStartedActivity() != null, 15000);
		
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(ExampleRun.content(splash).getChildAt(0) instanceof VideoView);
		server.stop();
	}
}
