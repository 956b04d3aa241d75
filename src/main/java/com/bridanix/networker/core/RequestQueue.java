/*
 * Owns a fixed number of NetworkDispatcher threads and feeds them through a single static
 * PriorityBlockingQueue, which every RequestQueue instance in the process shares. add tags each
 * request with this queue, a NetStack and a rising sequence number, then queues it; start must be
 * called for dispatchers to exist and take requests. Results go out through the ResponseDelivery,
 * by default one built on the main looper.
 */
package com.bridanix.networker.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridanix.networker.http.HttpStack;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求调度队列
 */

public class RequestQueue {

    /**
     * 调取线程池的个数
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
    /**
     * 调度(请求)的线程池
     */
    private NetworkDispatcher[] mDispatchers;
    /**
     * 调度的网络实现
     */
    private final Network mNetwork;
    /**
     * 请求队列
     */
    public static final PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<Request<?>>();
    private static final String TAG = RequestQueue.class.getSimpleName();
    /**
     * 结果交付接口实现
     */
    private final ResponseDelivery mDelivery;
    /**
     * 排序
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();


    /**
     * 构造
     *
     * @param network 网络请求实现（HttpStack、DownLoadStack、）
     * @param delivery 请求响应回调（默认是主线程运行）
     */
    public RequestQueue(Network network, int threadPoolSize, ResponseDelivery delivery) {
        mNetwork = network;
        // Only the array is sized here; threads are created by start, so a size of 0 gives a queue
        // that never runs requests.
        mDispatchers = new NetworkDispatcher[threadPoolSize];
        mDelivery = delivery;
    }

    /**
     * 构造 （默认4线程）
     *
     * @param network 网络请求实现（HttpStack、DownLoadStack、）
     * @param delivery  请求响应回调（默认是主线程运行）
     */
    public RequestQueue(Network network, ResponseDelivery delivery) {
        this(network, DEFAULT_NETWORK_THREAD_POOL_SIZE, delivery);
    }


    /**
     * 构造 （默认4线程 ）
     *
     * @param network 网络请求实现（HttpStack、DownLoadStack、）
     */
    public RequestQueue(Network network) {
        // The default delivery gets a Handler bound to the main Looper.
        this(network, DEFAULT_NETWORK_THREAD_POOL_SIZE, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }


    /**
     * 启动
     */
    public void start() {
        // Stopping first means calling start again replaces the old dispatchers rather than adding
        // more; it also clears the static queue, dropping requests already waiting.
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(mNetwork, mDelivery);
            mDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * 停用
     */
    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
            }
        }
        // Empties the static queue, which also discards requests added through any other
        // RequestQueue.
        mNetworkQueue.removeAll(mNetworkQueue);
    }

    /**
     * 添加请求 使用默认网络请求 “HttpStack”
     * @param request  请求
     * @return
     */
    public synchronized <T> Request<T> add(Request<T> request){
        request.setRequestQueue(this);
        // Each call creates a new HttpStack, so requests do not share a stack instance.
        request.setNetStack(new HttpStack());
        // The first request gets 1, since incrementAndGet starts from 0.
        request.setSequence(getSequenceNumber());
        synchronized (mNetworkQueue){
            Log.i(TAG,"添加任务");
            mNetworkQueue.add(request);
        }
        notifyAll();
        return request;
    }

    /**
     *  添加请求 使用自定网络请求 传入 NetStack
     * @param request
     * @param netStack
     * @return
     */
    public synchronized <T> Request<T> add(Request<T> request,NetStack netStack){
        request.setRequestQueue(this);
        request.setNetStack(netStack);
        request.setSequence(getSequenceNumber());
        synchronized (mNetworkQueue){
            Log.i(TAG,"添加任务");
            mNetworkQueue.add(request);
        }
        notifyAll();
        return request;
    }

    /**
     * 完成请求 将其移除队列里
     * @param request
     * @param <T>
     */
    <T> void finish(Request<T> request){
        synchronized (mNetworkQueue){
            // Removes by equals; a request a dispatcher has already taken is no longer in the
            // queue, so this then changes nothing.
            mNetworkQueue.remove(request);
        }
    }




    /**
     * 生成下一个请求序号
     *
     * @return
     */
    public int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }



}
