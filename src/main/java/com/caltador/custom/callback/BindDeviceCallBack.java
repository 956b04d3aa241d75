/*
 * Turns the server's reply to a device-binding request into handler message 2007. arg1 is 1 on
 * success and -1 on failure, and obj is always a String. It serves both listener interfaces. The
 * MyHttpClient path, onSucccess, also saves any returned guid to shared preferences. The
 * NetCallBackListener path, onSuccess, does not save it.
 */
package com.caltador.custom.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.util.CommontSharedPreferences;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceCallBack implements MyHttpClient.CallBackListener, NetCallBackListener{
	private Handler handler;
	
	public BindDeviceCallBack(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onStart(String taskName) {
		
	}

	@Override
	public void onSucccess(String responseContent, int networktype) {
		Log.i("BindDeviceCallBack", responseContent);
		try {
			JSONObject object = new JSONObject(responseContent);
			// A reply without "result", or with a non-zero value, takes the failure branch. That
			// branch still needs "msg"; if msg is missing, the JSONException handler reports the
			// exception text instead.
			if(object.has("result") && object.getInt("result") == 0){
				if(object.has("guid"))
					CommontSharedPreferences.setGUID(object.getString("guid"));
				sendToTarg(object.getString("msg"),1);
			}else{
				sendToTarg(object.getString("msg"),-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendToTarg(e.toString(),-1);
		}
	}

	@Override
	public void onFail(String reason, int networkType) {
		sendToTarg(reason, -1);
	}
	
	/**
	 * handler must be non-null: obtainMessage is called on it without a check.
	 */
	private void sendToTarg(String obj, int arg1){
		Message msg = handler.obtainMessage(2007);
		msg.arg1 = arg1;
		msg.obj = obj;
		msg.sendToTarget();
	}

	@Override
	public void onFail(String arg0) {
		sendToTarg(arg0, -1);
	}

	@Override
	public void onSuccess(String result) {
		Log.i("BindDeviceCallBack", result);
		try {
			JSONObject object = new JSONObject(result);
			if(object.has("result") && object.getInt("result") == 0){
				sendToTarg(object.getString("msg"),1);
			}else{
				sendToTarg(object.getString("msg"),-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendToTarg(e.toString(),-1);
		}
	}
}
