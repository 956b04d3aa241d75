/*
 * Exception carrying the failure of a request: either a NetworkResponse describing it or a plain
 * message or cause, plus the time the failed attempt took.
 */
package com.bridanix.networker.core;

/**
 * 网络请求调度异常
 * 执行失败实体
 */

public class NetError extends Exception{

    /**
     * Only the NetworkResponse constructor fills this; every other constructor leaves it null.
     */
    public final NetworkResponse networkResponse;
    /**
     * 网络请求花费时间
     */
    private long networkTimeMs;

    /**
     * 构造网络请求失败实体
     */
    public NetError() { networkResponse = null; }

    /**
     * 构造网络请求失败实体
     * @param response
     */
    public NetError(NetworkResponse response) {
        networkResponse = response;
    }

    /**
     * 构造网络请求失败实体
     * @param exceptionMessage
     */
    public NetError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    /**
     * 构造网络请求失败实体
     * @param exceptionMessage
     * @param reason
     */
    public NetError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    /**
     * 构造网络请求失败实体
     * @param cause
     */
    public NetError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * 设置网络请求耗时ms
     * @param networkTimeMs
     */
    void setNetworkTimeMs(long networkTimeMs) {
        // Package-private so the dispatcher can record elapsed time; until it is set,
        // getNetworkTimeMs returns 0.
        this.networkTimeMs = networkTimeMs;
    }

    /**
     * 获取网络请求耗时毫秒
     * @return
     */
    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
