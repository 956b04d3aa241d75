/*
 * Requests all members under action 2001 and posts lastQueryTime as a decimal string field, which
 * is 0 unless set before doWork.
 */
package com.caltador.custom.servlet;

import com.caltador.custom.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取用户数据的请求类
 */
public class GetUserData extends BaseServlet {
	/**
	 * BaseServlet maps the getallmember path under this key, and BaseCallBack maps this class
	 * under it.
	 */
	public static final int action = 2001;
	
	// 最后一次查询
	private long lastQueryTime;
	public long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(long lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public GetUserData(MyHttpClient.CallBackListener callBack) {
		super(GetUserData.action, callBack);
	}

	@Override
	public void doWork() {
		params.add(new BasicNameValuePair("lastQueryTime", "" + lastQueryTime));
		super.doWork();
	}

}
