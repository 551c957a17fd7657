/*
 * Fetches a URL's body with an HTTP GET on a background thread while the calling thread polls for
 * it, and gives up after a fixed time; it also sends GET requests whose replies are dropped.
 * fetchData resets the shared flags, counts the fetch and calls requestToServer. That method's
 * thread opens the connection through openHttpConnection, reads the whole body and publishes it,
 * setting szResponse to "success". The caller and that thread share only the volatile fields and
 * the request counter, so fetchData must run on a thread that may block for about iSetTimeOut
 * milliseconds. The three other open methods each send one GET and then disconnect.
 */
package platform.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ServerCommunication {

	DataInputStream dis = null;
	InputStream is = null;
	/**
	 * Set to "success" by the request thread once byteArr holds the body; the polling loop clears
	 * it back to empty.
	 */
	volatile String szResponse = "";
	String szUrl = "";
	final String TAG="SC";
	int iHitURLTimes = 1;
	/**
	 * Milliseconds counted by the polling loop, which adds 200 on each pass until the body arrives
	 * or the limit is reached.
	 */
	volatile int iTimeOut = 0;
	/**
	 * Static, so one value serves all instances: it is both the polling limit and the connection's
	 * read timeout, in milliseconds.
	 */
	static int iSetTimeOut = 4000;
	/**
	 * Set by openHttpConnection on a 200 reply; the request thread reads the body only after this.
	 */
	volatile boolean boolConnectionOpened = false;
	/**
	 * Set together with the body; while it is true, the polling loop stops counting toward the
	 * timeout.
	 */
	volatile boolean boolReadData = false;
	/**
	 * Keeps this instance's polling loop going; each instance has its own.
	 */
	public volatile boolean boolKeepLoading = true;
	/**
	 * Set when the polling loop gives up; a request thread that has not yet started reading then
	 * skips the body.
	 */
	volatile boolean boolTerminated = false;
	/**
	 * The last published body; it is null until one arrives and is set back to null by each
	 * fetchData.
	 */
	volatile byte []byteArr;
	/**
	 * Counts this instance's fetches; a request thread hands on its body only while its fetch is
	 * still the current one.
	 */
	int iRequestNo = 0;
	
	/**
	 * Blocks the caller and returns the body the request thread published, or null when the open
	 * fails or time runs out first.
	 */
	public byte[] fetchData(String strURL){
		
		// Every flag is reset before the request starts, because the thread reads them to decide
		// whether to keep the data. The fetch is counted first, so an earlier fetch's thread can no
		// longer hand its body on.
		synchronized(this)
		{
			iRequestNo++;
		}
		boolKeepLoading = true;
		boolTerminated = false;
		boolConnectionOpened = false;
		boolReadData = false;
		byteArr = null;
		szResponse = "";
		iTimeOut = 0;
		szUrl = strURL;
		requestToServer(szUrl);
		
		// Poll until the request thread reports success or the timeout is reached
		while (boolKeepLoading){
        	
        	try {

        		// With iSetTimeOut at 4000, twenty passes raise iTimeOut by 200 each to 4000, and
        		// each pass is followed by a 200 ms sleep, so the twenty-first pass, about four
        		// seconds in, gives up.
        		if(iTimeOut < iSetTimeOut && !boolReadData){
        			iTimeOut += 200;
        		}
        		else if(iTimeOut >= iSetTimeOut && !boolReadData) {
        			
        			boolTerminated = true;
        			boolKeepLoading = false;
        			// Only this timeout path sets HandleLayout.boolTimeover; an open failure that
        			// clears boolKeepLoading ends the loop without setting it.
        			HandleLayout.boolTimeover = true;
        			iTimeOut = 0;
        			break;
        			
        		} else iTimeOut = 0;
        			
        		Thread.sleep(200);
			} catch (Exception e) {
				// Keeps an interrupt for the caller; the sleeps that are left return at once
				if(e instanceof InterruptedException)
					Thread.currentThread().interrupt();
			}

			// Checked after the sleep, so a published body is noticed at most about 200 ms later.
			if(szResponse.equalsIgnoreCase("success")) {
				szResponse = "";
				boolKeepLoading = false;
			}
        }
		
		// Null on a timeout or a failed open, because byteArr was cleared when the fetch started.
		return byteArr;
	}
	
	/**
	 * Starts one thread per call and returns at once; the thread keeps the request number current
	 * at this call, and that number decides whether its body may be published.
	 */
	public void requestToServer(final String strRequestURL) {
		
			boolConnectionOpened = false;
			boolReadData = false;
	        final String strUrl = strRequestURL;
	        final int iRequestNoOfThread = iRequestNo;
	        
	        new Thread() 
	    	{ 
        	
	        public void run() {
	            	
	        	// Each request thread reads through streams of its own, so a late one can neither read
	        	// nor close the next fetch's.
	        	InputStream is = null;
	        	DataInputStream dis = null;
	        	// With iHitURLTimes at 1 the URL is requested once; if it were raised, a later
	        	// pass would overwrite byteArr.
	        	for(int ii=0;ii<iHitURLTimes;ii++)
	        	{
	        	try 
	            {
	                
	            	is = openHttpConnection(strUrl);

	            	// Reads only after a 200 reply and only if the caller has not yet timed out; a
	            	// non-200 reply or a failure leaves is null, and the body is skipped.
	            	if(boolConnectionOpened && !boolTerminated && is != null)
	            	{

		            	if(is != null)
		            		dis = new DataInputStream(is);

		            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            	int i = 0;
		            	byte []bb = null;
		            	// The stream is copied 5000 bytes at a time until read returns -1, so the
		            	// whole body is in memory before it is published.
		            	bb = new byte[5000];

		            	while ((i = dis.read(bb, 0, 5000)) != -1) {

		            	        baos.write(bb, 0, i);
		            	        bb=null;
		            	        bb = new byte[5000];
		            	}

		            	synchronized(ServerCommunication.this)
		            	{
		            		// A fetch that gave up and was followed by another no longer takes this body
		            		if(iRequestNoOfThread == iRequestNo)
		            		{
			            		// byteArr is written before szResponse and boolReadData, so a
			            		// poller that sees "success" through the volatile field also sees
			            		// the body.
			            		byteArr = baos.toByteArray();
			            		baos.flush();   
			            		Log.i(TAG, "byteArr.length = "+byteArr.length);
			            		szResponse = "success";
			            		boolReadData = true;
		            		}
		            	}
		            	baos.close();
		            	baos = null;

	            	}
	            	
	            }
	            catch (Exception ioe) 
            	{
		            Log.i(TAG,"requestToServer(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
		            Log.i(TAG,"error: " + ioe.toString());
		            ioe.printStackTrace();
	            }
	            finally 
	            {
	            		
	            	// The wrapper is closed before the raw stream; if either close fails, the
	            	// error is only logged.
	            	if(dis!=null) {
		            	try{
		            		dis.close();
		            		dis = null;
		            	}
		            	catch(Exception ex){
		            		Log.i(TAG,"requestToServer(), error(in finally) = "+ex.toString());
		            	}
	            	}
		            if(is!=null) {
		            	try{
		            		is.close();
		            		is = null;
		            	}
		            	catch(Exception ex) {
		            		Log.i(TAG,"requestToServer(), error(in finally) = "+ex.toString());
		            	}
		            }
	            		
	            }
	      
        	}
        }
        }.start();
    }
	
	/**
	 * Opens a GET and returns the body stream on status 200, or null otherwise; it signals the
	 * poller through fields instead of throwing.
	 */
	public InputStream openHttpConnection(String urlStr){
		
		Log.i(TAG, "openHttpConnection(), urlStr = "+urlStr);
        InputStream in = null;
        int resCode = 0;
                
        try 
        {
        	URL url = new URL(urlStr);
        	URLConnection urlConn = url.openConnection();
        	
        	// An https connection passes, since HttpsURLConnection extends HttpURLConnection; any
        	// other scheme goes to the IOException branch.
        	if (!(urlConn instanceof HttpURLConnection))
        		throw new IOException ("URL is not an Http URL");
        	
        	HttpURLConnection httpConn = (HttpURLConnection)urlConn;
        	httpConn.setRequestMethod("GET");
        	httpConn.connect();
        	// Uses the polling limit, in milliseconds, as the read timeout as well.
        	httpConn.setReadTimeout(iSetTimeOut);
        	resCode = httpConn.getResponseCode();
        	Log.i(TAG, "openHttpConnection(), resCode = "+resCode);
        	
        	if (resCode == HttpURLConnection.HTTP_OK)
        	{
        		boolConnectionOpened = true;
        		in = httpConn.getInputStream();
        	}
        	else
        	{
        		// Sends the poller to its timeout branch on its next pass; for example, a 404 ends
        		// the fetch without waiting four seconds.
        		iTimeOut = iSetTimeOut;
        		httpConn.disconnect();
        	}
        }
        catch (MalformedURLException e)
        {
        	Log.i(TAG, " MalformedURLException Error is = "+e.toString());
        	e.printStackTrace();
        	// Clears the polling flag the same way as the IOException branch below, so the caller
        	// stops without the timeout path.
        	boolKeepLoading = false;
        }
        catch (IOException e)
        {
        	// This clears the flag and so ends this instance's polling loop at once.
        	boolKeepLoading = false;
        	e.printStackTrace();
        }
        return in;     
	}

	/**
	 * Sends one GET that follows redirects and throws the reply away; an IOException is swallowed,
	 * and once the connection has been cast it is disconnected in finally.
	 */
	public void openHttpConnectionForLogURL(String urlStr){	
		
        int resCode = 0;
        URL url = null;
        URLConnection urlConn = null;
        HttpURLConnection httpConn = null;
        try 
        {
        	url = new URL(urlStr);
        	urlConn = url.openConnection();
        	
        	if (!(urlConn instanceof HttpURLConnection))
        		throw new IOException ("URL is not an Http URL");
        	
            httpConn = (HttpURLConnection) urlConn;
            
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            // getResponseCode waits for the server's status line, so the request completes before
            // the disconnect below.
            resCode = httpConn.getResponseCode();
        }
        catch (MalformedURLException e)
        {
        	Log.i(TAG, " MalformedURLException Error is = "+e.toString());
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	
        }
        finally
        {
        	if(urlConn!=null)
        		urlConn = null;
        	if(url!=null)
        		url = null;
        	if(httpConn!=null)
        	{
        		httpConn.disconnect();
        		httpConn = null;	
        	}
        }
	}
	
	/**
	 * Sends the same kind of request as openHttpConnectionForLogURL, with the same handling, to
	 * the given URL.
	 */
	public void openHttpConnectionForVideoTrack(String urlStr){
		
        int resCode = 0;
        URL url = null;
        URLConnection urlConn = null;
        HttpURLConnection httpConn = null;
        try 
        {
        	url = new URL(urlStr);
        	urlConn = url.openConnection();
        	
        	if (!(urlConn instanceof HttpURLConnection))
        		throw new IOException ("URL is not an Http URL");
        	
            httpConn = (HttpURLConnection) urlConn;
            
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            resCode = httpConn.getResponseCode();
        }
        catch (MalformedURLException e)
        {
        	Log.i(TAG, " MalformedURLException Error is = "+e.toString());
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	
        }
        finally
        {
        	if(urlConn!=null)
        		urlConn = null;
        	if(url!=null)
        		url = null;
        	if(httpConn!=null)
        	{
        		httpConn.disconnect();
        		httpConn = null;	
        	}
        }
	}
	
	/**
	 * Sends the same kind of request as openHttpConnectionForLogURL, with the same handling, to
	 * the given URL.
	 */
	public void openHttpConnectionForImpressionURL(String urlStr){
		
        int resCode = 0;
        URL url = null;
        URLConnection urlConn = null;
        HttpURLConnection httpConn = null;
        try 
        {
        	url = new URL(urlStr);
        	urlConn = url.openConnection();
        	
        	if (!(urlConn instanceof HttpURLConnection))
        		throw new IOException ("URL is not an Http URL");
        	
            httpConn = (HttpURLConnection) urlConn;
            
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            resCode = httpConn.getResponseCode();
        }
        catch (MalformedURLException e)
        {
        	Log.i(TAG, " MalformedURLException Error is = "+e.toString());
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	
        }
        finally
        {
        	if(urlConn!=null)
        		urlConn = null;
        	if(url!=null)
        		url = null;
        	if(httpConn!=null)
        	{
        		httpConn.disconnect();
        		httpConn = null;	
        	}
        }
	}
}
