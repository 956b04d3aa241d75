/*
 * An ActionHandler whose constructor sets the inherited action to 2001, the same number exposed as
 * actionNumber.
 */
package com.garlerel.teamworkandroid.client.handler.receive;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;

/**
 * 
 * 类描述：通道暂停用类
 */
public class ReceiveChannelPauseHandler extends ActionHandler {

	public static final int actionNumber = 2001;

	public ReceiveChannelPauseHandler() {
		this.action = ReceiveChannelPauseHandler.actionNumber;
	}
}
