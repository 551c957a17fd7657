/*
 * Runs the worker's expiry pass and checks the cache it leaves. The TimeTable entry has a 60000 ms
 * interval and a creation time 600000 ms ago, so the interval has passed. Old rows that were never
 * served are deleted with their files, stale rows have their counters zeroed, and old rows that
 * were served stay. A second test checks that fresh table instances keep working after another one
 * has reset or emptied its table.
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

import platform.sdk.example.ExampleRun;

@RunWith(RobolectricTestRunner.class)
public class CacheExpiryTest
{
	@Test
	public void onceTheIntervalHasPassedOldUnusedBannersGoAndStaleOnesStop() throws Exception
	{
		long lNow = System.currentTimeMillis();
		// With a 10000 ms timeout, row 3 at 30 s old is stale and row 4, made now, is not.
		MemoryCommunication.lBannerTimeout = 10000;
		String strOld = Cache.add("web", "header-blue.png", "50", 0, lNow - 120000, 1);
		String strOldUsed = Cache.add("web", "header-green.png", "50", 1, lNow - 120000, 2);
		Cache.add("web", "interstitial-orange.png", "300", 2, lNow - 30000, 3);
		Cache.add("txt", "Fresh", "0", 1, lNow, 4);
		new TimeTable(Cache.context()).createPathEntry("60000", (lNow - 600000) + "", "5000");
		
		new ExploringDBForBanners();
		// Row 1 disappearing is the sign that the pass ran; the worker is stopped once it does.
		ExampleRun.waitFor(() -> Cache.row(1) == null, 10000);
		ExploringDBForBanners.boolKeepRunning = false;
		
		assertNull(Cache.row(1));
		assertFalse(new File(strOld).exists());
		// The bytes-used column drops from 5000 by 255.
		assertEquals((5000 - 255) + "", Cache.time()[3]);
		// Row 2 is just as old but was served once, so it and its file stay.
		assertEquals("1", Cache.row(2)[1]);
		assertTrue(new File(strOldUsed).exists());
		// Row 3 is stale, so its counter of 2 is set to 0.
		assertEquals("0", Cache.row(3)[1]);
		assertEquals("1", Cache.row(4)[1]);
	}
	
	@Test
	public void theTablesReopenTheirSharedHandle() throws Exception
	{
		// Every step uses a new TimeTable, so this passes only if each instance can reach the
		// database after the previous one has written, reset or deleted. After Reset and
		// deleteTable, the table reads empty.
		new TimeTable(Cache.context()).createPathEntry("60000", "0", "5000");
		new TimeTable(Cache.context()).Reset();
		new TimeTable(Cache.context()).deleteTable();
		assertEquals(0, Cache.read(new TimeTable(Cache.context()).fetchAllPathEntries()).size());
		
		TotalBannersTable totalBannersTable = new TotalBannersTable(Cache.context());
		totalBannersTable.createPathEntry("1", "1", "1", "1");
		totalBannersTable.deleteTable();
		// The same instance is reused after deleteTable; deleting row 1 then returns false.
		assertFalse(totalBannersTable.deleteEntry(1));
	}
}
