/*
 * Downloads one URL on its own thread: connect, require HTTP 200, stream the body to the target
 * file, then send the message to the handler.
 */
package com.caltador.custom.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新闻图片到 {@link PublicFunction#getNewsPictureSavePath()}，保存为 fileName，完成后向 handler
 * 发送 2015。下载失败时不留文件、不发消息。
 */
public class DownLoadFile extends Thread {
	private static final String TAG = "DownLoadFile";
	private static final int DOWNLOAD_FINISH = 2015;

	private String url;
	private String fileName;
	private Handler handler;

	public DownLoadFile(String url, String fileName, Handler handler) {
		this.url = url;
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	public void run() {
		File file = new File(PublicFunction.getNewsPictureSavePath(), fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 30 seconds for connecting and 30 for each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any other status ends the run before the file is opened, so nothing is written and
			// no message is sent.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "下载失败：" + url + "，状态：" + conn.getResponseCode());
				conn.disconnect();
				return;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// The finally block closes both streams and the connection whether or not copying
			// succeeds; a failure then reaches the catch, which deletes the partial file.
			try {
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				is.close();
				conn.disconnect();
			}
			// Sent only after the file is completely written and closed.
			handler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (Exception e) {
			LogUtil.e(TAG, "下载失败：" + url + "，" + e);
			file.delete();
		}
	}
}
