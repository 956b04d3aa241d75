/*
 * Builds and dispatches the app's server requests, each result going to a callback built around
 * the caller's Handler. The news, department, contact and relation calls fill a parameter map,
 * post it as a StringRequest to UrlHelper.getUrl() plus a fixed path, and queue it on
 * NetWorkerUtils; the last three also send a lastQueryTime value read from stored preferences.
 * getCode and bindDevice instead configure a servlet object through setters and start it with
 * doWork, so the setters must run before that call.
 */
package com.caltador.custom;

import android.content.Context;
import android.os.Handler;

import com.caltador.custom.callback.BindDeviceCallBack;
import com.caltador.custom.callback.GetCodeCallBack;
import com.caltador.custom.callback.GetDepartmentCallBack;
import com.caltador.custom.callback.GetNewsPictureCallBack;
import com.caltador.custom.callback.GetRelationCallBack;
import com.caltador.custom.callback.GetUserCallBack;
import com.caltador.custom.servlet.BindDeviceServlet;
import com.caltador.custom.servlet.GetCodeServlet;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;
import com.caltador.custom.util.UrlHelper;
import com.bridanix.networker.core.StringRequest;
import com.bridanix.networker.main.NetWorkerUtils;

import java.util.HashMap;
import java.util.Map;

public class PublicHttpPost {

	public static void getNewsPicture(Context mContext, Handler uiHandler) {

		Map<String, String> params = new HashMap<String, String>();
		// Asks for page 1 with a page size of 3 under a fixed op value.
		params.put("op", "7");
		params.put("pageNo", "1");
		params.put("pageSize", "3");
		StringRequest stringRequest = new StringRequest(UrlHelper.getUrl()
				+ "/news/getPage", params, new GetNewsPictureCallBack(
				uiHandler));
		NetWorkerUtils.getInstance(mContext).add(stringRequest);
	}

	public static void getDepartmentData(Context mContext, Handler uiHandler) {
		Map<String, String> params = new HashMap<String, String>();
		// The timestamp is read through MyApplication.mContext, not the mContext argument, under
		// the DEPT_TIME key; string concatenation turns the Long into text, so a null Long would
		// be sent as the text null.
		params.put(
				"lastQueryTime",
				""
						+ (Long) SPUtils.getValue(MyApplication.mContext,
								PublicFunction.DEPT_TIME, Long.class));
		// 创建请求实例
		StringRequest stringRequest = new StringRequest(UrlHelper.getUrl()
				+ "/contact/getdepartmentlist", params,
				new GetDepartmentCallBack(uiHandler));
		NetWorkerUtils.getInstance(mContext).add(stringRequest);
	}

	public static void getContactsData(Context mContext, Handler uiHandler) {
		Map<String, String> params = new HashMap<String, String>();
		// Same pattern under the USER_TIME key; each endpoint reads its own stored time,
		// independent of the other two.
		params.put(
				"lastQueryTime",
				""
						+ (Long) SPUtils.getValue(MyApplication.mContext,
								PublicFunction.USER_TIME, Long.class));
		// 创建请求实例
		StringRequest stringRequest = new StringRequest(UrlHelper.getUrl()
				+ "/contact/getallmember", params, new GetUserCallBack(
				uiHandler));
		NetWorkerUtils.getInstance(mContext).add(stringRequest);
	}

	public static void getRelation(Context mContext, Handler uiHandler) {
		Map<String, String> params = new HashMap<String, String>();
		// Same pattern under the RELATION_TIME key.
		params.put(
				"lastQueryTime",
				""
						+ (Long) SPUtils.getValue(MyApplication.mContext,
								PublicFunction.RELATION_TIME, Long.class));
		// 创建请求实例
		StringRequest stringRequest = new StringRequest(UrlHelper.getUrl()
				+ "/contact/getdepartmentrelation", params,
				new GetRelationCallBack(uiHandler));
		NetWorkerUtils.getInstance(mContext).add(stringRequest);
	}

	public static void getCode(Context mContext, Handler uiHandler,
			String userid, String phoneno) {
		// The callback wraps uiHandler, which is the only link between the servlet's result and
		// the calling screen.
		GetCodeCallBack getCodeCallBack = new GetCodeCallBack(uiHandler);

		GetCodeServlet servlet = new GetCodeServlet(getCodeCallBack);
		servlet.setUserId(userid);
		servlet.setPhone(phoneno);
		servlet.doWork();
	}
	
	public static void bindDevice(Context mContext,Handler uiHandler,String valicode,String imei){
		BindDeviceCallBack bindDeviceCallBack = new BindDeviceCallBack(uiHandler);

		// Both values are set before doWork, which starts the request with whatever the servlet
		// holds at that moment.
		BindDeviceServlet servlet = new BindDeviceServlet(bindDeviceCallBack);
		servlet.setImei(imei);
		servlet.setValicode(valicode);
		servlet.doWork();		
	}
}
