/*
 * Reads and writes typed values in one private SharedPreferences file. The file is opened lazily
 * and kept in a static field, so every call after the first shares that instance.
 */
package com.caltador.custom.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

	private static final String SP_NAME = "app_data";

	private static final String TAG = SPUtils.class.getSimpleName();

	private static SharedPreferences sp;

    /**
     * The Context from the first call opens the file, and contexts passed in later calls are
     * ignored.
     */
    private static SharedPreferences getInstance(Context mContext){
		if (sp == null) {
			sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}
	
	/**
	 * 写入值到SharedPreferences<br>
	 * 支持Boolean、String、Integer、Float、Long，其他类型不写入
	 * */
	public static boolean setValue(Context mContext,String key, Object value) {
		LogUtil.i(TAG, "key is " + key + "value is" + value);
		SharedPreferences.Editor editor = getInstance(mContext).edit();
		// Null or any other type matches no branch; commit then writes an empty edit, and its
		// result is still returned.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);

		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * 获取Object键值 clazz: boolean : Boolean.class int : Integer.class float : Float.class
	 * String : String.class long : Long.class
	 * */
	public static Object getValue(Context mContext,String key, Class<?> clazz) {
        LogUtil.i(TAG, "key is " + key);
        Object value = null;
		// Missing keys yield the defaults false, "", 0, 0.0f or 0L, and a class outside these five
		// returns null. Reading a key stored under another type throws ClassCastException from
		// SharedPreferences.
		if (clazz.equals(Boolean.class)) {
			value = getInstance(mContext).getBoolean(key, false);
		} else if (clazz.equals(String.class)) {
			value = getInstance(mContext).getString(key, "");
		} else if (clazz.equals(Integer.class)) {
			value = getInstance(mContext).getInt(key, 0);
		} else if (clazz.equals(Float.class)) {
			value = getInstance(mContext).getFloat(key, 0.0f);
		} else if (clazz.equals(Long.class)) {
			value = getInstance(mContext).getLong(key, 0l);
		}
        LogUtil.i(TAG, "value is " + value);
		return value;
	}
}
