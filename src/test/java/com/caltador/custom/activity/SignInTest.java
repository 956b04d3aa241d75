/*
 * Tests login and device binding against the stub server from ServerTest, whose server.sms list is
 * read later. @Before sets the phone's device id, which the data file binds to 10002 only, and
 * grants READ_PHONE_STATE. signIn builds a LoginActivity, fills the form and clicks login. next
 * waits for the activity that login starts and takes it, because the login request answers
 * asynchronously.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.custom.ServerTest;
import com.caltador.custom.R;
import com.caltador.custom.TestApp;
import com.caltador.custom.util.CommontSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

	@Before
	public void phone() {
		TestApp.fresh();
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the device id set below can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// 数据文件中 10002 的手机已绑定这个串号，10001 尚未绑定
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
	}

	/**
	 * vpnSuccess is passed as an extra. The wrong-password case uses false and still reaches the
	 * server's error message.
	 */
	private static LoginActivity signIn(String user, String pwd, boolean vpnSuccess) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("vpnSuccess", vpnSuccess);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	private static Intent next(final Activity from) throws Exception {
		// peek leaves the intent in place and get removes it, so each call to next consumes one
		// started activity.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** 空密码不发请求；错误密码（经 VPN 登录后）显示服务端的提示；正确密码进入主界面并保存用户 */
	@Test
	public void signIn() throws Exception {
		// An empty password is rejected with a message and no request is sent.
		LoginActivity empty = signIn("10002", "", true);
		assertEquals("密码不能为空", ((TextView) empty.findViewById(R.id.tvError)).getText().toString());

		final TextView error = signIn("10002", "654321", false).findViewById(R.id.tvError);
		// The server's error text arrives asynchronously, so the test waits for it.
		waitFor(() -> "用户名或密码错误".equals(error.getText().toString()));

		Intent main = next(signIn("10002", "123456", true));
		assertEquals(MainActicity.class.getName(), main.getComponent().getClassName());
		assertTrue(CommontSharedPreferences.getLoginStatus());
		assertEquals("10002", CommontSharedPreferences.getUserID());
		assertEquals("10002", CommontSharedPreferences.getUsername());
		assertEquals("123456", CommontSharedPreferences.getPassword());
		// The GUID is saved as a 36-character string, the length of a hyphenated UUID.
		assertEquals(36, CommontSharedPreferences.getGUID().length());
	}

	/** 未绑定的手机进入绑定界面；短信验证码绑定后进入主界面，之后登录直接进入主界面 */
	@Test
	public void bindDevice() throws Exception {
		// 10001 is not bound to this device id, so a correct password leads to BindDeviceActivity
		// instead of the main screen.
		Intent toBind = next(signIn("10001", "123456", true));
		assertEquals(BindDeviceActivity.class.getName(), toBind.getComponent().getClassName());
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, toBind).setup().get();
		final TextView error = bind.findViewById(R.id.errorTxt);
		EditText phone = bind.findViewById(R.id.phonenoEt);
		// Ten digits fail the phone-number check; the next number has eleven.
		phone.setText("1380013800");
		bind.findViewById(R.id.getcodeBtn).performClick();
		assertEquals("请输入正确的手机号", error.getText().toString());

		// Records the SMS count before sending, so the new message is found at index sent even if
		// earlier messages exist.
		int sent = server.sms.size();
		phone.setText("13800138001");
		bind.findViewById(R.id.getcodeBtn).performClick();
		// The confirmation hides the middle four digits, so 13800138001 is shown as 138****8001.
		waitFor(() -> error.getText().toString().equals("验证码已发送至138****8001"));
		// Pulls out the six digits that follow the code label in the SMS text.
		String code = server.sms.get(sent).replaceAll(".*验证码为 (\\d{6}).*", "$1");
		((EditText) bind.findViewById(R.id.codeEt)).setText(code);
		bind.findViewById(R.id.bindBtn).performClick();
		assertEquals(MainActicity.class.getName(), next(bind).getComponent().getClassName());
		assertEquals("10001", CommontSharedPreferences.getUserID());

		// Once bound, a later sign-in after logout goes straight to the main screen.
		CommontSharedPreferences.setLoginStatus(false);
		assertEquals(MainActicity.class.getName(), next(signIn("10001", "123456", true)).getComponent().getClassName());
	}
}
