/*
 * Tests the update checker in two ways. The first test starts AppServer on its data directory and
 * clicks check-update on MoreActivity. It expects a dialog with the new version's title and notes,
 * then a progress dialog after confirming, a downloaded package of the served size and an install
 * intent. The second test serves a version line from a local HttpServer and counts requests. It
 * checks the uncancellable forced-update dialog, the "already latest" toast and the interval that
 * suppresses requests. check() starts the VersionCheck thread, joins it and idles the main looper
 * so the UI it posted appears.
 */
package com.garlerel.autoupdate;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltador.custom.TestApp;
import com.caltador.custom.activity.MoreActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/** 更多界面“检查更新”：服务端有新版本时对话框显示其说明，确定后带进度下载安装包并请求安装 */
	@Test
	public void newerVersionOnServerIsOfferedDownloadedAndInstalled() throws Exception {
		TestApp.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppServer server = AppServer.start("stubs/server/data");
		// try/finally stops the server even when an assertion fails.
		try {
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			more.findViewById(com.caltador.custom.R.id.Rl_CheckVision).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("检测到最新1.1版，升级之后可以使用以下功能：", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			assertEquals("新增：通讯录按拼音检索\n修复：新闻图片不刷新", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
			dialog.findViewById(R.id.sureBtn).performClick();
			// Confirming replaces the offer with a progress dialog while the package downloads.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			waitFor(() -> shadowOf(more.getApplication()).peekNextStartedActivity() != null);
			Intent install = shadowOf(more.getApplication()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// A length equal to the served file shows that the whole package arrived.
			assertEquals(new File("stubs/server/data/appupdate/huangpu.apk").length(), apk.length());
			// The progress dialog is dismissed once the install is requested.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
		}
	}

	/** 必须更新的对话框关不掉；没有新版本时提示“当前已是最新版本”；每日检查在间隔内什么也不做 */
	@Test
	public void forcedNoneNewerAndInterval() throws Exception {
		TestApp.fresh();
		// The one-element array lets the handler lambda read a reply that changes between checks;
		// the counter is updated from the server's thread.
		String[] latest = new String[1];
		AtomicInteger asked = new AtomicInteger();
		// Port 0 binds any free port, which is read back into the URL below.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			asked.incrementAndGet();
			byte[] b = latest[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/LatestVersion.txt";
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// One day in milliseconds, passed as the minimum gap between checks.
		long day = 24 * 60 * 60 * 1000;
		try {
			latest[0] = "9,2.0;http://127.0.0.1/a.apk;true;2024-01-01;必须升级";
			check(new VersionCheck(act, url, act.getPackageName(), day));
			// The reply names a newer version that must be installed, so the dialog cannot be
			// cancelled and its cancel button is hidden and ignores clicks.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
			dialog.findViewById(R.id.cancelBtn).performClick();
			assertTrue(dialog.isShowing());
			assertEquals(1, asked.get());

			// 必须更新时不记检查时间：下次启动再查；查过之后一天内不再查
			check(new VersionCheck(act, url, act.getPackageName(), day));
			assertEquals(2, asked.get());
			latest[0] = "1,1.0;http://127.0.0.1/a.apk;false;2024-01-01;无";
			// Resetting first means the next toast assertion sees only this check.
			ShadowToast.reset();
			// A zero gap forces the request; the served version is older, so a toast is shown and
			// this time the check is recorded.
			check(new VersionCheck(act, url, act.getPackageName(), 0));
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
			assertEquals(3, asked.get());
			ShadowToast.reset();
			check(new VersionCheck(act, url, act.getPackageName(), day));
			assertEquals(3, asked.get());
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			http.stop(0);
		}
	}

	private static void check(VersionCheck check) throws InterruptedException {
		check.start();
		// Waits at most 10 seconds for the check thread, then idles the main looper so the dialog
		// or toast it posted is shown.
		check.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
