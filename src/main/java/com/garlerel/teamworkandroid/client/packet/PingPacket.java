/*
 * Heartbeat packet with action 1 carrying userID and deviceDes.
 */
package com.garlerel.teamworkandroid.client.packet;

import com.garlerel.teamworkandroid.client.HuangpuPushService;
import com.garlerel.teamworkandroid.client.Logger;

/**
 * 
 * 类描述：发送心跳数据包
 */
public class PingPacket extends BasePacket
{
	
	/**
	 * Returning true makes the base timer call back instead of resending the ping; the socket is
	 * rebuilt only if a connection exists.
	 */
	@Override
	public boolean timeoutErrorHandle()
	{
		// PING应答超时，表示链接已经断开 ，重新建立链接
		Logger.i("yantest", "pingpacket timeoutErrorHandle");
		if(HuangpuPushService.mConnection != null){
			HuangpuPushService.mConnection.createChannelSocket();
		}
		// 默认超时错误处理
		return true;
	}
	
	public PingPacket()
	{
		super(); 
		action = 1;
	}
	
	private String userID;
	
	private String deviceDes;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDeviceDes() {
		return deviceDes;
	}

	public void setDeviceDes(String deviceDes) {
		this.deviceDes = deviceDes;
	}

}
