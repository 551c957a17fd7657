package platform.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerCountTest
{
	@Test
	public void aWebBannerOver160HighCountsAsInterstitialElseAsImage() throws Exception
	{
		Cache.context();
		MemoryCommunication memComm = new MemoryCommunication();
		memComm.updateTotalBanners("web", "161");
		memComm.updateTotalBanners("web", "160");
		assertArrayEquals(new String[] { "1", "0", "1", "1", "0" }, Cache.totals());
		
		Cache.add("web", "interstitial-orange.png", "300", 1, 1000, 2);
		memComm.checkDBForImagePath("interstitial-orange.png", "web", "300", "", "", "2", "1");
		assertArrayEquals(new String[] { "1", "0", "2", "1", "0" }, Cache.totals());
		String[] strRow = Cache.row(2);
		assertEquals("2", strRow[1]);
		assertTrue(Long.parseLong(strRow[4]) > 1000);
		assertEquals(1, Cache.rows().size());
	}
}
