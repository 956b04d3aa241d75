/*
 * Keeps app settings in one private SharedPreferences file named COMMONT_DATA. The file is opened
 * through MyApplication.mContext on first use and cached in a static field. Each setter writes one
 * key and commits it synchronously, and each getter reads the same key with a fixed default. The
 * password goes through PublicFunction.encrypt before it is stored and through decrypt after it is
 * read.
 */
package com.caltador.custom.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltador.custom.MyApplication;

/**
 * 系统设置数据的SharedPreferences存储类 注：1、登录状态，2、登录用户名，3、密码，4、接口数据访问的最后时间
 */
public class CommontSharedPreferences {
    /** 共享数据的容器名 **/
    private final static String COMMONT_DATA = "COMMONT_DATA";
    /** 容器 **/
    private static SharedPreferences sp;

    /** 获取容器 **/
    private static SharedPreferences getInstance() {
        // MyApplication.mContext must already be set when this first runs, because the file is
        // opened from it.
        if (sp == null) {
            sp = MyApplication.mContext.getSharedPreferences(COMMONT_DATA,
                    Context.MODE_PRIVATE);
        }
        return sp;
    }

    /** 设置登录状态 ***/
    public static void setLoginStatus(boolean loginStatus) {
        // commit writes to storage synchronously and blocks the caller until it finishes, and its
        // boolean result is discarded here and in every other setter.
        getInstance().edit().putBoolean("loginstatus", loginStatus).commit();
    }

    /** 获取登录状态 ***/
    public static boolean getLoginStatus() {
        // Returns false when the key was never written.
        return getInstance().getBoolean("loginstatus", false);
    }
    
    /**设置用户id**/
    public static void setUserID(String userID) {
    	getInstance().edit().putString("userid", userID).commit();
    }
    
    /** 获取用户id **/
    public static String getUserID() {
        return getInstance().getString("userid", "");
    }
    
    /** 设置用户名 **/
    public static void setUsername(String username) {
        getInstance().edit().putString("username", username).commit();
    }

    /** 获取用户名 **/
    public static String getUsername() {
        return getInstance().getString("username", "");
    }

    /** 设置密码 **/
    public static void setPassword(String password) {
        getInstance().edit().putString("password", PublicFunction.encrypt(password))
                .commit();
    }

    /** 获取密码 **/
    public static String getPassword() {
        // This only returns the right value if decrypt reverses the encrypt used by setPassword.
        return PublicFunction.decrypt(getInstance().getString("password", ""));
    }

    /** 设置部门表最后数据的访问时间 **/
    public static void setDepLastQueryTime(long lastQueryTime) {
        getInstance().edit().putLong("depTime", lastQueryTime).commit();
    }

    /** 获取部门表最后数据的访问时间 ***/
    public static long getDepLastQueryTime() {
        // Returns 0 until setDepLastQueryTime has stored a value.
        return getInstance().getLong("depTime", 0);
    }
    

    /** 设置通用录最后数据的访问时间 **/
    public static void setContactsLastQueryTime(long lastQueryTime) {
        getInstance().edit().putLong("contactsTime", lastQueryTime).commit();
    }

    /** 获取通用录最后数据的访问时间 ***/
    public static long getContactsLastQueryTime() {
        // Returns 0 until setContactsLastQueryTime has stored a value, and it uses a key separate
        // from the department time.
        return getInstance().getLong("contactsTime", 0);
    }

    /** 设置上一次悬浮框y坐标值 **/
    public static void setSuspensionFrameY(int y) {
        getInstance().edit().putInt("suspensionFrameY", y).commit();
    }

    /** 获取上一次的悬浮框的y坐标值 ***/
    public static int getSuspensionFrameY() {
        // Returns 0 when no position was saved.
        return getInstance().getInt("suspensionFrameY", 0);
    }

    /** 获取来电配置的状态 **/
    public static boolean getLaiDianPreferences() {
        return getInstance().getBoolean("laidian", false);
    }

    /** 设置来电配置的状态 ***/
    public static void setLaiDianPerferences(boolean bool) {
        getInstance().edit().putBoolean("laidian", bool).commit();
    }

    /** 获取清空WebVie缓存的配置状态 **/
    public static boolean getClearWebViewCache() {
        return getInstance().getBoolean("webviewCache", false);
    }

    /** 设置清空WebVie缓存的配置状态 ***/
    public static void setClearWebViewCache(boolean bool) {
        getInstance().edit().putBoolean("webviewCache", bool).commit();
    }

    /** 获取拷贝数据库文件的状态 **/
    public static boolean getCopyDB() {
        return getInstance().getBoolean("CopyDB", false);
    }

    /** 设置拷贝数据库文件的状态 ***/
    public static void setCopyDB(boolean bool) {
        getInstance().edit().putBoolean("CopyDB", bool).commit();
    }
    
    /***设置新闻图片的最后查询时间***/
    public static void setNewsPictureLastQueryTime(String lastQueryTime)
    {
    	 // Unlike the other query times, this one is stored as a String, so the key must be read
    	 // with getString and not getLong.
    	 getInstance().edit().putString("newsPicture", lastQueryTime).commit();
    }

    /***获取新闻图片的最后查询时间***/
    public static String getNewsPictureLastQueryTime()
    {
    	return getInstance().getString("newsPicture","");
    }
    
    /**设置当前用户类的guid**/
    public static void setGUID(String guid)
    {
    	 getInstance().edit().putString("guid", guid).commit();
    }
    
    /**获取当前用户类的guid**/
    public static String getGUID()
    {
		// Returns an empty string when no guid has been saved.
		return getInstance().getString("guid", "");
    }
    
}
