/*
 * Carries action number 2002 and a device type for a channel resume message; the constructor
 * stamps the inherited action field with that number.
 */
package com.garlerel.teamworkandroid.client.handler.receive;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;

/**
 * 
 * 类描述：通道复原用类
 */
public class ReceiveChannelResumeHandler extends ActionHandler {

	public static final int actionNumber = 2002;

	private int deviceType;

	public ReceiveChannelResumeHandler() {
		this.action = ReceiveChannelResumeHandler.actionNumber;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
