/*
 * Manages one push-server socket. createChannelSocket starts a SocketConnectThread that calls the
 * native connpushserver. On a positive descriptor, addChannelSocket starts the receive and send
 * threads and queues a login packet. recvPushHead splits incoming bytes into length-prefixed
 * bodies, and recvBodydata parses each as JSON and routes it by its action field: replies from
 * 1001 to 2000 go to BasePacket.removePacket, other actions to a handler from HuangpuPushService,
 * and ping (1001) and login (1005) replies also change the channel status. Outgoing packets wait
 * in HuangpuPushService.sendingQueue until the sender thread is woken, and the fields shared
 * across threads are atomics.
 */
package com.garlerel.teamworkandroid.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;
import com.garlerel.teamworkandroid.client.packet.BasePacket;
import com.garlerel.teamworkandroid.client.packet.LoginPacket;
import com.garlerel.teamworkandroid.client.packet.PingPacket;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NewConnection {
	private static final String TAG = NewConnection.class.getSimpleName();
	private static int RECONNECT_INTERVAL_TIME = 30;
	
	/**
	 * Values held in channelStatus; NETWORK_NOT_AVAILABLE is never stored and is only returned by
	 * getChannelStatus when there is no connected network.
	 */
	public static final int CHANNEL_NOT_LOGIN=0;
	public static final int CHANNEL_LOGIN=1;
	public static final int CHANNEL_ERROR = -1;
	public static final int NETWORK_NOT_AVAILABLE = -2;
	public static final int PASSWORD_ERROR = -3;
	public static final int CHANNEL_LOGINING = -4;
	
	/**
	 * Set once through setContext and used for every PushConfig, system-service and alarm call in
	 * this class.
	 */
	public static Context context = null;
	
	private AtomicInteger reconnectCount = new AtomicInteger(0);
	
	/**
	 * 0 means no open socket; stop and createChannelSocket only close it when it is positive.
	 */
	private AtomicInteger socketFD = new AtomicInteger(0);// 当前连接的socket
	
	private SocketConnectThread connector = null;
	private SocketSendThread sender = null;
	private SocketReceiveThread receiver = null;
	
	private Timer connectionTimer = null;
	
	public AtomicInteger channelStatus = new AtomicInteger(0);//通道状态
	
	/**
	 * Blocks a second connect while one is running; the connect thread clears it when
	 * connpushserver returns, and a 30-second timer clears it as a fallback.
	 */
	public AtomicBoolean inConnecting = new AtomicBoolean(false);
	
	/**
	 * Milliseconds of the last received body, reset to 0 when a new connect starts.
	 */
	public long channelAliveTime ;//记录通道存活时间
	
	private String errorMsg ;//错误消息

	
	static {
		// The native methods below are bound from this library, so the class cannot load without
		// it.
		System.loadLibrary("netcore");
	}
	
	/**
	 * A descriptor from connpushserver counts as valid only when positive; the receive thread
	 * treats a negative recvdata result as a failure and 0 as an empty read.
	 */
	public native int connpushserver();
	public native int recvdata(int socketfd);
	public native int closeSocket(int socketfd);
	public native int sendMessage(int socketfd,byte[] bodyData);
	
	/**
	 * Keeps the first non-null context; later calls are ignored while one is stored.
	 */
	public static void setContext(Context context) {
		if (NewConnection.context == null) {
			NewConnection.context = context;
		}
	}
	
	public void createChannelSocket(){
		Logger.i(TAG,"start newChannelSocket");
		if (inConnecting.get()) {
			Logger.i(TAG, "inConnecting is true");
			return;
		}
		// Tears down the old socket and its threads before a new connect replaces them.
		if (socketFD.get() > 0) {
			stopSocket();
		}
		Logger.i(TAG, "start SocketConnectThread");
		inConnecting.set(true);
		// Fallback so a connect attempt that never returns cannot keep createChannelSocket
		// refusing new connects indefinitely.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inConnecting.set(false);
			}
		}, 30*1000);
		connector = new SocketConnectThread(this);
		connector.start();
		this.channelAliveTime=0;
	}

	/**
	 * Queues a login only when a user ID is stored and no packet with action 5 is already in
	 * sendingQueue, so repeated triggers such as reconnects or failed pings do not stack logins.
	 */
	public void autoLogin(){
		if(!TextUtils.isEmpty(PushConfig.getUserID(context))){
			synchronized (HuangpuPushService.sendingQueue) {
				for(int i=0;i<HuangpuPushService.sendingQueue.size();i++){
					if(HuangpuPushService.sendingQueue.get(i)!=null && HuangpuPushService.sendingQueue.get(i).action == 5){
						//存在五号报文
						return;
					}
				}
			}
			Logger.i(TAG, "autoLogin" + PushConfig.getUserID(context));
			LoginPacket packet = new LoginPacket();
			packet.setUserID(PushConfig.getUserID(context));
			packet.setUserName(PushConfig.getUserName(context));
			TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String strDeviceID = mTelephonyMgr.getDeviceId();
			packet.setDeviceDes(packet.getDeviceDes() + strDeviceID);
			// Inserted at index 0, ahead of packets already waiting.
			HuangpuPushService.sendingQueue.add(0,packet);
			notifySending();
		}

	}
	/**
	 * Only logs when no sender exists, for example before startIOThread or after stopSocket, so
	 * packets stay queued until a sender starts.
	 */
	public void notifySending(){
		if(sender!=null){
			sender.notifySending();
			Logger.i(TAG, "sender notify sending");
		}else{
			Logger.i(TAG, "sender is null");
		}
	}
	/*
	 *  功能：收取新对接推送服务器发来的推送消息
	 *  
	 */
	public int recvPushHead(byte[] recvbytes){
	    // Frames are a 4-byte big-endian length followed by that many body bytes; a length of 5
	    // followed by five bytes yields one 5-byte body. It returns -1 on a non-positive length or
	    // one longer than the bytes left, with earlier bodies already handled, and returns 1
	    // otherwise, including for empty input.
	    ByteBuffer bb=ByteBuffer.wrap(recvbytes);
	    bb.position(0);
	    
		// A length needs four bytes, so 1 to 3 trailing bytes end the loop without being read.
		while(bb.remaining()>3){
			int len = bb.getInt();
			if(len<=0 || len> bb.remaining()){
				return -1;
			}
			byte[] bodybytes=new byte[len];
			bb.get(bodybytes);
			recvBodydata(bodybytes);
		}
		
		Logger.i(TAG, "recv finish");
		return 1;
	}
	
	/*
	 * 功能： 接受到推送过来的数据进行解析处理
	 * @param recvbytes
	 */
	public void recvBodydata(byte[] recvbytes){  
		Logger.i(TAG, "\u5f00\u59cb\u63a5\u6536\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\uff1b \u6570\u636e\u5927\u5c0f = " + recvbytes.length);
		// Any body, even one that fails to parse, marks the channel alive and pushes the
		// keep-alive alarm back by one interval.
		channelAliveTime = System.currentTimeMillis();
		startKeepAlives();
		int action = -1 ;
        try {
			String receiveJsonStr = new String(recvbytes, "utf-8");
			Logger.i(TAG,receiveJsonStr);
			JSONObject jo = new JSONObject(receiveJsonStr);
			if(JSONHelper.isNull(jo)){
				return;
			}
			// A missing action throws into the outer catch, which also skips the notifySending at
			// the end.
			action = jo.getInt("action");
			
			if((action > 1000) && (action <= 2000)){
				//应答报文，按packetID移除对应报文
				long pID = jo.getLong("packetID");
				BasePacket.removePacket(pID, action, jo);
			}else{
				ActionHandler actionHandler = HuangpuPushService.getActionHandlerObject(action);
				Logger.i(TAG, "actionHandler=" + actionHandler);
				if(actionHandler!=null){
					actionHandler.jo = jo;
					actionHandler.action = action;
					actionHandler.callbackThread();	
				}
			}
			// returnCode 1 confirms the login, -109 stops the service, and any other code queues a
			// fresh login; a missing returnCode is swallowed.
			if(action==1001){
				//按返回码区分ping成功、接入码不存在及其他错误
				try {
					if(jo.getInt("returnCode")==1){
						loginSuccess();
					}else if(jo.getInt("returnCode")==-109){
						//接入码不存在
						HuangpuPushService.actionStop(context);
					}else{
						Logger.e(TAG, "ping error");
						autoLogin();
					}
				} catch (Exception e) {
				}
				
			}
			// On success the "success" field has the form user#device, so "u1#d1" stores u1 as the
			// user ID and d1 as the device description before loginSuccess runs.
			if(action==1005){
				String strSuccess=null;
				String strError=null;
				try {
					strSuccess = jo.getString("success");
				} catch (Exception e) {
				}
				try {
					strError = jo.getString("error");
				} catch (Exception e) {
				}
				
				if(jo.getInt("returnCode")==1){
					String[] result =strSuccess.split("#");
					
					try{
						Logger.i(TAG,result[0]+";"+result[1]);
						PushConfig.setUserID(context, result[0]);
						PushConfig.setDeviceDes(context, result[1]);
						loginSuccess();
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					Logger.e(TAG, "login error");
					if(action==1005){
						//登录失败
						Logger.e(TAG, "strError"+strError);
						this.errorMsg = strError;
						stop();
						this.channelStatus.set(PASSWORD_ERROR); // stop() 把状态置为未登录，之后再记下密码错误
					}
				}
				
			}
			// Wakes the sender so that replayed or newly queued packets go out.
			notifySending();
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
	}  
	
	/**
	 * The status is set to logged-in before paused packets are moved into the queue and the
	 * pending login packet is removed; the sender is woken last.
	 */
	private void loginSuccess(){
		Logger.i(TAG, "login success");
		channelStatus.set(CHANNEL_LOGIN);
		reSendPacket();
		HuangpuPushService.removeLoginPakcet();
		notifySending();
	}
	/**
	 * Drains pausePacket in order and appends its non-null entries to the end of sendingQueue;
	 * only pausePacket is locked here.
	 */
	private void reSendPacket(){
		synchronized (HuangpuPushService.pausePacket) {
			while(!HuangpuPushService.pausePacket.isEmpty()){
				BasePacket pp = HuangpuPushService.pausePacket.remove(0);
				if(pp != null){
					HuangpuPushService.sendingQueue.add(pp);
				}
			}
		}
	}
	

	//停止收发线程并关闭当前socket
	public void stopSocket(){
		// Both threads are told to exit before the status is reset and the native close runs; a
		// close exception is logged and socketFD is still cleared to 0.
		Logger.i(TAG, "stopSocket:" + socketFD);
		
		if(sender!=null){
			sender.exitThread();
			sender=null;
		}
		if(receiver!=null){
			receiver.exitThread();
			receiver=null;
		}
		channelStatus.set(CHANNEL_NOT_LOGIN);	
		try{
			closeSocket(socketFD.get());
		}catch(Exception e){		
			e.printStackTrace();
		}
		socketFD.set(0);
	}
	
	/**
	 * Does nothing when no socket is open, so channelStatus is left as it was.
	 */
	public void stop(){
		Logger.i(TAG, "stop ..." + socketFD.get());
		if (socketFD.get() > 0) {
			stopSocket();
		}
	}
	
	/**
	 * The ping is appended behind queued packets and its timer starts once it is queued; its 1001
	 * reply is handled in recvBodydata.
	 */
	public void keepAlive(){
		 Logger.i(TAG, "keepAlive packet");
		 PingPacket pingPacket = new PingPacket();
		 pingPacket.setUserID(PushConfig.getUserID(context));
		 pingPacket.setDeviceDes(PushConfig.getDeviceDes(context));
		 HuangpuPushService.sendingQueue.add(pingPacket);
		 pingPacket.startTimer();//发送ping后启动计时器
		notifySending();		
	}
	
	/**
	 * The network check comes first, so a lost network overrides any stored status.
	 */
	public int getChannelStatus(){
		if(!isNetworkAvailable()){
			return NETWORK_NOT_AVAILABLE;
		}
		return channelStatus.get() ;
	}
	public void startIOThread(int socketFD){
		// 启动Send和Receive线程
		if (socketFD > 0) {
			// Runs while sender is still null, so its notifySending only logs; the login packet
			// stays at the head of the queue until the sender below starts.
			autoLogin();
			receiver = new SocketReceiveThread(this,socketFD);
			receiver.start();
			
			sender = new SocketSendThread(this,socketFD);
			sender.start();
		}
		connector = null;
	}
	
	
	/**
	 * Starts the IO threads before storing the descriptor, and reports logged-in at once when a
	 * user ID is stored, ahead of any 1005 or 1001 reply.
	 */
	public void addChannelSocket(int socketFD){
		if(socketFD>0){
			startIOThread(socketFD);
			this.socketFD.set(socketFD);
			if(!TextUtils.isEmpty(PushConfig.getUserID(context))){
				channelStatus.set(CHANNEL_LOGIN);
			}
			
			
		}
	}
	
	private boolean isNetworkAvailable() {
	      ConnectivityManager mConnman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	      NetworkInfo info = mConnman.getActiveNetworkInfo();
	      return info == null ? false : info.isConnected();
	}
    
	/**
	 * Sets a repeating RTC_WAKEUP alarm that delivers ACTION_KEEPALIVE to HuangpuPushService; an
	 * equal PendingIntent replaces the earlier alarm, so each call moves the next firing one
	 * interval past now.
	 */
	public void startKeepAlives() {
		Logger.i(TAG, "NewConnecttion startKeepAlives()");
		Intent i = new Intent();
		i.setClass(context, HuangpuPushService.class);
		i.setAction(context.getPackageName() + ".ACTION_KEEPALIVE");
		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis()+HuangpuPushService.KEEP_ALIVE_INTERVAL, HuangpuPushService.KEEP_ALIVE_INTERVAL, pi); // 2分钟执行一次
	}	
}
