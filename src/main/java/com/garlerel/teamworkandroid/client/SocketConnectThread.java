/*
 * Makes one native connect attempt off the caller's thread, waiting a second first when attempts
 * come too close together or packets are waiting. A positive descriptor is handed to the
 * connection, which starts its IO threads, unless stopConnect was called first, in which case the
 * socket is closed.
 */
package com.garlerel.teamworkandroid.client;

import java.util.concurrent.atomic.AtomicBoolean;

/* 连接推送服务器的线程
 * */
public class SocketConnectThread extends Thread{
	private AtomicBoolean stopFlag = new AtomicBoolean(false);//停止标志
	private static final String TAG = SocketConnectThread.class.getSimpleName();
	NewConnection connection = null;
	
	/**
	 * Static, so the one-second spacing applies across all connect threads, not just this one.
	 */
	private static long lastConnectTime = 0;
	
	public SocketConnectThread(NewConnection connection){			
		this.connection = connection;
	}
	

	@Override
	public void run(){
		
		try {
			if (connection == null) {
				Logger.i(TAG, "connection == null");
				return;
			}
			Logger.i(TAG, "connpush server start do work:");
			connection.inConnecting.set(true);
			// Waits one second if the last connect, by this or an earlier thread, was under a second
			// ago or packets are waiting.
			if (System.currentTimeMillis() - lastConnectTime < 1000
					|| !HuangpuPushService.waitingPacket.isEmpty()) {
				Thread.sleep(1000);
			}
			int sockfd = connection.connpushserver();
			lastConnectTime = System.currentTimeMillis();
			connection.inConnecting.set(false);
			Logger.i(TAG,  "connpush server end  work:" + sockfd);
			
			// Locking on stopFlag makes this check and the handoff atomic with stopConnect, so a
			// stop that arrives after connpushserver returns still leads to the socket being
			// closed.
			synchronized (stopFlag) {
				if (sockfd > 0) {
					if(stopFlag.get()){
						connection.closeSocket(sockfd);
					}else{
						Logger.i(TAG,  "connpush server sueccess:" + sockfd);
						connection.addChannelSocket(sockfd);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void stopConnect(){
		synchronized (stopFlag) {
			stopFlag.set(true);
		}
	}
}
