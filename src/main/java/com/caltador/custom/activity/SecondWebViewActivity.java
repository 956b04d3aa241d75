/*
 * Shows the URL passed in the "url" extra in a WebView and downloads files the page offers. Links
 * stay inside the same WebView, load errors close the screen, and the back key steps back through
 * the web history before leaving. A download takes its file name from Content-Disposition or the
 * URL, shows a progress dialog and runs DownloadFile on a worker thread. The worker reports to
 * handler on the main thread: 2 with a percent, 1 when finished, 0 on failure. The finished file
 * is then opened with the intent built by FileUtil.openFile.
 */
package com.caltador.custom.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.custom.R;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.FileUtil;
import com.caltador.custom.util.Loger;
import com.caltador.custom.util.PublicFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class SecondWebViewActivity extends BaseActivity {

	private WebView mWebView;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static SecondWebViewActivity thiz;
	private Context context;
	private ProgressDialog versionPd;
	/**
	 * Current download worker; it is replaced for each download and interrupted on cancel or when
	 * a new download starts.
	 */
	DownloadFile downloadthread;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(R.layout.secondwebview);
		mWebView = (WebView) findViewById(R.id.webView);
		TextView btnBack = (TextView) findViewById(R.id.tvBack);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		thiz = this;

		context = getApplicationContext();
		String strurl = getIntent().getStringExtra("url");
		Loger.i(strurl);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any page load error closes this screen and shows a toast.
				finish();
				Loger.i("errorCode == " + errorCode);
				Toast.makeText(getApplicationContext(), "信息加载错误", Toast.LENGTH_SHORT)
						.show();
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Keeps the default WebViewClient handling, which cancels the load on an SSL
				// error.
				super.onReceivedSslError(view, handler, error);
			}
		});

		// One-shot flag: the cache is cleared on this open and the flag is reset so later opens
		// keep it.
		if (CommontSharedPreferences.getClearWebViewCache()) {
			mWebView.clearCache(true);
			CommontSharedPreferences.setClearWebViewCache(false);
		}

		try {
			mWebView.loadUrl(strurl);
		} catch (Exception e1) {
			Toast.makeText(context, "信息加载错误", Toast.LENGTH_SHORT).show();
		}
	}

	public void finishActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first back press of a held key steps back in the web
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (versionPd != null) {
					versionPd.dismiss();
				}
				Toast.makeText(context, "由于网络错误，下载失败", Toast.LENGTH_SHORT)
						.show();
				break;

			case 1:
				if (versionPd != null) {
					versionPd.setProgress(100);
					versionPd.cancel();
				}
				// msg.obj carries the file name, and the path is rebuilt from the same download
				// folder the worker wrote to.
				String filePath = PublicFunction.getFileDownLoadPath() + "/" + msg.obj.toString();
				Toast.makeText(context, "附件下载完成,正在打开...", Toast.LENGTH_SHORT)
						.show();
				Intent intent = FileUtil.openFile(filePath);

				try {
					// startActivity throws when no app can open the file type, which is caught
					// here and shown as a toast.
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "没有找到打开该文件的应用",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 2:
				if (versionPd != null) {
					// arg1 is the percent computed by the worker, from 0 to 100.
					versionPd.setProgress(msg.arg1);
				}
				break;
			}
		};
	};

	// 点击下载之后可获取下载的网络文件

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			String filename = "";
			if (contentDisposition != null) {
				// Takes the text after '=' in the last part that contains "filename", without quotes. For
				// example, "attachment; filename=\"a.pdf\"" gives "a.pdf".
				String[] strs = contentDisposition.split(";");
				for (String string : strs) {
					if (string.contains("filename")) {
						int index = string.indexOf("=");
						if (index != -1) {
							filename = string.substring(index + 1).replace("\"", "");
						}
					}
				}
			}

			// 未取到文件名时取链接最后一段并解码
			if (TextUtils.isEmpty(filename)) {
				// With no name from the header, the last URL segment is decoded:
				// ".../report%20v2.pdf" gives "report v2.pdf". With no '/', index is -1 and the
				// whole URL is used.
				int index = url.lastIndexOf("/");
				try {
					filename = URLDecoder
							.decode(url.substring(index + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			startDownload(url, filename);
		}

	}

	/**
	 * 开始下载附件
	 * 
	 * @param urlDownload
	 *            下载的链接地址
	 * @param fileName
	 *            下载文件的名称(带后缀名)
	 */
	private void startDownload(String urlDownload, String fileName) {

		// The dialog is reused across downloads; its cancel listener and texts are set again each
		// time.
		if (versionPd == null) {
			versionPd = new ProgressDialog(SecondWebViewActivity.this);
		}
		versionPd.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling interrupts the worker, which checks isInterrupted before each read
				// and returns without writing more or posting completion.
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
		// An earlier worker is interrupted so it stops at its next check instead of continuing to
		// post progress into the shared dialog.
		if (downloadthread != null) {
			downloadthread.interrupt();
		}
		downloadthread = new DownloadFile(urlDownload, fileName);
		downloadthread.start();

	}

	class DownloadFile extends Thread {

		/**
		 * Content-Length of the response; it must be positive because it is the divisor for the
		 * percent.
		 */
		int fileSize;

		String urlDownload, fileName;

		public DownloadFile(String urlDownload, String fileName) {
			this.urlDownload = urlDownload;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			String currentTempFilePath = null;
			try {
				URL myURL = new URL(urlDownload);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				fileSize = conn.getContentLength();
				// Rejects an unknown length (-1) or zero length, which also prevents a division by
				// zero when the percent is computed.
				if (fileSize <= 0)
					throw new RuntimeException("无法获知文件大小 ");
				if (is == null)
					throw new RuntimeException("stream is null");

				File folder = new File(PublicFunction.getFileDownLoadPath());

				if (!folder.exists()) {
					folder.mkdirs();
				}

				File myTempFile = new File(folder.getAbsolutePath() + "/"
						+ fileName);
				// The canonical path must stay inside the download folder; a name such as "../x"
				// resolves outside it and is refused.
				if (!myTempFile.getCanonicalPath().startsWith(
						folder.getCanonicalPath() + File.separator))
					throw new IOException("invalid file name: " + fileName);
				currentTempFilePath = myTempFile.getAbsolutePath();
				fos = new FileOutputStream(myTempFile);
				byte buf[] = new byte[1024];
				int downLoadFileSize = 0;
				do {
					if (isInterrupted()) return; // 已取消或被新的下载替下：不再写，也不打开
					int numread = is.read(buf);
					// read returns -1 at end of stream, which is taken as completion and reported
					// with message 1 and the file name.
					if (numread <= 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = fileName;

						msg.sendToTarget();
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// 100L forces long arithmetic: 1,500,000 of 3,000,000 bytes gives 50. In int,
					// downLoadFileSize * 100 would overflow past about 21 MB.
					msg.arg1 = (int) (downLoadFileSize * 100L / fileSize);

					msg.sendToTarget();
				} while (true);

			} catch (Exception e) {
				// On any failure the main thread is told with message 0, and the partly written
				// file is deleted if it was created.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
				e.printStackTrace();
				if (currentTempFilePath != null) {
					File myFile = new File(currentTempFilePath);
					if (myFile.exists()) {
						myFile.delete();
					}
				}
			} finally {
				// Both streams are closed on every path, including the early return after an
				// interrupt.
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
