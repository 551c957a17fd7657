package platform.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCommunicationTest
{
	@Test
	public void fetchDataGivesNullForANon200AnswerAndAnUnreachableHost() throws Exception
	{
		AdServer server = new AdServer(0);
		server.useAsProxy();
		ServerCommunication serverComm = new ServerCommunication();
		assertNull(serverComm.fetchData("http://ads.example/creatives/none.png"));
		
		ServerSocket socket = new ServerSocket(0);
		String strClosed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		long lStart = System.currentTimeMillis();
		assertNull(serverComm.fetchData(strClosed));
		assertTrue(System.currentTimeMillis() - lStart < ServerCommunication.iSetTimeOut);
		serverComm.openHttpConnectionForLogURL(strClosed);
		serverComm.openHttpConnectionForVideoTrack(strClosed);
		server.stop();
	}
	
	@Test
	public void fetchDataGivesUpOnAStalledAnswerAfterItsTimeOut() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().flush();
			try
			{
				Thread.sleep(3L * ServerCommunication.iSetTimeOut);
			}
			catch(InterruptedException e)
			{
			}
			exchange.close();
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		long lStart = System.currentTimeMillis();
		assertNull(new ServerCommunication().fetchData("http://127.0.0.1:" + server.getAddress().getPort() + "/stall"));
		long lTook = System.currentTimeMillis() - lStart;
		assertTrue(lTook + " ms", lTook >= ServerCommunication.iSetTimeOut * 0.9 && lTook < ServerCommunication.iSetTimeOut * 1.6);
		server.stop(0);
	}
}
