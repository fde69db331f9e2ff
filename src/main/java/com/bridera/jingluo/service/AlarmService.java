/*
 * Schedules today's reminder alarms, one per stored notice, each time the service is started. The
 * list comes from JingluoService.findAllNotice(), and each notice's getTimes() value is used as
 * the alarm hour. The "time_order" preference, read once in onCreate, picks an offset from times
 * that moves the alarm that many minutes before that hour. Alarms that would fire before the
 * moment the service started are skipped. Each alarm opens AlarmActivity with the notice as an
 * extra, and the notice hour doubles as the request code, so two notices with the same hour end up
 * as a single alarm.
 */
package com.bridera.jingluo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.bridera.jingluo.activity.AlarmActivity;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Notice;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 启动服务
 */
public class AlarmService extends Service{

	private SharedPreferences setting;
	/**
	 * Minutes before the notice hour, indexed by orders; for example orders = 3 gives 15, so an 8
	 * o'clock notice fires at 7:45.
	 */
	public int[] times = { 0, 5, 10, 15, 20, 30, 60 };
	/**
	 * 0 means on the hour; any other value must be a valid index into times (1 to 6).
	 */
	private int orders = 0;//提醒时间序列数

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 *@see  android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		// Read only when the service instance is created, so a later change to "time_order"
		// applies only after the service is recreated.
		orders = setting.getInt("time_order", 0);
	}

	/**
	 *@see  android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		JingluoService jingluoService = new JingluoService(this);
		Log.e("msgs", "启动提醒服务");
		Calendar calendar = Calendar.getInstance();
		
		// Together with the next line this drops milliseconds and seconds, so each alarm lands
		// exactly on a minute boundary.
		calendar.setTimeInMillis(calendar.getTimeInMillis() / 1000 * 1000);// 去掉毫秒
		calendar.set(Calendar.SECOND, 0);
		
		Calendar cal = Calendar.getInstance();
		Calendar endOfDay = (Calendar) cal.clone();//当天23点59分59秒
		endOfDay.setTimeInMillis(endOfDay.getTimeInMillis() / 1000 * 1000 + 999);
		endOfDay.set(Calendar.HOUR_OF_DAY, 23);
		endOfDay.set(Calendar.MINUTE, 59);
		endOfDay.set(Calendar.SECOND, 59);
		
		List<Notice> notices = jingluoService.findAllNotice();
		Iterator<Notice> iterator = notices.iterator();
		while (iterator.hasNext()) {
			Notice memo = iterator.next();
			
			if (orders==0) {
				calendar.set(Calendar.HOUR_OF_DAY, memo.getTimes());
				calendar.set(Calendar.MINUTE, 0);
				
				Log.e("msgs", "orders=0提醒时间为："+memo.getTimes());
			} else {
				int time = times[orders];
				// With a time of 15 and an hour of 8 this gives 7:45; with an hour of 0 the
				// lenient Calendar rolls back to 23:xx of the previous day, which the check below
				// then skips as past.
				calendar.set(Calendar.HOUR_OF_DAY, memo.getTimes()-1);
				calendar.set(Calendar.MINUTE, 60-time);
				
				Log.e("msgs", "orders不为0提醒时间为。。。小时："+(memo.getTimes()-1)+"   分钟60-Otime:"+(60-time));
			}
			//提醒时间大于当前时间才启动
			if (cal.getTimeInMillis()<=calendar.getTimeInMillis()) {
				startAlarm(this, calendar,memo);
			}
		}
	}


	/**
	 * 启动提醒
	 * 
	 * @param context
	 * @param calendar
	 */
	private void startAlarm(Context context, Calendar calendar,Notice memo) {
		Log.e("msgs", "启动提醒:"+memo.getTimes());
		// PendingIntent matching ignores extras, so with FLAG_UPDATE_CURRENT a later notice with
		// the same hour replaces the earlier one's extras and alarm.
		Intent intent = new Intent(context, AlarmActivity.class);
		intent.putExtra("memo", memo);
		// Required because the activity is started from a service context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendIntent = PendingIntent.getActivity(context,
				memo.getTimes(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendIntent);
	}

}
