/*
 * Turns an HTTP response string into a JSONObject and passes it to JSONHelper.parseObject,
 * together with the handler class that defaultHandlerClassMap holds for the action field. The
 * static map links the GetDepartmentData and GetUserData action codes to their classes. If the
 * response is not valid JSON, jo is null and nothing is passed on. A JSONException thrown while
 * mapping is sent to onFail with the same response code.
 */
package com.caltador.custom.servlet;

import android.os.Handler;

import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.util.JSONHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCallBack implements MyHttpClient.CallBackListener {
	private JSONObject jo;
	
	private String success;
	private String error;
	private int code;
	private int action ;
	
	private Handler handler;
	
	
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static HashMap<Integer, Class<?>> defaultHandlerClassMap;
	static{
		defaultHandlerClassMap = new HashMap<Integer, Class<?>>();
		defaultHandlerClassMap.put(GetDepartmentData.action, GetDepartmentData.class);
		defaultHandlerClassMap.put(GetUserData.action, GetUserData.class);
	}
	
	
	
	public BaseCallBack() {
	
	}

	@Override
	public void onStart(String urlAddress) {
		
	}

	@Override
	public void onSucccess(String result,int responseCode) {
		parse(result);
		if (jo != null) {
			try {
				JSONHelper.parseObject(jo, this, defaultHandlerClassMap.get(this.action));
			} catch (JSONException e) {
				e.printStackTrace();
				// onFail is empty here, so a mapping error is only printed unless a subclass
				// overrides onFail.
				onFail(e.toString(), responseCode);
			}
		}
	}

	@Override
	public void onFail(String errormsg,int responseCode) {
		
	}
	
	private void parse(String result){
		try {
			jo = new JSONObject(result);
		} catch (JSONException e) {
			jo = null; // 上一次的答复不再当作这一次的处理
		}
		if (jo == null) {
			
		}
	}
}
