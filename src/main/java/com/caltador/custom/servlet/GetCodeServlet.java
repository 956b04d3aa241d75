/*
 * Request for an SMS code: the caller sets userId and phone, then doWork appends them as "userId"
 * and "phone" form parameters before handing over to the base doWork, with action 2006 given to
 * the base constructor.
 */
package com.caltador.custom.servlet;

import com.caltador.custom.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取短信验证码的请求类
 */
public class GetCodeServlet extends BaseServlet{
	/**
	 * 获取验证码的Action码
	 */
	public static final int ACTION = 2006;
	
	private String userId;
	private String phone;
	
	public GetCodeServlet(MyHttpClient.CallBackListener callBack) {
		super(ACTION, callBack);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void doWork() {
		// A field left unset is added as a pair with a null value.
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("phone", phone));
		super.doWork();
	}
}
