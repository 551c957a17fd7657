/*
 * Tests how ExploringDBForBanners picks a cached banner, calling its methods directly with the
 * worker stopped. The results are read from static fields on SplashHandleActivity, HandleLayout
 * and SingleT. Splash picks follow the type order given and serve the least recently served row
 * first; header and footer take turns.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerPickTest
{
	ExploringDBForBanners exploreDB;
	
	@Before
	public void stoppedWorker()
	{
		// The banner table is emptied so that each test sees only its own rows. The worker's flag
		// is cleared right after construction so it does not pick banners alongside these direct
		// calls.
		new ImagePathUrlTable(Cache.context()).open().deleteTable();
		exploreDB = new ExploringDBForBanners();
		ExploringDBForBanners.boolKeepRunning = false;
	}
	
	void assertSplash(String strFound, String strPath, int iBannerId)
	{
		// Set before every call; each call must clear it, whether or not it found a banner.
		SplashHandleActivity.boolLookingForSplash = true;
		exploreDB.accessDBForSplash();
		assertEquals(strFound, SplashHandleActivity.strBannerFound);
		assertEquals(strPath, SplashHandleActivity.strSingleTBannerPath);
		assertFalse(SplashHandleActivity.boolLookingForSplash);
		// An id of 0 marks the case where nothing is found, so no click URL is checked.
		if(iBannerId > 0)
			assertEquals("http://ads.example/click?bannerid=" + iBannerId + "_", SplashHandleActivity.strSingleTClickURL);
	}
	
	@Test
	public void splashTakesVideoThenInterstitialThenImageLeastRecentlyServedFirst() throws Exception
	{
		SplashHandleActivity.strBannerTypeStartArr = new String[] { "Video", "Interstitial", "Image" };
		// Rows with counter 0 are never picked. Picking row 2 below drops its counter from 1 to 0
		// and stamps a time later than its 9000.
		Cache.add("video", "clip-red.mp4", "240", 0, 1000, 1);
		String strVideo = Cache.add("video", "clip-red.mp4", "240", 1, 9000, 2);
		String strInterstitial = Cache.add("web", "interstitial-orange.png", "300", 1, 2000, 3);
		// This height-500 row is never returned, even though its time of 500 is the oldest.
		Cache.add("web", "interstitial-orange.png", "500", 1, 500, 4);
		String strBlue = Cache.add("web", "header-blue.png", "50", 1, 3000, 5);
		String strGreen = Cache.add("web", "header-green.png", "100", 1, 1500, 6);
		
		assertSplash("video", "file://" + strVideo, 2);
		assertEquals("0", Cache.row(2)[1]);
		assertTrue(Long.parseLong(Cache.row(2)[4]) > 9000);
		assertSplash("interstitial", "file://" + strInterstitial, 3);
		assertSplash("image", strGreen, 6);
		assertSplash("image", strBlue, 5);
		assertSplash("", "", 0);
	}
	
	@Test
	public void headerAndFooterTakeTurnsAndAFooterRepeatingTheHeaderIsNotCountedTwice() throws Exception
	{
		String strBlue = Cache.add("web", "header-blue.png", "50", 2, 1000, 1);
		Cache.add("web", "interstitial-orange.png", "160", 1, 500, 2);
		Cache.add("txt", "Text ad", "0", 1, 2000, 3);
		// Cleared so that the first pass fills the header.
		ExploringDBForBanners.boolHeaderServed = false;
		
		exploreDB.accessDB("image");
		assertEquals("header", HandleLayout.strBannerLevel);
		assertEquals(strBlue, SingleT.strSingleTImagePath);
		assertEquals("http://ads.example/click?bannerid=1_", SingleT.strSingleTClickURL);
		assertEquals("1", Cache.row(1)[1]);
		assertTrue(HandleLayout.boolCallUpdateUIMethod);
		
		// Reset so the next pass shows whether the footer asks for a UI update.
		HandleLayout.boolCallUpdateUIMethod = false;
		exploreDB.accessDB("image");
		assertEquals("footer", HandleLayout.strBannerLevel);
		assertEquals(strBlue, SingleT.strSingleTImagePath);
		// The footer repeats the same blue banner, so its counter stays at 1 and no UI update is
		// asked for; the wait falls back to iRefreshRate.
		assertEquals("1", Cache.row(1)[1]);
		assertFalse(HandleLayout.boolCallUpdateUIMethod);
		assertEquals(ExploringDBForBanners.iRefreshRate, ExploringDBForBanners.iThreadWaitingTime);
		
		// The level turns back to header. The text is wrapped in HTML as its path, and its counter
		// goes from 1 to 0.
		exploreDB.accessDB("text");
		assertEquals("header", HandleLayout.strBannerLevel);
		assertEquals("<html><body>Text ad</body></html>", SingleT.strSingleTImagePath);
		assertEquals("0", Cache.row(3)[1]);
	}
}
