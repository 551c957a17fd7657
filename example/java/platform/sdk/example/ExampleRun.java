/*
 * Drives the sample app the way a user would under Robolectric, printing what shows instead of
 * asserting. It launches SampleSplash, plays any splash video, follows the intent the splash
 * starts into MainScreen, and waits for both banner layouts to fill. It then goes back to the
 * splash to see its exit banner and its finishing, and prints how many requests the AdServer
 * received. The helpers content, shown and waitFor are also used by the SDK's tests; waitFor pumps
 * the main looper while it polls, so UI work posted by background threads runs.
 */
package platform.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;
import platform.sdk.ExploringDBForBanners;

/**
 * Runs the sample app in Robolectric, its host here, against the ad-server stand-in, and prints
 * what a user would see: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
	@Test
	public void run() throws Exception
	{
		// The server is set up before any activity is built, so every request the splash and the
		// banners make lands in vRequests, which is counted at the end.
		AdServer server = new AdServer(0);
		server.useAsProxy();
		// The field is static and shared by every ExploringDBForBanners run, so it has to be set
		// before a screen starts; it is the wait, in milliseconds, between the worker's banner
		// passes.
		ExploringDBForBanners.iRefreshRate = 3000;
		
		Intent intentLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SampleSplash> splash = Robolectric.buildActivity(SampleSplash.class, intentLauncher).setup();
		final SampleSplash activity = splash.get();
		final Intent[] intentNext = new Intent[1];
		// getNextStartedActivity hands out each started intent only once, so the lambda stores it.
		// The wait ends either when the splash has gone straight on or when it has set a content
		// view to show a banner.
		waitFor(() -> (intentNext[0] = shadowOf(activity).getNextStartedActivity()) != null || content(activity) != null, 30000);
		System.out.println("splash: " + shown(activity));
		playVideo(activity);
		// The stored intent is checked first, so an intent already taken by the earlier wait is
		// not lost.
		waitFor(() -> intentNext[0] != null || (intentNext[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000);
		System.out.println("next screen: " + intentNext[0].getComponent().getClassName());
		// The splash is only paused and stopped, as when it is covered by the next screen, so that
		// it can be restarted later.
		splash.pause().stop();
		
		ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, intentNext[0]).setup();
		final MainScreen screen = main.get();
		// Each HandleLayout gains a child only once its banner view is added.
		waitFor(() -> screen.hlHeader.getChildCount() > 0 && screen.hlFooter.getChildCount() > 0, 30000);
		System.out.println("header: " + shown(screen.hlHeader));
		System.out.println("footer: " + shown(screen.hlFooter));
		
		System.out.println("back: the main screen finishes, the splash starts again");
		// This order follows back navigation: the top activity pauses, the one below restarts and
		// resumes, and only then does the top one stop and get destroyed. Destroying MainScreen
		// removes its layouts from SingleT.
		main.pause();
		splash.restart().resume();
		main.stop().destroy();
		// The splash either shows an end banner or finishes at once when it has none.
		waitFor(() -> content(activity).getChildCount() > 0 || activity.isFinishing(), 20000);
		System.out.println("exit splash: " + shown(activity));
		// This only acts if the exit banner is a video.
		playVideo(activity);
		waitFor(() -> activity.isFinishing(), 20000);
		System.out.println("exit splash finished: " + activity.isFinishing());
		splash.pause().stop().destroy();
		// Background work gets a second to send its last requests before they are counted.
		Thread.sleep(1000);
		System.out.println("ad server requests: " + server.vRequests.size());
		server.stop();
	}
	
	/**
	 * This is null until the activity calls setContentView, which EmptySplashTest relies on.
	 */
	public static ViewGroup content(android.app.Activity activity)
	{
		return (ViewGroup) shadowOf(activity).getContentView();
	}
	
	/** What a splash or banner layout shows: its creative file, its text, or nothing. */
	public static String shown(Object obj)
	{
		// Takes either a layout or an activity; any other object fails the cast.
		ViewGroup vg = obj instanceof ViewGroup ? (ViewGroup) obj : content((android.app.Activity) obj);
		// Only the child at index 0 is looked at, because that is where the banner view sits; in
		// the splash, index 1 holds the skip or close button.
		View v = vg == null || vg.getChildCount() == 0 ? null : vg.getChildAt(0);
		if(v instanceof VideoView)
			return "video " + shadowOf((VideoView) v).getVideoPath();
		if(v instanceof WebView)
		{
			ShadowWebView shadowWeb = shadowOf((WebView) v);
			if(shadowWeb.getLastLoadDataWithBaseURL() != null)
				return "image " + shadowWeb.getLastLoadDataWithBaseURL().data.replaceAll(".*src = \"([^\"]*)\".*", "$1");
			return "text " + shadowWeb.getLastLoadData().data.replaceAll("<[^>]*>", "");
		}
		return "nothing";
	}
	
	/**
	 * Plays the part of a device's media framework for a splash video: prepared with its duration,
	 * then played to its end once the skip button shows.
	 */
	static void playVideo(final android.app.Activity activity) throws InterruptedException
	{
		View vBanner = content(activity).getChildCount() > 0 ? content(activity).getChildAt(0) : null;
		if(vBanner instanceof VideoView)
		{
			VideoView videoView = (VideoView) vBanner;
			ShadowVideoView shadowVideo = shadowOf(videoView);
			// The duration is set before onPrepared is called, as a real player would know it by
			// then. Null stands in for the MediaPlayer argument.
			shadowVideo.setDuration(2000);
			shadowVideo.getOnPreparedListener().onPrepared(null);
			// Child 1 is the skip button; it must exist, or the lambda throws.
			waitFor(() -> content(activity).getChildAt(1).getVisibility() == View.VISIBLE, 10000);
			System.out.println("splash: the skip button shows; the video plays to its end");
			// Seeking to the end and pausing before onCompletion leaves the view where a finished
			// playback would leave it.
			videoView.seekTo(2000);
			videoView.pause();
			shadowVideo.getOnCompletionListener().onCompletion(null);
		}
	}
	
	/**
	 * Polls until the condition holds or lMillis has passed, and returns silently on a timeout, so
	 * callers assert afterwards. Each round runs the tasks queued on Robolectric's main looper,
	 * which the test thread itself has to drive.
	 */
	public static void waitFor(BooleanSupplier condition, long lMillis) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lMillis;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
