/*
 * Lazily builds one shared HttpClient backed by a pooling connection manager; the synchronized
 * getter makes sure only one instance is created even when first called from several threads.
 */
package com.caltador.custom.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 共用的 HttpClient（连接池，多线程可用）
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// 不用 HttpClients.createDefault()：它要的 AllowAllHostnameVerifier.INSTANCE 被 Android 自带的旧类挡住
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
