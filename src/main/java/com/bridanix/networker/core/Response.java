package com.bridanix.networker.core;

/**
 * 结果交付实体结合Request 响应回调
 */

public class Response {


    public String result;   //返回结果 code为200 的时候有数据
    public NetError error;  //异常
    public int code;        //结果状态码


    /**
     * 构造函数 响应回调
     * @param result
     * @param code
     */
    private Response(String result,int code) {
        // Both constructors are private, so instances come only from response() and error().
        this.result = result;
        this.code = code;
        this.error = null;
    }

    /**
     * 成功与否
     * @return
     */
    public boolean isSuccess() {
        // Success means only that no NetError is present, whatever the code is. A 404 parsed by
        // StringRequest still counts as success.
        return error == null;
    }


    /**
     * 构造失败结果
     * @param error
     */
    private Response(NetError error) {
        // code stays 0 on this path.
        this.result = null;
        this.error = error;
    }


    /**
     *  返回请求结果
     * @param result
     * @param code
     * @return
     */
    public static Response response(String result,int code) {
        return new Response(result,code);
    }


    /**
     *  返回请求失败异常
     * @param error
     * @return
     */
    public static Response error(NetError error) {
        return new Response(error);
    }
}
