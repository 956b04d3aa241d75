/*
 * Resets app-wide static state between tests and pumps the main looper while waiting for
 * asynchronous answers. fresh calls host first, clears the cached preference fields, closes the
 * database helper, then reruns Application.onCreate, so screens built afterwards see the current
 * application's storage.
 */
package com.caltador.custom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.SPUtils;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 测试用：每个测试一个新的应用（清掉上一个测试留在静态字段里的存储），等待网络应答 */
public class TestApp {

	/** 静态缓存的 SharedPreferences 和数据库属于上一个测试的应用：清掉后按首次运行重新拷贝数据库 */
	public static void fresh() {
		host();
		// Nulling these static caches keeps the helpers from reusing preferences that belong to
		// the previous test's application.
		ReflectionHelpers.setStaticField(CommontSharedPreferences.class, "sp", null);
		ReflectionHelpers.setStaticField(SPUtils.class, "sp", null);
		// The old helper is closed before onCreate runs again, so startup sets the database up as
		// on a first run.
		SQLiteDBHelper.getInstance().close();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** 宿主的 ActivityThread 不支持 SDK 沙箱的查询：关掉这一开关，LocalActivityManager（主界面的标签页）才能启动界面 */
	public static void host() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** 运行主线程上的消息，直到条件成立（最多 10 秒） */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is checked before each round; a round idles the main looper, then sleeps 20
		// ms so background threads can post results, and fail ends the loop by throwing.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("no answer within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
