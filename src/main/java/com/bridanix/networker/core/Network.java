package com.bridanix.networker.core;

/**
 * Runs one request synchronously on a dispatcher thread, and reports failure only as NetError.
 */
public interface Network {

    /**
     * 返回网络响应结果
     * @param request
     * @return 联网请求返回的结果
     * @throws NetError
     */
    public NetworkResponse performRequest(Request<?> request) throws NetError;
}
