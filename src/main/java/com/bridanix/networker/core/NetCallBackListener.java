/*
 * Callback pair: success receives the response text, failure an error message.
 */
package com.bridanix.networker.core;

/**
 * 网络请求回调接口
 */

public interface NetCallBackListener {
    void onSuccess(String response);
    void onFail(String errorMessage);
}
