/*
 * Drives the app's phone-state handling with broadcasts in a synced directory and reads back the
 * caller card the app adds to the window manager. Each step sets the shadow call state, sends the
 * broadcast, then idles the main looper so the receiver's work has run before card() inspects the
 * windows.
 */
package com.caltador.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.caltador.custom.util.CommontSharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


@RunWith(RobolectricTestRunner.class)
public class PhoneStatReceiverTest extends ServerTest {
	private Application app;

	@Before
	public void synced() throws Exception {
		Directory.signedInAndSynced("10005");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Every test starts with this switch off; the test later turns it on and expects no card
		// even for a known number.
		CommontSharedPreferences.setLaiDianPerferences(false);
	}

	private void phoneState(int state, String number) {
		// The shadow call state is set before the broadcast, so it is already in place when the
		// intent is delivered.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 屏幕上的来电卡片：“姓名/部门 职务”，没有时为 "" */
	private String card() {
		// Only windows holding a tvCount view count as cards; each adds its name and tvCount texts
		// joined by "/", so two cards would run together and no card gives "".
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		StringBuilder sb = new StringBuilder();
		for (View v : views) {
			if (v.findViewById(R.id.tvCount) != null) {
				sb.append(((TextView) v.findViewById(R.id.tvName)).getText()).append("/")
						.append(((TextView) v.findViewById(R.id.tvCount)).getText());
			}
		}
		return sb.toString();
	}

	/** 来电、去电时库里的号码显示卡片，挂断（空闲）关掉；陌生号码和开关打开时都不显示 */
	@Test
	public void knownCallersShowTheCardUntilIdle() {
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138001");
		assertEquals("张伟/信息科 科长 ", card());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("", card());

		// An outgoing call arrives as ACTION_NEW_OUTGOING_CALL with EXTRA_PHONE_NUMBER rather than
		// as a phone-state intent; going idle afterwards still clears its card.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800138006"));
		assertEquals("欧阳明/区财政局 局长 ", card());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("", card());

		phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		assertEquals("", card());
		// With the switch on, the same known number that showed a card above must now show none.
		CommontSharedPreferences.setLaiDianPerferences(true);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138001");
		assertEquals("", card());
	}
}
