/*
 * Fills date wheel pickers from a Calendar and turns lunar dates back into Gregorian Calendars.
 * init finds the year, month and day WheelViews inside a given view and sizes their text from the
 * screen height. For picker types 0 and 1 it adds listeners so the day range follows the chosen
 * month and year; type 5 sets up only year and month. init stores the activity that getItem_Month
 * later uses for a string resource, so init must run first. The getTimeByNlTime variants start at
 * January 1, add an offset from iSolarLunarOffsetTable plus lunar month lengths from LunarManager,
 * and then add the day.
 */
package com.bridera.jingluoys.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridera.jingluoys.view.wheelview.NumericWheelAdapter;
import com.bridera.jingluoys.view.wheelview.OnWheelChangedListener;
import com.bridera.jingluoys.view.wheelview.WheelView;
import com.lanhe.jingluoys.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelDataInitManager {

	/**
	 * Picker-type constants. The derived ones resolve to NLTIME 2, NLDATEANDTIME 4 and
	 * SHENGNANSHENGNV 7, and DATEANDTIME keeps the int default 0. They are mutable statics, so
	 * changing one at runtime does not update the ones computed from it. init compares picerType
	 * against the literals 0, 1 and 5, not against these fields.
	 */
	public static int TIME = 1;
	public static int DATE = 3;
	public static int NLTIME = TIME + 1;
	public static int MONTH = 5;
	public static int NLDATEANDTIME = DATE + 1;
	public static int DATEANDTIME;
	
	public static int SHENGNANSHENGNV = NLDATEANDTIME + 3;
	public WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins,wv_remindday;
	Activity activity;
	/**
	 * Bounds of the year wheel and of iSolarLunarOffsetTable. Wheel index i means year START_YEAR
	 * + i, so 2024 is index 123.
	 */
	public static int START_YEAR = 1901, END_YEAR = 2050;
	/**
	 * Holds one entry per year from 1901 to 2050 (150 entries), indexed by year - 1901. The
	 * conversion methods use the entry as the starting day count added to January 1 of that year,
	 * so a year outside the range throws ArrayIndexOutOfBoundsException.
	 */
	public static int iSolarLunarOffsetTable[] = {
		//1901-2050
		0x031, 0x026, 0x01c, 0x02e, 0x022, 0x018, 0x02b, 0x020,
		0x015, 0x028, 0x01d, 0x030, 0x024, 0x019, 0x02c, 0x021,
		0x016, 0x029, 0x01f, 0x032, 0x026, 0x01b, 0x02e, 0x023,
		0x017, 0x02b, 0x020, 0x016, 0x028, 0x01d, 0x02f, 0x024,
		0x019, 0x02c, 0x022, 0x017, 0x029, 0x01e, 0x031, 0x026,
		0x01a, 0x02d, 0x023, 0x018, 0x02b, 0x020, 0x015, 0x028,
		0x01c, 0x02f, 0x024, 0x01a, 0x02c, 0x021, 0x017, 0x02a,
		0x01e, 0x030, 0x026, 0x01b, 0x02d, 0x023, 0x018, 0x02b,
		0x020, 0x014, 0x027, 0x01d, 0x02f, 0x024, 0x01a, 0x02d,
		0x021, 0x016, 0x029, 0x01e, 0x030, 0x025, 0x01b, 0x02e,
		0x023, 0x018, 0x02b, 0x020, 0x032, 0x027, 0x01c, 0x02f,
		0x024, 0x01a, 0x02d, 0x022, 0x016, 0x028, 0x01e, 0x031,
		0x025, 0x01b, 0x02e, 0x023, 0x017, 0x02a, 0x01f, 0x015,
		0x027, 0x01c, 0x030, 0x025, 0x019, 0x02c, 0x021, 0x016,
		0x028, 0x01e, 0x031, 0x026, 0x01b, 0x02e, 0x023, 0x018,
		0x02a, 0x01f, 0x015, 0x028, 0x01c, 0x02f, 0x024, 0x019,
		0x02b, 0x021, 0x016, 0x029, 0x01e, 0x031, 0x026, 0x01b,
		0x02d, 0x022, 0x017, 0x02a, 0x01f, 0x015, 0x028, 0x01d,
		0x02f, 0x024, 0x019, 0x02c, 0x020, 0x016
	};

	/**
	 * With picerType 0 or 1 this builds linked year, month and day wheels, and with 5 it builds
	 * year and month only. Any other value only stores the activity. The view must contain the
	 * year, month and day ids that the chosen type looks up.
	 */
	public void init(View view, Calendar calendar, int picerType, Activity activity) {

		this.activity = activity;

		int year_0 = calendar.get(Calendar.YEAR);
		int month_0 = calendar.get(Calendar.MONTH);
		int day_0 = calendar.get(Calendar.DAY_OF_MONTH);
		int hour_0 = calendar.get(Calendar.HOUR_OF_DAY);
		int minute_0 = calendar.get(Calendar.MINUTE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Text size is half the screen height split into 14 rows: a 1920 px screen gives 960 / 14
		// = 68, and the item height is 68 * 1.1 = 74.8, truncated to 74.
		int textSize = dm.heightPixels / 2 / 14;
		int item_height = (int) (textSize * 1.1);
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		// Months are compared as 1-based strings, so a 0-based wheel or Calendar month needs + 1
		// before contains().
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		if (picerType== 1 || picerType==0){
			// 年
			wv_year = (WheelView) view.findViewById(R.id.year);
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
			wv_year.setCyclic(true);// 可循环滚动
			wv_year.setLabel(activity.getString(R.string.year));// 添加文字
			// The calendar's year must lie within START_YEAR..END_YEAR for this index to match a
			// wheel item.
			wv_year.setCurrentItem(year_0 - START_YEAR);// 初始化时显示的数据

			// 月
			wv_month = (WheelView) view.findViewById(R.id.month);
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel(activity.getString(R.string.month));
			// Calendar.MONTH is 0-based like the wheel index, so January (0) selects item 0,
			// labelled 1.
			wv_month.setCurrentItem(month_0);

			// 日
			wv_day = (WheelView) view.findViewById(R.id.day);
			// The day range comes from the month length: 31 for months in list_big, 30 for
			// list_little, and for February 29 in Gregorian leap years and 28 otherwise. For
			// example, 2024 is divisible by 4 but not by 100, so it gets 29; 2000 passes the
			// divisible-by-400 test.
			wv_day.setCyclic(true);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month_0 + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month_0 + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// 闰年
				if ((year_0 % 4 == 0 && year_0 % 100 != 0) || year_0 % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_day.setLabel(activity.getString(R.string.day));
			// The day wheel index is 0-based, so day 15 is item 14.
			wv_day.setCurrentItem(day_0 - 1);
			// 添加"年"监听
			OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Recomputes the day range for the newly chosen year while the month wheel
					// stays where it is; only February's length can differ between years.
					int year_num = newValue + WheelDataInitManager.START_YEAR;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big
							.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little
							.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}

					wv_month.setAdapter(new NumericWheelAdapter(1, 12));
				}
			};
			// 添加"月"监听
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// newValue is a 0-based index, so index 1 is month 2. That month is in neither
					// list and falls through to the leap-year test on the year wheel's current
					// year.
					int month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};

			// The listeners are attached only after the initial items are set, so those
			// setCurrentItem calls cannot trigger them.
			wv_year.addChangingListener(wheelListener_year);
			wv_month.addChangingListener(wheelListener_month);

			wv_day.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_year.TEXT_SIZE = textSize;
			wv_day.ADDITIONAL_ITEM_HEIGHT = item_height;
			wv_month.ADDITIONAL_ITEM_HEIGHT = item_height;
			wv_year.ADDITIONAL_ITEM_HEIGHT = item_height;
		}else if(picerType==5){
			//年
				wv_year = (WheelView) view.findViewById(R.id.year);
				wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
				wv_year.setCyclic(true);// 可循环滚动
				wv_year.setLabel(activity.getString(R.string.year));// 添加文字
				wv_year.setCurrentItem(year_0 - START_YEAR);// 初始化时显示的数据

				// 月
				wv_month =  (WheelView) view.findViewById(R.id.month);
				wv_month.setAdapter(new NumericWheelAdapter(1, 12));
				wv_month.setCyclic(true);
				wv_month.setLabel(activity.getString(R.string.month));
				wv_month.setCurrentItem(month_0);
				
				wv_month.TEXT_SIZE=textSize;
				wv_year.TEXT_SIZE=textSize;
				wv_month.ADDITIONAL_ITEM_HEIGHT=item_height;
				wv_year.ADDITIONAL_ITEM_HEIGHT=item_height;
		}
	}

	/**
	 * month is a 0-based wheel index over a lunar year that has one extra item when leap_month is
	 * nonzero. With leap_month 2, index 0 gives month 1, index 1 gives month 2, index 2 gives the
	 * run prefix plus month 2, and index 3 gives month 3. Without a leap month, index i gives
	 * month i + 1. Uses the activity stored by init.
	 */
	public String getItem_Month(int month,int year,LunarManager lManage){
		
		int leap_month = lManage.getLunarLeapMonth(year);
		
		if( leap_month != 0 ){
			//有闰月,月份返回时需要判断
			
			if ( leap_month > month )
				//如果闰月在本月后面,则直接返回标准月份
				return lManage.getLunarMonthString2(month + 1);
			else if ( leap_month == month )
				//如果当前是闰月,则返回 "闰" + 阴历月份 (如:闰二月)
				return activity.getString(R.string.run) + lManage.getLunarMonthString2(month);
			else
				//如果闰月在本月前面,则返回阴历月
				return lManage.getLunarMonthString2(month);

		}else{
			//没有闰月,直接显示阴历月
			return lManage.getLunarMonthString2(month + 1);
		}
	}
	
	public String getItem_Day(int day,LunarManager manage){
		// Sets the manager's day to the 1-based value before reading the string, so index 0 yields
		// day 1 and the call changes mManager's state.
		manage.setLunarDay(day+1);
		return manage.getSLunarDayString();
	}
	
	/**
	 * Sets January 1 of year at hour:minute; seconds and milliseconds keep the values from the
	 * current time. It then adds the table offset, the lengths of the lunar months before month,
	 * and day. With a leap month and month above leap_month + 1, month drops by one and the leap
	 * month's days are counted instead: leap_month 4 and month 6 adds the leap days plus months 1
	 * to 4. Calendar.add carries into the next year once the total passes its end.
	 */
	public Calendar getTimeByNlTime(LunarManager mManager,int year,int month,int day,int hour,int minute){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, 0, 1,hour, minute);
    	int days = iSolarLunarOffsetTable[year-1901];
    	int leap_month = mManager.getLunarLeapMonth(year);
    	
    	//如果有闰月
    	if(leap_month != 0 && month>(leap_month+1))
    		{
    			month-=1;
    			days+=mManager.getLunarLeapDays(year);
    		}
    		
    	
    	
    	for(int i=1;i<month;i++){
			days+=mManager.getLunarMonthDays(year, i);
		}

    	
    	cal.add(Calendar.DAY_OF_YEAR, days+day);
    	
    	return cal;
    }
	
	
	
	
	/**
	 * Unlike getTimeByNlTime, this adds the leap days once month exceeds leap_month without
	 * lowering month, and adds day - 1 instead of day. For example, leap_month 4, month 6 and day
	 * 1 adds the offset, the leap days and months 1 to 5.
	 */
	public Calendar getTimeByNlTime_2(LunarManager mManager,int year,int month,int day,int hour,int minute){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, 0, 1,hour, minute);
    	int days = iSolarLunarOffsetTable[year-1901];
    	
    	int leap_month = mManager.getLunarLeapMonth(year);
    	
    	//如果有闰月
    	if(leap_month != 0 && month>leap_month)
    			days+=mManager.getLunarLeapDays(year);
    		
    	for(int i=1;i<month;i++){
			days+=mManager.getLunarMonthDays(year, i);
		}
    	
    	cal.add(Calendar.DAY_OF_YEAR, days+(day-1));
    	
    	return cal;
    }
	
	
	/**
	 * Follows the same steps as getTimeByNlTime: month is lowered by one past leap_month + 1, and
	 * day is added in full.
	 */
	public Calendar getTimeByNlTime_3(LunarManager mManager,int year,int month,int day,int hour,int minute){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, 0, 1,hour, minute);
    	int days = iSolarLunarOffsetTable[year-1901];
    	int leap_month = mManager.getLunarLeapMonth(year);
    	
    	//如果有闰月
    	if(leap_month != 0 && month>(leap_month+1))
    		{
    			month-=1;
    			days+=mManager.getLunarLeapDays(year);
    		}
    		
    	
    	
    	for(int i=1;i<month;i++){
			days+=mManager.getLunarMonthDays(year, i);
		}

    	
    	cal.add(Calendar.DAY_OF_YEAR, days+day);
    	
    	return cal;
    }
	
	
	/**
	 * Adds the leap month's days when the manager reports isLeap() or when month is past
	 * leap_month, so the result depends on state left in mManager by earlier calls. month is not
	 * lowered here, and day is added in full.
	 */
	public Calendar getTimeByNlTime_4(LunarManager mManager,int year,int month,int day,int hour,int minute){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, 0, 1,hour, minute);
    	int days = iSolarLunarOffsetTable[year-1901];
    	int leap_month = mManager.getLunarLeapMonth(year);
    	
    	if( mManager.isLeap() ||( leap_month != 0 && month>leap_month))
    			days+=mManager.getLunarLeapDays(year);
    		
    	
    	
    	for(int i=1;i<month;i++){
			days+=mManager.getLunarMonthDays(year, i);
		}

    	
    	cal.add(Calendar.DAY_OF_YEAR, days+day);
    	
    	return cal;
    }
	
	
    
    
	/**
	 * Same calculation as getTimeByNlTime but without hour and minute. cal.set(year, 0, 1) keeps
	 * the time of day from when Calendar.getInstance() was called.
	 */
	public Calendar getTimeByNlTime_scbz(LunarManager mManager,int year,int month,int day){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, 0, 1);
    	int days = iSolarLunarOffsetTable[year-1901];
    	int leap_month = mManager.getLunarLeapMonth(year);
    	
    	//如果有闰月
    	if(leap_month != 0 && month>(leap_month+1))
    		{
    			month-=1;
    			days+=mManager.getLunarLeapDays(year);
    		}
    		
    	
    	
    	for(int i=1;i<month;i++){
			days+=mManager.getLunarMonthDays(year, i);
		}

    	
    	cal.add(Calendar.DAY_OF_YEAR, days+day);
    	
    	return cal;
    }
    
    
}
