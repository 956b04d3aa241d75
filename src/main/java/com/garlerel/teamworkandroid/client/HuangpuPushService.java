/*
 * Background service that owns one static NewConnection and a static outgoing packet queue shared
 * with the rest of the app. Callers use sendMessage, which assigns a packet ID, queues the packet
 * and sends ACTION_START. onStartCommand then either wakes the sender or keeps the link alive when
 * logged in, or builds a new connection. A connectivity receiver, registered 5 s after start,
 * drops the connection on network loss and reconnects when the network returns. ACTION_STOP clears
 * the saved login, queues a logout, and stops the connection and the service 3 s later. All queue
 * access in this class synchronizes on sendingQueue.
 */
package com.garlerel.teamworkandroid.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;
import com.garlerel.teamworkandroid.client.packet.BasePacket;
import com.garlerel.teamworkandroid.client.packet.LogoutPacket;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主要实现客户端向服务器端推送消息
 */
public class HuangpuPushService extends Service {
    private static final String TAG = HuangpuPushService.class.getSimpleName();
    //Constants
    public static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 2;
    /**
     * Last ID handed out by getNextPacketID, shared by every caller in the process.
     */
    private static long lastPacketID = 0;//上一个发送的packetID
    /**
     * The single live connection; connect replaces it, and network loss or onCreate discards it.
     */
    public static NewConnection mConnection = null; //网路连接

    //发送信息队列
    public final static ArrayList<BasePacket> sendingQueue = new ArrayList<BasePacket>();
    //未登录的获取存放在等待队列，在网络登录之后，首相发送获取未登录网络的信息
    public static ArrayList<BasePacket> waitingPacket = new ArrayList<BasePacket>();
    //用户主动停止的请求，程序内速度将他停止，在退出程序后，在发送
    public static ArrayList<BasePacket> pausePacket = new ArrayList<BasePacket>();

    /**
     * Set before the receiver is actually registered, so it marks "registration scheduled"; stop
     * resets it.
     */
    private AtomicBoolean registerFlag = new AtomicBoolean(false);
    private Timer registerTimer;

    /**
     * 根据action得到处理该数据的ActionHandler，没有对应的类时返回null
     */
    public static ActionHandler getActionHandlerObject(int action) {
        // Instantiates the mapped class through its no-argument constructor; any reflection
        // failure is swallowed and yields null.
        Class<?> mhc = ActionHandler.defaultHandlerClassMap.get(action);
        ActionHandler o = null;
        if (mhc != null) {
            try {
                o = (ActionHandler) mhc.newInstance();
            } catch (Exception e) {
            }
        }
        return o;
    }

    /**
     * 启动HuangpuPushService
     */
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, HuangpuPushService.class);
        i.setAction(ctx.getPackageName() + ".ACTION_START");
        ctx.startService(i);
    }

    /**
     * 程序退出的时候，关闭HuangpuPushService
     */
    public static void actionStop(Context ctx) {
        try {
            Intent i = new Intent(ctx, HuangpuPushService.class);
            i.setAction(ctx.getPackageName() + ".ACTION_STOP");
            ctx.startService(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 异常情况下重新连接服务器
     */
    public static void actionReconnect(Context ctx) {
        try {
            Intent i = new Intent(ctx, HuangpuPushService.class);
            i.setAction(ctx.getPackageName() + ".ACTION_RECONNECT");
            ctx.startService(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static long getNextPacketID() {
        // IDs are millisecond timestamps forced to increase: two calls in millisecond 1000 return
        // 1000 and 1001, and a clock moved backwards continues from the last ID plus one.
        long p = System.currentTimeMillis();
        if (p <= lastPacketID) {
            p = lastPacketID + 1;
        }
        lastPacketID = p;
        return p;
    }

    /**
     * 客户端发送消息到服务器端
     */
    public static void sendMessage(Context ctx, BasePacket sendPacket) {
        if (sendPacket == null) {
            return;
        }
        // 0 means no ID has been assigned yet; an ID already set by the caller is kept.
        if (sendPacket.packetID == 0) {
            sendPacket.packetID = getNextPacketID();
        }
        // Copies the ID to the callback object so it carries the same ID as its packet.
        if (sendPacket.callbackObject != null) {
            sendPacket.callbackObject.packetID = sendPacket.packetID;
        }
        addSendingPacket(ctx, sendPacket);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "启动服务..");
        // The static field can outlive a previous service instance, so any leftover connection is
        // stopped before this instance starts.
        if (mConnection != null) {
            Logger.i(TAG, "关闭之前连接..");
            mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
            mConnection.stop();
        }
        mConnection = null;
        handleCrashedService();
    }

    private void handleCrashedService() {
        //得到程序是否被启动
        Logger.w(TAG, "handleCrashedService");
        // The persisted started flag is still true after the process was killed without stop(), so
        // the connection is rebuilt.
        if (PushConfig.isStartedFlag(getApplicationContext())) {
            Logger.w(TAG, "Handling crashed service...");
            start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "Service started with intent=" + intent);
        // A null intent, as on a sticky restart, skips the stop check and falls through to the
        // connection checks.
        if (intent != null && intent.getAction().equals(getPackageName() + ".ACTION_STOP")) {// 停止服务:手机停止，用户停止
            Logger.e(TAG, "Pushinfo stop()");
            stop();
        } else if (mConnection != null && (mConnection.channelStatus.get() == NewConnection.CHANNEL_LOGIN || mConnection.channelStatus.get() == NewConnection.CHANNEL_LOGINING)) {
            if (!sendingQueue.isEmpty()) {
                mConnection.notifySending();
            } else {
                mConnection.keepAlive();
            }
        } else {
            if (mConnection != null) {
                Logger.i(TAG, "当前登录状态 =" + mConnection.channelStatus.get());
            }
            start();
        }

        // START_STICKY has the system recreate the service after it is killed, later calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    private void start() {
        connect();
        registerListnering();
    }


    private void registerListnering() {
        if (!registerFlag.get()) {
            registerFlag.set(true);
            //延迟5s，监听网络的变化
            registerTimer = new Timer();
            // Registration runs on the Timer thread after 5000 ms; the receiver's callbacks still
            // arrive on the main thread.
            registerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    registerReceiver(mConnectivityChanged, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }, 5000);

        }
    }

    /**
     * 监听网络变化
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "mConnectivityChanged" + intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
            NetworkInfo info = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A missing network extra counts as no connectivity.
            boolean hasConnectivity = (info == null) ? false : info.isConnected();
            if (hasConnectivity && mConnection != null) {
                if (mConnection.getChannelStatus() != NewConnection.CHANNEL_LOGIN) {
                    reconnectIfNecessary();
                }
            } else {
                // On network loss the connection is stopped and dropped, so the next connect
                // builds a fresh one.
                if (mConnection != null) {
                    mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
                    mConnection.stop();
                }
                mConnection = null;
            }


        }
    };

    /**
     * Reconnects only when the started flag is set, a network is available, and a user ID or
     * pending packets exist.
     */
    private void reconnectIfNecessary() {
        if (!PushConfig.isStartedFlag(getApplicationContext())) {
            Logger.w(TAG, "已经退出登录，不需要重连");
            return;
        }
        if (!isNetworkAvailable(getApplicationContext())) {
            // Without a network, the keep-alive alarm is cancelled instead of reconnecting.
            stopKeepAlives();
            Logger.w(TAG, "没有网络");
            return;
        }
        if (!haveUserID() && sendingQueue.isEmpty()) {//判断用户已经注册成功，或者没有停掉的connect() 连接
            Logger.w(TAG, "用户没有注册");
            return;
        }
        Logger.i(TAG, "reconnect....");
        connect();
    }

    private boolean haveUserID() {
        return !TextUtils.isEmpty(PushConfig.getUserID(getApplicationContext()));
    }

    private void connect() {
        PushConfig.clearData();
        // Connecting needs a saved user ID or at least one queued or waiting packet.
        if (!haveUserID() && sendingQueue.isEmpty() && waitingPacket.isEmpty()) {//判断用户已经注册成功，或者没有停掉的connect() 连接
            Logger.w(TAG, "connect()");
            Logger.w(TAG, "用户没有注册");
            return;
        }
        Logger.i(TAG, "start Connecting ");
        // Marks the service as started, which lets handleCrashedService and reconnectIfNecessary
        // reconnect later.
        PushConfig.setStartedFlag(getApplicationContext(), true);
        if (mConnection != null) {
            // A connection attempt already in progress is kept instead of being replaced.
            if (mConnection.inConnecting.get()) {
                Logger.i(TAG, " Connecting , return");
                return;
            }
            mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
            mConnection.stop();
            mConnection = null;
        }
        NewConnection.setContext(getApplicationContext());
        mConnection = new NewConnection(); //每次建立连接发送心跳的线程都会重新启动
        mConnection.createChannelSocket();
    }

    private static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager mConnman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnman.getActiveNetworkInfo();
        return info == null ? false : info.isAvailable();// 没有网络为false
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.w(TAG, "server destroy!.");
        // Cancels a registration that may still be pending. Unregistering can throw when the flag
        // is set but the 5 s timer has not yet registered the receiver, which is why the exception
        // is ignored.
        if (registerTimer != null) {
            registerTimer.cancel();
        }
        if (mConnectivityChanged != null && registerFlag.get()) {
            try {
                unregisterReceiver(mConnectivityChanged);
            } catch (Exception e) {

            }
        }

    }

    private void stop() {
        stopKeepAlives();
        // Clearing the started flag and user data stops handleCrashedService and
        // reconnectIfNecessary from reconnecting afterwards.
        PushConfig.setStartedFlag(getApplicationContext(), false);//服务启动标记
        PushConfig.setUserID(getApplicationContext(), "");
        PushConfig.setUserName(getApplicationContext(), "");
        PushConfig.clearData();

        if (mConnectivityChanged != null && registerFlag.get()) {
            try {
                unregisterReceiver(mConnectivityChanged);
            } catch (Exception e) {

            }
        }
        registerFlag.set(false);
        mConnectivityChanged = null;
        // A logout packet is queued and the sender woken only when the channel is logged in.
        if (mConnection != null && mConnection.getChannelStatus() == NewConnection.CHANNEL_LOGIN) {
            LogoutPacket packet = new LogoutPacket();//发送退出消息
            synchronized (sendingQueue) {
                sendingQueue.add(packet);
            }
            mConnection.notifySending();
        }

        // The 3000 ms delay gives the sender time to transmit the logout before the connection is
        // stopped and the service ends.
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mConnection != null) {
                    mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
                    mConnection.stop(); //当发送之后断开连接，时间间隔和数据量大小有关系
                }
                stopSelf();
            }
        }, 3000);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //发送信息没有网络是的异常
    private static void packetErrorHander(Context ctx, BasePacket packet) {
        Logger.w(TAG, "网络连接出错");
        if (packet.callbackObject != null) {
            // The failure is reported under the request action plus 1000, e.g. action 5 reports
            // 1005, with SEND_FAIL as the return code.
            packet.callbackObject.action = packet.action + 1000;
            packet.callbackObject.packetID = packet.packetID;
            packet.callbackObject.error = "网络未连接!";
            packet.callbackObject.returnCode = ActionHandler.SEND_FAIL;
            packet.callbackObject.callbackThread();
        }
    }

    //排除数据集合
    public static BasePacket removeFirstSendingPacket() {
        synchronized (sendingQueue) {
            if (sendingQueue.isEmpty()) {
                return null;
            }
            BasePacket sp = sendingQueue.remove(0);
            // For actions up to 7 and action 27, same-action packets are merged. With queue [A(no
            // callback), B(callback), C(no callback)] sharing one action, A is taken first, B
            // replaces it because B has a callback, and C is dropped, so B is returned.
            if (sp != null && (sp.action <= 7 || sp.action == 27)) {
                for (int i = 0; i < sendingQueue.size(); i++) {
                    if (sendingQueue.get(i) != null && sendingQueue.get(i).action == sp.action) {
                        if (sendingQueue.get(i).callbackObject == null) {
                            sendingQueue.remove(i);//相同action 的没有接口，删除
                            i--;
                        } else if (sp.callbackObject == null) {
                            sp = sendingQueue.remove(i);//相同action 的没有接口，删除
                            i--;
                        }
                    }
                }
            }
            /**
             * 1 判断是否有回调接口的信息，如果有把没有回调接口的相同业务类型信息去试
             * 2 把有回调接口的发送，发送之后通知接口，调用有回调接口的信息
             */
            if (sp.packetID == 0) {
                sp.packetID = getNextPacketID();
            }
            return sp;
        }
    }

    //添加信息包
    public static void addSendingPacket(Context ctx, BasePacket packet) {
        synchronized (sendingQueue) {
            Logger.i(TAG, "添加请求：action=" + packet.action + ",packetID=" + packet.packetID);
            // With no network the packet is never queued; its callback gets the failure at once.
            if (!isNetworkAvailable(ctx)) {
                packetErrorHander(ctx, packet);
            } else {
                packet.startTimer();
                // Actions 1 and 5 jump the queue, so a later one of these goes ahead of an earlier
                // one.
                if (packet.action == 1 || packet.action == 5) {// action 1 和 5 放在队首优先发送
                    sendingQueue.add(0, packet);
                } else {
                    sendingQueue.add(packet);
                }

                // The ACTION_START intent makes onStartCommand wake the sender or open a
                // connection.
                Intent i = new Intent(ctx, HuangpuPushService.class);
                i.setAction(ctx.getPackageName() + ".ACTION_START");
                ctx.startService(i);
                Logger.i(TAG, "action start");
            }
        }
    }

    public static int getSendingPacketSize() {
        synchronized (sendingQueue) {
            return sendingQueue.size();
        }
    }

    /**
     * 删除登录包
     */
    public static void removeLoginPakcet() {
        synchronized (sendingQueue) {
            for (int i = 0; i < sendingQueue.size(); i++) {
                // Removes every queued action-5 packet, stepping the index back after each removal
                // so the next element is not skipped.
                if (sendingQueue.get(i) != null && sendingQueue.get(i).action == 5) {
                    Logger.i(TAG, "remove login packet");
                    sendingQueue.remove(i);
                    i--;
                }
            }
        }
    }

    public void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(getApplication(), HuangpuPushService.class);
        i.setAction(getApplication().getPackageName() + ".ACTION_KEEPALIVE");
        // AlarmManager.cancel matches intents by component and action, so an identical intent with
        // request code 0 cancels the keep-alive alarm set elsewhere.
        PendingIntent pi = PendingIntent.getService(getApplication(), 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getApplication().getSystemService(
                Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

}
