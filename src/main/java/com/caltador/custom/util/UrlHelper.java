/*
 * Holds server ports, path fragments and full urls as constants, and passes each fixed host
 * through host() so one system property can redirect them all.
 */
package com.caltador.custom.util;

public class UrlHelper {
    /**
     * Built once when the class initializes, so the property must be set before UrlHelper is first
     * used; later changes to the property have no effect on it.
     */
    public static final String serverIP = "http://" + host("192.168.200.13");

	public static final int jsjwebPort = 8001;
	public static final int webPort = 8080;
    public static final int DAIBAN_PORT = 8081;

	public static final String NAMESPACE = "/hphgNew";

	// 获取所有人员
	public static final String USER_PATH = "/contact/getallmember";

	// 获取新闻
	public static final String GET_NEWS_PIC = "/news/getPage";

	// 获取部门关系列表
	public static final String RELATION_PATH = "/contact/getdepartmentrelation";

	// 获取部门列表
	public static final String DEPT_PATH = "/contact/getdepartmentlist";

	// 短信
	public static final String SAFE_CODE_PATH = "/contact/getSafeCode";

	// imei验证
	 public static final String IMEI_PATH = "/contact/validateImei";

	// 绑定
	 public static final String BIND_PATH = "/contact/binding";

	// 头像
	public static final String PHOTO_PATH = "/contact/image/download";

	//消息图片地址
	public static final String PHOTO_URL = "/hphgNew/contact/image/download";

	// 版本更新
	public static final String UPDATE_URL = "http://" + host("update.example") + ":8080/appupdate/hphg/android/LatestVersion.txt";

	public static final String newsUrl = "/hphgNew/html/index.html";

	public static final String DAIBAN = "/CusOA/html/index.html";

	public static final String DETAILE = "/hphgNew/html/photoDetail.html";
	
	//登录到主页面的url
	public static final String jisiju = "/login.aspx?id=";

	public static final String newPictureUrl = "";

	/** 服务器地址的设置：系统属性 caltador.host 有值时，代码中的每个固定地址都换成它 */
	public static String host(String host) {
		return System.getProperty("caltador.host", host);
	}

	public static String getUrl() {
		return serverIP + ":" + webPort + NAMESPACE;
	}

}
