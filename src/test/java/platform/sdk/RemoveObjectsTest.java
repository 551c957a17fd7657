/*
 * Checks that destroying a second screen with its own header and footer layouts removes only that
 * screen's entries from the shared SDK state. A first activity gets two HandleLayouts, then
 * MainScreen adds two more, and views and polling threads are counted at four. After MainScreen is
 * destroyed, the test expects two of each, and the static zone, layout, context and URL lists to
 * hold just the first screen's values.
 */
package platform.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class RemoveObjectsTest
{
	/** Threads still running init's runnable, HandleLayout's first anonymous class: the polling threads. */
	static long polling()
	{
		// A thread counts at most once, since anyMatch stops at its first matching frame.
		return Thread.getAllStackTraces().values().stream()
				.filter(frames -> Arrays.stream(frames).anyMatch(frame -> frame.getClassName().equals("platform.sdk.HandleLayout$1"))).count();
	}
	
	@Test
	public void closingAScreenPopsItsZonesLayoutsAndStacksAndRepublishesThePreviousOnes() throws Exception
	{
		Cache.full();
		Cache.add("web", "header-blue.png", "50", 50, 1000, 1);
		Cache.add("txt", "First text ad", "0", 50, 500, 3);
		ExploringDBForBanners.iRefreshRate = 1000;
		Activity activityFirst = Robolectric.buildActivity(Activity.class).setup().get();
		final HandleLayout hlHeader = new HandleLayout(activityFirst), hlFooter = new HandleLayout(activityFirst);
		hlHeader.init("text", "header");
		hlFooter.init("image", "footer");
		// Both first-screen layouts must show their ads before MainScreen is built, so the counts
		// of four below include them.
		ExampleRun.waitFor(() -> ExampleRun.shown(hlHeader).startsWith("text") && ExampleRun.shown(hlFooter).startsWith("image"), 15000);
		
		ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
		final ViewGroup vgHeader = (ViewGroup) ExampleRun.content(controller.get()).getChildAt(0);
		final ViewGroup vgFooter = (ViewGroup) ExampleRun.content(controller.get()).getChildAt(2);
		ExampleRun.waitFor(() -> ExampleRun.shown(vgHeader).startsWith("image") && ExampleRun.shown(vgFooter).startsWith("text"), 15000);
		// Two views and two polling threads for each screen, dropping to two of each once
		// MainScreen is gone.
		assertEquals(4, SingleT.vViews.size());
		assertEquals(4, polling());
		
		controller.pause().stop().destroy();
		// The closed screen's polling threads end; the first screen's go on
		ExampleRun.waitFor(() -> polling() == 2, 5000);
		assertEquals(2, polling());
		assertArrayEquals(new String[] { "text", "image" }, HandleLayout.strZoneIDArr);
		assertEquals(Arrays.asList("text"), SingleT.vHeaderZoneIds);
		assertEquals(Arrays.asList("image"), SingleT.vFooterZoneIds);
		assertEquals(Arrays.asList(hlHeader, hlFooter), SingleT.vHandleLayouts);
		assertEquals(Arrays.asList(activityFirst), HandleLayout.vContexts);
		assertEquals(2, SingleT.vViews.size());
		// The header's text ad was added with last argument 3 and the footer's image with 1, so
		// the click URLs follow header, then footer.
		assertEquals(Arrays.asList("http://ads.example/click?bannerid=3_", "http://ads.example/click?bannerid=1_"), SingleT.vClickURL);
		assertEquals(2, SingleT.vLogURL.size());
	}
}
