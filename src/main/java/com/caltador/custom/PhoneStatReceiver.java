/*
 * Reacts to call broadcasts by showing a floating contact card for known numbers and closing it
 * when the line goes idle. onReceive takes the number from an outgoing-call intent or, for other
 * actions, from a ringing state, then showTopDialog looks the number up in SQLiteDBUserInfo and
 * fills one shared ContactDialog. A later idle state dismisses and drops that dialog.
 */
package com.caltador.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.caltador.custom.bean.User;
import com.caltador.custom.customview.ContactDialog;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.util.CommontSharedPreferences;

public class PhoneStatReceiver extends BroadcastReceiver {
	private final static String TAG = "PhoneStatReceiver";
	/**
	 * Static because Android creates a new receiver object for each broadcast, so the dialog shown
	 * while ringing must outlive it until a later broadcast reports idle.
	 */
	private static ContactDialog topDialog = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "intent.getAction():" + intent.getAction());
		// When this stored flag is true every broadcast is ignored, including the idle one, so a
		// card already on screen is not closed.
		boolean isLaiDian = CommontSharedPreferences.getLaiDianPreferences();
		if(isLaiDian)
			return;
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

			Log.i(TAG, "call OUT:" + phoneNumber);
			showTopDialog(context, phoneNumber);
		} else {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = null;
			// The state comes from TelephonyManager at delivery time, not from the intent, so the
			// branch follows the phone's current state.
			switch (tManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				phoneNumber = intent.getStringExtra("incoming_number");
				showTopDialog(context, phoneNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i(TAG, "CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(TAG, "CALL_STATE_IDLE");
				if (topDialog != null) {
					topDialog.closeSuspensionFrame();
					topDialog = null;
				}
				break;
			}
		}
	}

	public void showTopDialog(Context context, String phoneNumber) {
		// Empty or null numbers are skipped, and a contact without a user name shows nothing;
		// lookup failures are only printed.
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			try {
				User user = SQLiteDBUserInfo.getUserByTel(phoneNumber);
				if (user != null && user.getUser_name() != null
						&& !"".equals(user.getUser_name())) {
					// Built once and reused, so a second ringing call refreshes the same card
					// instead of stacking another.
					if (topDialog == null) {
						topDialog = new ContactDialog(context);
					}

					topDialog.updateContactInfo(user);
					topDialog.showSuspensionFrame();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
