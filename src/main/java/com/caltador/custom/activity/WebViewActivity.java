/*
 * Hosts one full-screen WebView that loads the URL passed in the launching intent, keeps link
 * navigation inside itself, and exposes a JavaScript bridge whose callbacks let pages start file
 * downloads or open a second web screen. Downloads, whether from the bridge or from the WebView's
 * own download events, go through startDownload, which shows a progress dialog and runs one
 * DownloadFile thread at a time. That thread reports failure, completion or progress to the
 * main-thread handler as message codes 0, 1 and 2. The handler updates the dialog and, on
 * completion, opens the saved file through FileUtil.
 */
package com.caltador.custom.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.FileUtil;
import com.caltador.custom.util.Loger;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.WebAppInterface;
import com.caltador.custom.util.UrlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class WebViewActivity extends BaseActivity implements WebAppInterface.WebAppCallBack {

	private Context context;
	/**
	 * Static reference to the most recently created instance, overwritten in every onCreate.
	 */
	public static WebViewActivity thiz;
	private WebView mWebView;
	
	@SuppressLint("JavascriptInterface") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWebView = new WebView(this);
		setContentView(mWebView);
		thiz=this;

		context = this.getApplicationContext();
		
		String startUrl = this.getIntent().getStringExtra("url");
		Loger.i(startUrl);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Network images are held back during the first load and released in onPageFinished, so
		// the page's text can render before images are fetched.
		webSettings.setBlockNetworkImage(true);
		
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.getSettings().setBlockNetworkImage(false);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this same view and returning true keeps navigation inside
				// the activity instead of handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// Any load error closes the whole screen; the toast still shows because it uses
				// the application context.
				finish();
				
				Loger.i("errorCode == "+errorCode);
				Toast.makeText(getApplicationContext(), "信息加载错误", Toast.LENGTH_SHORT).show();
			}

			@SuppressLint("NewApi") @Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling makes the WebView refuse any page whose certificate fails validation.
				handler.cancel();
			}
		});
		
		// Pages reach the bridge as nativeApis; its callbacks arrive in downLoad and openWebview
		// below.
		mWebView.addJavascriptInterface(new WebAppInterface(this, this), "nativeApis");

		// The preference works as a one-shot flag: the cache is cleared once and the flag reset,
		// so later screens keep their cache.
		if (CommontSharedPreferences.getClearWebViewCache()) {
			mWebView.clearCache(true);
			CommontSharedPreferences.setClearWebViewCache(false);
		}

		try {
			mWebView.loadUrl(startUrl);
		} catch (Exception e) {
			Toast.makeText(context, "信息加载错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void finishActivity() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held Back key steps back in page history; with no history
		// left, the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& mWebView.canGoBack()) {
			mWebView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**************************下载文件*****************************************/
	private void startDownload(String urlDownload, String fileName){
		// The dialog is created once and reused for later downloads, while the cancel listener is
		// reattached each time.
		if (versionPd==null) {
			versionPd = new ProgressDialog(WebViewActivity.this);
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
		
		// Interrupting the previous thread makes it stop at its next loop check, so an old
		// download no longer posts progress once the new one replaces it in the field.
		if (downloadthread != null) {
			downloadthread.interrupt();
		}
		
		downloadthread = new DownloadFile(urlDownload, fileName);
		downloadthread.start();
	}
	
	/**
	 * 下载文件
	 */
	DownloadFile downloadthread;
	
	class DownloadFile extends Thread{
		int fileSize;
		String urlDownload;
		String fileName;
		public DownloadFile(String urlDownload,String fileName) {
			this.urlDownload = urlDownload;
			this.fileName = fileName;
		}
		public void run() {
			String currentTempFilePath = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL myURL = new URL(urlDownload);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				
				// An unknown length (-1) or zero is rejected, because the percentage below divides
				// by this size.
				this.fileSize = conn.getContentLength();// 根据响应获取文件大小
				if (this.fileSize <= 0) {
					throw new RuntimeException("无法获知文件大小 ");
				}
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				
				String binDirectory = PublicFunction.getFileDownLoadPath();
				File folder = new File(binDirectory);
				if(!folder.exists()){
					folder.mkdirs();
				}
				File myTempFile = new File(folder.getAbsolutePath()+"/"+fileName);
				String folderPath = folder.getCanonicalPath() + File.separator;
				// Comparing canonical paths rejects names such as "../x" that resolve outside the
				// download folder; the trailing separator also stops a sibling folder whose name
				// merely starts with the same text.
				if (!myTempFile.getCanonicalPath().startsWith(folderPath)) {
					throw new RuntimeException("文件名无效");
				}
				currentTempFilePath = myTempFile.getAbsolutePath();//记录文件的绝对路径  
				fos = new FileOutputStream(myTempFile);
				// 把数据存入路径+文件名
				byte buf[] = new byte[1024];
				int downLoadFileSize = 0;
				
				// Each pass reads up to 1024 bytes; a read of zero or less counts as end of stream
				// and posts code 1 with the file name.
				do {
					if (isInterrupted()) return; // 已取消或被新的下载替下：不再写，也不打开
					// 循环读取
					int numread = is.read(buf);
					if (numread <= 0) {
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = fileName;
						message.sendToTarget();
						break;
					}
					
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					Message message = handler.obtainMessage();
					message.what = 2;
					// Long arithmetic avoids int overflow on large files: 512000 of 1024000 bytes
					// gives 51200000 / 1024000 = 50.
					message.arg1 = (int) (downLoadFileSize*100L/fileSize);
					message.sendToTarget();
					
					} while (true);
		     } catch (Exception e) {
		    	 // Any failure posts code 0 and deletes the partly written file, if one was
		    	 // created, so a truncated file is not left in the folder.
		    	 Message message = handler.obtainMessage();
				message.what = 0;
				message.sendToTarget();
		      e.printStackTrace(); 
		      if (currentTempFilePath != null) {
		    	  File myFile = new File(currentTempFilePath);
		    	  if (myFile.exists()) {
		    		  myFile.delete();
				}
		      }
		     } finally {
		    	 // Both streams are closed on every exit path, including the early return after an
		    	 // interrupt.
		    	 if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    	 if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    }   
		}
	}
	
	private ProgressDialog versionPd;
	/**
	 * Built while the activity is constructed, so it is tied to that thread's looper and the
	 * download thread's messages are handled there, where dialog and toast calls belong.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (versionPd!=null) {
					versionPd.dismiss();
				}
				Toast.makeText(context, "由于网络错误，下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (versionPd != null) {
					versionPd.setProgress(100);
					versionPd.cancel();
				}
				// Rebuilt from the same download folder and file name the thread wrote to, so it
				// points at the saved file.
				String path = PublicFunction.getFileDownLoadPath()+"/"+msg.obj.toString();
				Toast.makeText(context, "附件下载完成,正在打开...", Toast.LENGTH_SHORT).show();
				Intent intent = FileUtil.openFile(path);
				try {
					// startActivity throws when no installed app can handle the intent; that case
					// becomes a toast.
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "没有找到打开该文件的应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (versionPd!=null) {
					versionPd.setProgress(msg.arg1);
				}
				break;
			}
		}
	};
	/**
	 * WebView下载监听
	 *
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
	  
        @Override  
		public void onDownloadStart(String url, String userAgent,  
				String contentDisposition, String mimetype, long contentLength) {
        	 	String filename = "";  
                // Takes the text after "=" in any Content-Disposition part that mentions filename
                // and strips quotes, so attachment; filename="a.pdf" gives a.pdf; a later matching
                // part overwrites an earlier one.
                String strs[] = contentDisposition == null ? new String[0] : contentDisposition.split(";");  
                for (String string : strs) {  
                        if(string.contains("filename")){  
                                int index = string.indexOf("=");  
                                if(index != -1){  
                                        filename = string.substring(index+1).replace("\"", "");  
                                }  
                        }  
                }  
                if(TextUtils.isEmpty(filename)){  
                        // Without a header name, the last URL path segment is URL-decoded, so
                        // ".../doc%20one.pdf" becomes "doc one.pdf".
                        int index = url.lastIndexOf("/") + 1;  
                        try {  
                        	filename = URLDecoder.decode(url.substring(index), "UTF-8");  
                        } catch (UnsupportedEncodingException e) {  
                        	e.printStackTrace();  
                        }  
                }  
                
                startDownload(url, filename);  
        }  
    }

	@Override
	public void downLoad(String url, String filename) {
		// Bridge paths are relative, so they are prefixed with http, the host from UrlHelper.host
		// and port 8081 before downloading.
		url = "http://" + UrlHelper.host("192.168.200.13") + ":8081"+url;
		startDownload(url, filename);
	}

	@Override
	public void openWebview(String url) {
		Bundle bundle = new Bundle();
		// Same prefixing; the full URL goes under the "url" key, the key this activity reads at
		// start.
		url = "http://" + UrlHelper.host("192.168.200.13") + ":8081"+url;
		bundle.putString("url", url);
		start2ActWithBundle(SecondWebViewActivity.class, bundle);
	}
}
