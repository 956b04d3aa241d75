/*
 * Takes the response of a user-list request from either of two callback interfaces, parses it, and
 * on success writes the users into the local database on a background thread. onSucccess and
 * onSuccess both feed parseJson; the fail callbacks do nothing. When ReturnStatus is 1, JSONHelper
 * maps ReturnData to a User array and lastUpdateTime is kept in a field for updateDateBase, which
 * saves the stored timestamps only after the database write succeeds. The success, status-failure
 * and JSON-error paths each end by sending one message to the handler, with GetUserData.action as
 * its what.
 */
package com.caltador.custom.callback;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.caltador.custom.MyApplication;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.servlet.GetUserData;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.JSONHelper;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;
import com.bridanix.networker.core.NetCallBackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCallBack implements MyHttpClient.CallBackListener,
		NetCallBackListener {
	private static final String TAG = GetUserCallBack.class.getSimpleName();
	/**
	 * May be null, in which case sendMsgTag sends nothing.
	 */
	private Handler handler;
	private User[] ReturnData;
	/**
	 * Set in parseJson before updateDateBase starts its thread, and read by that thread when
	 * saving USER_TIME.
	 */
	private long lastUpdateTime;
	/**
	 * Status of the last parsed response; only 1 leads to a database write.
	 */
	private int ReturnStatus;

	public GetUserCallBack(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(String taskName) {
	}

	@Override
	public void onSucccess(String responseContent, int status) {
		parseJson(responseContent);
	}

	/**
	 * A network failure sends no handler message, unlike a parse failure.
	 */
	@Override
	public void onFail(String reason, int status) {

	}

	private void parseJson(String json) {
		try {
			LogUtil.i(TAG, json);
			JSONObject jo = new JSONObject(json);
			// A missing or non-integer ReturnStatus throws JSONException, which goes to the catch
			// and still notifies the handler.
			ReturnStatus = jo.getInt("ReturnStatus");
			if (ReturnStatus == 1) {
				LogUtil.i("获取数据成功");
				JSONArray array = jo.getJSONArray("ReturnData");
				for (int i = 0; i < array.length(); i++) {
					User user = new User();
					user.setUser_id(array.getJSONObject(i).getString("user_id"));
					user.setUser_name(array.getJSONObject(i).getString(
							"user_name"));
					user.setDeleteFlag(array.getJSONObject(i)
							.getInt("deleteFlag"));
					user.setWeixin(array.getJSONObject(i).getString("weixin"));
					user.setTelephone1(array.getJSONObject(i).getString(
							"telephone1"));
					user.setTelephone2(array.getJSONObject(i).getString(
							"telephone2"));
					user.setSex(array.getJSONObject(i).getString("sex"));
					user.setQq(array.getJSONObject(i).getString("qq"));
					user.setPerson_id(array.getJSONObject(i).getString(
							"person_id"));
					user.setPhone_no(array.getJSONObject(i).getString("phone_no"));
					user.setPhoto_url(array.getJSONObject(i)
							.getString("photo_url"));
					user.setEmail(array.getJSONObject(i).getString("email"));
					user.setContactInfoPrivate(array.getJSONObject(i).getInt(
							"contact_info_private"));
					user.setPhoto_last_update_time(array.getJSONObject(i)
							.getLong("last_update_time"));
					user.setSend_sms_authority(array.getJSONObject(i).getInt(
							"send_sms_authority"));
					user.setSortkey(array.getJSONObject(i)
							.getString("rank_order"));
				}
				// The User array that is stored is built here by JSONHelper from the same
				// ReturnData array.
				ReturnData = JSONHelper.parseArray(
						jo.getJSONArray("ReturnData"), User.class);
				// If lastUpdateTime is missing, the exception skips the database write, but the
				// catch still sends the message.
				lastUpdateTime = jo.getLong("lastUpdateTime");
				// The database write runs off the calling thread, and the handler message is sent
				// from that thread once the write is done.
				updateDateBase(ReturnData);
			} else {
				// Any status other than 1 skips the database and only notifies the handler.
				sendMsgTag();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsgTag();
		}
	}

	/**
	 * The parameter shadows the field of the same name. USER_TIME and the contacts query time are
	 * saved only when updateAllMembers returns true, so a failed write leaves both at their old
	 * values.
	 */
	private void updateDateBase(final User[] ReturnData) {
		new Thread() {
			public void run() {
				boolean success = SQLiteDBUserInfo.updateAllMembers(
						SQLiteDBHelper.getInstance(), ReturnData);
				if (success) {
					SPUtils.setValue(MyApplication.mContext,
							PublicFunction.USER_TIME, lastUpdateTime);
					// Records the wall-clock time of this successful refresh, which is separate
					// from the server-supplied lastUpdateTime.
					CommontSharedPreferences.setContactsLastQueryTime(System.currentTimeMillis());
				}
				// Sent whether or not the write succeeded.
				sendMsgTag();
			};
		}.start();
	}

	/**
	 * 发送handler通知信息
	 */
	private void sendMsgTag() {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// Only what is set and no status is attached, so the receiver cannot tell success from
			// failure by this message alone.
			msg.what = GetUserData.action;
			msg.sendToTarget();
		}
	}

	/**
	 * Does the same database write through an AsyncTask; onPostExecute runs on the UI thread and
	 * on success saves only USER_TIME, not the contacts query time.
	 */
	class MyTask extends AsyncTask<User[], Void, Boolean> {

		@Override
		protected Boolean doInBackground(User[]... params) {
			return SQLiteDBUserInfo.updateAllMembers(
					SQLiteDBHelper.getInstance(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				SPUtils.setValue(MyApplication.mContext,
						PublicFunction.USER_TIME, lastUpdateTime);
			}
			sendMsgTag();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onFail(String errormsg) {

	}

	@Override
	public void onSuccess(String response) {
		parseJson(response);

	}

}
