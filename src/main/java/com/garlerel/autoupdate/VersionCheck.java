package com.garlerel.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheck extends Thread {

	private static final String TAG = "VersionCheck";
	private Context context;
	private String URL_VERSIONCHECK;
	private String packageName;
	private VersionDownloadHandler handler;

	private final static String CHECKUPDATE = "YUEXUN_CHECK_VERSION";
	private long checkInterval = 0;

	public VersionCheck(Context context, String URL_VERSIONCHECK,
			String packageName, long checkInterval) {

		
		Log.i(TAG, "VersionCheck");
		this.handler = new VersionDownloadHandler(context);
		this.context = context;
		this.URL_VERSIONCHECK = URL_VERSIONCHECK;
		this.packageName = packageName;
		this.checkInterval = checkInterval;

	}

	private boolean isPackageInstalled() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}

	}

	private int getVersionCode() {
		int verCode = -1;

		try {
			verCode = context.getPackageManager().getPackageInfo(packageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	private String getServerdata(String url) {
		if (url == null || "".equals(url)) {
			throw new NullPointerException("url 不能为null");
		}
		URL myURL;
		String result = null;
		try {
			myURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String temp;
			while ((temp = reader.readLine()) != null) {
				if (result == null) {
					result = temp;
				} else {
					result = result + temp;
				}

			}
			reader.close();
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	@Override
	public void run() {

		/** 上次检查更新时间 */
		SharedPreferences settings = context.getSharedPreferences(CHECKUPDATE,
				Context.MODE_PRIVATE);
		long existCheckTime = settings.getLong("versionCheckTime", 0);
		long currentCheckTime = System.currentTimeMillis();

		boolean checkFlag = false;
		if (currentCheckTime - existCheckTime < this.checkInterval) {
			checkFlag = false;
		} else {
			checkFlag = true;
		}

		if (!checkFlag) {
			Log.i("caik", "return");
			return;
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("versionCheckTime", System.currentTimeMillis());
		editor.commit();

		/**
		 * 从服务端检查是否需要更新
		 */
		String serverData = getServerdata(URL_VERSIONCHECK);
		if (serverData == null) {
			Log.e("caik", "服务端数据不能为Null");
			sendHandlerMsg(VersionDownloadHandler.IS_NEWVERSION, "");
			return;
		}

		String[] serverDataArray = serverData.split(";");
		if (serverDataArray.length < 5) {
			return;
		}

		Log.i(TAG, "服务端数据 ：" + serverData);
		
		//本地安装包是否存在
		if (!isPackageInstalled()) { // 本地安装包不存在
			sendHandlerMsg(VersionDownloadHandler.NOT_INSTALLED, serverDataArray[1]);
			return;
		} else { // 本地版本号check

			String[] serverVerArray = serverDataArray[0].split(",");
			String[] updateNeedData = null;

			int localVerCode = this.getVersionCode();
			int serverVerCode = -1;
			int iswhat = VersionDownloadHandler.IS_NEWVERSION;
			try {
				serverVerCode = Integer.parseInt(serverVerArray[0].trim());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (serverVerCode > localVerCode) { // 服务器版本号大于现有版本号，启动升级
				iswhat = VersionDownloadHandler.HAS_NEWVERSION;
				/**
				 * updateNeedData[0] 文件名 
				 * updateNeedData[1] 下载路径
				 * updateNeedData[2] 更新内容
				 * updateNeedData[3] 版本名称
				 */
				updateNeedData = new String[] { serverVerArray[1],
						serverDataArray[1], serverDataArray[4],
						serverDataArray[2] };
			}
			sendHandlerMsg(iswhat, updateNeedData);
		}

	}

	
	private void sendHandlerMsg(int what,Object obj){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
	
}
