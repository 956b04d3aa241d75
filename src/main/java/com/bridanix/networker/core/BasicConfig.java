/*
 * Shared integer codes for network type and request failure, and the text shown when a request
 * fails.
 */
package com.bridanix.networker.core;

public class BasicConfig {


    public static final int MOBILE_NET = 1;         //4G网络
    public static final int WIFI_NET = 2;           //wifi

    public static final int NO_NET = -1;            //没有网络
    public static final int ERROR = -100;           //请求错误
    public static final String ERROR_MSG = "网络请求失败";           //请求错误提示信息

}
