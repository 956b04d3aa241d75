/*
 * Walks the More screen in one test, starting from a user row in the database and login flags in
 * preferences. It checks the name and version labels, the clear-cache button whose flag the next
 * WebViewActivity consumes, the incoming-call checkbox saving to preferences, the share button
 * opening QrcodeShow and copying the database, and the exit button. The steps must run in this
 * order, because later ones reuse the same activity and the preference state earlier ones leave
 * behind.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.garlerel.teamworkandroid.client.HuangpuPushService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/** 用户名、工号和版本；清除缓存（下一个网页清一次）；来电开关存下并读回；分享打开二维码并备份数据库；退出登录 */
	@Test
	public void moreScreen() throws Exception {
		TestApp.fresh();
		// Mounted external storage is needed for getExternalFilesDir and for the database copy
		// checked after sharing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues user = new ContentValues();
		user.put("user_id", "10001");
		user.put("user_name", "张伟");
		// The screen finds this row through the user id saved in preferences and shows it as
		// "name(id)".
		SQLiteDBHelper.getInstance().insert("user", null, user);
		CommontSharedPreferences.setUserID("10001");
		CommontSharedPreferences.setLoginStatus(true);

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView name = (TextView) more.findViewById(R.id.username);
		// The name label is filled asynchronously, so the test waits for non-empty text before
		// comparing.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("张伟(10001)", name.getText().toString());
		assertEquals("V." + more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName,
				((TextView) more.findViewById(R.id.tv_currentVision)).getText().toString());

		more.findViewById(R.id.set_cleardata).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CommontSharedPreferences.getClearWebViewCache());
		// Building any WebViewActivity consumes the flag. So the button only marks the cache for
		// clearing by the next page that opens.
		Robolectric.buildActivity(WebViewActivity.class, new Intent(more, WebViewActivity.class).putExtra("url", "about:blank")).setup();
		assertFalse(CommontSharedPreferences.getClearWebViewCache());

		CheckBox box = (CheckBox) more.findViewById(R.id.laidianKaiguan);
		// The test toggles relative to the current state, so it holds whatever the default is.
		boolean was = box.isChecked();
		box.performClick();
		assertEquals(!was, CommontSharedPreferences.getLaiDianPreferences());
		// A fresh instance must read the stored value back into its checkbox.
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(!was, ((CheckBox) again.findViewById(R.id.laidianKaiguan)).isChecked());

		more.findViewById(R.id.tdb_share).performClick();
		Intent share = shadowOf(more).getNextStartedActivity();
		assertEquals(QrcodeShow.class.getName(), share.getComponent().getClassName());
		QrcodeShow qr = Robolectric.buildActivity(QrcodeShow.class, share).setup().get();
		assertNotNull(((ImageView) qr.findViewById(R.id.qrcodeimageview)).getDrawable());
		// The copy goes to the app's external files folder and not to the root from getSDPath.
		assertTrue(new File(more.getExternalFilesDir(null), SQLiteDBHelper.DATABASE_NAME).length() > 0);
		assertFalse(new File(PublicFunction.getSDPath(), SQLiteDBHelper.DATABASE_NAME).exists());

		// Logging out clears login status, sends the ACTION_STOP intent to the push service,
		// starts LoginActivity with vpnSuccess set to true, and finishes this screen.
		more.findViewById(R.id.exit_btn).performClick();
		assertFalse(CommontSharedPreferences.getLoginStatus());
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HuangpuPushService.class.getName(), push.getComponent().getClassName());
		assertEquals(more.getPackageName() + ".ACTION_STOP", push.getAction());
		Intent login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("vpnSuccess", false));
		assertTrue(more.isFinishing());
	}
}
