/*
 * The constructor converts one Gregorian date into a lunar month, day, leap flag and solar term
 * and stores them. The per-year leap-month and month-length queries ask the calendar library
 * directly and do not touch that stored state. Month and day names are looked up in the library's
 * name tables by the stored numbers.
 */
package com.bridera.jingluoys.util;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.util.LunarUtil;

import java.util.Date;

/**
 * 农历：某天的农历月日、节气，以及某农历年的闰月和各月天数（历法计算用cn.6tail:lunar）
 */
public class LunarManager {

	private int lunarMonth;
	private int lunarDay;
	private boolean leap;
	private String term;

	/**
	 * 按公历日期算出农历
	 */
	public LunarManager(Date date, Context context) {
		Lunar lunar = Lunar.fromDate(date);
		// The library marks a leap month with a negative number, e.g. -4 for the leap fourth
		// month, so the sign becomes the leap flag and the absolute value becomes the month.
		lunarMonth = Math.abs(lunar.getMonth());
		lunarDay = lunar.getDay();
		leap = lunar.getMonth() < 0;
		term = lunar.getJieQi();
	}

	/** 农历月，1-12 */
	public int getLunarMonth() {
		return lunarMonth;
	}

	/** 农历日，1-30 */
	public int getLunarDay() {
		return lunarDay;
	}

	public void setLunarDay(int lunarDay) {
		this.lunarDay = lunarDay;
	}

	/** 是否闰月 */
	public boolean isLeap() {
		return leap;
	}

	/** 农历月名，不带"月"字，如"正"、"闰四"、"腊" */
	public String getLunarMonthString() {
		return (leap ? "闰" : "") + LunarUtil.MONTH[lunarMonth];
	}

	/** 农历日名，如"初一"、"廿三" */
	public String getSLunarDayString() {
		return LunarUtil.DAY[lunarDay];
	}

	/** 当天的节气，不是节气则为空串 */
	public String getTermString2() {
		return term;
	}

	/** 第month个农历月的名字，如"正月"、"冬月" */
	public String getLunarMonthString2(int month) {
		return LunarUtil.MONTH[month] + "月";
	}

	/** 农历year年闰几月，没有闰月为0 */
	public int getLunarLeapMonth(int year) {
		return LunarYear.fromYear(year).getLeapMonth();
	}

	/** 农历year年闰月的天数，没有闰月为0 */
	public int getLunarLeapDays(int year) {
		int leapMonth = getLunarLeapMonth(year);
		// The leap month is looked up by its negated number, following the same sign rule as the
		// constructor.
		return leapMonth == 0 ? 0 : LunarMonth.fromYm(year, -leapMonth).getDayCount();
	}

	/** 农历year年month月（非闰月）的天数 */
	public int getLunarMonthDays(int year, int month) {
		return LunarMonth.fromYm(year, month).getDayCount();
	}
}
