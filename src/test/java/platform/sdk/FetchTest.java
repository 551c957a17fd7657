/*
 * Runs a full fetch against the AdServer with a limit of two banners per type and checks what gets
 * cached. Both workers run until there are six rows and the video and interstitial totals have
 * each reached 2. Every creative must be downloaded exactly once and copied whole. The bytes-used
 * column must equal the file sizes plus the text lengths. A banner listed again must raise its
 * counter and its time instead of adding a row.
 */
package platform.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import platform.sdk.example.ExampleRun;

@RunWith(RobolectricTestRunner.class)
public class FetchTest
{
	@Test
	public void fetchCachesEachBannerOnceThenRaisesItsCounter() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		MemoryCommunication.iLimitVideoBanners = MemoryCommunication.iLimitInterstitialBanners = 2;
		MemoryCommunication.iLimitImageBanners = MemoryCommunication.iLimitTextBanners = 2;
		// An app built for a current platform
		Cache.context().getApplicationInfo().targetSdkVersion = 34;
		// Both constructors start their workers; their run flags are cleared once the wait ends.
		new BackgroundService();
		new ExploringDBForBanners();
		// Six rows are four file creatives and two texts; the totals count listings, so the video
		// and the interstitial reach 2 without extra rows.
		ExampleRun.waitFor(() -> Cache.rows().size() == 6 && Cache.totals()[1].equals("2") && Cache.totals()[2].equals("2"), 20000);
		BackgroundService.boolKeepRunning = ExploringDBForBanners.boolKeepRunning = false;
		
		assertArrayEquals(new String[] { "1", "2", "2", "2", "2" }, Cache.totals());
		// A text counts its own length, not the length of the HTML that wraps it.
		long lBytes = "First text ad".length() + "Second text ad".length();
		String strFiles = Cache.context().getFilesDir().getPath();
		for(String strCreative : new String[] { "header-blue.png", "header-green.png", "interstitial-orange.png", "clip-red.mp4" })
		{
			File file = new File(strFiles, strCreative);
			assertEquals(new File("stubs/adserver/creatives", strCreative).length(), file.length());
			// One row per file path shows that a banner listed twice was not stored twice.
			assertEquals(1, Cache.rows().stream().filter(strArr -> strArr[3].equals(file.getPath())).count());
			// One request per creative shows that the second listing did not download the file
			// again.
			assertEquals(1, Collections.frequency(server.vRequests, "http://ads.example/creatives/" + strCreative));
			lBytes += file.length();
		}
		assertEquals("<html><body>First text ad</body></html>", Cache.row(5)[3]);
		assertEquals(lBytes + "", Cache.time()[3]);
		// The list came twice: the video and the interstitial were under their limits the second
		// time, the images and texts were not
		assertTrue(server.vRequests.stream().filter(str -> str.contains("out=xml")).count() >= 2);
		// The video's second listing raised its counter to 2 and stamped a time later than when
		// its file was written.
		assertEquals("2", Cache.row(4)[1]);
		assertTrue(Long.parseLong(Cache.row(4)[4]) > new File(strFiles, "clip-red.mp4").lastModified());
		assertEquals("2", Cache.row(3)[1]);
		// Rows 1 and 6 keep a counter of 1 because they were stored only once.
		assertEquals("1", Cache.row(1)[1]);
		assertEquals("1", Cache.row(6)[1]);
		server.stop();
	}
}
