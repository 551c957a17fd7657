package platform.sdk;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

/**
 * Test helper: seeds and reads the SDK's cache through its own tables, as a fetch leaves it.
 */
public class Cache
{
	/** The application context, recorded where the splash records it. */
	static Context context()
	{
		return HandleLayout.contextAppContext = RuntimeEnvironment.getApplication();
	}
	
	/** Keeps the background fetch off: every per-type total is at its limit. */
	static void full()
	{
		// Limits of 0 together with a totals row of zeros make every type count as full.
		MemoryCommunication.iLimitVideoBanners = MemoryCommunication.iLimitInterstitialBanners = 0;
		MemoryCommunication.iLimitImageBanners = MemoryCommunication.iLimitTextBanners = 0;
		new TotalBannersTable(context()).createPathEntry("0", "0", "0", "0");
	}
	
	/**
	 * A cached banner with click URL http://ads.example/click?bannerid=n_ and log URL
	 * http://ads.example/log?bannerid=n; web and video creatives are copied from the ad-server
	 * stand-in's files, text is kept inline.
	 */
	static String add(String strType, String strCreative, String strHeight, int iCounter, long lTime, int iBannerId) throws IOException
	{
		// Text is kept inline with its length as its size; other types use the copied file's path
		// and length.
		String strPath = "<html><body>" + strCreative + "</body></html>";
		long lSize = strCreative.length();
		if(!strType.equals("txt"))
		{
			File file = new File(context().getFilesDir(), strCreative);
			// The source path is relative to the working directory, so tests run from the project
			// root. REPLACE_EXISTING lets two rows share one creative file.
			Files.copy(new File("stubs/adserver/creatives", strCreative).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			strPath = file.getPath();
			lSize = file.length();
		}
		// When read back, each row gains an id column first: column 1 is the counter, 3 the path,
		// 4 the time, 10 the banner id.
		new ImagePathUrlTable(context()).open().createPathEntry(iCounter + "", strCreative, strPath, lTime + "", lSize + "", strHeight,
				"http://ads.example/click?bannerid=" + iBannerId + "_", "http://ads.example/log?bannerid=" + iBannerId, strType, iBannerId + "", "1");
		return strPath;
	}
	
	/** Launches the sample's splash as a launcher does and waits for its banner. */
	static ActivityController<SampleSplash> splash() throws InterruptedException
	{
		final ActivityController<SampleSplash> controller = Robolectric.buildActivity(SampleSplash.class).setup();
		// Returns once a content view exists, or after 10 s regardless.
		ExampleRun.waitFor(() -> ExampleRun.content(controller.get()) != null, 10000);
		return controller;
	}
	
	/** The cached banners' rows, each as its 12 columns. */
	static List<String[]> rows()
	{
		return read(new ImagePathUrlTable(context()).open().fetchAllPathEntries());
	}
	
	/** The row of the banner cached with that banner id, or null. */
	static String[] row(int iBannerId)
	{
		// Ids are compared as text, and the first match wins.
		for(String[] strArr : rows())
			if(strArr[10].equals(iBannerId + ""))
				return strArr;
		return null;
	}
	
	/** TotalBannersTable's row: id, video, interstitial, image, text. */
	static String[] totals()
	{
		// Throws if the table holds no row.
		return read(new TotalBannersTable(context()).fetchAllPathEntries()).get(0);
	}
	
	/** TimeTable's row: id, interval, created time, bytes used. */
	static String[] time()
	{
		return read(new TimeTable(context()).fetchAllPathEntries()).get(0);
	}
	
	static List<String[]> read(Cursor c)
	{
		List<String[]> vRows = new ArrayList<String[]>();
		while(c.moveToNext())
		{
			String[] strArr = new String[c.getColumnCount()];
			for(int i = 0; i < strArr.length; i++)
				strArr[i] = c.getString(i);
			vRows.add(strArr);
		}
		// The cursor is closed here, so each call needs a fresh one.
		c.close();
		return vRows;
	}
}
