/*
 * Converts between JSON and entity objects: arrays are assembled here, while the mapping of single
 * objects and serialization are delegated.
 */
package com.caltador.custom.util;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与实体互转（实体字段名即 JSON 的键），转换本身由推送客户端的 JSONHelper 完成
 */
public class JSONHelper {

	/**
	 * JSON 数组转实体数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(JSONArray ja, Class<T> clazz) throws JSONException {
		// Creates an array of the element class, so the result is a real T[] rather than an
		// Object[].
		T[] result = (T[]) Array.newInstance(clazz, ja.length());
		for (int i = 0; i < ja.length(); i++) {
			try {
				// Needs an accessible no-argument constructor; any failure is rethrown as
				// JSONException.
				result[i] = clazz.newInstance();
			} catch (Exception e) {
				throw new JSONException(e.toString());
			}
			// An element that is not an object makes getJSONObject throw JSONException.
			parseObject(ja.getJSONObject(i), result[i], clazz);
		}
		return result;
	}

	public static void parseObject(JSONObject jo, Object target, Class<?> clazz) throws JSONException {
		com.garlerel.teamworkandroid.client.JSONHelper.parseObject(jo, target, clazz);
	}

	/**
	 * 实体或实体列表转 JSON 字符串
	 */
	public static String toJSON(Object obj) {
		return com.garlerel.teamworkandroid.client.JSONHelper.toJSON(obj);
	}
}
