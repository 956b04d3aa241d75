/*
 * Starts one AppServer before the first test of each subclass and stops it after the last, shared
 * through the static server field.
 */
package com.caltador.custom;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.server.AppServer;

/** 测试用：每个测试类一个应用服务器替身 */
public abstract class ServerTest {
	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Directory.server();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
