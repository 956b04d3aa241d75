/*
 * Parses the reply to an IMEI check into handler message 2005. arg1 is 1 when result is 0, and the
 * guid is stored first if one is present. arg1 is -2 when result is -1 or the network call fails.
 * It is -1 for any other code or for a reply that cannot be parsed.
 */
package com.caltador.custom.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltador.custom.util.CommontSharedPreferences;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIMEICallBack implements NetCallBackListener {
	private Handler handler;

	public CheckIMEICallBack(Handler handler) {
		this.handler = handler;
	}
	@Override
	public void onFail(String arg0) {
		sendToTarg(-2, "登录失败");
		
	}
	@Override
	public void onSuccess(String result) {
		Log.i("CheckIMEICallBack", result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			// msg is read before result is checked. If msg is missing, even a result of 0 ends in
			// the catch branch with arg1 -1.
			String msg = object.getString("msg");
			if(object.getInt("result") == 0){
				if(object.has("guid")){
					CommontSharedPreferences.setGUID(object.getString("guid"));
				}
				sendToTarg(1, msg);
			}else if(object.getInt("result") == -1){
				sendToTarg(-2, msg);
			}else{
				sendToTarg(-1, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendToTarg(-1, "登录失败");
		}
		
	}

	private void sendToTarg(int arg, String obj) {
		Message msg = handler.obtainMessage(2005);
		msg.arg1 = arg;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
