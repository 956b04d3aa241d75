/*
 * Shows a home screen with an auto-advancing picture carousel above a row of buttons that open web
 * pages. onCreate registers a download-finished receiver, builds the pager, loads one page per
 * file in the news picture folder (or one default poster), draws one indicator dot per picture and
 * starts the ticker thread. Each tick reaches myHandler, which advances currentPage and wraps
 * after the last page; swipes update currentPage through AdPageChangeListener, so the ticker
 * carries on from the page the user chose. The broadcast rebuilds pages, adapter and dots, and
 * button clicks first check the network, then open WebViewActivity with a page URL.
 */
package com.caltador.custom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class NewsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Number of entries found in the picture folder; it sets the dot count and the page after
	 * which the ticker wraps back to 0.
	 */
	private int picSize = 1;

	/**
	 * Pages handed to AdPageAdapter. Each view's tag holds either a drawable id (default poster)
	 * or a file path, and instantiateItem reads it according to staticPicturu.
	 */
	ArrayList<ImageView> lists = new ArrayList<ImageView>();

	private ViewPager mViewPager;
	private AdPageAdapter adapter;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewGroup group;
	private NewsPictureDownLoadFinish receiver;
	private String[] pictures;
	private int currentPage = 0;
	private static final long CHANGE_TIME = 4000;
	private LinearLayout llViewPage;
	private TextView tvTitle;
	private String[] titles;
	private boolean staticPicturu = true;  // 静态图片
	private Thread ticker; // 轮播计时线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_main);

		receiver = new NewsPictureDownLoadFinish();
		// The action is the package name followed by "newspicture"; a sender must build the same
		// string for the carousel to be rebuilt.
		IntentFilter filter = new IntentFilter(getPackageName()
				+ "newspicture");
		registerReceiver(receiver, filter);
		initView();
		initPic();
		initCirclePoint();
		// The worker thread only sleeps and posts tick 1000 every CHANGE_TIME (4000 ms). myHandler
		// changes the page on the main thread, where views may be touched. onDestroy ends it.
		ticker = new Thread(runnable);
		ticker.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the ticker from its sleep, and run() returns on InterruptedException,
		// so no more ticks are posted after the screen is gone.
		ticker.interrupt();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.viewGroup2);
		llViewPage = (LinearLayout) findViewById(R.id.view_pager_content);
		mViewPager = new ViewPager(this);
		mViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mViewPager.setOnPageChangeListener(new AdPageChangeListener());
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent container from taking over horizontal swipes; returning false
				// still lets the pager handle the touch itself.
				llViewPage.requestDisallowInterceptTouchEvent(true); // 不允许父容器拦截事件
				return false;
			}
		});

		llViewPage.addView(mViewPager);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		Button btnXinxi = (Button) findViewById(R.id.btnXinxi);
		btnXinxi.setOnClickListener(this);

		Button btnGonggao = (Button) findViewById(R.id.btnGonggao);
		btnGonggao.setOnClickListener(this);

		Button btnJianghua = (Button) findViewById(R.id.btnJianghua);
		btnJianghua.setOnClickListener(this);

		Button btnDaiban = (Button) findViewById(R.id.btnDaiban);
		btnDaiban.setOnClickListener(this);

		Button btnHuiyi = (Button) findViewById(R.id.btnHuiyi);
		btnHuiyi.setOnClickListener(this);

		Button btnPaiche = (Button) findViewById(R.id.btnPaiche);
		btnPaiche.setOnClickListener(this);

		Button btnXinwen = (Button) findViewById(R.id.btnXinwen);
		btnXinwen.setOnClickListener(this);

		Button btnGerenyun = (Button) findViewById(R.id.btnGerenyun);
		btnGerenyun.setOnClickListener(this);
	}

	private void initPic() {
		String filepath = PublicFunction.getNewsPictureSavePath();	
		File newsPictureFiles = new File(filepath);
		pictures = null;
		pictures = newsPictureFiles.list();
		// picSize counts every entry in the folder, so each file becomes one page and one dot.
		picSize = newsPictureFiles.list().length;

		// The adapter is detached before lists is cleared because ViewPager.setAdapter calls
		// destroyItem on the old pages, and destroyItem looks them up in lists by position.
		mViewPager.setAdapter(null);
		lists.clear();
		currentPage = 0; // 重建后从第一页开始轮播
		
		if (picSize == 0) { // 默认一张
			staticPicturu = true;
			ImageView view = new ImageView(this);
			view.setScaleType(ScaleType.CENTER_CROP);
			// The tag is an Integer drawable id, which instantiateItem casts back when
			// staticPicturu is true.
			view.setTag(R.drawable.poster01);
			lists.add(view);	
		} else {
			titles = new String[picSize];
			staticPicturu = false;
			for (int i = 0; i < pictures.length; i++) {
				// A file name is read as id#title: "42#Opening.jpg" gives id "42" and title
				// "Opening.jpg". A name without '#' serves as both title and id.
				String[] temps = pictures[i].split("#");
				if (temps.length > 1) {
					titles[i] = temps[1];
				} else {
					titles[i] = pictures[i];
				}
				final String detailId = temps[0];
				ImageView view = new ImageView(this);
				view.setScaleType(ScaleType.CENTER_CROP);
				view.setTag(filepath + "/" + pictures[i]);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a picture opens its detail page, using the id taken from the
						// part of the file name before '#'.
						openDetail(6, detailId);
					}
				});
				lists.add(view);
			}
		}

		adapter = new AdPageAdapter();
		mViewPager.setAdapter(adapter);

		// Shows the first title because currentPage was just reset to 0; later titles are set by
		// changePage.
		if (titles != null && titles.length > 0) {
			tvTitle.setText(titles[0]);
		}
	}
	
	private void openDetail(int type, String detaileid) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The detail id goes into the query string of a page on the host returned by
		// UrlHelper.host.
		intent.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8080/hphgNew/html/photoDetail.html?id=" + detaileid);
		startActivity(intent);
	}


	/**
	 * Builds one dot per picture, with the first one highlighted. removeAllViews stops a rebuild
	 * from appending to the old dots; sizes and margin are in pixels.
	 */
	private void initCirclePoint() {
		imageViews = new ImageView[picSize];
		group.removeAllViews();
		for (int i = 0; i < picSize; i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(25, 10);
			mParams.setMargins(13, 0, 0, 0);
			mParams.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(mParams);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.yuan1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.yuan2);
			}
			group.addView(imageViews[i]);
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			while (true) {
				try {
					Thread.sleep(CHANGE_TIME);
					myHandler.sendEmptyMessage(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * it can move the pager.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Wraps after the last page: with picSize 3, item 2 goes to 0 and item 0 goes to 1.
			if (mViewPager.getCurrentItem() == picSize - 1) {
				currentPage = 0;
			} else {
				++currentPage;
			}

			// setCurrentItem fires onPageSelected, which updates the dots, the title and
			// currentPage.
			mViewPager.setCurrentItem(currentPage);
		}
	};

	private final class AdPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (lists == null) ? 0 : lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			// Releases the picture before the view is removed, because the same ImageView from
			// lists is loaded again when its page comes back.
			PublicFunction.releaseImageViewResouce(lists.get(position));

			((ViewPager) container).removeView(lists.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = lists.get(position);

			if (staticPicturu) {
				iv.setBackgroundResource((Integer)iv.getTag());
			} else {
				ImageLoader.getInstance().displayImage("file:///" + (String)iv.getTag(), iv);
			}
			((ViewPager) container).addView(iv, 0);
			// The view itself is the page key, which isViewFromObject matches by identity.
			return lists.get(position);
		}
	}

	private final class AdPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			changePage(position);
			// Keeps the ticker's next step relative to the page the user swiped to.
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void changePage(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			if (i == position) {
				imageViews[i].setBackgroundResource(R.drawable.yuan1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.yuan2);
			}
		}
		// The bound check guards against a position with no title, such as when titles is still
		// null.
		if (titles != null && position < titles.length) {
			tvTitle.setText(titles[position]);
		}
	}

	class NewsPictureDownLoadFinish extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// initPic must run first because initCirclePoint sizes the dots from the picSize it
			// sets.
			initPic();
			initCirclePoint();
		}
	}

	@Override
	public void onClick(View v) {
		// A status of -1 is taken as no connection: only a toast appears and no page opens.
		if (PublicFunction.getNetworkStatus() == -1) {
			PublicFunction.showToast("网络未连接");
		} else {
			switch (v.getId()) {
			case R.id.btnXinxi:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8080/hphgNew/html/index.html?page=5");
				startActivity(intent);
				break;
			case R.id.btnGonggao:
				Intent intent1 = new Intent(this, WebViewActivity.class);
				intent1.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8080/hphgNew/html/index.html?page=0");
				startActivity(intent1);
				break;
			case R.id.btnJianghua:
				Intent intent2 = new Intent(this, WebViewActivity.class);
				intent2.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8080/hphgNew/html/index.html?page=2");
				startActivity(intent2);
				break;
			case R.id.btnDaiban:
				Intent intent3 = new Intent(this, WebViewActivity.class);
				intent3.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8081/CusOA/html/index.html");
				startActivity(intent3);
				break;
			case R.id.btnHuiyi:
				// These three buttons call isDevelopering instead of opening a page.
				PublicFunction.isDevelopering();
				break;
			case R.id.btnPaiche:
				PublicFunction.isDevelopering();
				break;
			case R.id.btnXinwen:
				Intent intent5 = new Intent(this, WebViewActivity.class);
				intent5.putExtra("url", "http://" + UrlHelper.host("192.168.200.13") + ":8080/hphgNew/html/index.html?page=1");
				startActivity(intent5);
				break;
			case R.id.btnGerenyun:
				PublicFunction.isDevelopering();
				break;
			}
		}
	}
}
