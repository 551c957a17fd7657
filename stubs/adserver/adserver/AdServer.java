package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the ad server, for the tests and the sample app; it is not part of the SDK. It
 * answers the banner list built from stubs/adserver/banners.txt (one banner a line: type, width,
 * height, then the creative's file name in creatives/, or the ad's text for txt), serves the
 * creatives, and answers every other URL (log, click, video track) with 200. The SDK reaches it
 * through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so every
 * URL it names arrives here with its host. Each request's URL is kept in order and printed.
 */
public class AdServer implements HttpHandler
{
	/** The root element that BackgroundService.parse reads. */
	public static final String strRootElement = "seventynine";
	static final String strHost = "http://ads.example";
	
	File fileDir = new File("stubs/adserver");
	HttpServer server;
	public final List<String> vRequests = new Vector<String>();
	
	public AdServer(int iPort) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		server.createContext("/", this);
		server.start();
	}
	
	public int getPort()
	{
		return server.getAddress().getPort();
	}
	
	/**
	 * Points the JVM's http:// connections at this server.
	 */
	public void useAsProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", getPort() + "");
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	public void handle(HttpExchange exchange) throws IOException
	{
		String strUrl = exchange.getRequestURI().toString();
		vRequests.add(strUrl);
		System.out.println("ad server: " + strUrl);
		
		String strPath = exchange.getRequestURI().getPath();
		byte[] byteBody = null;
		int iStatus = 200;
		if(strPath.startsWith("/creatives/"))
		{
			File file = new File(fileDir, "creatives/" + new File(strPath).getName());
			if(file.isFile())
				byteBody = Files.readAllBytes(file.toPath());
			else
				iStatus = 404;
		}
		else if(strUrl.contains("out=xml"))
		{
			byteBody = bannerList().getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(iStatus, byteBody == null ? -1 : byteBody.length);
		if(byteBody != null)
		{
			OutputStream os = exchange.getResponseBody();
			os.write(byteBody);
			os.close();
		}
		exchange.close();
	}
	
	/**
	 * One zone a banner; banner n's click URL carries "bannerid=n_".
	 */
	public String bannerList() throws IOException
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + strRootElement + ">\n");
		List<String> vLines = Files.readAllLines(new File(fileDir, "banners.txt").toPath());
		for(int i = 0; i < vLines.size(); i++)
		{
			String[] strArr = vLines.get(i).split(" ", 4);
			String strContent = strArr[0].equals("txt") ? strArr[3] : strHost + "/creatives/" + strArr[3];
			sb.append("<zone><type>" + strArr[0] + "</type><contenttype>" + (strArr[0].equals("txt") ? "txt" : strArr[3].substring(strArr[3].lastIndexOf('.') + 1))
					+ "</contenttype><width>" + strArr[1] + "</width><height>" + strArr[2] + "</height>"
					+ "<clickUrl>" + encode(strHost + "/www/delivery/ck.php?bannerid=" + (i + 1) + "_&zoneid=" + (i + 1)) + "</clickUrl>"
					+ "<logUrl>" + encode(strHost + "/www/delivery/lg.php?bannerid=" + (i + 1)) + "</logUrl>"
					+ "<bannerContent>" + encode(strContent) + "</bannerContent><zoneid>" + (i + 1) + "</zoneid></zone>\n");
		}
		return sb.append("</" + strRootElement + ">\n").toString();
	}
	
	static String encode(String str) throws IOException
	{
		return URLEncoder.encode(str, "UTF-8");
	}
}
