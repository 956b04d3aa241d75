/*
 * Tests WebViewActivity and SecondWebViewActivity against the stub server from ServerTest. It
 * covers page loading and the one-time cache clear, the "nativeApis" JavaScript bridge, downloads
 * started from the bridge or from the WebView's download listener, failure and cancel paths, load
 * errors and back navigation. open builds the activity for a URL and webView takes the WebView
 * from the content root. opened waits for a download to finish and returns the intent that opens
 * the file, and assertSaved checks that intent and compares the saved bytes with FILE. Two tests
 * run raw socket servers of their own to break or pause a download partway through.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltador.custom.ServerTest;
import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.WebAppInterface;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ServerTest {
	/**
	 * Local copy of the file the stub server serves at /files/huiyi_tongzhi.txt. Every successful
	 * download must match it byte for byte.
	 */
	static final String FILE = "stubs/server/data/files/huiyi_tongzhi.txt";

	@Before
	public void fresh() {
		TestApp.fresh();
	}

	static WebViewActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	static WebView webView(Activity a) {
		// The WebView is taken as the first child of the activity's content root.
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 下载完成后打开文件的 Intent（下载进度对话框走到 100 并关闭） */
	static Intent opened(Activity a) throws Exception {
		// A started activity signals that the download finished; only then are the dialog and the
		// toast checked.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The latest dialog is the download progress dialog. It must have reached 100 and been
		// dismissed.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, pd.getProgress());
		assertFalse(pd.isShowing());
		assertEquals("附件下载完成,正在打开...", ShadowToast.getTextOfLatestToast());
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertSaved(Intent view, String name) throws Exception {
		File saved = new File(PublicFunction.getFileDownLoadPath(), name);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent must point at the absolute path in the download folder, with MIME type
		// text/plain.
		assertEquals(saved.getAbsolutePath(), view.getData().getPath());
		assertEquals("text/plain", view.getType());
		assertArrayEquals(Files.readAllBytes(new File(FILE).toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void pageAndBridge() throws Exception {
		// One user in department d12 with a position, so getUserInfo and getMyDepartments have
		// rows to join.
		SQLiteDBHelper.getInstance().excuteSQL(
				"insert into user(user_id,user_name,phone_no) values('10001','张伟','13800138001')",
				"insert into tb_department(department_id,department_name) values('d12','信息科')",
				"insert into tb_relation(relation_id,user_id,department_id,position_name) values(3,'10001','d12','科长')");
		CommontSharedPreferences.setUserID("10001");
		CommontSharedPreferences.setUsername("10001");
		CommontSharedPreferences.setGUID("g-10001");
		CommontSharedPreferences.setClearWebViewCache(true); // “清除缓存”之后打开的第一个网页清一次缓存
		String url = "http://127.0.0.1:8080/hphgNew/html/index.html?page=0";
		WebViewActivity a = open(url);
		assertEquals(url, shadowOf(webView(a)).getLastLoadedUrl());
		// clearCache was called and the flag was reset, so only the first page after clearing
		// clears the cache.
		assertTrue(shadowOf(webView(a)).wasClearCacheCalled());
		assertFalse(CommontSharedPreferences.getClearWebViewCache());

		// The bridge is registered under "nativeApis". Calling it directly runs the same methods
		// page script would call.
		WebAppInterface js = (WebAppInterface) shadowOf(webView(a)).getJavascriptInterface("nativeApis");
		assertEquals("10001", js.getUserID());
		assertEquals("g-10001", js.getGUID());
		assertEquals("张伟", js.getUserName());
		JSONObject user = new JSONObject(js.getUserInfo());
		assertEquals("张伟", user.getString("user_name"));
		assertEquals("信息科", user.getString("departmentName"));
		JSONArray depts = new JSONArray(js.getMyDepartments());
		assertEquals(1, depts.length());
		assertEquals("d12", depts.getJSONObject(0).getString("department_id"));
		assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, js.getAPPVersion());
		// getSystemVersion returns Build.MODEL and getInterfaceVersion returns 2.
		assertEquals(Build.MODEL, js.getSystemVersion());
		assertEquals(2, js.getInterfaceVersion());
		js.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// close finishes the hosting activity.
		js.close();
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadFileSavesAndOpensRefusingEscapes() throws Exception {
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		WebAppInterface js = (WebAppInterface) shadowOf(webView(a)).getJavascriptInterface("nativeApis");
		// The argument is a JSON string: href is a path on the page's server, and fileName is the
		// name to save under.
		js.downloadFile("{\"href\":\"/files/huiyi_tongzhi.txt\",\"fileName\":\"会议通知.txt\"}");
		// The progress dialog shows as soon as the download starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSaved(opened(a), "会议通知.txt");

		// 离开下载目录的名字：".." 不下载，带目录的名字只留文件名
		js.downloadFile("{\"href\":\"/files/huiyi_tongzhi.txt\",\"fileName\":\"..\"}");
		// ".." is refused before any download starts, so no new dialog appears and the previous
		// one stays dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		js.downloadFile("{\"href\":\"/files/huiyi_tongzhi.txt\",\"fileName\":\"../../escape.txt\"}");
		// Only the last path segment is kept. The file is saved directly in the download folder as
		// escape.txt, and nothing is written one level up.
		assertSaved(opened(a), "escape.txt");
		assertFalse(new File(PublicFunction.getFileDownLoadPath(), "../escape.txt").exists());
	}

	@Test
	public void openWebviewWithOptionOpensSecondWebView() throws Exception {
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		((WebAppInterface) shadowOf(webView(a)).getJavascriptInterface("nativeApis"))
				.openWebviewWithOption("{\"url\":\"/CusOA/html/detail.html?id=7\"}");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8081/CusOA/html/detail.html?id=7", next.getStringExtra("url"));
	}

	/** 页面里的下载链接：Content-Disposition 的文件名（去掉引号）或链接的最后一段；逃出目录的名字被拒 */
	@Test
	public void downloadLinkNamesAndPathCheck() throws Exception {
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		WebView w = webView(a);
		// A Content-Disposition filename has its quotes stripped, so filename="通知.txt" is saved as
		// 通知.txt.
		shadowOf(w).getDownloadListener().onDownloadStart("http://127.0.0.1:8081/files/huiyi_tongzhi.txt", "",
				"attachment; filename=\"通知.txt\"", "text/plain", 0);
		assertSaved(opened(a), "通知.txt");
		// With no Content-Disposition, the name is the last URL segment.
		shadowOf(w).getDownloadListener().onDownloadStart("http://127.0.0.1:8081/files/huiyi_tongzhi.txt", "", null,
				"text/plain", 0);
		assertSaved(opened(a), "huiyi_tongzhi.txt");

		// A disposition name that leaves the folder is refused. It reports the same toast as a
		// network failure, writes nothing and opens nothing.
		shadowOf(w).getDownloadListener().onDownloadStart("http://127.0.0.1:8081/files/huiyi_tongzhi.txt", "",
				"attachment; filename=../../evil.txt", "text/plain", 0);
		waitFor(() -> "由于网络错误，下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(PublicFunction.getFileDownLoadPath(), "../../evil.txt").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 传到一半连接断开：提示失败，不留下半个文件 */
	@Test
	public void failedDownloadLeavesNoPartialFile() throws Exception {
		// Port 0 picks a free port. The thread promises 1,000,000 bytes but sends 20,000, then
		// closes with linger 0, so the client sees a reset instead of a clean end of stream.
		ServerSocket ss = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = ss.accept()) {
				s.getInputStream().read(new byte[4096]);
				OutputStream os = s.getOutputStream();
				os.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes());
				os.write(new byte[20000]);
				os.flush();
				Thread.sleep(300);
				s.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		shadowOf(webView(a)).getDownloadListener().onDownloadStart("http://127.0.0.1:" + ss.getLocalPort() + "/f/big.bin",
				"", "attachment; filename=big.bin", "application/octet-stream", 1000000);
		// The failure must dismiss the dialog, delete the partial big.bin and start no viewer.
		waitFor(() -> "由于网络错误，下载失败".equals(ShadowToast.getTextOfLatestToast()));
		ss.close();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(PublicFunction.getFileDownLoadPath(), "big.bin").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 下载中取消进度框：下载停下，不打开文件 */
	@Test
	public void cancelledDownloadIsNotOpened() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		// The latch holds back the second half of the body until the dialog has been cancelled, so
		// the cancel happens mid-transfer.
		CountDownLatch cancelled = new CountDownLatch(1);
		Thread server = new Thread(() -> {
			try (Socket s = ss.accept()) {
				s.getInputStream().read(new byte[4096]);
				OutputStream os = s.getOutputStream();
				// Content-Length 40000, sent in two halves of 20000.
				os.write("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n".getBytes());
				os.write(new byte[20000]);
				os.flush();
				cancelled.await();
				os.write(new byte[20000]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.start();
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		shadowOf(webView(a)).getDownloadListener().onDownloadStart("http://127.0.0.1:" + ss.getLocalPort() + "/f/half.bin",
				"", "attachment; filename=half.bin", "application/octet-stream", 40000);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits until progress from the first half is visible before cancelling.
		waitFor(() -> pd.getProgress() > 0);
		pd.cancel();
		// Runs the cancel handling on the main looper before the server is released.
		shadowOf(Looper.getMainLooper()).idle();
		cancelled.countDown();
		server.join();
		ss.close();
		// The sleep gives the download thread time to read the rest and finish. The second idle
		// then runs anything it posted, and none of that may start an activity.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loadErrorClosesWithToast() {
		WebViewActivity a = open("http://127.0.0.1:8081/CusOA/html/index.html");
		WebView w = webView(a);
		// Any error reported to the WebViewClient must finish the activity and show the load-error
		// toast.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
		assertTrue(a.isFinishing());
		assertEquals("信息加载错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondWebViewBackHistoryAndDownload() throws Exception {
		String url = "http://127.0.0.1:8081/CusOA/html/index.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondWebViewActivity.class).putExtra("url", url);
		SecondWebViewActivity a = Robolectric.buildActivity(SecondWebViewActivity.class, intent).setup().get();
		WebView w = (WebView) a.findViewById(R.id.webView);
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
		// Two history entries, so going back is possible.
		shadowOf(w).pushEntryToHistory(url); // 页面历史：打开过两页
		shadowOf(w).pushEntryToHistory(url + "?page=2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While page history exists, the back key goes back one page, consumes the event and
		// leaves the activity open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// The download URL is the page URL with its path swapped, so it reaches the same stub
		// server.
		shadowOf(w).getDownloadListener().onDownloadStart(url.replace("CusOA/html/index.html", "files/huiyi_tongzhi.txt"),
				"", "attachment; filename=\"通知.txt\"", "text/plain", 0);
		assertSaved(opened(a), "通知.txt");
		// The tvBack button finishes the activity even though page history remains.
		a.findViewById(R.id.tvBack).performClick();
		assertTrue(a.isFinishing());
	}
}
