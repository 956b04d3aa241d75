/*
 * Forwards single-message info logging to LogUtil.i.
 */
package com.caltador.custom.util;

/**
 * 日志工具的另一个名字，同 {@link LogUtil}
 */
public class Loger {

	public static void i(String msg) {
		LogUtil.i(msg);
	}
}
