package com.bridanix.networker.core;

import java.io.IOException;

/**
 * Does the actual transfer. BasicNetwork wraps anything thrown here in a NetError.
 */
public interface NetStack {

    /**
     * 返回网络请求
     * @param request
     * @return 对应类型的请求
     */
    public NetworkResponse performRequest(Request<?> request)  throws IOException, Exception;

}
