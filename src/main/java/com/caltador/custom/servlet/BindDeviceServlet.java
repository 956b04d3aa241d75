/*
 * Requests device binding under action 2007 and posts the stored valicode and imei as form fields
 * when doWork runs.
 */
package com.caltador.custom.servlet;

import com.caltador.custom.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定设备的请求类
 */
public class BindDeviceServlet extends BaseServlet{
	/**
	 * 绑定设备的Action码
	 */
	public static final int ACTION = 2007;
	
	private String valicode;
	private String imei;
	
	public BindDeviceServlet(MyHttpClient.CallBackListener callBack) {
		super(ACTION, callBack);
	}

	public String getValicode() {
		return valicode;
	}
	public void setValicode(String valicode) {
		this.valicode = valicode;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public void doWork() {
		// Fields are appended to params without clearing, so a second doWork on the same instance
		// sends each field twice.
		params.add(new BasicNameValuePair("valicode", valicode));
		params.add(new BasicNameValuePair("imei", imei));
		super.doWork();
	}
}
