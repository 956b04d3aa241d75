/*
 * A Request<String> that decodes the body bytes as UTF-8 text and reports success or failure to a
 * NetCallBackListener. Requests compare by sequence number, so the priority queue releases them in
 * the order they were added.
 */
package com.bridanix.networker.core;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 构造StringRequest
 */

public class StringRequest extends Request<String> {

    private final NetCallBackListener mListener;

    /**
     * Webservice 形式发送请求
     *
     * @param url
     * @param namespace
     * @param methodName
     * @param soapAction
     */
    public StringRequest(String url, String namespace, String methodName, String soapAction, Map<String, String> params, NetCallBackListener listener) {
        super(url, namespace, methodName, soapAction, params);
        mListener = listener;
    }

    /**
     * jsonRpc 形式发送请求
     *
     * @param url
     */
    public StringRequest(String url, Map<String, String> params, NetCallBackListener listener) {
        super(url, params);
        mListener = listener;
    }

    /**
     * jsonRpc 形式发送请求
     *
     * @param url
     * @param port     端口
     */
    public StringRequest(String url, int port, Map<String, String> params, NetCallBackListener listener) {
        super(url, port, params);
        mListener = listener;
    }

    /**
     *  form表单发送模式 POST GET
     * @param methodType
     * @param url
     * @param netCallBackListener
     */
    public StringRequest(int methodType, String url, NetCallBackListener netCallBackListener){
        // Goes through Request(int, String), so params are null and getBody returns null.
        super(methodType,url);
        mListener = netCallBackListener;
    }

    /**
     * URL请求成功后返回结构的访问模式实现
     *
     * @param response
     * @return
     */
    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            // Decodes the bytes field only; the data field of the response is not read here.
            parsed = new String(response.bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            parsed = "";
            e.printStackTrace();
        }
        // A Response built here has no error, so isSuccess is true whatever the status code;
        // callers must check code themselves.
        return Response.response(parsed, response.statusCode);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onSuccess(response);
        } else {
            // A missing listener is reported by throwing NullPointerException instead of dropping
            // the result.
            throw new NullPointerException("mListener 不能为 null");
        }
    }

    @Override
    protected void deliverError(NetError error) {
        if(mListener != null){
            // For failures from BasicNetwork, data holds the exception text; "net error" is sent
            // only when the response carries no data.
            mListener.onFail(error.networkResponse.data == null ? "net error" : error.networkResponse.data);
        }else {
            throw new NullPointerException("mListener 不能为 null");
        }
    }

    /**
     * Example: sequences 3 and 5 give -2, so 3 leaves the queue first.
     */
    @Override
    public int compareTo(Request<String> another) {
        // 按加入队列的先后（序号）出队
        return getmSequence() - another.getmSequence();
    }

}
