/*
 * Sends one POST request on a new thread. The URL joins the fixed server address, the port and the
 * path mapped to the action code. The params list, which subclasses fill before calling doWork,
 * forms the request body, and the response goes to the given CallBackListener.
 */
package com.caltador.custom.servlet;

import com.caltador.custom.http.MyHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BaseServlet{

	public static final String serverIP="http://"+com.caltador.custom.util.UrlHelper.host("192.168.200.13");
	public static final int webPort=8080;
	public static HashMap<Integer, String> addressMap;
	static{
		addressMap = new HashMap<Integer, String>();
		addressMap.put(GetDepartmentData.action, "/hphgNew/contact/getdepartmentlist");
		addressMap.put(GetUserData.action, "/hphgNew/contact/getallmember");
		addressMap.put(GetRelationData.action, "/hphgNew/contact/getdepartmentrelation");
		
		// Codes 2005 to 2007 are written as literals, and 2007 matches BindDeviceServlet.ACTION.
		addressMap.put(2005, "/hphgNew/contact/validateImei");
		addressMap.put(2006, "/hphgNew/contact/getSafeCode");
		addressMap.put(2007, "/hphgNew/contact/binding");
	}
	
	private MyHttpClient.CallBackListener callBack;
	
	private int action;
	
	protected List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	
	public BaseServlet(int action,MyHttpClient.CallBackListener callBack){
		this.action = action;
		this.callBack = callBack;
	}
	
	/**
	 * 执行网络连接操作，通知监听者回调事件
	 */
	public void doWork(){
		// For example, action 2002 gives serverIP + ":8080/hphgNew/contact/getdepartmentlist".
		new Thread(new MyHttpClient(MyHttpClient.POST,serverIP+":"+webPort+addressMap.get(action),params,callBack)).start();
	}
}
