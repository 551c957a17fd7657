/*
 * Runs ServerCommunication.fetchData against real local HTTP servers. A 404 from AdServer and a
 * refused port both give null, and a stalled body is dropped after about iSetTimeOut. Concurrent
 * and back-to-back fetches must each get only their own body. Free ports come from binding a
 * ServerSocket to port 0 and closing it, so nothing listens there.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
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
		// AdServer answers 404 for a creative file it does not have, reached through the proxy
		// settings set just above.
		assertNull(serverComm.fetchData("http://ads.example/creatives/none.png"));
		
		ServerSocket socket = new ServerSocket(0);
		String strClosed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		long lStart = System.currentTimeMillis();
		assertNull(serverComm.fetchData(strClosed));
		// A refused connection must fail at once rather than wait out the time-out.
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
			// Promises 1000 bytes and sends none, so the client's read blocks until its time-out.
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
		// The default executor runs handlers on the dispatch thread, so one sleeping handler would
		// hold up every later request.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		long lStart = System.currentTimeMillis();
		assertNull(new ServerCommunication().fetchData("http://127.0.0.1:" + server.getAddress().getPort() + "/stall"));
		long lTook = System.currentTimeMillis() - lStart;
		// The bounds allow the fetch to end up to 10% early and 60% late around iSetTimeOut.
		assertTrue(lTook + " ms", lTook >= ServerCommunication.iSetTimeOut * 0.9 && lTook < ServerCommunication.iSetTimeOut * 1.6);
		server.stop(0);
	}
	
	@Test
	public void eachFetchKeepsToItsOwnAnswer() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String strPath = exchange.getRequestURI().getPath();
			// Length 0 sends the body chunked, so each path may write as much as it likes before
			// close.
			exchange.sendResponseHeaders(200, 0);
			try
			{
				// "/slow" comes in two parts, each within the read time-out, the whole past the fetch's
				for(int i = 0; strPath.equals("/slow") && i < 2; i++)
				{
					exchange.getResponseBody().write("old".getBytes());
					exchange.getResponseBody().flush();
					Thread.sleep(ServerCommunication.iSetTimeOut * 7 / 10);
				}
				// For /stall the body comes 1.5 time-outs after the headers; /slow gets no extra
				// wait, having spent 1.4 time-outs already.
				Thread.sleep(strPath.equals("/late") ? 1000 : strPath.equals("/stall") ? 3L * ServerCommunication.iSetTimeOut / 2 : 0);
				exchange.getResponseBody().write(strPath.getBytes());
			}
			catch(InterruptedException e)
			{
			}
			exchange.close();
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		String strHost = "http://127.0.0.1:" + server.getAddress().getPort();
		
		// A fetch that fails at once leaves another instance's fetch running
		final byte[][] byteArr = new byte[1][];
		// The one-slot array carries the result out of the lambda; the fetch runs on its own
		// thread so that the refused fetch happens while it waits.
		Thread thread = new Thread(() -> byteArr[0] = new ServerCommunication().fetchData(strHost + "/late"));
		thread.start();
		Thread.sleep(300);
		ServerSocket socket = new ServerSocket(0);
		String strClosed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		assertNull(new ServerCommunication().fetchData(strClosed));
		thread.join();
		assertEquals("/late", new String(byteArr[0]));
		
		// A body that comes after its fetch gave up is not taken by the next fetch
		ServerCommunication serverComm = new ServerCommunication();
		assertNull(serverComm.fetchData(strHost + "/slow"));
		// The /slow fetch gives up near 1.0 time-out and its last part arrives near 1.4, while
		// this fetch is under way. This one must still return null at its own time-out, before
		// /stall's body at 1.5.
		assertNull(serverComm.fetchData(strHost + "/stall"));
		server.stop(0);
	}
}
