/*
 * Runs one HTTP request per instance, on whatever thread calls run, and reports the outcome
 * through a CallBackListener. The constructor fixes the request kind, the URL, and either form
 * parameters or a file path. run then dispatches on the kind to a GET with a query string, a
 * form-encoded POST, or a multipart file upload. Each path stores the status code and body in
 * instance fields and ends by calling exactly one of onSucccess or onFail. Only a 200 status
 * counts as success, and an exception is reported with code 0.
 */
package com.caltador.custom.http;

import com.caltador.custom.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyHttpClient implements Runnable{

    /**
     * These are the request kinds passed as type. run matches on them, and a type that is none of
     * these makes run return without ever calling the listener.
     */
    public static final int GET=1;
    public static final int POST=2;
    public static final int UPLOAD=3;
    private static final String TAG = "MyHttpClient";

    /**
     * get always replaces this client with a new one, while post builds one only if it is still
     * null.
     */
    private HttpClient httpClient; // 每个请求自己的，几个请求同时进行也互不相扰

    private  int type=GET;
    private String url;
    private CallBackListener listener;
    private List<BasicNameValuePair> params;
    /**
     * result and responeCode are written by the request methods just before the listener is
     * called, so they describe the last request this instance ran.
     */
    private  String  result;
    private  int responeCode;
    private String fileUrl;

    /**
     * HTTP请求类
     * @param type  请求类型（GET ,POST）
     * @param url     请求地址
     * @param param   请求参数
     * @param callBackListener  回调对象监听
     */
    public MyHttpClient(int type,String url,List<BasicNameValuePair> param,CallBackListener callBackListener) {

        // Every request path calls the listener unconditionally. A null listener would only fail
        // later, as a NullPointerException on the worker thread, so it is rejected here instead.
        if (callBackListener==null){
            throw  new IllegalArgumentException("listener 不能为null");
        }
        this.type=type;
        this.url=url.startsWith("http")?url:"http://"+url;
        this.params=param;
        this.listener= callBackListener;
    }

    /**
     * HTTP请求类
     * @param type  请求类型（和MyHttpClient的  UPLOAD 常量一致）
     * @param url      请求地址
     * @param fileUrl  文件路径
     * @param callBackListener  回调对象监听
     */
    public MyHttpClient(int type, String url, String fileUrl, CallBackListener callBackListener){
        if (callBackListener==null){
            throw  new IllegalArgumentException("listener 不能为null");
        }
        // type is stored unchecked, and only the UPLOAD path reads fileUrl.
        this.type=type;
        this.url=url.startsWith("http")?url:"http://"+url;
        this.fileUrl=fileUrl;
        this.listener= callBackListener;
    }

    /**
     *  HTTP封装的回调类
     */
    public interface CallBackListener{
        /**
         * No method in this class invokes onStart.
         */
        void onStart(String msg);
        /**
         * Called at most once per run, on the thread that ran the request, with the status always
         * 200.
         */
        void onSucccess(String result,int responeCode);
        /**
         * respondCode is the HTTP status for a non-200 reply, or 0 when an exception occurred.
         */
        void onFail(String errormsg,int respondCode);

    }

    @Override
    public void run() {

        LogUtil.i(TAG, "HTTP is running");
        initHttp();
        switch (type){
            case GET:
                get(url,params,listener);
                break;
            case POST:
                post(url,params,listener);
                break;
            case UPLOAD:
                uploadFile(url,fileUrl,listener);
                break;

        }

    }

    private void initHttp() {
        HttpParams httpParams= new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);   //设置连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 50000);//设置请求超时
    }

    /**
     * Get请求
     * @param url
     * @param params
     * @param listener
     */
    private  void get(String url,List<BasicNameValuePair> params,CallBackListener listener){
        try {
            // A fresh client is used for every GET, so no connection state carries over from an
            // earlier request.
            httpClient = new DefaultHttpClient();
            // Each pair is URL-encoded in UTF-8 and the pairs are joined with "&". For example,
            // a=1 and b="x y" give url?a=1&b=x+y. The "?" is always appended, so an empty list
            // gives "url?".
            HttpGet httpGet = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
            LogUtil.i(TAG, "URL路径 === " + url + "?" + URLEncodedUtils.format(params, "UTF-8"));
            HttpResponse response = httpClient.execute(httpGet);
            responeCode = response.getStatusLine().getStatusCode();
            // Only 200 is success. A 204 or 301 takes the failure branch with the status appended
            // to the message.
            if(responeCode==200){
                HttpEntity entity = response.getEntity();
                // EntityUtils.toString reads the whole body, using the charset the response
                // declares, or ISO-8859-1 when none is given.
                result = EntityUtils.toString(entity);
                listener.onSucccess(result,responeCode);
            }else{
                result="数据下载失败";
                listener.onFail(result+",服务端返回状态："+responeCode, responeCode);
            }
        } catch (Exception e) {
            // Any exception reaches here with code 0: an unknown host, a timeout, a read failure,
            // or one thrown by onSucccess itself.
            listener.onFail(e.toString(),0);
        }
    }


    /**
     * Post 请求
     * @param url
     * @param params
     * @param listener
     */
    private void postJson(String url,JSONObject params,final CallBackListener listener){

        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(params.getString("jsonStr")));
            LogUtil.i(TAG, "URL路径 === " + url);
            LogUtil.i(TAG, "参数 === " + params.getString("jsonStr"));
            HttpResponse response = httpClient.execute(httpPost);
            LogUtil.i(TAG, "response.getStatusCode: " + response.getStatusLine().getStatusCode());
            responeCode = response.getStatusLine().getStatusCode();
            if(responeCode==200){
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                result = reader.readLine();
                listener.onSucccess(result,responeCode);
            }else{
                result="数据下载失败";
                listener.onFail(result+",服务端返回状态："+responeCode, responeCode);
            }
        } catch (Exception e) {
            listener.onFail(e.toString(), 0);
        }
    }

    private void post(String url, List<BasicNameValuePair> params, final CallBackListener listener){
        try {
            // The client already stored on this instance is reused if there is one. Otherwise a
            // new one is built, and its 60 s limit covers only connecting, not waiting for the
            // reply.
            if (httpClient==null){
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);//连接超时
            }

            HttpPost httpPost = new HttpPost(url);
            // The body is form-encoded in UTF-8, so a=1 and b="x y" become a=1&b=x+y.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            LogUtil.i(TAG, "URL路径 === " + url);
            HttpResponse response = httpClient.execute(httpPost);
            LogUtil.i(TAG, "response.getStatusCode: " + response.getStatusLine().getStatusCode());
            responeCode = response.getStatusLine().getStatusCode();
            if(responeCode==200){
                HttpEntity entity = response.getEntity();
                result=EntityUtils.toString(entity);
                listener.onSucccess(result,responeCode);
            }else{
                result="数据下载失败";
                listener.onFail(result+",服务端返回状态："+responeCode, responeCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are printed and then reported with code 0, the same as in get.
            listener.onFail(e.toString(),0);
        }
    }


    /**
     * 上传文件
     * @param serverUrl
     * @param fileUrl
     * @param callBackListener
     */
    private  void uploadFile(String serverUrl,String fileUrl,CallBackListener callBackListener){
        // The client comes from HttpClientHelper rather than a new DefaultHttpClient, and the
        // finally block aborts this request whatever the outcome.
        HttpClient httpclient = HttpClientHelper.getHttpClient();
        HttpPost post = new HttpPost(serverUrl);

        try {
            // The file is sent as a single part named "file". Its content is read while the
            // request is written, so a missing path fails inside execute and lands in the catch
            // with code 0.
            FileBody bin = new FileBody(new File(fileUrl));
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("file", bin);
            post.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(post);
            responeCode = response.getStatusLine().getStatusCode();
            if(responeCode==200){
                // The response body is never read; success reports a fixed message instead.
                callBackListener.onSucccess("文件上传成功",responeCode);
            }else{
                callBackListener.onFail("文件上传失败,服务端返回状态："+responeCode, responeCode);
            }

        } catch (Exception e) {
            callBackListener.onFail(e.toString(),0);
        }finally {
            post.abort();//释放连接
        }

    }
}
