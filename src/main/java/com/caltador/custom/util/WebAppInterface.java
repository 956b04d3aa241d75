/*
 * A bridge object whose @JavascriptInterface methods a WebView page can call. It answers user,
 * department and app details from local sources and forwards download and open-page requests to a
 * WebAppCallBack. The user id is read once at construction into a static field shared by every
 * instance, and all user lookups use it.
 */
package com.caltador.custom.util;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.caltador.custom.activity.WebViewActivity;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 与页面交互
 *
 */
public class WebAppInterface {
	private static final String TAG = "WebAppInterface";
	Context mContext;
	private final int INTERFACEVERSION = 2;
	/**
	 * Static, so constructing another instance replaces the id that every existing instance
	 * returns.
	 */
	private static String userid;
	WebAppCallBack appCallBack;

	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c,WebAppCallBack appCallBack) {
		mContext = c;
		userid = CommontSharedPreferences.getUserID();
		this.appCallBack=appCallBack;
	}

	
	/**
	 * 获得用户登录后台获得的ID
	 */
	@JavascriptInterface
	public String getUserID() {
		return userid;
	}
	@JavascriptInterface
	public String getGUID(){
		return CommontSharedPreferences.getGUID();
	}
	/**
	 * 获得用户登录后台获得的名字
	 */
	@JavascriptInterface
	public String getUserName() {
		LogUtil.i(TAG, "getUserName()");
		// Looks the user up by the id captured at construction, not by the id currently stored.
		return SQLiteDBUserInfo.getUser(userid).getUser_name();
	}
	
	@JavascriptInterface
	public String getUserInfo(){
		// Uses the same captured id, and the JSON is built once for the log and again for the
		// return value.
		User user=SQLiteDBUserInfo.getUser(userid);
		LogUtil.i(TAG,JSONHelper.toJSON(user));
		return JSONHelper.toJSON(user);
	}

	/**
	 * js调用本地方法，弹出一个Toast
	 */
	@JavascriptInterface
	public void showToast(String toast) {
		LogUtil.i(TAG, "showToast(" + toast + ")");
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获得所有部门信息
	 */
	@JavascriptInterface
	public String getMyDepartments() {
		return JSONHelper.toJSON(SQLiteDBUserInfo.getMyDepartments());
	}

	/**
	 * 返回
	 */
	@JavascriptInterface
	public void close() {
		LogUtil.i(TAG, "goBack()");
		// Acts through the static WebViewActivity.thiz rather than through mContext.
		WebViewActivity.thiz.finishActivity();
	}

	/**
	 * 获得APP版本号
	 */
	@JavascriptInterface
	public String getAPPVersion() {
		String strVersion = "";
		try {
			strVersion = PublicFunction.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVersion;
	}

	/**
	 * 获得Android系统Build.MODEL
	 */
	@JavascriptInterface
	public String getSystemVersion() {
		return Build.MODEL;
	}

	/**
	 * 版本
	 */
	@JavascriptInterface
	public int getInterfaceVersion() {
		// Returns the constant 2 whatever the app version.
		return INTERFACEVERSION;
	}
	
	/**
	 * 供web调用，调本地下载功能
	 */
	@JavascriptInterface
	public void downloadFile(String args){
		// Expects JSON with string fields fileName and href. Bad JSON or a missing field ends in
		// the catch, and nothing is passed on.
		LogUtil.i(TAG,args);
		try {
			JSONObject jsonObject=new JSONObject(args);
			// Only the last path segment reaches the callback, so "../../docs/a.pdf" becomes
			// "a.pdf".
			String fileName=toPlainFileName(jsonObject.getString("fileName"));
			if(fileName==null){
				LogUtil.i(TAG,"invalid fileName");
				return;
			}
			if(appCallBack!=null){
				appCallBack.downLoad(jsonObject.getString("href"),fileName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void openWebviewWithOption(String args){
		LogUtil.i(TAG,args);
		try {
			JSONObject jsonObject=new JSONObject(args);
			if(appCallBack!=null){
				appCallBack.openWebview(jsonObject.getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * File.getName returns the text after the last separator. An empty result, "." or ".." returns
	 * null, so downloadFile drops the request instead of passing on a name that refers to a
	 * directory.
	 */
	private static String toPlainFileName(String fileName){
		String name=new File(fileName).getName();
		if(name.length()==0||".".equals(name)||"..".equals(name)){
			return null;
		}
		return name;
	}
	
	public interface WebAppCallBack{
		void downLoad(String url,String fileName);
		void openWebview(String url);
	}

}
