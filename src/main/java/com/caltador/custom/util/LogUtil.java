/*
 * Thin logging facade that forwards to Logger; the one-argument form logs at info level under the
 * tag "LogUtil".
 */
package com.caltador.custom.util;

import com.garlerel.teamworkandroid.client.Logger;

/**
 * 日志工具：app 内的名字，交给 {@link Logger} 输出
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void i(String msg) {
		Logger.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Logger.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Logger.e(tag, msg);
	}
}
