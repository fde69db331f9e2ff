/*
 * The id is read from private preferences under a fixed key, and the method is synchronized so two
 * first calls in one process cannot store different UUIDs.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次取用时生成一个随机UUID保存下来，此后本次安装一直使用同一个
 */
public class AndroidRomUtils {
	private static final String SHARED_NAME = "device";
	private static final String KEY_UUID = "device_uuid";

	public static synchronized String getDeviceUUID(Context context) {
		SharedPreferences device = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		String uuid = device.getString(KEY_UUID, "");
		// An empty stored value counts as missing; commit() writes synchronously, so the id is
		// saved before it is returned.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			device.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
