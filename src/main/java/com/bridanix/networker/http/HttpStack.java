/*
 * Runs one request synchronously over HttpURLConnection and returns the status code with the whole
 * body. performRequest takes timeouts and the method from the Request and writes a POST body when
 * there is one. It then reads either the normal or the error stream through readAll, so a 4xx or
 * 5xx reply still yields a NetworkResponse instead of an exception.
 */
package com.bridanix.networker.http;

import com.bridanix.networker.core.NetStack;
import com.bridanix.networker.core.NetworkResponse;
import com.bridanix.networker.core.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 默认的 HTTP 请求：HttpURLConnection，GET/POST 取自请求，POST 以表单编码发送参数
 */
public class HttpStack implements NetStack {

	@Override
	public NetworkResponse performRequest(Request<?> request) throws IOException, Exception {
		URL url = new URL(request.getUrl());
		if (url.toString().startsWith("https://")) {
			// Replaces the process-wide default socket factory of HttpsURLConnection before the
			// connection opens, so this and every later HTTPS connection that uses the default
			// gets SSLv3 stripped.
			HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// One value in milliseconds bounds both connecting and each individual read.
		connection.setConnectTimeout(request.getTimeoutMs());
		connection.setReadTimeout(request.getTimeoutMs());
		connection.setUseCaches(false);
		connection.setDoInput(true);
		switch (request.getMethod()) {
		case Request.Method.GET:
			connection.setRequestMethod("GET");
			break;
		case Request.Method.POST:
			connection.setRequestMethod("POST");
			byte[] body = request.getBody();
			// A POST whose body is null is sent without an output stream and without a
			// Content-Type header.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}
		// getResponseCode sends the request and reads the status line, so the status is known
		// before a stream is chosen.
		int code = connection.getResponseCode();
		InputStream is;
		// getInputStream throws IOException for error status codes, so the error stream is read
		// instead; that stream can be null.
		try {
			is = connection.getInputStream();
		} catch (IOException ioe) {
			is = connection.getErrorStream();
		}
		return new NetworkResponse(code, readAll(is));
	}

	/**
	 * 读出全部应答内容（没有内容时为空数组）
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			// Copies in 4096-byte chunks until read returns -1; for example a 10000-byte body
			// takes reads of 4096, 4096 and 1808 when each read fills what it can.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
		}
		return bos.toByteArray();
	}
}
