/*
 * Acts as the tab host shown after login. With no saved login it goes straight back to
 * LoginActivity. Otherwise it starts four activities inside a LocalActivityManager and places
 * their decor views in a ViewPager. Tab taps and swipes both go through changePage, which keeps
 * exactly one tab highlighted. On creation it also starts background refreshes: news pictures once
 * per calendar day, department and contact data when older than five hours, relations every time,
 * and an update check. Picture downloads report back to handler, and once the download folder
 * holds the expected number of files, today's date is saved and a broadcast tells the news page to
 * reload.
 */
package com.caltador.custom.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.custom.PublicHttpPost;
import com.caltador.custom.R;
import com.caltador.custom.adapter.MainAdapter;
import com.caltador.custom.bean.NewsPicture;
import com.caltador.custom.callback.GetNewsPictureCallBack;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.DateFormatUtil;
import com.caltador.custom.util.DownLoadFile;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.bridanix.networker.main.NetWorkerUtils;
import com.sangfor.ssl.SangforAuth;
import com.garlerel.autoupdate.VersionCheck;

import java.io.File;
import java.util.ArrayList;

public class MainActicity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "MainActivity";
	private Context mContext;
	/**
	 * Hosts the four embedded tab activities. dispatchCreate and dispatchDestroy tie their
	 * lifecycle to this activity. It must exist before initViewPager, because getView depends on
	 * it.
	 */
	private LocalActivityManager manager = null;
	private ViewPager mViewPager; // 用来放置界面切换
	private FragmentManager fragmentManager;

	private TextView btnMain; // 切换页面的 4个按钮
	private TextView btnContacts;
	private TextView btnMore;
	private TextView btnGov;

	private RelativeLayout rlMain;
	private RelativeLayout rlContacts;
	private RelativeLayout rlMore;
	private RelativeLayout rlGov;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		LogUtil.i(TAG, "start");
		mContext = getApplicationContext();
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// The login flag is checked only after the manager is created. This lets onDestroy call
		// dispatchDestroy safely even on the redirect path.
		if (!CommontSharedPreferences.getLoginStatus()) {
			start2ActWithBundle(LoginActivity.class, null);
			finish();
		} else {
			initTextView();
			initViewPager();
			getNewsPictureUrl();
			getAllDate();
			checkUpdate();
		}
	}

	/**
	 * 获取最新的图片网址
	 */
	private void getNewsPictureUrl(){
		String lastQueryTime = CommontSharedPreferences.getNewsPictureLastQueryTime();
		// Compares the stored date string with today's. For example, if today is stored, no
		// request is made. An empty value or any other date triggers a fetch, and the result
		// arrives on handler.
		if("".equals(lastQueryTime) || !DateFormatUtil.getStrDate(System.currentTimeMillis()).equals(lastQueryTime)){//没有获取过数据或者不是当天的数据
			PublicHttpPost.getNewsPicture(getApplicationContext(), handler);
		}
	}

	private void checkUpdate() {
		// The last argument is 24*60*60*1000 = 86,400,000 ms, or one day. The manual check in
		// MoreActivity passes 0 instead.
		new VersionCheck(this, "http://" + UrlHelper.host("updates.example") + ":8080/appupdate/android/LatestVersion.txt", getPackageName(),
				24 * 60 * 60 * 1000).start();
	}

	/**
	 * 初始化tab按钮
	 */
	private void initTextView() {
		btnMain = (TextView) findViewById(R.id.tvNews);
		btnMain.setOnClickListener(this);
		btnContacts = (TextView) findViewById(R.id.tvContacts);
		btnContacts.setOnClickListener(this);
		btnMore = (TextView) findViewById(R.id.tvMore);
		btnMore.setOnClickListener(this);

		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		rlMain.setOnClickListener(this);
		rlContacts = (RelativeLayout) findViewById(R.id.rlContacts);
		rlContacts.setOnClickListener(this);
		rlMore = (RelativeLayout) findViewById(R.id.rlMore);
		rlMore.setOnClickListener(this);
		rlGov = (RelativeLayout) findViewById(R.id.rlGov);
		rlGov.setOnClickListener(this);

		btnGov = (TextView) findViewById(R.id.tvGov);

	}

	/**
	 * 初始化ViewPage
	 */
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		// The order of adding sets the page indices used by changePage and onClick: 0 news, 1
		// government, 2 contacts, 3 more.
		ArrayList<View> list = new ArrayList<View>();
		Intent intent_main = new Intent(mContext, NewsActivity.class); // 第一个界面
		list.add(getView("NewsActivity", intent_main));

		Intent intentGov = new Intent(mContext, Government_Manager_Activity.class);
		list.add(getView("Government_Manager_Activity", intentGov));

		Intent intent_contacts = new Intent(mContext, DepartmentActicity.class);
		list.add(getView("DepartmentActicity", intent_contacts));

		Intent intent_more = new Intent(mContext, MoreActivity.class);
		list.add(getView("MoreActivity", intent_more));

		mViewPager.setAdapter(new MainAdapter(list));
		mViewPager.setCurrentItem(0);
		// The first tab is highlighted by hand, because the page-change listener is attached only
		// after the current item is set.
		rlMain.setSelected(true);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		LogUtil.i(TAG, "end");
	}

	private View getView(String id, Intent intent) {
		LogUtil.i("id ==" + id + ";" + (manager == null));
		// Starts, or reuses, the child activity registered under id and returns its window's decor
		// view as the page content.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onDestroy() {
		NetWorkerUtils.stop(mContext);
		// Clearing the login flag here means the next launch of this activity redirects to
		// LoginActivity.
		CommontSharedPreferences.setLoginStatus(false);
		manager.dispatchDestroy(isFinishing()); // 结束四个标签页的界面（NewsActivity 在 onDestroy 中注销广播）
		super.onDestroy();
	}
	
	private boolean isExit;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice within two seconds. The first press shows a toast,
			// consumes the key and schedules message 1000, which resets isExit.
			if(!isExit){
				PublicFunction.showToast("再按一次退出程序"); 
				isExit = true;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1000), 2000);
				return true;
			} else{
				// On the second press the VPN is logged out and every activity is finished before
				// the event reaches the superclass.
				SangforAuth.getInstance().vpnLogout();
				finishAllActivity();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			changePage(position);
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * Highlights only the layout for pageNo and then moves the pager. A value outside 0 to 3
	 * changes no highlight but is still passed to setCurrentItem.
	 */
	private void changePage(int pageNo) {
		switch (pageNo) {
		case 0:
			rlMain.setSelected(true);
			rlGov.setSelected(false);
			rlContacts.setSelected(false);
			rlMore.setSelected(false);
			break;
		case 1:
			rlMain.setSelected(false);
			rlGov.setSelected(true);
			rlContacts.setSelected(false);
			rlMore.setSelected(false);
			break;
		case 2:
			rlMain.setSelected(false);
			rlGov.setSelected(false);
			rlContacts.setSelected(true);
			rlMore.setSelected(false);
			break;
		case 3:
			rlMain.setSelected(false);
			rlGov.setSelected(false);
			rlContacts.setSelected(false);
			rlMore.setSelected(true);
			break;
		}
		mViewPager.setCurrentItem(pageNo);
	}

	/**
	 * 自动查询
	 */
	private void getAllDate() {
		//查询下组织架构数据
		long time = CommontSharedPreferences.getDepLastQueryTime();
		// 5*60*60*1000 = 18,000,000 ms. A stored time of 0 means it was never queried. For
		// example, a query made 6 hours ago (21,600,000 ms) is refreshed.
		if(time == 0l || (System.currentTimeMillis() - time) > (5 * 60 * 60 * 1000)){//大于5小时,重新查
			PublicHttpPost.getDepartmentData(mContext, null);
		}
		//查询通讯录数据
		time = CommontSharedPreferences.getContactsLastQueryTime();
		if(time == 0l || (System.currentTimeMillis() - time) > (5 * 60 * 60 * 1000)){//大于5小时,重新查
			PublicHttpPost.getContactsData(mContext, null);
		}
		
		//获取下关联关系
		PublicHttpPost.getRelation(mContext, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMain:
		case R.id.tvNews:
			changePage(0);
			break;
		case R.id.rlGov:
		case R.id.tvGov:
			changePage(1);
			break;
		case R.id.rlContacts:
		case R.id.tvContacts:
			changePage(2);
			break;
		case R.id.rlMore:
		case R.id.tvMore:
			changePage(3);
			break;
		}

	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000: // 退出确认超时
				isExit = false;
				break;
			}
		};
	};
	/** ------------------------------处理新闻图片------------------------------- */
	private int pictureSize;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.i("handler callback");
			switch (msg.what) {
			case GetNewsPictureCallBack.NEWSPICTURE_ACTION: // 获取新闻图片地址
				switch (msg.arg1) {
				// Only arg1 == 1 carries a list in msg.obj. Other results are ignored, so the
				// saved date stays unchanged and the next launch asks again.
				case 1:
					@SuppressWarnings("unchecked")
					ArrayList<NewsPicture> newsPictures = (ArrayList<NewsPicture>) msg.obj;
					saveNewsPicture(newsPictures);
					break;
				}
				break;
			case 2015: // 文件下载完成
				// Each finished DownLoadFile posts 2015. For example, with 3 pictures only the
				// completion that leaves 3 files in the folder saves today's date and broadcasts.
				// Earlier completions do nothing.
				File newsPictureDir=new File(PublicFunction.getNewsPictureSavePath());
				LogUtil.e(TAG, "文件下载完成。文件数："+new File(PublicFunction.getNewsPictureSavePath()).list().length);
				if(newsPictureDir.list().length == pictureSize){//表示图片文件都保存在指定目录中了，可以刷新页面了
					CommontSharedPreferences.setNewsPictureLastQueryTime(DateFormatUtil.getStrDate(System.currentTimeMillis()));
					updateNewsPicture();
				}
				break;
			}

		}
	};
	
	/** 
	 * 保存图片
	 * @param newsPictures
	 */
	private void saveNewsPicture(ArrayList<NewsPicture> newsPictures){
		String ip = "http://" + UrlHelper.host("192.168.200.13") + ":8080";
		pictureSize = newsPictures.size();
		// Old files are deleted only when the new list is non-empty. An empty list keeps the old
		// pictures, starts no downloads and never saves today's date.
		if(pictureSize > 0){//有新的图片地址，删除所有老数据
			PublicFunction.delAllFile(PublicFunction.getNewsPictureSavePath());
		}
		for(NewsPicture newsPicture : newsPictures){
			String url = ip+newsPicture.getContent();
			// Each file is named from the picture id and title joined by "#". Completion is
			// reported to this handler.
			DownLoadFile downLoadFile = new DownLoadFile(url, new StringBuilder().append(newsPicture.getId()).append("#").append(newsPicture.getTitle()).toString(), handler);
			downLoadFile.start();
		}
	}
	
	/** 图片下载完成后刷新界面 */
	private void updateNewsPicture(){
		// The action is the package name with "newspicture" appended directly, with no separator.
		// Receivers must use exactly this string.
		Intent intent = new Intent(getPackageName() + "newspicture");
		sendBroadcast(intent);
	}
}
