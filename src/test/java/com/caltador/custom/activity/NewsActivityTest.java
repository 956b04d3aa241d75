/*
 * Exercises the news page on its own. @Before builds a fresh NewsActivity and caches the carousel
 * pager, the dot container and the title view. pictures() creates empty files named "id#title" in
 * the news picture folder and sends the newspicture broadcast, and the activity then rebuilds the
 * carousel from that folder. assertPage checks pager position, title and dot highlighting
 * together, and tickers counts live threads running NewsActivity inner-class code, which ties the
 * auto-scroll thread to the activity lifecycle.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.util.PublicFunction;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	private NewsActivity news;
	private ViewPager pager;
	private ViewGroup dots;
	private TextView title;

	@Before
	public void open() {
		TestApp.fresh();
		news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The carousel pager is the first child of the view_pager_content container rather than a
		// view found by id.
		pager = (ViewPager) ((ViewGroup) news.findViewById(R.id.view_pager_content)).getChildAt(0);
		dots = (ViewGroup) news.findViewById(R.id.viewGroup);
		title = (TextView) news.findViewById(R.id.viewGroup2);
	}

	/**
	 * The files are empty because only their names matter; ids and titles are parsed from them.
	 * Idling the main looper delivers the broadcast and runs the rebuild before the caller
	 * asserts.
	 */
	private void pictures(String... names) throws Exception {
		for (String n : names) {
			new File(PublicFunction.getNewsPictureSavePath(), n).createNewFile();
		}
		news.sendBroadcast(new Intent(news.getPackageName() + "newspicture"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 页 i 的标题：文件名 "id#标题" 中 # 之后 */
	private String titleOf(int i) {
		// A page's tag holds its picture file path.
		String path = (String) news.lists.get(i).getTag();
		return path.substring(path.indexOf('#') + 1);
	}

	private void assertPage(int page) {
		assertEquals(page, pager.getCurrentItem());
		assertEquals(titleOf(page), title.getText().toString());
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The current dot uses yuan1 and every other dot uses yuan2. Page 1 of 3 expects
			// yuan2, yuan1, yuan2.
			assertEquals(i == page ? R.drawable.yuan1 : R.drawable.yuan2,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	/** 默认海报；图片广播后按文件重建（页数、圆点、标题随页），四秒自动翻到下一页，点图片打开详情 */
	@Test
	public void carouselRebuildsFromThePictureFolder() throws Exception {
		// Before any picture exists, the carousel shows one default page and no dots.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, dots.getChildCount());

		pictures("11#灯光节");
		// With one picture, the title is the text after '#' in its file name.
		assertEquals("灯光节", title.getText().toString());
		pictures("12#步行街");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertPage(0);
		pager.setCurrentItem(1); // 滑到第二页
		assertPage(1);

		pictures("13#灯会"); // 重建后从第一页轮播
		assertEquals(3, dots.getChildCount());
		assertPage(0);
		long start = System.currentTimeMillis();
		// The page should advance on its own in about four seconds. The 4500 ms bound leaves room
		// for scheduling.
		waitFor(() -> pager.getCurrentItem() != 0);
		assertTrue(System.currentTimeMillis() - start < 4500);
		assertPage(1);

		news.lists.get(1).performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		// Takes the digits between the last '/' and '#', so ".../12#x" gives "12". The detail URL
		// must end with that id.
		String id = ((String) news.lists.get(1).getTag()).replaceAll(".*/(\\d+)#.*", "$1");
		assertTrue(detail.getStringExtra("url").endsWith("/hphgNew/html/photoDetail.html?id=" + id));

		// 界面销毁时它的轮播线程随之结束
		long running = tickers();
		// A second activity adds exactly one ticker thread, and destroying it must bring the count
		// back, which shows the thread belongs to that activity.
		ActivityController<NewsActivity> other = Robolectric.buildActivity(NewsActivity.class).setup();
		waitFor(() -> tickers() == running + 1);
		other.destroy();
		waitFor(() -> tickers() == running);
	}

	private static long tickers() {
		// A thread counts once if any of its frames belongs to a class whose name starts with
		// "NewsActivity$", however many such frames it has.
		return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(NewsActivity.class.getName() + "$"))).count();
	}

	/** 八个按钮：打开各自的页面或提示开发中；没有网络时每个都提示“网络未连接” */
	@Test
	public void buttonsOpenTheirPagesOrSayNoNetwork() {
		// The eight buttons. pages[i] is the URL suffix expected for buttons[i], or null where the
		// button only shows the in-development toast and starts nothing.
		int[] buttons = { R.id.btnXinxi, R.id.btnGonggao, R.id.btnJianghua, R.id.btnDaiban, R.id.btnHuiyi,
				R.id.btnPaiche, R.id.btnXinwen, R.id.btnGerenyun };
		String[] pages = { ":8080/hphgNew/html/index.html?page=5", ":8080/hphgNew/html/index.html?page=0",
				":8080/hphgNew/html/index.html?page=2", ":8081/CusOA/html/index.html", null, null,
				":8080/hphgNew/html/index.html?page=1", null };
		for (int i = 0; i < buttons.length; i++) {
			ShadowToast.reset();
			news.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(news).getNextStartedActivity();
			if (pages[i] == null) {
				assertNull(next);
				assertEquals("该功能正在开发中，敬请期待", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("http://127.0.0.1" + pages[i], next.getStringExtra("url"));
			}
		}
		// With no active network, every button shows the no-network toast, including those that
		// otherwise show the in-development toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int b : buttons) {
			ShadowToast.reset();
			news.findViewById(b).performClick();
			assertNull(shadowOf(news).getNextStartedActivity());
			assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		}
	}
}
