/*
 * Runs a request through the NetStack it carries and turns any exception into a NetError whose
 * response has status BasicConfig.ERROR and the exception text as data; for a download stack it
 * first deletes the partly written file.
 */
package com.bridanix.networker.core;

import android.util.Log;

import com.bridanix.networker.download.DownLoadStack;

import java.io.File;

public class BasicNetwork implements Network {


    private static int DEFAULT_POOL_SIZE = 4096;
    /**
     * 请求
     */
    public NetStack mHttpStack;

    /**
     * 数据存储池
     */
    protected final ByteArrayPool mPool;

    public BasicNetwork() {
        this(new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    public BasicNetwork(ByteArrayPool pool) {
        mPool = pool;
    }

    /**
     * 执行请求
     * @param request
     * @return
     * @throws NetError
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws NetError {
        try {
            // The stack is read from the request on each call, so a request with no stack set
            // fails here with an exception that becomes a NetError.
            mHttpStack = request.getNetStack();
            Log.i("networker","请求地址:"+request.getUrl());
            return mHttpStack.performRequest(request);
        } catch (Exception e) {
            //文件断网情况处理 删除半残的文件
            if(mHttpStack instanceof DownLoadStack){
                File f = new File(((DownLoadStack) mHttpStack).getFilepath());
                if(f.exists()){
                    f.delete();
                }
            }
            e.printStackTrace();
            NetworkResponse httpResponse = new NetworkResponse(BasicConfig.ERROR,e.toString());
            throw new NetError(httpResponse);
        }
    }

}
