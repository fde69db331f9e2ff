/*
 * For picker type 9, sets up one wheel, the year wheel, to show a fixed list of twelve string
 * labels. It starts at the first label, wraps around, and takes its text size and item height from
 * the screen height. No wheel is set up for other types.
 */
package com.bridera.jingluoys.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridera.jingluoys.view.wheelview.ArrayWheelAdapter;
import com.bridera.jingluoys.view.wheelview.WheelView;
import com.lanhe.jingluoys.R;

import java.util.Calendar;

public class WheelDataInitManger {

	public WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins,wv_remindday;
	
	public  void init(View view, Calendar calendar, int picerType,Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Uses the same sizing as WheelDataInitManager.init: a 1920 px screen gives text size 68
		// and item height 74.
		int textSize = dm.heightPixels / 2 / 14;
		int item_height = (int) (textSize * 1.1);// item高度

		
		if (picerType== 0){
			int smallTextSize = (textSize*9)/10;
			int smallItemHeight = (item_height*9)/10;
		}else if ( picerType == 9 ) {
			
			// Twelve fixed labels; the adapter receives the array and its length, 12, as the item
			// count.
			String[] shenggnan = new String[] { "\u80c6\u7ecf\uff0823\u70b9\uff09", "\u80be\u7ecf\uff0817\u70b9\uff09",
					"\u5c0f\u80a0\u7ecf\uff0813\u70b9\uff09", "\u4e09\u7126\u7ecf\uff0821\u70b9\uff09",
					"\u8180\u80f1\u7ecf\uff0815\u70b9\uff09", "\u5fc3\u7ecf\uff0811\u70b9\uff09",
					"\u813e\u7ecf\uff089\u70b9\uff09", "\u5927\u80a0\u7ecf\uff085\u70b9\uff09",
					"\u80c3\u7ecf\uff087\u70b9\uff09", "\u5fc3\u5305\u7ecf\uff0819\u70b9\uff09",
					"\u809d\u7ecf\uff081\u70b9\uff09", "\u80ba\u7ecf\uff083\u70b9\uff09"};
			
			wv_year = (WheelView) view.findViewById(R.id.year);
			wv_year.setAdapter(new ArrayWheelAdapter<String>(shenggnan,shenggnan.length));// 设置"年"的显示数据
			wv_year.setCyclic(true);// 可循环滚动
			wv_year.setCurrentItem(0);// 初始化时显示的数据
			// Text is 80% of the computed size with integer division, so 68 * 8 / 10 = 54.
			wv_year.TEXT_SIZE = (textSize*8)/10;
			wv_year.ADDITIONAL_ITEM_HEIGHT = item_height;
		}
	}

}
