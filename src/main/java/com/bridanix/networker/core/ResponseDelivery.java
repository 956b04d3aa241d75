package com.bridanix.networker.core;

/**
 * 请求结果交付
 */
public interface ResponseDelivery {

    /**
     * 返回请求
     * @param request
     * @param response
     */
    void postResponse(Request<?> request, Response response);

    /**
     * 返回请求，成功后执行runnable
     * @param request
     * @param response
     * @param runnable
     */
    void postResponse(Request<?> request, Response response, Runnable runnable);

    /**
     * 请求结果执行异常
     * @param request
     * @param error
     */
    void postError(Request<?> request, NetError error);
}
