/*
 * Shows the welcome layout, tries to bring up the SSL VPN, and in every case moves on to login
 * with a "vpnSuccess" flag. With no network it skips the VPN and passes false; otherwise
 * VpnManager's onSucess or onFail callback sets the flag.
 */
package com.caltador.custom.activity;

import android.os.Bundle;

import com.caltador.custom.R;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.VpnManager;

public class WelcomeActivity extends BaseActivity implements VpnManager.VpnCallBack{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome);
		
		//登陆VPN
		VpnManager.getInstance().init(this);
		if(PublicFunction.getNetworkStatus() == -1) {
			PublicFunction.showToast("当前网络未连接!");
			start2Login(false);
		}else {
			VpnManager.getInstance().initSslVpn(this);
		}
	}
	
	@Override
	public void onSucess() {
		start2Login(true);
	}

	@Override
	public void onFail(String errorMsg) {
		LogUtil.i("vpn错误信息"+errorMsg);
		start2Login(false);
	}
	
	private void start2Login(boolean vpnSuccess) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("vpnSuccess", vpnSuccess);
		start2ActWithBundle(LoginActivity.class, bundle);
		// Finishing removes this screen from the back stack, so Back from login does not return
		// here.
		WelcomeActivity.this.finish();
	}
}
