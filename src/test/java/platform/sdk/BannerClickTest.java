/*
 * Checks that touching a banner starts an ACTION_VIEW intent for that banner's own click URL.
 * Cache.full holds every total at its limit, so no fetch runs, and only the seeded image with id 1
 * and the seeded text with id 3 can show.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class BannerClickTest
{
	@Test
	public void aTouchedBannerOpensItsOwnClickUrl() throws Exception
	{
		Cache.full();
		Cache.add("web", "header-blue.png", "50", 5, 1000, 1);
		Cache.add("txt", "First text ad", "0", 5, 500, 3);
		final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		final ViewGroup vgHeader = (ViewGroup) ExampleRun.content(screen).getChildAt(0);
		final ViewGroup vgFooter = (ViewGroup) ExampleRun.content(screen).getChildAt(2);
		ExampleRun.waitFor(() -> vgHeader.getChildCount() > 0 && vgFooter.getChildCount() > 0, 15000);
		
		// Each pair holds a layout and the banner id its click URL should carry: the footer shows
		// text id 3, the header shows image id 1.
		for(Object[] objArr : new Object[][] { { vgFooter, 3 }, { vgHeader, 1 } })
		{
			((ViewGroup) objArr[0]).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// intent its own touch started.
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse("http://ads.example/click?bannerid=" + objArr[1] + "_"), intent.getData());
		}
	}
}
