/*
 * Runs CordovaApp against the local AppServer and drives its Cordova plugins directly. start
 * resets the app and opens the index page. call looks up a plugin by name on the web view's plugin
 * manager, executes an action with a JSON argument array and a collecting callback, then pumps the
 * main looper until a result arrives. The tests cover URL loading, HGRequest in text, JSON, post,
 * upload, error and offline cases, two concurrent requests, HGUtil toasts, PublicPlugin's back
 * action and a page download.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

import com.caltador.custom.ServerTest;
import com.caltador.custom.TestApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest extends ServerTest {
	/**
	 * Base of every request below; the AppServer answers on this host and port.
	 */
	static final String S = "http://127.0.0.1:8080";
	private CordovaApp app;
	/**
	 * Used by call and cleared before each execute, so results.get(0) is the answer to that call
	 * alone.
	 */
	private final List<PluginResult> results = new ArrayList<PluginResult>();

	@Before
	public void start() {
		TestApp.fresh();
		app = open(S + "/hphgNew/html/index.html?page=1");
	}

	static CordovaApp open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaApp.class).putExtra("url", url);
		return Robolectric.buildActivity(CordovaApp.class, intent).setup().get();
	}

	CordovaWebView appView() {
		return ReflectionHelpers.getField(app, "appView");
	}

	/** 页面调用插件：按 config.xml 注册的名字取插件，执行动作，等回调 */
	PluginResult call(String plugin, String action, Object... args) throws Exception {
		CordovaPlugin p = appView().pluginManager.getPlugin(plugin);
		results.clear();
		p.execute(action, new JSONArray(args), into(results));
		// Only the first result is returned; any later ones for the same callback stay in the list
		// until the next call clears it.
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/** 页面的一个回调：收到的结果放进 got */
	CallbackContext into(final List<PluginResult> got) {
		return new CallbackContext("cb", appView()) {
			@Override
			public void sendPluginResult(PluginResult r) {
				got.add(r);
			}
		};
	}

	/**
	 * Builds the parameter argument: an array holding one object with a single key-value pair.
	 */
	static JSONArray params(String k, String v) throws Exception {
		return new JSONArray().put(new JSONObject().put(k, v));
	}

	@Test
	public void loadsItsUrlOrEndsWithoutOne() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(S + "/hphgNew/html/index.html?page=1", shadowOf(appView()).getLastLoadedUrl());
		// An empty url, or no url extra at all, makes the activity finish during setup.
		assertTrue(open("").isFinishing());
		Intent none = new Intent(RuntimeEnvironment.getApplication(), CordovaApp.class);
		assertTrue(Robolectric.buildActivity(CordovaApp.class, none).setup().get().isFinishing());
	}

	@Test
	public void hgRequestReachesTheServer() throws Exception {
		// Arguments are base URL, path, parameter array and a boolean. GET answers with the body
		// as a string, while GET4JSON and POST4JSON answer with a JSON message. With pageSize 2
		// ReturnData has two entries, and with pageSize 1 it has one.
		PluginResult r = call("HGRequest", "GET", S, "/hphgNew/news/getPage", params("pageSize", "2"), false);
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		assertEquals(PluginResult.MESSAGE_TYPE_STRING, r.getMessageType());
		assertEquals(2, new JSONObject(r.getStrMessage()).getJSONArray("ReturnData").length());

		r = call("HGRequest", "GET4JSON", S, "/hphgNew/news/getPage", params("pageSize", "1"), false);
		assertEquals(PluginResult.MESSAGE_TYPE_JSON, r.getMessageType());
		assertEquals(1, new JSONObject(r.getMessage()).getJSONArray("ReturnData").length());

		r = call("HGRequest", "POST4JSON", S, "/hphgNew/contact/getdepartmentlist", params("lastQueryTime", "0"), false);
		assertEquals(PluginResult.MESSAGE_TYPE_JSON, r.getMessageType());
		assertEquals(1, new JSONObject(r.getMessage()).getInt("ReturnStatus"));

		r = call("HGRequest", "POST", S, "/hphgNew/html/index.html", params("page", "五"), false);
		assertTrue(r.getStrMessage(), r.getStrMessage().contains("第五栏"));

		// Asking for JSON from the HTML page yields ERROR, and an unknown path yields ERROR with
		// the 404 status in the message.
		r = call("HGRequest", "GET4JSON", S, "/hphgNew/html/index.html", params("page", "五"), false);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());

		r = call("HGRequest", "GET", S, "/nothing", new JSONArray(), false);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
		assertEquals("数据下载失败,服务端返回状态：404", r.getStrMessage());
	}

	/** 两个请求同时进行：各自的回调收到各自的答复 */
	@Test
	public void twoRequestsAtOnceAnswerEachCaller() throws Exception {
		// Both executes are issued before any waiting, so the two requests are in flight together,
		// and each callback list must hold exactly its own answer.
		CordovaPlugin p = appView().pluginManager.getPlugin("HGRequest");
		List<PluginResult> text = new ArrayList<PluginResult>(), json = new ArrayList<PluginResult>();
		p.execute("POST", new JSONArray(new Object[] { S, "/hphgNew/html/index.html", params("page", "五"), false }), into(text));
		p.execute("POST4JSON", new JSONArray(new Object[] { S, "/hphgNew/contact/getdepartmentlist", params("lastQueryTime", "0"), false }), into(json));
		waitFor(() -> text.size() == 1 && json.size() == 1);
		assertTrue(text.get(0).getStrMessage().contains("第五栏"));
		assertEquals(1, new JSONObject(json.get(0).getMessage()).getInt("ReturnStatus"));
	}

	/** 上传：多部分请求，服务端收下同样的内容；前一个 JSON 请求不影响它的文本答复 */
	@Test
	public void hgRequestUploadsAFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload-test.txt");
		Files.write(f.toPath(), "上传的内容 abc".getBytes("UTF-8"));
		// A JSON request runs first, so the upload follows it and must still answer with plain
		// text.
		call("HGRequest", "GET4JSON", S, "/hphgNew/news/getPage", new JSONArray(), false);
		PluginResult r = call("HGRequest", "UPLOADFILE", S + "/upload", f.getAbsolutePath());
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		assertEquals("文件上传成功", r.getStrMessage());
		// The AppServer keeps uploads under java.io.tmpdir in appserver-uploads by file name, so
		// the stored bytes can be compared with the UTF-8 text written above.
		File got = new File(System.getProperty("java.io.tmpdir"), "appserver-uploads/" + f.getName());
		assertEquals("上传的内容 abc", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void hgRequestWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, HGRequest answers ERROR with the not-connected message.
		shadowOf(cm).setActiveNetworkInfo(null);
		PluginResult r = call("HGRequest", "GET", S, "/hphgNew/news/getPage", new JSONArray(), false);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
		assertEquals("网络未连接", r.getStrMessage());
	}

	@Test
	public void hgUtilToastAndPublicPluginBack() throws Exception {
		// Called with an empty action and one text argument, HGUtil shows a short toast at the
		// bottom; an array of text, gravity and 1 gives a long toast centred instead.
		appView().pluginManager.getPlugin("HGUtil").execute("", new JSONArray().put("已保存"), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

		appView().pluginManager.getPlugin("HGUtil").execute("", new JSONArray("[\"居中\"," + Gravity.CENTER + ",1]"), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("居中", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		// PublicPlugin's BACK finishes the activity once the main looper has run.
		appView().pluginManager.getPlugin("PublicPlugin").execute("BACK", new JSONArray(), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void downloadFromThePage() throws Exception {
		// The web view's download listener is called directly with a content-disposition filename;
		// WebViewActivityTest's helpers then check that the file opened and was saved under that
		// name.
		shadowOf(appView()).getDownloadListener().onDownloadStart(S + "/files/huiyi_tongzhi.txt", "",
				"attachment; filename=\"通知.txt\"", "text/plain", 0);
		WebViewActivityTest.assertSaved(WebViewActivityTest.opened(app), "通知.txt");
	}
}
