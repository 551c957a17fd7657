/*
 * Fires the splash video's error listener twice and checks that only one move to MainScreen
 * results.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class VideoErrorTest
{
	@Test
	public void aMediaErrorMovesOnOnce() throws Exception
	{
		Cache.full();
		Cache.add("video", "clip-red.mp4", "240", 1, 2000, 4);
		final SampleSplash splash = Cache.splash().get();
		VideoView videoView = (VideoView) ExampleRun.content(splash).getChildAt(0);
		
		// The listener comes from Robolectric's shadow, which records what the splash registered
		// on the VideoView.
		MediaPlayer.OnErrorListener listener = shadowOf(videoView).getOnErrorListener();
		listener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The second error must not start a second activity, as the null check below confirms.
		listener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Intent intentNext = shadowOf(splash).getNextStartedActivity();
		assertEquals("platform.sdk.example.MainScreen", intentNext.getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
