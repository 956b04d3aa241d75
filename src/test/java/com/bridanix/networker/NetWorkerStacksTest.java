/*
 * Exercises the request queue's stacks against a loopback HttpServer that is built fresh for each
 * test, plus a raw ServerSocket for the socket stack. setUp fills a fixed 20000-byte payload,
 * registers the /file, /echo and /upload handlers and builds the queue; tearDown stops the queue
 * and the server. Each test adds a StringRequest, with or without a DownLoadStack, SocketStack or
 * UploadFileStack, then blocks on an Answer, which pumps the main looper until a callback lands.
 */
package com.bridanix.networker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridanix.networker.core.NetCallBackListener;
import com.bridanix.networker.core.Request;
import com.bridanix.networker.core.RequestQueue;
import com.bridanix.networker.core.StringRequest;
import com.bridanix.networker.download.DownLoadStack;
import com.bridanix.networker.main.NetWorker;
import com.bridanix.networker.socket.SocketStack;
import com.bridanix.networker.upload.UploadFileStack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request queue's stacks against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkerStacksTest {
	private HttpServer http;
	private String base;
	private RequestQueue queue;
	private final byte[] file = new byte[20000];
	private byte[] uploaded;
	private File dir;

	/** Collects the one answer a request delivers. */
	static class Answer implements NetCallBackListener {
		String ok, fail;

		public void onSuccess(String response) {
			ok = response;
		}

		public void onFail(String errorMessage) {
			fail = errorMessage;
		}

		/**
		 * Polls for up to ten seconds, idling the Robolectric main looper each pass so callbacks
		 * posted to it run; on timeout both fields stay null and the test's assertion fails.
		 */
		Answer await() throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (ok == null && fail == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Seed 1 makes the payload identical every run, and random bytes expose any text decoding
		// applied to a binary body.
		new Random(1).nextBytes(file);
		dir = Files.createTempDirectory("networker").toFile();
		// Port 0 lets the system pick a free port, which is read back below to build base.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/file", x -> {
			x.sendResponseHeaders(200, file.length);
			x.getResponseBody().write(file);
			x.close();
		});
		http.createContext("/echo", x -> {
			// Method, Content-Type header and body are echoed as one line so a test checks all
			// three with one string; a missing header prints as null.
			byte[] answer = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(x.getRequestBody().readAllBytes(), "utf-8")).getBytes("utf-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		http.createContext("/upload", x -> {
			uploaded = x.getRequestBody().readAllBytes();
			byte[] answer = "saved".getBytes();
			// Answering 201 shows that a non-200 success status still reaches onSuccess, as the
			// upload test's "saved" proves.
			x.sendResponseHeaders(201, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		queue = NetWorker.newRequestQueue(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		queue.stop();
		http.stop(0);
	}

	@Test
	public void downloadSavesTheFileAndReportsProgressTo100() throws Exception {
		File target = new File(dir, "a.bin");
		final int[] last = { 0 };
		Answer a = new Answer();
		queue.add(new StringRequest(Request.Method.GET, base + "/file", a),
				new DownLoadStack(target.getPath(), (size, percent, done) -> last[0] = percent));
		// A download reports success with an empty string, while the body goes only to the file.
		assertEquals("", a.await().ok);
		assertArrayEquals(file, Files.readAllBytes(target.toPath()));
		assertEquals(100, last[0]);
	}

	@Test
	public void cancelledOrFailedDownloadLeavesNoFileAndFails() throws Exception {
		File target = new File(dir, "b.bin");
		DownLoadStack stack = new DownLoadStack(target.getPath(), (size, percent, done) -> { });
		// Cancelling before the request runs must end in the failure message and leave no file
		// behind.
		stack.setCancle(true);
		Answer a = new Answer();
		queue.add(new StringRequest(Request.Method.GET, base + "/file", a), stack);
		assertEquals("网络请求失败", a.await().fail);
		assertFalse(target.exists());

		// With the server stopped the next connection fails, so this download must fail without
		// creating the file, and a null progress listener must be tolerated.
		http.stop(0);
		Answer b = new Answer();
		queue.add(new StringRequest(Request.Method.GET, base + "/file", b), new DownLoadStack(target.getPath(), null));
		assertNotNull(b.await().fail);
		assertFalse(target.exists());
	}

	@Test
	public void socketStackSendsTheBodyAndDeliversTheLineAnswered() throws Exception {
		try (ServerSocket line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CountDownLatch closed = new CountDownLatch(1);
			new Thread(() -> {
				try (Socket s = line.accept()) {
					byte[] buf = new byte[100];
					int n = s.getInputStream().read(buf);
					// The reply is two lines, ending in CRLF and then LF; the expected answer is
					// only the first line, without its line ending.
					s.getOutputStream().write(("got " + new String(buf, 0, n, "utf-8") + "\r\nnext\n").getBytes("utf-8"));
					// A read of -1 means the client closed its side, which releases the latch
					// checked below.
					if (s.getInputStream().read() == -1) {
						closed.countDown();
					}
				} catch (Exception e) {
				}
			}).start();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("cmd", "ping");
			Answer a = new Answer();
			queue.add(new StringRequest("127.0.0.1", line.getLocalPort(), params, a), new SocketStack());
			assertEquals("got cmd=ping", a.await().ok);
			assertTrue(closed.await(5, TimeUnit.SECONDS)); // 答完之后连接关掉
		}
	}

	@Test
	public void uploadSendsTheFileAndFieldsAndDeliversTheAnswer() throws Exception {
		File source = new File(dir, "up.bin");
		Files.write(source.toPath(), file);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", "u1");
		Answer a = new Answer();
		queue.add(new StringRequest(base + "/upload", params, a), new UploadFileStack(source.getPath()));
		assertEquals("saved", a.await().ok);
		// ISO-8859-1 maps each byte to one char and back, so the binary part can be cut out by
		// index and restored to the same bytes.
		String body = new String(uploaded, "ISO-8859-1");
		assertTrue(body.contains("name=\"userid\"\r\n\r\nu1\r\n"));
		int start = body.indexOf("name=\"file\"; filename=\"up.bin\"");
		// The file's bytes start after the blank line that ends that part's headers, and adding 4
		// skips the CRLF CRLF.
		start = body.indexOf("\r\n\r\n", start) + 4;
		assertArrayEquals(file, body.substring(start, start + file.length).getBytes("ISO-8859-1"));
		// The content must be followed directly by CRLF and the next boundary, proving that no
		// bytes were added after it.
		assertTrue(body.startsWith("\r\n--", start + file.length));
	}

	@Test
	public void httpStackEncodesTheFormBodyUsesTheMethodAndDeliversErrors() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1 2");
		params.put("b", "x&y");
		// The null value must be dropped from the body, as the expected a=1+2&b=x%26y shows, with
		// the space sent as + and & sent as %26.
		params.put("c", null);
		Answer post = new Answer();
		queue.add(new StringRequest(base + "/echo", params, post));
		assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 a=1+2&b=x%26y", post.await().ok);
		Answer get = new Answer();
		queue.add(new StringRequest(Request.Method.GET, base + "/echo", get));
		// A GET carries no body and no Content-Type, which the echo prints as null followed by an
		// empty body.
		assertEquals("GET null ", get.await().ok);
		Answer bad = new Answer();
		// The int 0 given here makes the stack throw, and the exception's toString arrives through
		// onFail.
		queue.add(new StringRequest(base + "/echo", 0, params, bad));
		assertEquals("java.lang.IllegalStateException: Unknown method type.", bad.await().fail);
	}
}
