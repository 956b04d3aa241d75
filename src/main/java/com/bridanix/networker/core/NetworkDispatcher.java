/*
 * A background thread that keeps taking the next request from the static queue in RequestQueue,
 * runs it through the Network, and hands a parsed Response or a NetError to the ResponseDelivery.
 * Several dispatchers share that one queue and compete for its requests. quit sets a volatile flag
 * and interrupts the thread, which returns the next time take is interrupted.
 */
package com.bridanix.networker.core;

import android.os.SystemClock;
import android.util.Log;

/**
 * 异步联网调度
 */
public class NetworkDispatcher extends Thread {

    /**
     *  网络联网实现
     */
    private final Network mNetwork;

    /**
     * 交换请求结果
     */
    private final ResponseDelivery mDelivery;


    /**
     * 是否结束
     */
    private volatile boolean mQuit = false;

    /**
     * 初始化调度器
     *
     * @param network  请求执行器
     * @param delivery 响应结果交换
     */
    public NetworkDispatcher(
            Network network,
            ResponseDelivery delivery){
        super();
        this.mNetwork = network;
        this.mDelivery = delivery;
    }



    /**
     * 主动跳出队列
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public synchronized void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            long startTimeMs;
            Request<?> request;
            NetworkResponse networkResponse;
            try {
                request = RequestQueue.mNetworkQueue.take();
                startTimeMs = SystemClock.elapsedRealtime(); // 取到请求才开始计时，不算排队等待
                Log.i("networker","获取任务" + request.getClass());
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop goes back to waiting.
                if (mQuit) {
                    return;
                }
                continue;
            }
            try {
                networkResponse = mNetwork.performRequest(request);
                // 栈返回的失败结果（如取消的下载）按失败交付
                if (networkResponse.statusCode == BasicConfig.ERROR) throw new NetError(networkResponse);
                Response response = request.parseNetworkResponse(networkResponse);
                mDelivery.postResponse(request, response);
            } catch (NetError netError) {
                netError.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                parseAndDeliverNetworkError(request, netError);
            }
        }
    }

    /**
     * 处理网络错误
     * @param request
     * @param error
     */
    private void parseAndDeliverNetworkError(Request<?> request, NetError error) {
        mDelivery.postError(request, error);

    }

}
