/*
 * Runs the "more" tab. It reads the current user from the database on a background thread and
 * posts message 10000, and the handler then shows "name(id)" and a round avatar. The rows set a
 * cache-clearing flag, run a manual update check, open the QR code screen, and store the
 * incoming-call switch in preferences. Logout backs up the database, signs out of the teamwork
 * client, clears the login flag and returns to LoginActivity with the VPN marked as connected.
 */
package com.caltador.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.custom.R;
import com.caltador.custom.bean.User;
import com.caltador.custom.customview.MyCheckBox;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.autoupdate.VersionCheck;
import com.garlerel.teamworkandroid.client.TeamworkAndroidAPI;

/**
 * 更多的界面
 */
public class MoreActivity extends BaseActivity {
	private RelativeLayout rlCheckVision;
	private RelativeLayout rlCleardata;
	private RelativeLayout rlShare;

	private TextView tvCurrentVision;
	private TextView tvName;
	private Button btnExit;
	private ImageView touxiangkuang;

	private DisplayImageOptions roundOption;// 设置圆形图片相关参数
	/**
	 * Written on the worker thread in initData and read on the main thread only after message
	 * 10000 arrives.
	 */
	private User user;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000: // 用户信息查询完成
				// If no user was loaded, the name and avatar are left as they are.
				if (user != null) {
					tvName.setText(user.getUser_name() + "("
							+ user.getUser_id() + ")");
					PublicFunction.loadPhoto(user.getPhoto_url(), touxiangkuang, roundOption);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Built before initData starts, so the handler always has it when it loads the avatar. The
		// corners are rounded with a radius of dip2px(90).
		roundOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(PublicFunction.dip2px(90)))
				.build();
		// Calling initData before initView is fine. The handler's message is processed on the main
		// looper only after onCreate returns, by which time tvName and touxiangkuang are set.
		initData();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key without calling the superclass, so this activity consumes no
		// keys.
		return false;
	}

	private void initData() {
		new Thread() {
			public void run() {
				user = SQLiteDBUserInfo.getUser(CommontSharedPreferences.getUserID());
				Message msg = handler.obtainMessage();
				msg.what = 10000;
				msg.sendToTarget();
			};
		}.start();
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.username);
		touxiangkuang = (ImageView) findViewById(R.id.touxiangkuang);
		tvCurrentVision = (TextView) findViewById(R.id.tv_currentVision);
		try {
			// If the version name cannot be read, the stack trace is printed and the label keeps
			// its layout text.
			tvCurrentVision.setText("V." + PublicFunction.getVersionName());// 当前版本号
		} catch (Exception e) {
			e.printStackTrace();
		}

		rlCleardata = (RelativeLayout) findViewById(R.id.set_cleardata);
		rlCleardata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();
			}
		});
		rlCheckVision = (RelativeLayout) findViewById(R.id.Rl_CheckVision);
		rlCheckVision.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		rlShare = (RelativeLayout) findViewById(R.id.tdb_share);
		rlShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
		btnExit = (Button) findViewById(R.id.exit_btn);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		MyCheckBox checkBox = (MyCheckBox) findViewById(R.id.laidianKaiguan);
		// The listener is attached before setChecked. Restoring the saved state therefore writes
		// the same value back through it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CommontSharedPreferences.setLaiDianPerferences(isChecked);
			}
		});
		checkBox.setChecked(CommontSharedPreferences.getLaiDianPreferences());
	}

	/**
	 * 清除缓存
	 */
	private void clearData() {
		// Only a preference flag is set. Nothing is deleted in this method.
		CommontSharedPreferences.setClearWebViewCache(true);
		Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 查看更新
	 */
	private void checkUpdate() {
		// The interval is 0 here, compared with one day for the automatic check in MainActicity.
		new VersionCheck(this, "http://" + UrlHelper.host("updates.example") + ":8080/appupdate/android/LatestVersion.txt",
				getPackageName(), 0).start();
	}

	/**
	 * 登出
	 */
	private void logout() {
		// The database is copied before the teamwork logout and before the login flag is cleared.
		SQLiteDBHelper.copyDataBaseToSDCard(this);// 备份数据库
		TeamworkAndroidAPI api = new TeamworkAndroidAPI(this);
		api.userLogout();
		// With the flag false, LoginActivity clears the password on resume and saves the
		// credentials again on the next successful login.
		CommontSharedPreferences.setLoginStatus(false);
		Bundle bundle = new Bundle();
		// Passing vpnSuccess as true keeps the current VPN session, so the next login goes
		// straight to the IMEI check.
		bundle.putBoolean("vpnSuccess", true);
		start2ActWithBundle(LoginActivity.class, bundle);
		finish();
	}
	/**
	 * 二维码
	 */
	private void share() {
		Intent intent = new Intent(this,
				QrcodeShow.class);
		startActivity(intent);
		// The database is backed up after the QR screen is started.
		SQLiteDBHelper.copyDataBaseToSDCard(this);// 备份数据库
	}
}
