/*
 * Registers a daily repeating wake-up alarm that starts AlarmService, and removes it together with
 * the per-notice activity alarms. startAlarm calls stopAlarm first, so scheduling twice never
 * leaves duplicate alarms behind.
 */
package com.bridera.jingluo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridera.jingluo.activity.AlarmActivity;
import com.bridera.jingluo.service.AlarmService;

import java.util.Calendar;

/**
 * Alarm开启停止
 */
public class AlarmUtils {

	/**
	 * 启动提醒
	 * 
	 * @param context
	 */
	public static void startAlarm(Context context) {
		stopAlarm(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendar.getTimeInMillis() / 1000 * 1000);// 去掉毫秒
		// The trigger is midnight of today, which is already past, so AlarmManager fires the first
		// run immediately and then repeats every INTERVAL_DAY.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Intent intent = new Intent(context, AlarmService.class);
		// Request code 0 and the same service Intent are used in stopAlarm, which is what lets
		// cancel match this alarm.
		PendingIntent pendIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendIntent);
	}

	/**
	 * 停止提醒
	 * 
	 * @param context
	 */
	public static void stopAlarm(Context context) {
		Intent intent = new Intent(context, AlarmService.class);
		PendingIntent pendIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendIntent);

		// The per-notice alarms use the notice hour (0-23) as request code.
		Intent noticeIntent = new Intent(context, AlarmActivity.class);
		// Extras are ignored when PendingIntents are matched, so an Intent with no extras and hour
		// h matches the alarm AlarmService set for any notice at hour h.
		for (int hour = 0; hour < 24; hour++) {
			PendingIntent noticePendIntent = PendingIntent.getActivity(context, hour,
					noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(noticePendIntent);
		}
	}

}
