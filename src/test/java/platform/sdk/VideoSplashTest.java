/*
 * Plays a cached splash video through Robolectric's VideoView shadow and follows the tracking
 * requests that reach AdServer through the proxy. The log URL is expected once the skip button
 * appears, the viewed share on skip, and 100 on completion. Skipping moves to MainScreen; the
 * later completion reports but starts nothing else.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import adserver.AdServer;
import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class VideoSplashTest
{
	@Test
	public void aVideoPlaysAndReportsTheShareViewedOnSkipAndAllOfItOnCompletion() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		Cache.full();
		Cache.add("web", "interstitial-orange.png", "300", 1, 1000, 1);
		String strVideo = Cache.add("video", "clip-red.mp4", "240", 1, 2000, 4);
		final SampleSplash splash = Cache.splash().get();
		VideoView videoView = (VideoView) ExampleRun.content(splash).getChildAt(0);
		ShadowVideoView shadowVideo = shadowOf(videoView);
		// The video plays from the cached file path that Cache.add returned.
		assertEquals("file://" + strVideo, shadowVideo.getVideoPath());
		
		// This 2000 ms duration is the base for the share checked below.
		shadowVideo.setDuration(2000);
		shadowVideo.getOnPreparedListener().onPrepared(null);
		final View vSkip = ExampleRun.content(splash).getChildAt(1);
		assertEquals(View.INVISIBLE, vSkip.getVisibility());
		ExampleRun.waitFor(() -> vSkip.getVisibility() == View.VISIBLE, 10000);
		assertTrue(server.vRequests.contains("http://ads.example/log?bannerid=4"));
		videoView.seekTo(500);
		// 500 of 2000 ms is 25.0 percent.
		ExampleRun.waitFor(() -> SplashHandleActivity.VideoViewedPercentage == 25.0, 5000);
		vSkip.performClick();
		
		final String strTrack = "http://track.example/www/delivery/vdtrack.php?banner_id=4&zone_id=1&vast_event=";
		ExampleRun.waitFor(() -> server.vRequests.contains(strTrack + "25.0"), 5000);
		assertTrue(server.vRequests.contains(strTrack + "25.0"));
		Intent intentNext = shadowOf(splash).getNextStartedActivity();
		assertEquals("platform.sdk.example.MainScreen", intentNext.getComponent().getClassName());
		
		videoView.pause();
		// Completion after the skip still sends the full-view track, while the null check below
		// shows no second start.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		ExampleRun.waitFor(() -> server.vRequests.contains(strTrack + "100.0"), 5000);
		assertTrue(server.vRequests.contains(strTrack + "100.0"));
		assertNull(shadowOf(splash).getNextStartedActivity());
		server.stop();
	}
}
