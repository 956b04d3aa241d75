/*
 * Handles the department sync reply. When ReturnStatus is 1, ReturnData becomes a Department array
 * and lastUpdateTime is read. The array is then written to the database on a new thread. Only if
 * that write succeeds are the server's time stored under DEPT_TIME and the local query time saved.
 * A parse failure or a non-1 status sends the completion message straight away. Network failures
 * only log or do nothing, so no message reaches the handler for them.
 */
package com.caltador.custom.callback;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltador.custom.MyApplication;
import com.caltador.custom.bean.Department;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.servlet.GetDepartmentData;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.JSONHelper;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentCallBack implements MyHttpClient.CallBackListener,
		NetCallBackListener {
	private Handler handler;
	/**
	 * Written in parseJson before the worker thread starts and read inside it. Thread.start makes
	 * the written value visible to that thread.
	 */
	private long lastUpdateTime;
	private static final String TAG = GetDepartmentCallBack.class.getSimpleName();
	
	public GetDepartmentCallBack(Handler handler) {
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
	public void onFail(String reason, int responseCode) {
		Log.i("getdept", reason);
	}
	
	private void parseJson(String result){
		try {
			LogUtil.i(TAG, result);
			JSONObject jo = new JSONObject(result);
			// If ReturnStatus is missing, getInt throws. The catch block still sends the
			// completion message.
			int ReturnStatus = jo.getInt("ReturnStatus");
			if(ReturnStatus == 1){
				LogUtil.i("获取数据成功");
				Department[] ReturnData = JSONHelper.parseArray(jo.getJSONArray("ReturnData"), Department.class);
				// Read after the array is parsed. If it is missing, the exception skips the
				// database write entirely.
				lastUpdateTime = jo.getLong("lastUpdateTime");
				updateDateBase(ReturnData);
			}else{
				sendMsgTag();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsgTag();
		}
	}
	
	
	private void updateDateBase(final Department[] ReturnData){
		new Thread(){
			@Override
			public void run() {
				boolean success = SQLiteDBUserInfo.updateDepartment(SQLiteDBHelper.getInstance(), ReturnData);
				// A failed update leaves the previous DEPT_TIME and query time untouched.
				if(success) {
					SPUtils.setValue(MyApplication.mContext, PublicFunction.DEPT_TIME, lastUpdateTime);
					CommontSharedPreferences.setDepLastQueryTime(System.currentTimeMillis());
				}
				// Sent whether or not the write succeeded. The message has no arg1 or obj, so the
				// receiver cannot tell which case occurred.
				sendMsgTag();
			}
			
		}.start();
	}
	
	private void sendMsgTag(){
		// A null handler is tolerated here, so the sync can run with no listener.
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = GetDepartmentData.action;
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

	/**
	 * Does the same database write and DEPT_TIME save as the thread in updateDateBase, but does
	 * not record the local query time. onPostExecute runs on the main thread.
	 */
	class MyTask extends AsyncTask<Department[], Void, Boolean>{

		@Override
		protected Boolean doInBackground(Department[]... params) {
			return SQLiteDBUserInfo.updateDepartment(SQLiteDBHelper.getInstance(), params[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
				SPUtils.setValue(MyApplication.mContext, PublicFunction.DEPT_TIME, lastUpdateTime);
			
			sendMsgTag();
			super.onPostExecute(result);
		}
		
	}
}
