/*
 * Converts between objects and org.json values by reflection over each class's own declared
 * fields, using the field name as the key. toJSON walks an object recursively through toJSONValue,
 * turning collections and arrays into JSONArray and other objects into JSONObject; any failure is
 * logged and yields null. parseObject goes the other way, writing matching keys into an existing
 * target. convert coerces each value to the field's type and recurses for arrays and nested
 * objects.
 */
package com.garlerel.teamworkandroid.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与对象字段互转：字段名即 JSON 的键，只取类自身声明的非静态字段
 */
public class JSONHelper {

	private static final String TAG = JSONHelper.class.getSimpleName();

	/**
	 * 对象（集合、数组）转 JSON 字符串，值为 null 的字段不输出；失败时返回 null
	 */
	public static String toJSON(Object obj) {
		try {
			// String.valueOf renders the built value, so a null input gives the text null and a
			// top-level String comes back as is, without quotes.
			return String.valueOf(toJSONValue(obj));
		} catch (Exception e) {
			Logger.e(TAG, "toJSON error " + e);
			return null;
		}
	}

	private static Object toJSONValue(Object obj) throws Exception {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
			return obj;
		}
		if (obj instanceof Collection || obj.getClass().isArray()) {
			// A collection is copied to an array once, while a Java array, including a primitive
			// one such as int[], is read through reflection, so both share one loop.
			Object[] items = obj instanceof Collection ? ((Collection<?>) obj).toArray() : null;
			int n = items != null ? items.length : Array.getLength(obj);
			JSONArray ja = new JSONArray();
			for (int i = 0; i < n; i++) {
				ja.put(toJSONValue(items != null ? items[i] : Array.get(obj, i)));
			}
			return ja;
		}
		JSONObject jo = new JSONObject();
		// Only the runtime class's own fields are read, so inherited fields are never written;
		// synthetic fields such as an inner class's outer reference are skipped.
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			Object value = f.get(obj);
			if (value != null) {
				jo.put(f.getName(), toJSONValue(value));
			}
		}
		return jo;
	}

	public static void parseObject(JSONObject jo, Object target) throws JSONException {
		parseObject(jo, target, target.getClass());
	}

	/**
	 * 将 jo 中与 clazz 声明字段同名的键写入 target：数字、文本、布尔、数组（如 Integer[]、Long[]）及嵌套对象
	 */
	public static void parseObject(JSONObject jo, Object target, Class<?> clazz) throws JSONException {
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			// Final fields are skipped, and a key holding JSON null leaves the field as it was, so
			// defaults already set on the target survive.
			if (Modifier.isStatic(m) || Modifier.isFinal(m) || !jo.has(f.getName()) || jo.isNull(f.getName())) {
				continue;
			}
			f.setAccessible(true);
			try {
				f.set(target, convert(jo.get(f.getName()), f.getType()));
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
	}

	private static Object convert(Object value, Class<?> type) throws JSONException {
		// The string "12" for an int field becomes 12; a value that cannot be coerced throws
		// JSONException.
		JSONArray one = new JSONArray().put(value);// 借用 JSON 自身的类型转换
		if (type == String.class) {
			return one.getString(0);
		} else if (type == int.class || type == Integer.class) {
			return one.getInt(0);
		} else if (type == long.class || type == Long.class) {
			return one.getLong(0);
		} else if (type == double.class || type == Double.class) {
			return one.getDouble(0);
		} else if (type == float.class || type == Float.class) {
			return (float) one.getDouble(0);
		} else if (type == boolean.class || type == Boolean.class) {
			return one.getBoolean(0);
		} else if (type.isArray() && value instanceof JSONArray) {
			JSONArray ja = (JSONArray) value;
			Object array = Array.newInstance(type.getComponentType(), ja.length());
			for (int i = 0; i < ja.length(); i++) {
				if (!ja.isNull(i)) {
					Array.set(array, i, convert(ja.get(i), type.getComponentType()));
				}
			}
			return array;
		} else if (value instanceof JSONObject) {
			try {
				// A nested object needs a no-argument constructor on the field's declared type,
				// and its keys are matched against that type's fields.
				Object o = type.newInstance();
				parseObject((JSONObject) value, o, type);
				return o;
			} catch (InstantiationException e) {
				throw new JSONException(e.toString());
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return value;
	}

	/**
	 * 空对象（null 或没有任何键）
	 */
	public static boolean isNull(JSONObject jo) {
		return jo == null || jo.length() == 0;
	}
}
