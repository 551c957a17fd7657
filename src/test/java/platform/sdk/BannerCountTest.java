/*
 * Checks how MemoryCommunication counts a web banner by its height: 161 adds to the interstitial
 * total and 160 adds to the image total. The totals row therefore reads id 1, video 0,
 * interstitial 1, image 1, text 0.
 */
package platform.sdk;

import static org.junit.Assert.assertArrayEquals;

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
	}
}
