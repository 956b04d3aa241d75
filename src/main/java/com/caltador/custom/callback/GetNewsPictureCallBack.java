/*
 * Parses a news picture reply and posts the outcome to the handler under NEWSPICTURE_ACTION. On
 * success, obj is a List of NewsPicture with arg1 1. Otherwise obj is the server's msg, the
 * failure reason, or the exception text, with arg1 -1. onSucccess delegates to onSuccess, so both
 * listener interfaces parse the same way.
 */
package com.caltador.custom.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltador.custom.bean.NewsPicture;
import com.caltador.custom.http.MyHttpClient;
import com.bridanix.networker.core.NetCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsPictureCallBack implements MyHttpClient.CallBackListener,NetCallBackListener {
	/**
	 * Receivers match msg.what against this value. They must check arg1 before casting obj,
	 * because obj is a List when arg1 is 1 and a String when it is -1.
	 */
	public static final int NEWSPICTURE_ACTION = 2009;

	@Override
	public void onStart(String taskName) {
		
	}

	@Override
	public void onSucccess(String responseContent, int responseCode) {
		onSuccess(responseContent);
	}

	@Override
	public void onFail(String reason, int responseCode) {
		sendToTarg(reason , -1);
	}
	
	private void sendToTarg(Object obj, int code){
		Message msg = handler.obtainMessage(NEWSPICTURE_ACTION);
		msg.arg1 = code;
		msg.obj = obj;
		msg.sendToTarget();
	}
	/**
	 * Assigned only in the constructor and dereferenced without a check in sendToTarg, so it must
	 * be non-null.
	 */
	private Handler handler;

	public GetNewsPictureCallBack(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onFail(String errorMessage) {
		sendToTarg(errorMessage, -1);
	}

	@Override
	public void onSuccess(String result) {
		Log.i("GetNewsPictureCallBack", result);
		try {
			JSONObject object = new JSONObject(result);
			if(object.has("ReturnStatus") && object.getInt("ReturnStatus") == 1){
				JSONArray array = object.getJSONArray("ReturnData");
				List<NewsPicture> data = new ArrayList<NewsPicture>();
				// Every element needs id, title and content as strings. A single missing field
				// aborts the whole loop, so no partial list is ever sent.
				for(int i = 0; i < array.length();i++){
					NewsPicture newsPicture = new NewsPicture();
					newsPicture.setId(array.getJSONObject(i).getString("id"));
					newsPicture.setTitle(array.getJSONObject(i).getString("title"));
					newsPicture.setContent(array.getJSONObject(i).getString("content"));
					data.add(newsPicture);
				}
				sendToTarg(data, 1);
			}else{
				sendToTarg(object.getString("msg"),-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendToTarg(e.toString(),-1);
		}
	}
}
