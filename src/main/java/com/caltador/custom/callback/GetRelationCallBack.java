/*
 * Handles the relation sync reply. When ReturnStatus is 1, ReturnData is parsed into a Relation
 * array and lastUpdateTime is kept. The array is written through SQLiteDBUserInfo.updatePosition
 * inside the AsyncTask MyTask. On the main thread afterwards, a successful write stores
 * lastUpdateTime under RELATION_TIME, and then the completion message is sent. A bad status or a
 * parse error sends the message at once. Network failures are ignored.
 */
package com.caltador.custom.callback;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.caltador.custom.MyApplication;
import com.caltador.custom.bean.Relation;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.servlet.GetRelationData;
import com.caltador.custom.util.JSONHelper;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRelationCallBack implements MyHttpClient.CallBackListener,
		NetCallBackListener {
	private Handler handler;
	/**
	 * Set in parseJson before MyTask starts and read later in onPostExecute. A second reply
	 * arriving in between would replace it.
	 */
	private long lastUpdateTime;
	private static final String TAG = GetRelationCallBack.class.getSimpleName();
	
	public GetRelationCallBack(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onStart(String taskName) {
		
	}

	@Override
	public void onSucccess(String responseContent, int responseCode) {
		parseJson(responseContent);
	}

	@Override
	public void onFail(String reason, int responseCode) {}
	
	private void parseJson(String result){
		try {
			LogUtil.i(TAG, result);
			JSONObject jo = new JSONObject(result);
			int ReturnStatus = jo.getInt("ReturnStatus");
			if(ReturnStatus == 1){
				LogUtil.i("获取数据成功");
				Relation[] ReturnData = JSONHelper.parseArray(jo.getJSONArray("ReturnData"), Relation.class);
				lastUpdateTime = jo.getLong("lastUpdateTime");
				// Android's AsyncTask expects execute to be called on the main thread, so the
				// success callbacks are meant to arrive there.
				new MyTask().execute(ReturnData);
			}else{
				sendMsgTag();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsgTag();
		}
	}
	
	private void sendMsgTag(){
		// Sending is skipped when no handler was given, so the sync still runs without a listener.
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = GetRelationData.action;
			msg.sendToTarget();
		}
	}

	@Override
	public void onFail(String errorMessage) {
		
	}

	@Override
	public void onSuccess(String result) {
		parseJson(result);
	}

	class MyTask extends AsyncTask<Relation[], Void, Boolean>{

		@Override
		protected Boolean doInBackground(Relation[]... params) {
			return SQLiteDBUserInfo
						.updatePosition(SQLiteDBHelper.getInstance(), params[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// RELATION_TIME moves forward only after a successful write. The completion message
			// below is sent in both cases.
			if(result)
				SPUtils.setValue(MyApplication.mContext, PublicFunction.RELATION_TIME, lastUpdateTime);
			
			sendMsgTag();
			super.onPostExecute(result);
		}
	}
}
