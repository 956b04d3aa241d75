/*
 * Forwards the reply to a get-code request as handler message 2006. arg1 is 1 when result is 0 and
 * -1 otherwise, and obj holds the server's msg text, the failure reason, or the exception text.
 * Both success entry points run the same parsing, and neither stores anything locally.
 */
package com.caltador.custom.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltador.custom.http.MyHttpClient;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeCallBack implements MyHttpClient.CallBackListener, NetCallBackListener {
	private Handler handler;

	public GetCodeCallBack(Handler handler) {
		this.handler = handler;
	}
	@Override
	public void onStart(String taskName) {

	}

	@Override
	public void onSucccess(String responseContent, int networktype) {
		try {
			Log.i("getcode", responseContent);
			JSONObject object = new JSONObject(responseContent);
			// If "result" is missing, the reply counts as a failure. Both branches require "msg",
			// so a reply without it lands in the catch block.
			if(object.has("result") && object.getInt("result") == 0)
				sendToTarg(object.getString("msg"),1);
			else
				sendToTarg(object.getString("msg"),-1);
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
	 * The handler is used without a null check, so it must be supplied to the constructor.
	 */
	private void sendToTarg(String obj, int arg1){
		Message msg = handler.obtainMessage(2006);
		msg.arg1 = arg1;
		msg.obj = obj;
		msg.sendToTarget();
	}
	@Override
	public void onFail(String arg0) {
		sendToTarg(arg0, -1);
	}
	@Override
	public void onSuccess(String arg0) {
		try {
			Log.i("getcode", arg0);
			JSONObject object = new JSONObject(arg0);
			if(object.has("result") && object.getInt("result") == 0)
				sendToTarg(object.getString("msg"),1);
			else
				sendToTarg(object.getString("msg"),-1);
		} catch (JSONException e) {
			e.printStackTrace();
			sendToTarg(e.toString(),-1);
		}
	}
}
