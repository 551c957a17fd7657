/*
 * Runs a background polling thread that asks a memory layer whether new banner data is needed and,
 * when it is, downloads an XML ad response and hands each banner to that layer. The constructor
 * captures the screen size, builds the request URL and starts the thread, so everything the URL
 * and display lookup need must be set before construction. Each fetch goes through parse, which
 * fills shared static vectors with one entry per zone field, then storeBannerIds, which derives
 * banner ids from the click URLs. retrieveData then walks those vectors index by index, treating
 * the same index across vectors as one banner.
 */
package platform.sdk;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.Vector;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class BackgroundService implements Runnable
{
	ServerCommunication serverComm;
	MemoryCommunication memComm;
	Display display;
	
	private byte []byteResponse;
	private Thread thread;
	
	/**
	 * These static vectors are parallel lists rebuilt on every successful fetch: index i in each
	 * one belongs to the i-th field of that kind seen in the XML, and they are shared across all
	 * instances.
	 */
	public static Vector vClickURL = new Vector();
	public static Vector vLogURL = new Vector();
	public static Vector vBannerURL = new Vector();
	public static Vector vZoneId = new Vector();
	public static Vector vBannerId = new Vector();
	
	public static Vector vType = new Vector();
	public static Vector vContentType = new Vector();
	public static Vector vWidth = new Vector();
	public static Vector vHeight = new Vector();
		
	private final String TAG = "BS";
	
	/*
	 * "id=118" is replaced by the publisher ID in the constructor
	 */
	String strBaseURL = "http://ads.example/www/delivery/79spcjs.php?id=118&secretkey=YOUR_SECRET_KEY&out=xml";
	/**
	 * Read only by the constructor, so it has to be assigned before a BackgroundService is
	 * created; later changes do not reach an already built URL.
	 */
	public static String strPublisherID = "";
	
	private int iScrWidth = 0;
	private int iScrHeight = 0;
	
	/**
	 * boolKeepRunning is checked once per loop pass in run, so clearing it stops the thread within
	 * about a second; boolStarted is only ever set to true here.
	 */
	public static boolean boolKeepRunning = true, boolStarted = false;
	
	/*
	 * Constructor
	 * **********************************************	
	 */
	public BackgroundService()
	{
		Log.i(TAG, "constructor");
		boolStarted = true;
		boolKeepRunning = true;
		
		/*
		 * Fetching screen size
		 */
		display = ((WindowManager) HandleLayout.contextAppContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		iScrWidth = display.getWidth();
		iScrHeight = display.getHeight();
		
		/*
		 * Creating object of server communication class	
		 */
		Log.i(TAG, "creating ServerComm object");
		serverComm = new ServerCommunication();
		
		// memComm is always null at this point in a new instance, so this branch always creates
		// the object.
		if(memComm == null)
			memComm = new MemoryCommunication();
		
		strBaseURL = strBaseURL.replace("id=118", "id=" + strPublisherID);
		
		/*
		 * Creating a new thread, and starting it
		 */
		thread = new Thread(this);
		// The thread starts before the constructor returns, so run may begin while the caller is
		// still using the new object.
		thread.start();
	}
	
	/*
	 * Overriding run() method of Runnable interface	
	 */
	public void run()
	{
		try 
		{
			/*
			 * Iterating while boolKeepRunning is set
			 * *********************	
			 */
			while(boolKeepRunning)
			{
				// Polls once per second; retrieveData runs only on passes where the memory layer
				// reports that new data is needed.
				boolean boolNeedFetching = memComm.checkBannersStatusForRetrievingNewData();
				
				Log.i(TAG, "run(), boolNeedFetching = " + boolNeedFetching);
				
				if(boolNeedFetching)
				{
					retrieveData();
				}
				
				//sleeping for 1 second
				Thread.sleep(1000);
			}
			
		} 
		catch (Exception e)
		{
			Log.i(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "run(), Error = " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * A method to retrieve data from server	
	 */
	public void retrieveData()
	{
		Log.i(TAG, "retrieveData()");
		try
		{
			// The screen parameters are appended only once; for a 480x800 screen the URL gains
			// "&screenWidth=480&screenHeight=800", and the contains check stops later fetches from
			// appending them again.
			if(!strBaseURL.contains("&screenWidth="))
				strBaseURL = strBaseURL + "&screenWidth=" + iScrWidth + "&screenHeight=" + iScrHeight;
			
			/*
			 * Sending request on URL
			 */
			byteResponse = serverComm.fetchData(strBaseURL);
						
			if(byteResponse != null)
			{
				Log.i(TAG, "retrieveData(), byteResponse.length = " + byteResponse.length);
			}
			else
			{
				Log.i(TAG, "byteResponse is null");
			}
			
			if(byteResponse != null)
			{
				// Responses of 200 bytes or fewer are ignored without parsing, which leaves the
				// vectors from the previous fetch untouched.
				if(byteResponse.length > 200)
				{
					InputStream byteArrIpStream = new ByteArrayInputStream(byteResponse);
					
					//parsing the data	
					parse(byteArrIpStream);
					
					/*
					 * Retrieving banner IDs, and storing in vector 
					 */
					storeBannerIds(vClickURL);
					
					//Passing each parsed banner on to memory communication

					int iVLen = vBannerURL.size();

					Log.i(TAG, "retrieveData(), vType.size() = " + vType.size());

					for(int iT = 0; iT < iVLen; iT++)
					{
						// Each vector grows only when its own element appears, so a zone missing a
						// field leaves the vectors with different lengths; this skips indexes past
						// the end of any checked vector, and the vClickURL check also covers
						// vBannerId.
						if(iT < vBannerURL.size() && iT < vType.size() && iT < vHeight.size() && 
								iT < vClickURL.size() && iT < vLogURL.size() && iT < vZoneId.size())
						{

							//Logging, if the data is of video type				
							if(vType.get(iT).toString().equalsIgnoreCase("video"))
							{
								Log.i("BackgroudService", "Fetching Video");
							}

							//Logging, if the data is of web type
							if(vType.get(iT).toString().equalsIgnoreCase("web"))
							{
								Log.i("BackgroudService", "Fetching interstitial");
							}
							
							//Logging, if the data is of txt type
							if(vType.get(iT).toString().equalsIgnoreCase("txt"))
							{
								Log.i("BackgroudService", "Fetching text");
							}

							memComm.checkDBForImagePath(vBannerURL.get(iT)+"", vType.get(iT)+"", vHeight.get(iT)+"", 
									vClickURL.get(iT)+"", vLogURL.get(iT)+"", vBannerId.get(iT)+"", vZoneId.get(iT)+"");
						}
					}					
				}
			}					
		}
		catch(Exception e)
		{
			Log.i(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "retrieveData(), Error = " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * A method to store banner Id's in vector
	 */
	public void storeBannerIds(Vector vClickUrl)
	{
		if(vBannerId != null)
		{
			if(vBannerId.size() > 0)
				vBannerId.removeAllElements();
		}
		
		String strItem = "";
		String strBannerId = "";
		
		int iIndex1 = 0;
		int iIndex2 = 0;
		int iIndex3 = 0;
		
		// Example: "x?bannerid=42_7&z=3" is cut to "bannerid=42_7&z=3", where '=' is at 8 and '_'
		// at 11, giving the id "42".
		for(int i=0; i<vClickUrl.size(); i++)
		{
			strItem = vClickUrl.get(i) + "";
			
			iIndex1 = strItem.indexOf("bannerid");
			if(iIndex1 >= 0)
				strItem = strItem.substring(iIndex1);
			
			iIndex2 = strItem.indexOf("=");
			
			iIndex3 = strItem.indexOf("_");
			
			// A click URL without "bannerid" or a "_" after its "=" gives the banner an empty id
			strBannerId = (iIndex1 >= 0 && iIndex3 > iIndex2) ? strItem.substring(iIndex2+1, iIndex3) : "";
			
			vBannerId.add(strBannerId);
		}
	}
		
	/*
	 * Method to parse xml doc.
	 */
	public void parse(InputStream in) throws IOException
	{
		try 
		{
			
			/*
			 * Removing already stored values 	
			 */
			if(vBannerURL != null)
			{
				if(vBannerURL.size() > 0)
					vBannerURL.removeAllElements();
			}
			
			if(vClickURL != null)
			{
				if(vClickURL.size() > 0)
					vClickURL.removeAllElements();
			}
			
			if(vLogURL != null)
			{
				if(vLogURL.size() > 0)
					vLogURL.removeAllElements();
			}
			
			if(vType != null)
			{
				if(vType.size() > 0)
					vType.removeAllElements();
			}
			
			if(vContentType != null)
			{
				if(vContentType.size() > 0)
					vContentType.removeAllElements();
			}
			
			if(vZoneId != null)
			{
				if(vZoneId.size() > 0)
					vZoneId.removeAllElements();
			}
			
			if(vHeight != null)
			{
				if(vHeight.size() > 0)
					vHeight.removeAllElements();
			}
			
			if(vWidth != null)
			{
				if(vWidth.size() > 0)
					vWidth.removeAllElements();
			}
			
			
			/*
			 * instantiating all objects
			 *****************************
			 */		
			Reader reader = new InputStreamReader( in );
			
			XmlParser parser = new XmlParser(reader);
			ParseEvent pe = null;
			
			/*
			 * Skipping the header
			 */
			parser.skip();
			
			// Reads up to the root element, so zone parsing starts inside it.
			parser.read(ParseEvent.ELEMENT, null, "seventynine");
			
			boolean trucking = true;
			
			while(trucking)
			{
				pe = parser.read();
				
				if(pe.getType() == ParseEvent.ELEMENT)
				{
					String name = pe.getName();
					
					if (name.equals ("zone"))
					{
						
						// Consumes events until the closing tag of this zone, capturing the text
						// that follows each recognised child start tag.
						while(pe.getType() != ParseEvent.END_ELEMENT || !pe.getName().equals(name))
						{
							pe = parser.read();
							
							if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("type"))
							{
								pe = parser.read();
								
								// When the event after a start tag has no text, an empty string is
								// stored anyway so that a field that is present still takes up a
								// slot in its vector.
								if(pe.getText() != null)
								{
									vType.add(pe.getText());
								}
								else
									vType.add("");
							}
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("contenttype"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vContentType.add(pe.getText());
								}
								else
									vContentType.add("");
							}
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("width"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vWidth.add(pe.getText());
								}
								else
									vWidth.add("");
							}
							
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("height"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vHeight.add(pe.getText());
								}
								else
									vHeight.add("");
							}
							
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("clickUrl"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									// URL-valued fields are percent-decoded before storage, so
									// storeBannerIds and the memory layer see plain URLs.
									vClickURL.add(URLDecoder.decode(pe.getText()));
								}
								else
									vClickURL.add("");
								
							}
							
							
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("logUrl"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vLogURL.add(URLDecoder.decode(pe.getText()));
								}
								else
									vLogURL.add("");
							}
							
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("bannerContent"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vBannerURL.add(URLDecoder.decode(pe.getText()));
								}
								else
									vBannerURL.add("");
							}
							else if(pe.getType() == ParseEvent.ELEMENT && pe.getName().equals("zoneid"))
							{
								pe = parser.read();
								
								if(pe.getText() != null)
								{
									vZoneId.add(pe.getText());
								}
								else
									vZoneId.add("");
							}
						}
						
					}
				}
				
				// After a zone, pe is that zone's end tag, so only the root element's closing tag
				// ends the loop.
				if(pe.getType() == ParseEvent.END_ELEMENT && pe.getName().equals("seventynine"))
				{
					trucking = false;
				}
			}
		
			
		} 
		catch (Exception e)
		{
			Log.i(TAG, "parse(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "Error: " + e.toString());
		}
		
	}
}
