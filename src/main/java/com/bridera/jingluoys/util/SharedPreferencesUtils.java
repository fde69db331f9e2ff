/*
 * Static get and put helpers for the "setting" preferences file, the same file ParamsUpdateUtils
 * writes, so keys such as ForcedUpdate, ads_app_type and app_version are readable here. Each call
 * reopens the file and overwrites the static fields, and puts commit synchronously.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private Context context;
	private static SharedPreferences setting;
	private static SharedPreferences.Editor editor;//获得该首选项对应的编辑器
	
	/**
	 * value is unboxed by putBoolean, so a null value throws NullPointerException.
	 */
	public static void putBooleanValue(Context context,String key,Boolean value){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();//获得该首选项对应的编辑器
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * A null defValue also throws NullPointerException when it is unboxed.
	 */
	public static Boolean getBooleanValue(Context context, String key,Boolean defValue){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return setting.getBoolean(key, defValue);
	}
	public static void putStringValue(Context context,String key,String value){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();//获得该首选项对应的编辑器
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defValue when the key is absent; a key stored as another type throws
	 * ClassCastException.
	 */
	public static String getStringValue(Context context, String key,String defValue){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return setting.getString(key, defValue);
	}
	public static void putIntValue(Context context,String key,int value){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();//获得该首选项对应的编辑器
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Reads ads_app_type, app_version or ForcedUpdate as set by ParamsUpdateUtils; defValue
	 * applies until that update has run.
	 */
	public static int getIntValue(Context context, String key,int defValue){
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return setting.getInt(key, defValue);
	}
}
