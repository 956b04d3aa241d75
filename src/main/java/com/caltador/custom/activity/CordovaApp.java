/*
 * Shows a web page in a Cordova web view and downloads any file the page offers as an attachment,
 * with a progress dialog, then opens it. Both the address and the file name come from outside: the
 * address from the launching intent's "url" extra, the file name from the Content-Disposition
 * header. A DownloadFile thread streams the response into the download folder and reports back
 * through the handler field. It sends what=2 with a percentage, what=1 with the file name when
 * finished, and what=0 on any error. The handler runs on the UI thread, so only it touches the
 * dialog, the toasts and the viewer activity.
 */
package com.caltador.custom.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.caltador.custom.util.FileUtil;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;

public class CordovaApp extends CordovaActivity {
	private String url;
	private static String EXTERNAL_DIR = PublicFunction.getFileDownLoadPath();
	private Context context;
	private ProgressDialog versionPd;
	/**
	 * Holds only the most recent download; startDownload interrupts the previous thread before
	 * replacing it, and the dialog's cancel listener interrupts whichever thread is stored here at
	 * cancel time.
	 */
	DownloadFile downloadthread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		context = this.getApplicationContext();
		url = getIntent().getStringExtra("url");
		LogUtil.i(url);
		// A missing or empty extra closes the activity at once, and no client or download listener
		// is attached.
		if (url == null || url.equals("")) {
			finish();
		} else {
			loadUrl(url);
			appView.setWebViewClient(new CordovaWebViewClient(this, appView) {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					LogUtil.i(url);
					return super.shouldOverrideUrlLoading(view, url);
				}

			});

			appView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Example: "attachment; filename=\"a.pdf\"" splits into "attachment" and "
					// filename=\"a.pdf\"". The text after '=' is "\"a.pdf\"", and dropping the
					// quotes gives a.pdf. Without an '=', indexOf gives -1, so the whole second
					// part is kept.
					String[] str = contentDisposition == null ? new String[0] : contentDisposition.split(";");
					// With no header or no second part, the download is ignored and nothing is
					// shown.
					if (str.length > 1) {
						String filename = str[1];
						startDownload(
								url,
								filename.substring(filename.indexOf("=") + 1,
										filename.length()).replace("\"", ""));
					}
				}
			});

		}
	}


	private void startDownload(String urlDownload, String fileName) {
		// The dialog is created on the first download and reused after that, so the cancel
		// listener is set again on each call.
		if (versionPd == null) {
			versionPd = new ProgressDialog(CordovaApp.this);
		}
		versionPd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
					if (downloadthread != null) {
						downloadthread.interrupt();
					}
			}
		});
		Log.i("cktest", "开始下载");
		versionPd.setTitle("附件下载");
		versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		versionPd.setMessage("下载中...");
		versionPd.setProgress(0);
		versionPd.show();
		if (downloadthread != null) {
			downloadthread.interrupt();
		}
		downloadthread = new DownloadFile(urlDownload, fileName);
		downloadthread.start();

	}
	/**
	 * 从服务器下载文件
	 */
	class DownloadFile extends Thread {

		String urlDownload;
		String fileName;
		int fileSize;

		public DownloadFile(String urlDownload, String fileName) {
			this.urlDownload = urlDownload;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			String currentTempFilePath = null;
			try {
				URL myURL = new URL(urlDownload);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				this.fileSize = conn.getContentLength();// 根据响应获取文件大小

				// A percentage needs the total size, so an unknown length (-1) or zero goes
				// straight to the failure path before any file is created.
				if (this.fileSize <= 0) {
					throw new RuntimeException("无法获知文件大小 ");
				}

				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				// 把数据存入路径+文件名
				File folder = new File(PublicFunction.getFileDownLoadPath());
				// 判断是否存在
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File myTempFile = new File(folder.getAbsolutePath() + "/"
						+ this.fileName);
				// Rejects names that resolve outside the download folder, such as "../x". This
				// happens before currentTempFilePath is set, so the catch block deletes nothing.
				if (!myTempFile.getCanonicalPath().startsWith(
						folder.getCanonicalPath() + File.separator)) {
					throw new IOException("文件名无效");
				}
				currentTempFilePath = myTempFile.getAbsolutePath();
				fos = new FileOutputStream(myTempFile);

				byte buf[] = new byte[1024];
				int downLoadFileSize = 0;
				do {
					// The flag is checked only before each read. An interrupted thread sends no
					// message, and finally still closes both streams.
					if (isInterrupted()) return; // 已取消或被新的下载替下：不再写，也不打开
					// 从输入流,这里是从网址里读取buf长度个字节到buf
					int numread = is.read(buf);
					if (numread <= 0) { // 结束符
						break;
					}
					fos.write(buf, 0, numread); // 将buf中从下标0开始的numread个字节写入文件
					downLoadFileSize += numread; // 累计下载的文件大小
					// 用消息将下载进度传递出去
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// The multiplication is done in long so large files cannot overflow an int;
					// 512 of 2048 bytes gives 25.
					msg.arg1 = (int) (downLoadFileSize * 100L / this.fileSize);
					msg.sendToTarget();
				} while (true);

				// Sent only after a read returns end of stream; the file name lets the handler
				// rebuild the same path the thread wrote to.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = fileName;
				msg.sendToTarget();
			} catch (Exception e) {
				// 处理异常
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
				e.printStackTrace();
				// Set only once the target path has passed the folder check, so an error removes
				// the partial file.
				if (currentTempFilePath != null) {
					File myFile = new File(currentTempFilePath);
					if (myFile.exists())
						myFile.delete();
				}
			} finally { // 关闭打开的对象
				if (is != null)
					try {
						is.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
			}
		}

	}

	/**
	 * Created while the activity is constructed, so messages from the download thread are handled
	 * on the main looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (versionPd!=null) {
					versionPd.dismiss();
				}
				Toast.makeText(CordovaApp.this.context, "由于网络错误，下载失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (versionPd!=null) {
					versionPd.setProgress(100);
					// cancel also fires the cancel listener, which interrupts a thread that is
					// already about to finish.
					versionPd.cancel();
				}
					// 开启对当前文件打开方式的选择界面
				String filePath = PublicFunction.getFileDownLoadPath() + "/"
							+ msg.obj.toString();
				Toast.makeText(CordovaApp.this.context, "附件下载完成,正在打开...",
							Toast.LENGTH_SHORT).show();
				Intent intent = FileUtil.openFile(filePath);
				try {
					// Any exception, such as no app being able to handle the intent, becomes a
					// toast instead of a crash.
					CordovaApp.this.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(CordovaApp.this.context, "没有找到打开该文件的应用",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (versionPd != null) {
					versionPd.setProgress(msg.arg1);
				}
				break;
			}

		};

	};
}
