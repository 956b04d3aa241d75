/*
 * Shows a grid of office-service tiles and opens each service's web page in WebViewActivity.
 * initData builds matching icon and title lists, which the grid adapter draws together. A tap is
 * routed by the title resource stored in the tapped view's tag. Most tiles open a portal page
 * picked by its page query number. One tile adds a signed login query, and four tiles only call
 * PublicFunction.isDevelopering. Results returned to this activity with RESULT_OK are opened as a
 * web address too.
 */
package com.caltador.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltador.custom.R;
import com.caltador.custom.adapter.GridViewAdapter;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.DateFormatUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SHA1Utils;
import com.caltador.custom.util.UrlHelper;
import com.garlerel.teamworkandroid.client.Logger;

import java.util.ArrayList;
import java.util.List;

public class Government_Manager_Activity extends FragmentActivity {
	private GridView gridView;
	private Context context;
	private List<Integer> titlesList;
	private List<Integer> imagesList;
	private GridViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_government__manager);
		initData();
		initView();
	}

	/**
	 * The two lists are parallel: index i of imagesList is the icon for the title at index i of
	 * titlesList, so new tiles must be added to both at the same position.
	 */
	private void initData() {
		imagesList = new ArrayList<Integer>();
		imagesList.add(R.drawable.gonggaoicon2);
		imagesList.add(R.drawable.puguanxinwenicon);
		imagesList.add(R.drawable.guanldaojianghuaicon);
		imagesList.add(R.drawable.shulingdaojianghuaicon);
		imagesList.add(R.drawable.huiyiguanliicon);
		imagesList.add(R.drawable.jingwupingtaiicon);
		imagesList.add(R.drawable.tupxinwenicon);
		imagesList.add(R.drawable.meirixinxi2icon);
		imagesList.add(R.drawable.gwendaiban2icon);
		imagesList.add(R.drawable.gongwupaiche2icon);
		imagesList.add(R.drawable.qiandao2icon);
		imagesList.add(R.drawable.gerenyun2icon);
		titlesList = new ArrayList<Integer>();
		titlesList.add(R.string.mainAct_Gonggao);
		titlesList.add(R.string.newsAct_oa3);
		titlesList.add(R.string.newsAct_oa1);
		titlesList.add(R.string.newsAct_oa2);
		titlesList.add(R.string.newsAct_meeting_manager);
		titlesList.add(R.string.newsAct_jsj);
		titlesList.add(R.string.newsAct_picutre_news);
		titlesList.add(R.string.newsAct_today_news);
		titlesList.add(R.string.mainAct_Daiban);
		titlesList.add(R.string.newsAct_car);
		titlesList.add(R.string.newsAct_meeting_sign);
		titlesList.add(R.string.newsAct_cloud);
	}

	private void initView() {
		// The application context is kept for the adapter, while the intents below use the
		// activity itself.
		context = getApplicationContext();
		gridView = (GridView) findViewById(R.id.GridViewId);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// A status of -1 only shows a toast, so no tile opens anything while offline.
					if (PublicFunction.getNetworkStatus()==-1) {
						PublicFunction.showToast("网络未连接");
					}else{
						
						// The switch expects each cell's tag to be the Integer title resource it
						// shows. Any other tag falls to default and the tap does nothing.
						switch ((Integer) view.getTag()) {
						case R.string.mainAct_Gonggao:
							Intent gonggao = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							// The portal tiles differ only in the page number. The numbers do not
							// follow grid order: picture news uses page=6 and today's news uses
							// page=5.
							gonggao.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=0");
							startActivity(gonggao);
							break;
						case R.string.newsAct_oa3:
							Intent newsAct_oa3_daiyao = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							newsAct_oa3_daiyao.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=1");
							startActivity(newsAct_oa3_daiyao);
							break;
						case R.string.newsAct_oa1:
							Intent newsAct_oa_gonggao = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							newsAct_oa_gonggao.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=2");
							startActivity(newsAct_oa_gonggao);
							break;
						case R.string.newsAct_oa2:
							Intent newsAct_oa_shiyi = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							newsAct_oa_shiyi.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=3");
							startActivity(newsAct_oa_shiyi);
							break;
						case R.string.newsAct_meeting_manager:
							// This tile and the car, sign-in and cloud tiles call isDevelopering
							// and start no activity.
							PublicFunction.isDevelopering();
							break;
						case R.string.newsAct_jsj:
							Intent newsAct_jsj = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							String userId = CommontSharedPreferences.getUserID();
							String time = DateFormatUtil.getCurrentTimeInString(DateFormatUtil.yyyyMMddHHmm);
							// The login link is signed by hashing "id&time&guide" with SHA-1, so
							// the id and time in the query must match the hashed text exactly. The
							// time uses the yyyyMMddHHmm pattern, so the signed value changes
							// every minute.
							String key = SHA1Utils.hex_sha1(userId+"&"+time+"&guide");
							// This tile uses port 8001 and a login page, while the portal tiles
							// use port 8080 and the to-do tile uses 8081.
							String URL = "http://" + UrlHelper.host("203.0.113.13") + ":8001/login.aspx?id="+userId+"&time="+time+"&key="+key;
							newsAct_jsj.putExtra("url",URL);
							startActivity(newsAct_jsj);
							break;
						case R.string.newsAct_picutre_news:
							Intent newsAct_picture_news = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							newsAct_picture_news.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=6");
							startActivity(newsAct_picture_news);
							break;
						case R.string.newsAct_today_news:
							Intent newsAct_today_news = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							newsAct_today_news.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8080/portal/html/index.html?page=5");
							startActivity(newsAct_today_news);
							break;
						case R.string.mainAct_Daiban:
							Intent newsAct_daiban = new Intent(Government_Manager_Activity.this, WebViewActivity.class);
							// Unlike the other tiles, the to-do list opens a separate application
							// path with no page number.
							newsAct_daiban.putExtra("url", "http://" + UrlHelper.host("203.0.113.13") + ":8081/oa/html/index.html");
							startActivity(newsAct_daiban);
							break;
						case R.string.newsAct_car:
							PublicFunction.isDevelopering();
							break;
						case R.string.newsAct_meeting_sign:
							PublicFunction.isDevelopering();
							break;
						case R.string.newsAct_cloud:
							PublicFunction.isDevelopering();
							break;
						default:
							break;
						}
					}
				
			}
		});
		// The adapter receives the same two lists built in initData, so the number of tiles is
		// their shared size, twelve.
		adapter = new GridViewAdapter(context, imagesList, titlesList);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is handled the same way: the "result" string extra is opened as an
		// address in WebViewActivity and logged.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", scanResult);
			startActivity(intent);
			Logger.i("caik","扫描结果："+scanResult);
		}
	}
}
