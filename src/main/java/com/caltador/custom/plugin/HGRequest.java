/*
 * Turns JavaScript calls into HTTP requests that MyHttpClient runs on Cordova's thread pool.
 * execute checks connectivity and picks the request kind from the action. It then converts a JSON
 * array of objects into name/value pairs and queues a MyHttpClient whose listener captures that
 * call's callback context and JSON flag. Results arrive on the pool thread and are forwarded to
 * JavaScript on the UI thread, either as a parsed JSONObject or as raw text. The only state shared
 * between calls is mCallbackContext and jsonData, and both are read only while a request is being
 * set up.
 */
package com.caltador.custom.plugin;

import com.caltador.custom.http.MyHttpClient;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.bridanix.networker.core.BasicConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：封装了HTTP请求
 */
public class HGRequest extends CordovaPlugin {

    private static final String TAG = "HGRequest";
    private static final String GET = "GET";       // http get请求
    private static final String POST = "POST";    // http post请求
    /**
     * The 4JSON actions always ask for the reply as a JSON object.
     */
    private static final String GET4JSON = "GET4JSON";    // http get请求
    private static final String POST4JSON = "POST4JSON";    // http post请求
    private static final String UPLOADFILE = "UPLOADFILE"; //上传文件

    /**
     * These hold the latest execute call's values only until a listener copies them; the next call
     * overwrites them.
     */
    private CallbackContext mCallbackContext;
    private boolean jsonData;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        LogUtil.i(TAG, "start");
        LogUtil.i(TAG, "arrat === " + args.toString());
        // The field is set before branching because onFails and the request helpers read it, not
        // the parameter.
        mCallbackContext = callbackContext;

        // With no network, an error is reported immediately and no request is sent.
        if (PublicFunction.getNetworkStatus()==BasicConfig.NO_NET) {
            onFails(mCallbackContext, "网络未连接");
        } else if (action.equals(UPLOADFILE)) {
            // Upload arguments are [serverUrl, filePath].
            String serverUrl=  args.getString(0);
            String fileUrl=    args.getString(1);
            // Upload success is a fixed text, not JSON. Keeping the flag false sends it to
            // JavaScript as a plain string instead of turning it into a parse error.
            jsonData=false;
            uploadFile(serverUrl,fileUrl);

        } else {
            String server = args.getString(0);
            //　命名空间
            String namespace = args.getString(1);
            // 参数
            JSONArray arr = args.getJSONArray(2);
            //返回结果是否以json格式
            jsonData=action.endsWith("4JSON")||args.getBoolean(3);

            // A GET whose flag is true behaves exactly like GET4JSON.
            if (action.equals(GET)) {
                if (jsonData){
                    get4Json(server + namespace, arr);
                }else {
                    get(server + namespace, arr);
                }

            } else if (action.equals(POST)) {
                if (jsonData){
                    post4Json(server + namespace, arr);
                }else {
                    post(server + namespace, arr);
                }

            } else if (action.equals(GET4JSON)) {
                get4Json(server + namespace, arr);
            } else if (action.equals(POST4JSON)) {
                post4Json(server + namespace, arr);
            }
        }
        // Cordova treats true as "handled", and the reply comes later through the stored context.
        // An action matching no branch also returns true and never replies.
        return true;
    }

    private void get(final String url, JSONArray arr) {
        List<BasicNameValuePair> params = arrayToMap(arr);
        get(url, params);
    }

    private void post(final String url, JSONArray arr) {
        List<BasicNameValuePair> params = arrayToMap(arr);
        post(url, params);
    }

    /**
     * This sends the same request as the plain get. The only difference is that jsonData is
     * already true, so the listener parses the reply.
     */
    private void get4Json(final String url, JSONArray arr) {
        List<BasicNameValuePair> params = arrayToMap(arr);
        get(url, params);
    }

    private void post4Json(final String url, JSONArray arr) {
        List<BasicNameValuePair> params = arrayToMap(arr);
        post(url, params);
    }

    private void get(final String url, final List<BasicNameValuePair> params) {
        // The request is queued on Cordova's thread pool, so this returns at once and the network
        // work happens elsewhere.
        cordova.getThreadPool().execute(
                new MyHttpClient(MyHttpClient.GET, url, params, new MyHttpClient.CallBackListener() {
                    // 这一次请求的回调和格式：同时有别的请求也不会答错人
                    final CallbackContext callbackContext = mCallbackContext;
                    // These are captured when the listener object is built, on the execute thread
                    // and before the request is queued. Later calls cannot change them.
                    final boolean json = jsonData;

                    @Override
                    public void onStart(String msg) {

                    }

                    @Override
                    public void onSucccess(String result, int responeCode) {
                        // This runs on the pool thread, and onSuccess moves the reply to the UI
                        // thread.
                        onSuccess(callbackContext, json, result);
                    }

                    @Override
                    public void onFail(String errormsg, int respondCode) {
                        // The HTTP status is dropped; only the message reaches JavaScript.
                        onFails(callbackContext, errormsg);
                    }
                }));
    }

    /**
     * This works like get, but sends the pairs as a form-encoded POST body.
     */
    private void post(final String url, final List<BasicNameValuePair> params) {
        cordova.getThreadPool().execute(
                new MyHttpClient(MyHttpClient.POST, url, params, new MyHttpClient.CallBackListener() {
                    // 这一次请求的回调和格式：同时有别的请求也不会答错人
                    final CallbackContext callbackContext = mCallbackContext;
                    final boolean json = jsonData;

                    @Override
                    public void onStart(String msg) {

                    }

                    @Override
                    public void onSucccess(String result, int responeCode) {
                        onSuccess(callbackContext, json, result);
                    }

                    @Override
                    public void onFail(String errormsg, int respondCode) {
                        onFails(callbackContext, errormsg);
                    }
                }));
    }

    /**
     * json is always false here, because execute clears the flag before calling this.
     */
    private void uploadFile(final String serverUrl,String fileUrl){
        cordova.getThreadPool().execute(
                new MyHttpClient(MyHttpClient.UPLOAD, serverUrl, fileUrl, new MyHttpClient.CallBackListener() {
                    // 这一次请求的回调和格式：同时有别的请求也不会答错人
                    final CallbackContext callbackContext = mCallbackContext;
                    final boolean json = jsonData;

                    @Override
                    public void onStart(String msg) {

                    }

                    @Override
                    public void onSucccess(String result, int responeCode) {
                        onSuccess(callbackContext, json, result);
                    }

                    @Override
                    public void onFail(String errormsg, int respondCode) {
                        onFails(callbackContext, errormsg);
                    }
                }));
    }

    /**
     * Each array element must be an object, and every key becomes one pair with its value read by
     * getString. For example, [{"a":1},{"b":"x","c":true}] gives a=1, b=x, c=true. The same key in
     * two objects yields two pairs.
     */
    private List<BasicNameValuePair> arrayToMap(JSONArray arr) {
        List<BasicNameValuePair> params = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                if (jObj == null) {
                    return params;
                } else {
                    Iterator<String> iter = jObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        BasicNameValuePair param = new BasicNameValuePair(key, jObj.getString(key));
                        params.add(param);
                    }

                }
            }
        } catch (JSONException e) {

            // A non-object element makes getJSONObject throw, which ends the loop; the pairs
            // collected so far are still returned.
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject arrayToJsonObject(JSONArray arr) {
        JSONObject json = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {
            for (int i = 0; i < arr.length(); i++) {
                jObj = arr.getJSONObject(i);
                if (jObj == null) {
                    break;
                } else {
                    Iterator<String> iter = jObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        json.accumulate(key, jObj.get(key));
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        LogUtil.i(json.toString());
        return json;
    }

    private void onSuccess(final CallbackContext callbackContext, final boolean jsonData, final String msg) {
        // The reply is sent from the UI thread, not from the pool thread the listener runs on.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "success == " + msg);
                if (callbackContext != null) {
                    if (jsonData){
                        try {
                            // Only an object body is accepted. A reply such as "[1,2]" or "ok"
                            // throws and goes to the error branch.
                            callbackContext.success(new JSONObject(msg));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(msg); // 要的是 JSON，答复却不是：照样告诉页面
                        }
                    }else {
                        // Without the flag, the body goes to JavaScript unchanged as a string.
                        callbackContext.success(msg);
                    }
                }
            }
        });
    }

    private void onFails(final CallbackContext callbackContext, final String msg) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, msg);
                if (callbackContext != null) {
                    callbackContext.error(msg);
                }
            }
        });
    }
}
