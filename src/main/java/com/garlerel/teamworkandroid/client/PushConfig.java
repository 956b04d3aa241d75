/*
 * Caches user and channel settings in a static map. The map is filled in one pass from several
 * SharedPreferences files the first time any getter or setter finds it empty. Getters read from
 * the map. Setters write to their preferences file with commit() and then update the map. All of
 * these run under a lock on the map, and clearData empties it so the next access reloads from
 * storage.
 */
package com.garlerel.teamworkandroid.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public class PushConfig {
	/**
	 * These constants name preferences files, not keys; the keys inside the files are the strings
	 * used in loadData.
	 */
	private static final String CONFIG_USERID = "useridConfig";
	private static final String CONFIG_TOKEN = "tokenConfig";
	private static final String CONFIG_PWD = "passwordConfig";
	private static final String CONFIG_STARTFLAG = "startedFlagConfig";
	private static final String CONFIG_DEVICEID = "deviceidConfig";
	private static final String CONFIG_CHANNELSTATUS = "channelStatusConfig";

	private static final String TAG = PushConfig.class.getSimpleName();
	/**
	 * Keyed like the stored preferences; an empty map means not yet loaded, and locking on it
	 * serializes loading, reads and writes.
	 */
	private static ConcurrentHashMap<String, Object> wait = new ConcurrentHashMap<String, Object>();

	/**
	 * Takes no lock itself; every caller in this class holds the map lock while calling it.
	 */
	public static void loadData(Context mContext) {

		SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_USERID, Context.MODE_PRIVATE);
		// Missing entries default to "", false or 0.
		wait.put("userID", preferences.getString("userID", ""));
		Logger.i(TAG, "loaddata userID =" + wait.get("userID"));
		preferences = mContext.getSharedPreferences(CONFIG_DEVICEID, Context.MODE_PRIVATE);
		wait.put("deviceID", preferences.getString("deviceID", ""));
		preferences = mContext.getSharedPreferences(CONFIG_PWD, Context.MODE_PRIVATE);
		wait.put("encryptPassword", preferences.getString("encryptPassword", ""));
		// The user name is kept in the same file as encryptPassword, so setUserName writes to that
		// file too.
		wait.put("username", preferences.getString("username", ""));
		preferences = mContext.getSharedPreferences(CONFIG_STARTFLAG, Context.MODE_PRIVATE);
		wait.put("startedFlag", preferences.getBoolean("startedFlag", false));
		preferences = mContext.getSharedPreferences(CONFIG_TOKEN, Context.MODE_PRIVATE);
		wait.put("token", preferences.getString("token", ""));
		preferences = mContext.getSharedPreferences(CONFIG_CHANNELSTATUS, Context.MODE_PRIVATE);
		wait.put("channelStatus", preferences.getInt("channelStatus", 0));
	}

	public static void clearData() {
		synchronized (wait) {
			wait.clear();
			Logger.i(TAG, "after clearData wait object count" + wait.size());
		}
	}

	/**
	 * Returns "" instead of throwing if loading or the cast fails.
	 */
	public static String getUserID(Context mContext) {
		
		synchronized (wait) {
			String result = "";
			try {
				Logger.i(TAG, "wait object count" + wait.size());
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				result = (String) wait.get("userID");
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void setUserID(Context mContext,String userID) {
		synchronized (wait) {
			// Loading first keeps the map from holding this one key alone, which would make later
			// getters skip the reload and miss the other settings.
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_USERID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("userID", userID);
			// commit() writes synchronously on the calling thread before the cached value changes.
			editor.commit();
			wait.put("userID", userID);
		}
	}

	public static String getDeviceDes(Context mContext) {
		synchronized (wait) {
			String result = "";
			try {
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				result = (String) wait.get("deviceID");
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void setDeviceDes(Context mContext,String deviceDes) {
		synchronized (wait) {
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_DEVICEID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("deviceID", deviceDes);
			editor.commit();
			wait.put("deviceID", deviceDes);
		}
	}

	/**
	 * Unlike getUserID, this falls back to null rather than "" when loading or the cast fails.
	 */
	public static String getUserName(Context mContext) {
		synchronized (wait) {
			String result = null;
			try {
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				result = (String) wait.get("username");
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void setUserName(Context mContext,String userName) {
		synchronized (wait) {
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_PWD, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("username", userName);
			editor.commit();
			wait.put("username", userName);
		}
	}

	public static boolean isStartedFlag(Context mContext) {
		synchronized (wait) {
			boolean result = false;
			try {
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				// A missing entry makes the unboxing throw, which is caught, so the result stays
				// false.
				result = (Boolean) wait.get("startedFlag");
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void setStartedFlag(Context mContext,boolean startedFlag) {
		synchronized (wait) {
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_STARTFLAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("startedFlag", startedFlag);
			editor.commit();
			wait.put("startedFlag", startedFlag);
		}
	}
	public static String getToken(Context mContext) {
		synchronized (wait) {
			String result = null;
			try {
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				result = (String) wait.get("token");
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void setToken(Context mContext,String token) {
		synchronized (wait) {
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_TOKEN, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("token", token);
			editor.commit();
			wait.put("token", token);
		}
	}
	public static int getChannelStatus(Context mContext) {
		synchronized (wait) {
			int result = 0;
			try {
				if (wait.isEmpty()) {
					loadData(mContext);
				}
				// Falls back to 0 when the entry is missing or loading fails.
				result = (Integer) wait.get("channelStatus");
			} catch (Exception e) {
			}
			return result;
		}
	}

	/**
	 * Takes the class lock as well as the map lock; no other method here uses the class lock, so
	 * it only serializes calls to this method.
	 */
	public static synchronized void setChannelStatus(Context mContext,int channelStatus) {
		synchronized (wait) {
			if (wait.isEmpty()) {
				loadData(mContext);
			}
			SharedPreferences preferences = mContext.getSharedPreferences(CONFIG_CHANNELSTATUS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("channelStatus", channelStatus);
			editor.commit();
			wait.put("channelStatus", channelStatus);
		}
	}
	
}
