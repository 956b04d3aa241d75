/*
 * Login request with action 5 carrying userID, userName, deviceDes and channelStatus; the
 * constructor defaults deviceDes to "android" and channelStatus to 1.
 */
package com.garlerel.teamworkandroid.client.packet;

/**
 * 
 * 类描述：登录数据包
 */
public class LoginPacket extends BasePacket {

	private String userID;

	private String userName;

	private String deviceDes;

	private int channelStatus;

	public LoginPacket() {
		super();
		this.setAction(5);
		this.deviceDes = "android";
		this.channelStatus = 1;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceDes() {
		return deviceDes;
	}

	public void setDeviceDes(String deviceDes) {
		this.deviceDes = deviceDes;
	}

	/**
	 * Exposes the inherited public action field through a getter and setter; the constructor uses
	 * the setter to set 5.
	 */
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getChannelStatus() {
		return channelStatus;
	}

	public void setChannelStatus(int channelStatus) {
		this.channelStatus = channelStatus;
	}

	
}
