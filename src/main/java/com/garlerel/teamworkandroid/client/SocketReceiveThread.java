/*
 * Reads from one descriptor by calling native recvdata every 100 ms until exitThread stops it or a
 * read fails. A negative result fails at once. Zero results are tolerated until the fifth in a
 * row, and a positive result resets the count. On failure, unless the thread was stopped or the
 * connection is no longer the service's current one, it marks the channel as errored, stops it and
 * asks the service to reconnect.
 */
package com.garlerel.teamworkandroid.client;

public class SocketReceiveThread extends Thread{
	private boolean stopFlag=false;
	private static final String TAG = SocketReceiveThread.class.getSimpleName();
	private NewConnection connection = null;// 连接方法调用接口类
	int socketFD = 0;
	private Object waitObject = new Object();

	public SocketReceiveThread(NewConnection connection,int socketFD) {
		this.connection = connection;
		this.socketFD = socketFD;
	}
	
	@Override
	public void run() {
		int error = 0;
		while (!stopFlag) {
			Logger.i(TAG, "receive thread start running ");
			try {
				synchronized (waitObject) {
					waitObject.wait(100);
				}
				Logger.i(TAG, "start receive" + socketFD);
				int recvLen = connection.recvdata(socketFD);
				Logger.i(TAG,"end receive " + socketFD);
				if (recvLen < 0) {
					throw new Exception("read eror: " + recvLen);
				} else if (recvLen == 0) {
					// The counter is checked before it is incremented: the first four zeros raise
					// it from 0 to 4, and the fifth sees 4 > 3 and fails.
					if (error++ > 3) {
						throw new Exception("read eror: " + recvLen);
					}
				}else{
					error = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i(TAG, "receive thread error " + stopFlag + "," + socketFD);
				if (!stopFlag
						&& HuangpuPushService.mConnection != null
						&& HuangpuPushService.mConnection
								.equals(connection)) {
					connection.channelStatus
							.set(NewConnection.CHANNEL_ERROR);
					connection.stop();
					HuangpuPushService.actionReconnect(NewConnection.context);
				}
				break;
			}
		}
	}
	
	/*
	 *  退出线程
	 */
	public void exitThread(){
		if (!stopFlag) {
			stopFlag = true;
			Logger.i(TAG, "receiver exitThread");
			socketFD = 0;
			try {
				// When the thread is inside wait(100), the interrupt raises InterruptedException;
				// stopFlag is already true by then, so the catch exits without reconnecting.
				this.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
