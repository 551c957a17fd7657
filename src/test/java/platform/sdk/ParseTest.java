/*
 * Builds XML answers from zone elements and feeds them to BackgroundService.parse. The test checks
 * the static vectors it fills, one entry per zone in document order, with URL-encoded fields
 * decoded. It then checks the ids storeBannerIds takes from click URLs. Finally it checks that
 * parse returns on a truncated answer and on an HTML page; each of those runs on its own thread so
 * that a hang shows up as a failed assertion.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ParseTest
{
	/**
	 * Click, log and content are URL-encoded, so parse has to decode them: "a b" goes in as "a+b"
	 * and must come back with its space. The log URL is the click URL with "&log=1" added.
	 */
	static String zone(String strType, String strHeight, String strClick, String strContent, String strZone) throws Exception
	{
		return "\n <zone>\n  <type>" + strType + "</type><contenttype>png</contenttype><width>320</width><height>" + strHeight
				+ "</height>\n  <clickUrl>" + URLEncoder.encode(strClick, "UTF-8") + "</clickUrl><logUrl>" + URLEncoder.encode(strClick + "&log=1", "UTF-8")
				+ "</logUrl><bannerContent>" + URLEncoder.encode(strContent, "UTF-8") + "</bannerContent><zoneid>" + strZone + "</zoneid>\n </zone>";
	}
	
	static InputStream stream(String str)
	{
		return new ByteArrayInputStream(str.getBytes());
	}
	
	@Test
	public void parseReadsEachZoneAndEndsOnABrokenAnswer() throws Exception
	{
		Cache.context();
		final BackgroundService bs = new BackgroundService();
		// Cleared right after construction so that the service does not fetch while parse is
		// called by hand.
		BackgroundService.boolKeepRunning = false;
		String strXml = "<?xml version=\"1.0\"?>\n<" + AdServer.strRootElement + ">"
				+ zone("web", "50", "http://ads.example/ck?bannerid=7_&dest=a b", "http://ads.example/a.png", "3")
				+ zone("", "300", "http://ads.example/ck?bannerid=12_", "Some text", "4") + "\n</" + AdServer.strRootElement + ">\n";
		bs.parse(stream(strXml));
		// Ids are taken from the parsed click URLs; for example, "bannerid=7_&dest=a b" gives "7",
		// the text between "bannerid=" and the underscore.
		bs.storeBannerIds(BackgroundService.vClickURL);
		
		assertEquals(Arrays.asList("web", ""), BackgroundService.vType);
		assertEquals(Arrays.asList("50", "300"), BackgroundService.vHeight);
		assertEquals(Arrays.asList("http://ads.example/ck?bannerid=7_&dest=a b", "http://ads.example/ck?bannerid=12_"), BackgroundService.vClickURL);
		assertEquals("http://ads.example/ck?bannerid=12_&log=1", BackgroundService.vLogURL.get(1));
		assertEquals(Arrays.asList("http://ads.example/a.png", "Some text"), BackgroundService.vBannerURL);
		assertEquals(Arrays.asList("3", "4"), BackgroundService.vZoneId);
		assertEquals(Arrays.asList("7", "12"), BackgroundService.vBannerId);
		// Click URLs of another shape give an empty id and keep the others
		bs.storeBannerIds(new Vector(Arrays.asList("http://ads.example/ck?zoneid=3", "http://ads.example/ck?bannerid=8", "http://ads.example/ck?bannerid=9_")));
		// The ids replace the earlier ones rather than being added: "zoneid=3" has no banner id
		// and "bannerid=8" has no underscore, so both give "", and "bannerid=9_" gives "9".
		assertEquals(Arrays.asList("", "", "9"), BackgroundService.vBannerId);
		
		// The first answer is cut at the first height tag at or after index 200, so it ends in the
		// middle of a zone with its elements unclosed.
		for(final String strBroken : new String[] { strXml.substring(0, strXml.indexOf("<height>", 200)), "<html><body>Not found</body></html>" })
		{
			// Exceptions are ignored because only whether parse returns matters here.
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						bs.parse(stream(strBroken));
					}
					catch(Exception e)
					{
					}
				}
			};
			thread.start();
			thread.join(5000);
			// A thread still alive after the 5 s join means parse never returned.
			assertFalse(thread.isAlive());
		}
	}
}
