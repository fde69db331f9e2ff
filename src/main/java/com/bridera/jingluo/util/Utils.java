/*
 * Forwarding layer: the yMd field and four of the methods delegate to
 * com.bridera.jingluoys.util.Utils, and only getWidth has its own code.
 */
package com.bridera.jingluo.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;

/**
 * 这一版用到的工具方法；程序的 com.bridera.jingluoys.util.Utils 已有的，交给它做。
 */
public class Utils {

	/**
	 * The same SimpleDateFormat instance is shared with the other Utils class. SimpleDateFormat is
	 * not thread-safe, so concurrent use of this field needs care.
	 */
	public static final SimpleDateFormat yMd = com.bridera.jingluoys.util.Utils.yMd;

	public static boolean isNetworkConnected(Context context) {
		return com.bridera.jingluoys.util.Utils.isNetworkConnected(context);
	}

	public static void showToast(Context context, int string) {
		com.bridera.jingluoys.util.Utils.showToast(context, string);
	}

	public static int dipToPX(Context context, float dip) {
		return com.bridera.jingluoys.util.Utils.dipToPX(context, dip);
	}

	public static void showLogI(String content) {
		// Logging goes through the other class's i method.
		com.bridera.jingluoys.util.Utils.i(content);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm for the default display, and widthPixels follows the current
		// orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

}
