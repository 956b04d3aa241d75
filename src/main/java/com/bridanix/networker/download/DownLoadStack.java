package com.bridanix.networker.download;

import android.util.Log;

import com.bridanix.networker.core.BasicConfig;
import com.bridanix.networker.core.NetStack;
import com.bridanix.networker.core.NetworkResponse;
import com.bridanix.networker.core.Request;
import com.bridanix.networker.http.NoSSLv3Factory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownLoadStack implements NetStack {

	public String getFilepath() {
		return filepath;
	}

	private volatile boolean isCancle;// 是否关闭链接

	private String filepath; //文件路径

	public boolean isCancle() {
		return isCancle;
	}

	public void setCancle(boolean isCancle) {
		this.isCancle = isCancle;
	}

	public interface DownLoadProgress {
		public void progerss(int filesize, int progersspercent,
				long downloadedsize);
	}

	private DownLoadProgress downLoadProgress;

	public DownLoadStack(String filepath, DownLoadProgress downLoadProgress) {
		this.filepath = filepath;
		this.downLoadProgress = downLoadProgress;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws Exception {

		String url = request.getUrl();
		int filesize;
		long downloadedsize = 0;
		URL mUrl = new URL(url);
		HttpURLConnection urlConnection = openUrlConnection(mUrl, request);

		setConnectionParametersForRequest(urlConnection, request);
		urlConnection.connect();
		filesize = urlConnection.getContentLength();

		InputStream is = inputStreamFromConnection(urlConnection);
		if (filesize < 0) {
			filesize = is.available();
		}
		Log.i("caik", "文件大小" + filesize);
		FileOutputStream fos = new FileOutputStream(filepath);

		byte[] buffer = new byte[4096];
		int len;

		while ((len = is.read(buffer)) != -1) {
			if (isCancle) {
				is.close();
				fos.close();

	        	File file = new File(filepath);
	    		if(!file.exists()){
	    			file.mkdirs();
	    		}
	    		if(file.exists()){
	    			file.delete();
	    		}
				
				return new NetworkResponse(BasicConfig.ERROR, BasicConfig.ERROR_MSG);
			}
			downloadedsize += len;
			if (filesize > 0) {
				downLoadProgress.progerss(filesize,
						(int) (downloadedsize * 100 / filesize), downloadedsize);
			}
			fos.write(buffer, 0, len);
		}
		is.close();
		fos.close();

		return new NetworkResponse(urlConnection.getResponseCode(), "".getBytes());

	}

	private static InputStream inputStreamFromConnection(
			HttpURLConnection connection) {
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		return inputStream;
	}

	private HttpURLConnection openUrlConnection(URL url, Request<?> request)
			throws IOException {
		HttpURLConnection urlConnection = createURLConnection(url);
		int timeoutMs = request.getTimeoutMs();
		urlConnection.setConnectTimeout(timeoutMs);
		urlConnection.setReadTimeout(timeoutMs);
		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		return urlConnection;
	}

	private HttpURLConnection createURLConnection(URL url) throws IOException {
		if (url.toString().startsWith("https://")) {
			HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
		}

		return (HttpURLConnection) url.openConnection();
	}

	static void setConnectionParametersForRequest(HttpURLConnection connection,
			Request<?> request) throws IOException {
		switch (request.getMethod()) {
		case Request.Method.GET:
			// Not necessary to set the request method because connection
			// defaults to GET but
			// being explicit here.
			connection.setRequestMethod("GET");
			break;
		case Request.Method.POST:
			connection.setRequestMethod("POST");
			addBodyIfExists(connection, request);
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}
	}

	private static void addBodyIfExists(HttpURLConnection connection,
			Request<?> request) throws IOException {
		byte[] body = request.getBody();
		if (body != null) {
			connection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			out.write(body);
			out.close();
		}
	}

}
