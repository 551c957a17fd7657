/*
 * Runs MainScreen with two images and two texts cached, fetching held off, and a refresh of 1000
 * ms. The oldest of each type shows first: blue (time 1000) in the header and the first text (500)
 * in the footer, and each one's log URL is requested. After a refresh, both switch to the other
 * banner of their type.
 */
package platform.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import platform.sdk.example.ExampleRun;
import platform.sdk.example.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterTest
{
	@Test
	public void headerAndFooterShowTheirBannersAndRotate() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		Cache.full();
		// Counters of 5 keep every banner servable through the rotation.
		String strBlue = Cache.add("web", "header-blue.png", "50", 5, 1000, 1);
		String strGreen = Cache.add("web", "header-green.png", "50", 5, 2000, 2);
		Cache.add("txt", "First text ad", "0", 5, 500, 3);
		Cache.add("txt", "Second text ad", "0", 5, 1500, 4);
		ExploringDBForBanners.iRefreshRate = 1000;
		MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		final ViewGroup vgHeader = (ViewGroup) ExampleRun.content(screen).getChildAt(0);
		final ViewGroup vgFooter = (ViewGroup) ExampleRun.content(screen).getChildAt(2);
		
		ExampleRun.waitFor(() -> ExampleRun.shown(vgFooter).startsWith("text"), 15000);
		assertEquals("image file://" + strBlue, ExampleRun.shown(vgHeader));
		assertEquals("text First text ad", ExampleRun.shown(vgFooter));
		// The log URL is requested once the footer shows text id 3; the header's id 1 must be
		// logged by then too.
		ExampleRun.waitFor(() -> server.vRequests.contains("http://ads.example/log?bannerid=3"), 5000);
		assertTrue(server.vRequests.contains("http://ads.example/log?bannerid=1"));
		assertTrue(server.vRequests.contains("http://ads.example/log?bannerid=3"));
		
		// Serving stamped newer times on blue and the first text, so green (2000) and the second
		// text (1500) are now the least recently served.
		ExampleRun.waitFor(() -> ExampleRun.shown(vgFooter).equals("text Second text ad"), 15000);
		assertEquals("image file://" + strGreen, ExampleRun.shown(vgHeader));
		assertEquals("text Second text ad", ExampleRun.shown(vgFooter));
		// All three static loop flags are cleared before the server stops.
		ExploringDBForBanners.boolKeepRunning = BackgroundService.boolKeepRunning = HandleLayout.boolKeepRunningForUpdatingUI = false;
		server.stop();
	}
}
