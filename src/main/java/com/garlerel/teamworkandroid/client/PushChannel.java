/*
 * Holds a login flag, a channel ID and a socket descriptor, which reads as 0 until setSocketFD has
 * been called.
 */
package com.garlerel.teamworkandroid.client;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PushChannel {
	public AtomicBoolean loginFlag = new AtomicBoolean(false);
	private int pushChannelID;
	
	private AtomicInteger socketFD = null;

	public int getSocketFD() {
		return socketFD == null ? 0 : socketFD.get() ;
	}

	public void setSocketFD(int socketfd) {
		this.socketFD = new AtomicInteger(socketfd);
	}
	
}
