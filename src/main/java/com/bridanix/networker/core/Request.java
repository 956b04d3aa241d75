/*
 * Base class for a queued request: it holds the URL, optional port, method type, SOAP-style
 * namespace, method name and action, the parameter map, and the NetStack that will execute it.
 * RequestQueue.add sets the queue, stack and sequence before queueing; subclasses supply parsing
 * of the NetworkResponse and delivery to callers. getBody form-encodes the parameters for stacks
 * that send a body.
 */
package com.bridanix.networker.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求基类
 */

public abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * 默认的参数编码
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final int DEFAULT_TIMEOUT_MS = 60000;
    /**
     * Set by add through setRequestQueue; finish uses it to remove the request.
     */
    private RequestQueue mRequestQueue;
    /**
     * 请求sequence
     */
    private Integer mSequence;
    /**
     * 请求的方式
     */
    private final int mMethodType;
    /**
     * 是否撤销
     */
    private boolean mCanceled;
    private final String mUrl;
    /**
     * Zero unless a constructor taking a port is used.
     */
    private final int port;
    /**
     * 网络请求参数集合
     */
    private final Map<String, String> mParams;
    /**
     * 方法名称
     */
    private final String mMethodName;
    /**
     * 名称空间
     */
    private final String mNamespace;
    /**
     * 动作名
     */
    private final String mSoapAction;
    /**
     * 网络请求
     */
    private NetStack netStack;







    public interface Method {
        int GET = 1;
        int POST = 2;
    }

    /**
     * 构造函数 jsonRpc 方式访问
     * @param url
     * @param port
     * @param params
     */
    public Request(String url, int port, Map<String,String> params){
        // Method type passed is 0, which is neither Method.GET nor Method.POST; namespace, method
        // name and action stay null.
        this(url, port,0, null, null, null, params);

    }


    /**
     * 构造函数 jsonRpc 方式访问
     * @param url
     * @param namespace
     * @param methodName
     * @param soapAction
     */
    public Request(String url, String namespace, String methodName, String soapAction, Map<String,String> params){
        // Resolves to the seven-argument constructor with method type 0 and port 0, so this form
        // gets neither GET nor POST.
        this(url,0,namespace, methodName, soapAction,params);
    }


    /**
     * 构造函数 jsonRpc 方式访问
     * @param url
     * @param namespace
     * @param methodName
     * @param soapAction
     */
    public Request(String url,int methodtype, String namespace, String methodName, String soapAction, Map<String,String> params){
        this(url,0,methodtype,namespace, methodName, soapAction,params);
    }

    /**
     * 构造函数 jsonRpc 方式访问 调用webservice
     * @param url
     * @param namespace
     * @param methodName
     * @param soapAction
     *
     */
    public Request(String url,int port, int methodType, String namespace, String methodName, String soapAction, Map<String,String> params){
        this.port = port;
        this.mUrl = url;
        this.mMethodType = methodType;
        this.mNamespace = namespace;
        this.mMethodName = methodName;
        this.mSoapAction = soapAction;
        this.mParams = params;
    }


    /**
     * 构造函数
     *
     * @param url
     * @param params
     */
    public Request(String url, Map<String, String> params) {
        // Method defaults to POST.
        this(Request.Method.POST, url, params);
    }


    /**
     * 构造函数
     *
     * @param url
     * @param params
     */
    public Request(int methodType, String url, Map<String, String> params) {
        // Reaches the full constructor with port 0 and null namespace, method name and action.
        this(url, methodType, null, null, null, params);
    }


    /**
     * 构造函数
     *
     * @param method
     * @param url
     */
    public Request(int method, String url) {
        // No parameters, so getBody returns null for such a request.
        this(method, url, null);
    }

    public String getUrl() {
        return mUrl;
    }


    /**
     * 超时时间
     *
     * @return
     */
    public int getTimeoutMs() {
        // Every request reports 60000 ms; a subclass can override this to change it.
        return DEFAULT_TIMEOUT_MS;
    }

    public int getMethod() {
        return mMethodType;
    }

    public Integer getmSequence() {
        return mSequence;
    }

    public void setmSequence(Integer mSequence) {
        this.mSequence = mSequence;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public void setmRequestQueue(RequestQueue mRequestQueue) {
        this.mRequestQueue = mRequestQueue;
    }

    public String getmSoapAction() {
        return mSoapAction;
    }

    public int getmMethodType() {
        return mMethodType;
    }

    public String getmNamespace() {
        return mNamespace;
    }

    public String getmMethodName() {
        return mMethodName;
    }

    /**
     * 将请求关联到 RequestQueue
     *
     * @param requestQueue RequestQueue
     * @return 异步请求任务
     */
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // setRequestQueue and setmRequestQueue write the same field; this one returns the request
        // so calls can be chained.
        mRequestQueue = requestQueue;
        return this;
    }

    /**
     * The int is boxed into mSequence; RequestQueue.add assigns rising values that
     * StringRequest.compareTo uses to order the queue.
     */
    public final Request<?> setSequence(int sequence) {
        mSequence = sequence;
        return this;
    }

    public NetStack getNetStack() {
        return netStack;
    }

    public void setNetStack(NetStack netStack) {
        this.netStack = netStack;
    }

    public int getPort(){
        return this.port;
    }

    /**
     * 回调
     *
     * @param response
     */
    protected abstract void deliverResponse(T response);


    /**
     * 结果解析
     *
     * @param response
     * @return
     */
    protected abstract Response parseNetworkResponse(NetworkResponse response);


    /**
     * 返回请求体
     *
     * @return params
     */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        // A null or empty map yields no body at all, not an empty array.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }


    /**
     * 请求体
     *
     * @param params
     * @param paramsEncoding
     * @return
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Builds key=value pairs joined by '&', each side URL-encoded in the given charset, in the
        // map's iteration order. Example: {a=1, b=null, c=x y} gives "a=1&c=x+y", since null
        // values are skipped and URLEncoder turns a space into '+'.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            // 去掉末尾的 '&'（全部参数值为 null 时为空）
            String url = encodedParams.length() > 0 ? encodedParams.substring(0, encodedParams.length() - 1) : "";
            return url.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unsupported charset name becomes an unchecked exception, so callers of getBody
            // need no throws clause.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }


    /**
     * 获取参数集合
     *
     * @return
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * 设置参数编码
     *
     * @return
     */
    protected String getParamsEncoding() {
        // Overriding this changes the charset getBody uses for both the URL encoding and the final
        // bytes.
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * 透明结果
     */
    public void markDelivered() {
    }


    /**
     * 请求结束
     *
     * @param string
     */
    public void finish(String string) {
        // Removes the request from its queue only when add has attached one; the string argument
        // is not used.
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
    }

    /**
     * 异常响应
     *
     * @param error
     */
    protected void deliverError(NetError error) {
    }

    public boolean isCanceled() {
        return mCanceled;
    }

}
