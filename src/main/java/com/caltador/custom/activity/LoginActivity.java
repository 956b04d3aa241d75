/*
 * Runs the login screen. A tap checks for a network connection and for a non-empty user name and
 * password. If this screen was not opened with the "vpnSuccess" extra set to true, it first starts
 * the SSL VPN through VpnManager, and the VpnCallBack methods carry on from there. It then posts
 * the user id, password and device id to the validateImei endpoint. CheckIMEICallBack returns the
 * outcome to myHandler as message 2005, and arg1 picks the next step: bind the device, show the
 * error, or save the credentials, start the push login and open MainActicity.
 */
package com.caltador.custom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.callback.CheckIMEICallBack;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.caltador.custom.util.VpnManager;
import com.bridanix.networker.core.StringRequest;
import com.bridanix.networker.main.NetWorkerUtils;
import com.sangfor.ssl.SangforAuth;
import com.garlerel.teamworkandroid.client.TeamworkAndroidAPI;
import com.garlerel.teamworkandroid.client.handler.LoginDefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements VpnManager.VpnCallBack {

	private EditText pwd;
	private EditText tvusername;
	private TextView tvError;
	private Button btnLogin;
	private ProgressBar pbLogin;
	/** vpn是否连接成功 */
	private Boolean vpnSuccess;

	/**
	 * Set on each login tap and used later as the stored user id and username, and as the "userid"
	 * passed to the bind screen.
	 */
	private String username;// 用户名
	private String password;

	/**
	 * Gets the IMEI check result from CheckIMEICallBack. The same handler is also given to
	 * LoginDefaultHandler in startPushService. Message 1005 is accepted but does nothing.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/** 网络状态发生变化 **/
			case 1005:
				break;
			/** 手机串号验证结果 **/
			case 2005:
				// Result codes in arg1: -1 means the device is not bound, -2 means an error whose
				// text is in msg.obj, and 1 means success. Any other value is ignored.
				switch (msg.arg1) {
				case -1: // 未绑定设备
					startToBindDevice();
					break;
				case -2: // 验证出错
					loginError((String) msg.obj);
					break;
				case 1: // 验证通过
					tvError.setText("登录成功");
					pbLogin.setVisibility(View.GONE);
					loginSuccess();
					break;
				default:
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Defaults to false, so a fresh start goes through VPN setup. MoreActivity's logout passes
		// true, so that later login skips straight to the IMEI check.
		vpnSuccess = getIntent().getBooleanExtra("vpnSuccess", false);
		// 绑定UI
		this.tvError = (TextView) findViewById(R.id.tvError);
		this.tvusername = (EditText) findViewById(R.id.username);
		this.pwd = (EditText) findViewById(R.id.pwd);

		//如果用户名已存在,则显示之并聚焦在密码输入框
		String userid = CommontSharedPreferences.getUserID();
		// A saved user id is filled in and focus moves to the password field, so a returning user
		// only types the password.
		if (!TextUtils.isEmpty(userid)) {
			tvusername.setText(userid);
			pwd.requestFocus();
		}

		this.pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
		this.btnLogin = (Button) findViewById(R.id.btnLogin);
		this.btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PublicFunction.getNetworkStatus() == -1) {
					PublicFunction.showToast("网络未连接,请先连接网络!");
					return;
				}
				username = tvusername.getText().toString();
				// Only an exactly empty string is rejected here. The same holds for the password
				// check below.
				if (TextUtils.equals("", username)) {
					tvError.setText("用户名不能为空");
					return;
				}
				password = pwd.getText().toString();
				if (TextUtils.equals("", password)) {
					tvError.setText("密码不能为空");
					return;
				}
				pbLogin.setVisibility(View.VISIBLE);
				tvError.setText("正在登录");
				login();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unless a login is already saved, the old error text and password are cleared each time
		// the screen becomes visible.
		if (!CommontSharedPreferences.getLoginStatus()) {
			tvError.setText(null);
			pwd.setText(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The VPN is logged out, but the key event is still passed to the superclass, so its
		// normal back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 若是返回键就将vpn断开
			SangforAuth.getInstance().vpnLogout();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {
		// Without a VPN, nothing is sent yet. onSucess or onFail is expected to follow from
		// VpnManager.
		if (vpnSuccess) {
			checkIMEI(username, pwd.getText().toString(), PublicFunction.getDeviceID());
		} else {
			VpnManager.getInstance().init(this);
			VpnManager.getInstance().initSslVpn(this);
		}
	}

	private void loginSuccess() {
		// Credentials are written only when no login is saved yet. They must be stored before
		// startPushService, which reads the username back from preferences.
		if (!CommontSharedPreferences.getLoginStatus()) {
			CommontSharedPreferences.setLoginStatus(true);
			CommontSharedPreferences.setUserID(username);
			CommontSharedPreferences.setUsername(username);
			CommontSharedPreferences.setPassword(password);
		}
		startPushService();
		startToMainActivity();
	}

	private void loginError(String msg) {
		if (tvError != null) {
			tvError.setText(msg);
		}
		if (pbLogin != null) {
			pbLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证手机串号
	 * @param userId
	 * @param userPwd
	 * @param imei
	 */
	private void checkIMEI(String userId,String userPwd, String imei) {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("userId", userId);
		parmas.put("imei", imei);
		parmas.put("userPwd", userPwd);
		// The callback turns the server response into a 2005 message on myHandler.
		StringRequest request = new StringRequest(UrlHelper.getUrl() + "/contact/validateImei", parmas,
				new CheckIMEICallBack(myHandler));
		NetWorkerUtils.getInstance(getApplicationContext()).add(request);
	}

	/** 跳转到绑定手机账户页面 */
	private void startToBindDevice() {
		Bundle bundle = new Bundle();
		bundle.putString("userid", username);
		bundle.putString("pwd", password);
		// The typed credentials are handed to BindDeviceActivity. finish() removes this screen
		// from the back stack.
		start2ActWithBundle(BindDeviceActivity.class, bundle);
		finish();
	}

	private void startToMainActivity() {
		start2ActWithBundle(MainActicity.class, null);
		finish();
	}

	@Override
	public void onSucess() {
		checkIMEI(username, pwd.getText().toString(), PublicFunction
				.getDeviceID());
	}

	@Override
	public void onFail(String errorMsg) {
		loginError(errorMsg);
	}
	
	private void startPushService(){
		// The GUID is not set in this class. It must already be in preferences from elsewhere.
		String userID = CommontSharedPreferences.getGUID();//用户GUID
		String username = CommontSharedPreferences.getUsername();
		TeamworkAndroidAPI api = new TeamworkAndroidAPI(this);
		LoginDefaultHandler callbackObject = new LoginDefaultHandler();
		callbackObject.setWFUiHandler(myHandler);
		api.userLogin(userID, username, callbackObject);
	}
}
