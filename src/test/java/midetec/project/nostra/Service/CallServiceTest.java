/*
 * Checks the service callers against a local HTTP server that echoes the request method and body
 * as JSON, plain or as Base64 gzip, or answers with a 3x2 PNG. The asynchronous callers report
 * through one Got object, which implements all three listener interfaces and sets done in every
 * success or error callback; await polls that flag. CallServicePostNotTask answers synchronously
 * and keeps its error in a field. Unreachable and malformed addresses show how each caller reports
 * failure.
 */
package midetec.project.nostra.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import midetec.project.nostra.TestApp;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private static HttpServer server;
	private static String base;
	private static String gzBody;

	/** /text answers the method and the body it got; /gz the same as Base64 gzip; /png a 3x2 PNG. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from it once the server starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// JSONObject.quote escapes the body, so any request text yields valid JSON.
			String json = "{\"m\":\"" + ex.getRequestMethod() + "\",\"b\":" + JSONObject.quote(body) + "}";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String path = ex.getRequestURI().getPath();
			if (path.equals("/png")) {
				ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
			} else if (path.equals("/gz")) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(gz)) { z.write(json.getBytes("UTF-8")); }
				// Base64.DEFAULT wraps lines, so callers must decode Base64 text before
				// gunzipping.
				out.write(Base64.encode(gz.toByteArray(), Base64.DEFAULT));
			} else {
				out.write(json.getBytes("UTF-8"));
			}
			ex.sendResponseHeaders(200, out.size());
			ex.getResponseBody().write(out.toByteArray());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String deadUrl() throws Exception {
		// The socket takes a free port and try-with-resources closes it, so connecting to that
		// port is expected to be refused.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/text";
		}
	}

	static class Got implements CallServicePostListener, CallServicePostImageListener, CallServiceGet.CallServiceListener {
		String ok, err; JSONObject json; Bitmap bmp; boolean done;
		public void onSuccess(String r) { ok = r; done = true; }
		public void onError(String r) { err = r; done = true; }
		public void onSuccess(JSONObject r, int c, String e) { json = r; ok = "ok"; done = true; }
		public void onError(JSONObject r, int c, String e) { json = r; err = e; done = true; }
		public void onSuccess(Bitmap r, int c, String e) { bmp = r; ok = "ok"; done = true; }
		public void onError(Bitmap r, int c, String e) { bmp = r; err = e; done = true; }
		/**
		 * This callback leaves done unset, so a test that only receives it fails in await after
		 * the wait times out.
		 */
		public void onNetworkError() { }
		Got await() throws Exception { assertTrue(TestApp.waitFor(() -> done)); return this; }
	}

	@Test
	public void getReachesOnSuccessWithTheReplyAndErrorsReachOnError() throws Exception {
		Got g = new Got();
		new CallServiceGet(g).execute(base + "text");
		// A GET sends no body, so the echo has an empty b.
		assertEquals("{\"m\":\"GET\",\"b\":\"\"}", g.await().ok);

		g = new Got();
		new CallServiceGet(g).execute(deadUrl());
		assertTrue(g.await().err, g.err.contains("Connection refused"));
		assertNull(g.ok);

		g = new Got();
		new CallServiceGet(g).execute("nourl");
		// The string has no scheme, so the URL constructor's message is passed to onError.
		assertEquals("no protocol: nourl", g.await().err);
	}

	@Test
	public void postSendsTheBodyAndDecodesGzipRepliesWhenAsked() throws Exception {
		Got g = new Got();
		new CallServicePost(g, "{\"a\":1}", false).execute(base + "text");
		assertEquals("POST", g.await().json.getString("m"));
		assertEquals("{\"a\":1}", g.json.getString("b"));

		g = new Got();
		// The non-ASCII body must survive UTF-8, gzip and Base64 unchanged.
		new CallServicePost(g, "ก", true).execute(base + "gz");
		assertEquals("ก", g.await().json.getString("b"));

		g = new Got();
		new CallServicePost(g, "x", false).execute(deadUrl());
		assertTrue(g.await().err, g.err.contains("Connection refused"));
		// On failure the JSON handed to onError is an empty object, not null.
		assertEquals(0, g.json.length());
	}

	@Test
	public void postNotTaskAnswersAtOnceGzipOrNot() throws Exception {
		assertEquals("d", new CallServicePostNotTask("d", base + "text").getResult().getString("b"));
		assertEquals("POST", new CallServicePostNotTask("e", base + "gz", true).getResult().getString("m"));

		// a reply that is not gzip stays as it came, with the gzip error kept
		CallServicePostNotTask plain = new CallServicePostNotTask("f", base + "text", true);
		assertEquals("f", plain.getResult().getString("b"));
		// With gzip asked for but a plain reply, the text is still parsed and the GZIP error is
		// kept.
		assertEquals("Not in GZIP format", plain.error);

		CallServicePostNotTask bad = new CallServicePostNotTask("d", "nourl");
		// When the request fails, both the object and the array results are null.
		assertNull(bad.getResult());
		assertNull(bad.getResultArray());
		assertEquals("no protocol: nourl", bad.error);
	}

	@Test
	public void postImageReachesOnSuccessWithTheBitmap() throws Exception {
		Got g = new Got();
		new CallServicePostImage(g, "{}", false).execute(base + "png");
		assertEquals(3, g.await().bmp.getWidth());
		assertEquals(2, g.bmp.getHeight());

		g = new Got();
		new CallServicePostImage(g, "{}", false).execute(deadUrl());
		assertTrue(g.await().err, g.err.contains("Connection refused"));
		assertNull(g.bmp);
	}
}
