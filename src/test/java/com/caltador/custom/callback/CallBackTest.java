/*
 * Feeds canned server replies to the login-check, verification-code and device-binding callbacks
 * and checks the Message each one posts. The test handler records every message as "what arg1
 * obj", and last() idles the main looper so posted messages arrive before it returns the newest
 * record. Successful check and bind replies also store the guid in shared preferences, which is
 * read back after each of them.
 */
package com.caltador.custom.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltador.custom.TestApp;
import com.caltador.custom.util.CommontSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallBackTest {
	private final List<String> got = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what + " " + msg.arg1 + " " + msg.obj);
		}
	};

	private String last() {
		// Messages are queued, not delivered inline; without idling, got could still be empty and
		// get(-1) would throw.
		shadowOf(Looper.getMainLooper()).idle();
		return got.get(got.size() - 1);
	}

	@Before
	public void fresh() {
		TestApp.fresh();
	}

	/** 登录验证：result 0 进主界面（保存 guid），-1 显示服务端提示，其他去绑定；读不懂的应答和网络失败 */
	@Test
	public void checkImeiResultCodes() {
		CheckIMEICallBack cb = new CheckIMEICallBack(handler);
		cb.onSuccess("{'result':0,'msg':'验证通过','guid':'g-1'}");
		assertEquals("2005 1 验证通过", last());
		assertEquals("g-1", CommontSharedPreferences.getGUID());
		// The mapping is not one to one: result -1 gives arg1 -2, any other non-zero result gives
		// -1, an unparsable reply gives -1 with the generic text, and a network failure gives -2
		// with that same text.
		cb.onSuccess("{'result':-1,'msg':'用户名或密码错误'}");
		assertEquals("2005 -2 用户名或密码错误", last());
		cb.onSuccess("{'result':1,'msg':'该手机尚未绑定'}");
		assertEquals("2005 -1 该手机尚未绑定", last());
		cb.onSuccess("<html>");
		assertEquals("2005 -1 登录失败", last());
		cb.onFail("timeout");
		assertEquals("2005 -2 登录失败", last());
	}

	/** 验证码与绑定：result 0 为 1，其他为 -1 并带服务端提示；绑定成功保存 guid；网络失败为 -1 */
	@Test
	public void codeAndBindResultCodes() {
		GetCodeCallBack code = new GetCodeCallBack(handler);
		code.onSucccess("{'result':0,'msg':'验证码已发送'}", 200);
		assertEquals("2006 1 验证码已发送", last());
		code.onSucccess("{'result':-1,'msg':'员工号与手机号码不符'}", 200);
		assertEquals("2006 -1 员工号与手机号码不符", last());
		// Code and bind failures pass the raw failure text through as obj, unlike the check
		// callback.
		code.onFail("refused", 0);
		assertEquals("2006 -1 refused", last());

		BindDeviceCallBack bind = new BindDeviceCallBack(handler);
		bind.onSucccess("{'result':0,'msg':'绑定成功','guid':'g-2'}", 200);
		assertEquals("2007 1 绑定成功", last());
		assertEquals("g-2", CommontSharedPreferences.getGUID());
		bind.onSucccess("{'result':-1,'msg':'验证码错误或已失效'}", 200);
		assertEquals("2007 -1 验证码错误或已失效", last());
		bind.onFail("refused", 0);
		assertEquals("2007 -1 refused", last());
	}
}
