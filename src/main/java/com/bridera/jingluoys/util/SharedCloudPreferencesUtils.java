/*
 * Static read and write helpers for the "cloud" preferences file, one get and one put per type:
 * Boolean, String, int and long. Every call reopens the preferences from the given Context, so no
 * setup call is needed. The static cloudSetting and cloudEditor fields are overwritten on each
 * call and only carry values within it. Puts use commit, which writes synchronously before
 * returning.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedCloudPreferencesUtils {
	private static String sharedName = "cloud";
	private Context context;
	private static SharedPreferences cloudSetting;
	private static SharedPreferences.Editor cloudEditor;//获得该首选项对应的编辑器
	
	/**
	 * value is unboxed by putBoolean, so passing null throws NullPointerException.
	 */
	public static void putBooleanValue(Context context,String key,Boolean value){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		cloudEditor = cloudSetting.edit();//获得该首选项对应的编辑器
		cloudEditor.putBoolean(key, value);
		cloudEditor.commit();
	}
	
	/**
	 * defValue is unboxed as well, so null throws NullPointerException.
	 */
	public static Boolean getBooleanValue(Context context, String key,Boolean defValue){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return cloudSetting.getBoolean(key, defValue);
	}
	public static void putStringValue(Context context,String key,String value){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		cloudEditor = cloudSetting.edit();//获得该首选项对应的编辑器
		cloudEditor.putString(key, value);
		cloudEditor.commit();
	}
	
	/**
	 * Returns defValue, which may be null, when the key is absent.
	 */
	public static String getStringValue(Context context, String key,String defValue){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return cloudSetting.getString(key, defValue);
	}
	public static void putIntValue(Context context,String key,int value){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		cloudEditor = cloudSetting.edit();//获得该首选项对应的编辑器
		cloudEditor.putInt(key, value);
		cloudEditor.commit();
	}
	
	/**
	 * A key stored under another type makes getInt throw ClassCastException rather than return
	 * defValue.
	 */
	public static int getIntValue(Context context, String key,int defValue){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return cloudSetting.getInt(key, defValue);
	}
	/**
	 * Longs go through putLong, so read them back with getLongValue; getIntValue on the same key
	 * throws ClassCastException.
	 */
	public static void putLongValue(Context context,String key,long value){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		cloudEditor = cloudSetting.edit();//获得该首选项对应的编辑器
		cloudEditor.putLong(key, value);
		cloudEditor.commit();
	}
	
	public static long getLongValue(Context context, String key,long defValue){
		cloudSetting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return cloudSetting.getLong(key, defValue);
	}
}
