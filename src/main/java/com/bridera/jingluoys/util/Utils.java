/*
 * Static helpers and constants shared across the app: file names and URLs, paths under the app's
 * external files directory, date formats, toasts, logging, string cleanup, service and network
 * checks, an MD5 hex digest, screen metrics and a day counter. The only mutable shared state is
 * the cached Toast and three public non-final static fields: DATABASE_VERSION, DATABASE_NAME and
 * LUNAR_DATABASE_PATH. The screen-size helpers read MyApplication.mApplication, so it must be set
 * before they are called.
 */
package com.bridera.jingluoys.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final String Bcalendar_DB_DATA = "bcalendar.db";
	public static final String DB_DATA = "jingluo_data.db";
	public static final String DIRECTORY = ".jingluo";
	public static final String DIR_HEADER_NAME = "header";
	public static final String DIR_PHOTO_NAME = "photo";
	public static final String DIR_VIDEO_NAME = "video";
	public static final String PACKAGE_NAME = "com.lanhe.jingluoys";// 包名
	public static final String HEADER_NAME = "header.jpg";

	public static final String APP_AUTHORITIES = "com.lanhe.jingluoys.fileprovider";

	//第三方appid
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String TT_APP_ID="YOUR_TT_APP_ID";
	public static final String TT_SPLASH_ID="YOUR_TT_SPLASH_ID";
	public static final String TT_NATIVE_ID="YOUR_TT_NATIVE_ID";

/*  穴位备注的表名 */
	public static final String TABLE_remarks_name = "xuewei_remarks";
	public static final String TABLE_remarksBackup_name = "remarksbackup";

	//导航返回值
	public static final int PHOTO_ADD_SUCCESS = 100;
	public static final int PARAMS_PHOTO_ADD = 101;

	/**
	 * MediaUtils appends "videos/<name>.3gp" to this base.
	 */
	public static final String video_url = "http://www.acupoint-app.example/android/jingluo/";

	// /Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
	// /Android/data/你的应用包名/files/目录，一般存放长时间保存的数据
	public static String Q_DIR_HEADER(Context context){
		// If getExternalFilesDir returns null, string concatenation yields a path starting with
		// "null"; otherwise this is <files>/.jingluo/header.
		return context.getExternalFilesDir(null)+File.separator+DIRECTORY+File.separator+DIR_HEADER_NAME;
	}

	public static String PATH_HEADER(Context context){
		// Same folder as Q_DIR_HEADER, plus header.jpg.
		return context.getExternalFilesDir(null)+File.separator+DIRECTORY+File.separator+DIR_HEADER_NAME+File.separator+HEADER_NAME;
	}

	public static String PATH_TEMP_HEADER(Context context){
		// Scratch file next to header.jpg in the same header folder.
		return context.getExternalFilesDir(null)+File.separator+DIRECTORY+File.separator+DIR_HEADER_NAME+File.separator+"temp.jpg";
	}

	public static String DIR_PHOTO(Context context){
		return context.getExternalFilesDir(null)+File.separator+DIRECTORY+File.separator+DIR_PHOTO_NAME;
	}

	/* 文件夹 */
	public static String Q_video_dir(Context context) {
		return context.getExternalFilesDir(null)+File.separator+DIRECTORY+File.separator+DIR_VIDEO_NAME;
	}

	/**
	 * 24 × 60 × 60 × 1000 ms; getDays divides by it.
	 */
	public static final long DAY_TIME_IN_MILLIS = 86400000L;

	/* 多少时间更新一次天气 */
	public static final long WEATHER_UPDATE_TIME = 60 * 60 * 1000;

	public static final SimpleDateFormat yMd = new SimpleDateFormat("yyyyMMdd", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);
	/**
	 * M and d do not pad while MM and dd do; this pattern pads the day but not the month.
	 */
	public static final SimpleDateFormat yyyynMyddr = new SimpleDateFormat("yyyy年M月dd日", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat yyyynMydr = new SimpleDateFormat("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat y_M_d = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat yyyynMMyddr = new SimpleDateFormat("yyyy年MM月dd日", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM.dd.yyyy", Locale.SIMPLIFIED_CHINESE);
	public static final SimpleDateFormat MMdd = new SimpleDateFormat("MM.dd", Locale.SIMPLIFIED_CHINESE);
	public static int DATABASE_VERSION = 6;
	public static String DATABASE_NAME = "jingluo.db";
	public static final String ROOT_URL = "https://www.acupoint-app.example/JingluoSystem/";
	/**
	 * The same URL that ParamsUpdateUtils passes as a literal.
	 */
	public static final String URL_PARAMS = "https://www.acupoint-app.example/android/jingluo/params/params.txt";
	/**
	 * The app's own data directory; DBOpenHelper sets it to where it copies the databases.
	 */
	public static String LUNAR_DATABASE_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/com.lanhe.jingluoys";

	/**
	 * One Toast shared by every showSelfToast call; it keeps the Context it was first built with.
	 */
	private static Toast toast = null;

	public static void toast(Context context, CharSequence charSequence) {
		Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reuses the cached toast and cancels it after time ms on the main looper, so time can shorten
	 * the short duration but not extend it. Each call posts its own cancel, so an earlier call's
	 * timer can hide text set by a later call.
	 */
	public static void showSelfToast(Context context, String content, int time) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, time);
	}

	public static void i(String content) {
		// Both log helpers use the tag "jingluo".
		Log.i("jingluo", content);
	}

	public static void e(String content) {
		Log.e("jingluo", content);
	}



	public static String convertNullStr(String string) {
		// Null and "" both become ""; any other string, including whitespace, is returned
		// unchanged.
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		return string;
	}

	public static String convertNullToStr(String msg) {
		// Also maps the literal text "null" to "", covering values a server sends as a string.
		if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
			msg = "";
		}
		return msg;
	}

	/*
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context context, String ServiceName) {
		boolean isRunning = false;
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(100);
		int servicecount = runningService.size();
		if (servicecount <= 0) {
			return false;
		}
		for (int i = 0; i < runningService.size(); i++) {
			String name = runningService.get(i).service.getClassName();
			if (name.equals(ServiceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static boolean isEmail(String strEmail) {
		// The whole string must match: a local part starting and ending with a letter or digit,
		// then one or more dot-terminated labels, then a 2 to 4 letter ending.
		String strPattern = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9]+)?@([A-Za-z0-9-_]+\\.)+([A-Za-z]{2,4})";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Any failure, such as an unknown package, returns null rather than throwing, so callers must
	 * check for null.
	 */
	public static AppInfo getAppInfo(Context context) {
		try {
			AppInfo appInfo = new AppInfo();
			appInfo.pkName = context.getPackageName();
			appInfo.versionName = context.getPackageManager().getPackageInfo(appInfo.pkName, 0).versionName;
			appInfo.versionCode = context.getPackageManager().getPackageInfo(appInfo.pkName, 0).versionCode;
			return appInfo;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Gives the same lowercase, zero-padded 32-character hex string as MD5Util.MD5 for the same
	 * input; Charset.forName avoids the checked encoding exception.
	 */
	public static String MD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("utf-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		if (hash == null)
			return "";
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// Bytes below 0x10 would print as one digit, for example 0x0a as "a", so a leading 0
			// keeps every byte two characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Uses the application context; returns false when there is no ConnectivityManager or no
	 * active network, and otherwise reports isAvailable.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isAvailable();
	}

	/**
	 * 获取屏幕的宽度（单位：px）
	 */
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) MyApplication.mApplication.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * 获取屏幕的高度（单位：px）
	 */
	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) MyApplication.mApplication.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect visibleFrame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		statusHeight = visibleFrame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * The cast truncates: at density 1.5, 3 dip is 4.5 px and returns 4.
	 */
	public static int dipToPX(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Copies each calendar's year, month and day onto clones of the current time, so both share
	 * one time of day, then rounds the difference in days. Rounding absorbs 23- or 25-hour days,
	 * so day 1 to day 4 gives 3, and the reverse order gives -3.
	 */
	public static int getDays(Calendar c1, Calendar c2){
		int days = 0;

		Calendar now = Calendar.getInstance();
		Calendar startDay = (Calendar) now.clone();
		Calendar endDay = (Calendar) now.clone();

		startDay.set(c1.get(Calendar.YEAR),c1.get(Calendar.MONTH),c1.get(Calendar.DAY_OF_MONTH));
		endDay.set(c2.get(Calendar.YEAR),c2.get(Calendar.MONTH),c2.get(Calendar.DAY_OF_MONTH));

		double betweendays = (endDay.getTimeInMillis()-startDay.getTimeInMillis())/(double)Utils.DAY_TIME_IN_MILLIS;
		days = (int) Math.round(betweendays);
		return days;
	}

	/**
	 * Filled by getAppInfo from the package manager.
	 */
	public static class AppInfo {
		public String pkName;
		public String versionName;
		public int versionCode;
	}
}
