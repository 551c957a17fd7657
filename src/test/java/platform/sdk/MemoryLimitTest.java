/*
 * Tests MemoryCommunication.checkMemoryLeft against a 2000-byte limit, with the time table
 * reporting 1500 bytes used. Asked to store a banner of n bytes when 1500 + n is over the limit,
 * it deletes the first banner not yet used, with its file and its bytes. It then sets
 * boolShouldStoreBanner from whether the new banner fits. The served row 1 must survive every
 * call.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryLimitTest
{
	@Test
	public void pastTheLimitTheFirstUnusedBannerGoesOrTheNewOneIsNotStored() throws Exception
	{
		MemoryCommunication.lMaxMemoryTobeUsed = 2000;
		String strUsed = Cache.add("web", "header-blue.png", "50", 1, 1000, 1);
		String strFirst = Cache.add("web", "interstitial-orange.png", "300", 0, 2000, 2);
		String strSecond = Cache.add("web", "header-green.png", "50", -1, 3000, 3);
		long lFirst = new File(strFirst).length(), lSecond = new File(strSecond).length();
		new TimeTable(Cache.context()).createPathEntry("1000", "0", "1500");
		MemoryCommunication memComm = new MemoryCommunication();
		// checkMemoryLeft reads and deletes rows through this field, so it is set directly.
		memComm.imgPathUrlTable = new ImagePathUrlTable(Cache.context()).open();
		memComm.checkMemoryLeft();
		
		// 1500 + 800 = 2300 is over 2000, so row 2 (counter 0) and its file go, and the new banner
		// then fits.
		memComm.checkMemoryLeft(800);
		assertTrue(memComm.boolShouldStoreBanner);
		assertFalse(new File(strFirst).exists());
		assertNull(Cache.row(2));
		assertEquals((1500 - lFirst) + "", Cache.time()[3]);
		assertTrue(new File(strSecond).exists());
		
		// With 1900 bytes needed, removing row 3 (counter -1) still leaves too little room, so
		// storing is refused.
		memComm.checkMemoryLeft(1900);
		assertFalse(memComm.boolShouldStoreBanner);
		assertNull(Cache.row(3));
		assertEquals((1500 - lFirst - lSecond) + "", Cache.time()[3]);
		assertTrue(new File(strUsed).exists());
		// Only the served row is left.
		assertEquals(1, Cache.rows().size());
	}
}
