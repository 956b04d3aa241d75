/*
 * Requests department relation data under action 2003 and posts lastQueryTime as a decimal string.
 * Unlike 2001 and 2002, this code has no entry in BaseCallBack.defaultHandlerClassMap.
 */
package com.caltador.custom.servlet;

import com.caltador.custom.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取部门关系数据的请求类
 */
public class GetRelationData extends BaseServlet {
	/**
	 * 获取部门关系数据的Action码
	 */
	public static final int action = 2003;
	
	// 最后一次查询
	private long lastQueryTime;
	
	
	
	public long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(long lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public GetRelationData(MyHttpClient.CallBackListener callBack) {
		super(action, callBack);
	}

	@Override
	public void doWork() {
		params.add(new BasicNameValuePair("lastQueryTime", "" + lastQueryTime));
		super.doWork();
	}
}
