/*
 * Integer result codes for starting the push service: 0 means success, and each negative value
 * from -1 to -9 names one failure cause in the note beside it.
 */
package com.garlerel.teamworkandroid.client;

public class PushConstants {
	
	public final static int SUCCESS=0;//服务开启成功
	
	public final static int PARAMAS_ERROR=-1;//参数错误
	
	public final static int NEED_PUSH_FALSE=-2;//不需要启动推送
	
	public final static int CREAT_PUSH_CHANNEL_ERROR=-3;//创建通道失败
	
	public final static int CLIENT_MAX_COUNT_ZERO_ERROR =-4;//客户端最大数为零或者没有创建客户端
	
	public final static int  LICENSE_EXPRIED_ERROR= -5 ;//证书过期
	
	public final static int SERVER_ADDRESS_ERROR  =-6;//服务器IP地址错误
	
	public final static int SERVER_SEND_PORT_ERROR =-7;//服务器发送端口错误
	
	public final static int SERVER_PUSH_PORT_ERROR =-8;//服务器推送端口错误
	
	public final static int LICENSEKEY_ERROR =-9;//接入码错误
	
	
	public static String printString(int codeNo)
	{
		return null;
	}
}
