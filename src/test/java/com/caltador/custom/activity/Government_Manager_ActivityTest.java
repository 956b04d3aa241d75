/*
 * Builds Government_Manager_Activity for a signed-in user and checks its twelve-item grid. For
 * each item it checks the label and top icon, and either the URL it opens or the under-development
 * toast. It also checks the signed link for the item tagged newsAct_jsj, a scan result opened as a
 * page, and the offline toast. click resets toasts, builds the item's view, clicks it and returns
 * the url extra of the started activity, or null when nothing started.
 */
package com.caltador.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.util.CommontSharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Government_Manager_ActivityTest {

	private static String click(Government_Manager_Activity gov, GridView grid, int i) {
		ShadowToast.reset();
		View item = grid.getAdapter().getView(i, null, grid);
		grid.performItemClick(item, i, i);
		Intent next = shadowOf(gov).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("url");
	}

	/** 十二个带标题的图标，各自打开页面或提示开发中；警务平台的链接带工号、时间和 SHA-1 校验；扫描结果作为页面打开 */
	@Test
	public void gridOpensTwelveItems() throws Exception {
		TestApp.fresh();
		CommontSharedPreferences.setUserID("10001");
		Government_Manager_Activity gov = Robolectric.buildActivity(Government_Manager_Activity.class).setup().get();
		GridView grid = (GridView) gov.findViewById(R.id.GridViewId);
		assertEquals(12, grid.getAdapter().getCount());
		String[] pages = { ":8080/portal/html/index.html?page=0", ":8080/portal/html/index.html?page=1",
				":8080/portal/html/index.html?page=2", ":8080/portal/html/index.html?page=3", null, "jsj",
				":8080/portal/html/index.html?page=6", ":8080/portal/html/index.html?page=5",
				":8081/oa/html/index.html", null, null, null };
		for (int i = 0; i < 12; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			TextView t = (TextView) item.findViewById(R.id.TextItemId);
			// Each item view carries a string resource id as its tag, and its label must be that
			// string; compound drawable index 1 is the top one.
			assertEquals(gov.getString((Integer) item.getTag()), t.getText().toString());
			assertNotNull(t.getCompoundDrawables()[1]);
			String url = click(gov, grid, i);
			if (pages[i] == null) {
				assertNull(url);
				assertEquals("该功能正在开发中，敬请期待", ShadowToast.getTextOfLatestToast());
			} else if (i == 5) {
				assertEquals(R.string.newsAct_jsj, item.getTag());
				// The link carries id=10001, a 12-digit time and a key. The key must equal the
				// SHA-1 of the id, the time and "guide" joined with "&", written as 40 lowercase
				// hex digits; %040x restores leading zeros that BigInteger drops.
				Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:8001/login\\.aspx\\?id=10001&time=(\\d{12})&key=(\\w+)").matcher(url);
				assertTrue(url, m.matches());
				byte[] sha = MessageDigest.getInstance("SHA-1").digest(("10001&" + m.group(1) + "&guide").getBytes("UTF-8"));
				assertEquals(String.format("%040x", new BigInteger(1, sha)), m.group(2));
			} else {
				assertEquals("http://127.0.0.1" + pages[i], url);
			}
		}

		// A scan result delivered with RESULT_OK is opened as a page with that same url.
		gov.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1:8080/files/a.txt"));
		assertEquals("http://127.0.0.1:8080/files/a.txt", shadowOf(gov).getNextStartedActivity().getStringExtra("url"));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the first item starts nothing and toasts the not-connected
		// message.
		assertNull(click(gov, grid, 0));
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}
}
