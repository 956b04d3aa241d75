/*
 * Drives the main screen under Robolectric with a signed-in user, and checks three things: the
 * four-page ViewPager and the four tab views stay in step, the back key needs two presses within
 * two seconds to finish the activity, and the home page carousel is rebuilt from pictures the stub
 * AppServer serves. The @Before method resets app state, sets login status and records the version
 * check time as now, all before either test builds its own activity.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.DateFormatUtil;
import com.garlerel.autoupdate.VersionDownloadHandler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActicityTest {
	/**
	 * Tab view ids in page order. Index i here must match ViewPager page i, because assertTab
	 * pairs them by position.
	 */
	private static final int[] TABS = { R.id.rlMain, R.id.rlGov, R.id.rlContacts, R.id.rlMore };

	@Before
	public void signedIn() {
		TestApp.fresh();
		CommontSharedPreferences.setLoginStatus(true);
		VersionDownloadHandler.setCheckTime(System.currentTimeMillis(), RuntimeEnvironment.getApplication());
	}

	/**
	 * Passes only when the pager shows the given page and exactly that one tab is selected. For
	 * page 2 the tabs must read false, false, true, false.
	 */
	private static void assertTab(MainActicity main, int page) {
		assertEquals(page, ((ViewPager) main.findViewById(R.id.viewpage)).getCurrentItem());
		for (int i = 0; i < TABS.length; i++) {
			assertEquals("tab " + i, i == page, main.findViewById(TABS[i]).isSelected());
		}
	}

	/**
	 * Toasts are cleared first, so a check after the press sees only the toast this press raised.
	 * A full down/up pair is dispatched.
	 */
	private static void back(MainActicity main) {
		ShadowToast.reset();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** 四个标签：点击（标签或其文字）和滑动都只标出自己的标签；返回键按一次提示，两秒内再按退出 */
	@Test
	public void fourTabsAndBackTwiceToExit() {
		// Sets today's date as the last news-picture query time. The download test below shows
		// this is the value written after a successful query, and this test starts no server.
		CommontSharedPreferences.setNewsPictureLastQueryTime(DateFormatUtil.getStrDate(System.currentTimeMillis()));
		ActivityController<MainActicity> c = Robolectric.buildActivity(MainActicity.class).setup();
		MainActicity main = c.get();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpage)).getAdapter().getCount());
		assertTab(main, 0);
		// Tabs are clicked from last to first, so each click moves the selection away from another
		// tab, ending with a return to page 0.
		for (int i = TABS.length - 1; i >= 0; i--) {
			main.findViewById(TABS[i]).performClick();
			assertTab(main, i);
		}
		// The tvMore text inside the fourth tab must select page 3, just as clicking the tab
		// itself does.
		main.findViewById(R.id.tvMore).performClick();
		assertTab(main, 3);
		((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(2); // 滑动停在第三页
		assertTab(main, 2);

		// The first press only shows the prompt toast and leaves the activity running.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Moves the main looper past two seconds, so the earlier press expires and the next press
		// counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // 超过两秒：重新计
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 1500 ms is inside the two-second window, so this third press finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		back(main);
		assertTrue(main.isFinishing());
		// Runs the rest of the lifecycle, so the application's receiver list can be checked after
		// destroy.
		c.pause().stop().destroy();
		// 标签页的界面随主界面结束：首页不再收图片广播
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getIntentFilter().hasAction(main.getPackageName() + "newspicture"));
		}
	}

	/** 服务端的新闻图片下载完（2015）后首页轮播重建：每张图片一页一个圆点，标题取自文件名 */
	@Test
	public void downloadedNewsPicturesRebuildTheCarousel() throws Exception {
		// The server serves files from stubs/server/data. It is stopped in finally even if the
		// wait times out, and the later asserts only read views that were already rebuilt.
		AppServer server = AppServer.start("stubs/server/data");
		View news;
		try {
			MainActicity main = Robolectric.buildActivity(MainActicity.class).setup().get();
			// The pager's first child is the home page root. Its context is a NewsActivity, which
			// is cast at the tag lookup below.
			news = ((ViewGroup) main.findViewById(R.id.viewpage)).getChildAt(0); // 首页界面（标签页的根）
			ViewGroup dots = (ViewGroup) news.findViewById(R.id.viewGroup);
			// Three dots appear only after all pictures have downloaded and the carousel has been
			// rebuilt.
			waitFor(() -> dots.getChildCount() == 3);
		} finally {
			server.stop();
		}
		ViewPager carousel = (ViewPager) ((ViewGroup) news.findViewById(R.id.view_pager_content)).getChildAt(0);
		assertEquals(3, carousel.getAdapter().getCount());
		// Each carousel page's tag is a path ending in "id#title". The shown title is the text
		// after '#', so ".../n1#x" gives "x".
		String first = (String) ((NewsActivity) carousel.getContext()).lists.get(0).getTag();
		assertEquals(first.substring(first.indexOf('#') + 1), ((TextView) news.findViewById(R.id.viewGroup2)).getText().toString());
		assertTrue(first.matches(".*/n[123]#(外滩灯光节开幕|南京路步行街东拓完成|豫园灯会迎客)"));
		// A successful picture query stores today's date as the last query time.
		assertEquals(DateFormatUtil.getStrDate(System.currentTimeMillis()), CommontSharedPreferences.getNewsPictureLastQueryTime());
	}
}
