/*
 * Lists stored reminders (Notice rows from JingluoService) and lets the user add or delete them.
 * Adding opens a wheel dialog whose selection indexes jingluo; the first timing row found for that
 * name supplies an hour and prompt, which are inserted as a notice before alarms restart and the
 * list reloads. Delete mode shows the chaozuo bar and switches the adapter flag; select-all and
 * cancel edit the adapter's isSelected map and delIdSet, and delete removes every id in that set
 * on a background thread, then reloads on the UI thread.
 */
package com.bridera.jingluo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridera.jingluo.adapter.TixingAdapter;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Notice;
import com.bridera.jingluo.domian.Xinjing;
import com.bridera.jingluo.util.AlarmUtils;
import com.bridera.jingluoys.util.WheelDataInitManger;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TiXingSettingActivity extends SwipeToDismissBaseActivity {

	/**
	 * Twelve names; the wheel's current item is used directly as an index, so an item beyond 11
	 * would throw.
	 */
	public static final String[] jingluo = { "胆经", "肾经", "小肠经", "三焦经", "膀胱经", "心经", "脾经",
			"大肠经", "胃经", "心包经", "肝经", "肺经" };
	/**
	 * Static, so its value is shared by every instance of this activity.
	 */
	public static int postion;// 轮子的选择项下标
	/**
	 * The width sizes the add dialog to half the screen.
	 */
	private int widthPixels;// 屏幕的宽和高
	private int heightPixels;
	ImageButton add_tixing, delete_button;// 提醒增加按钮,提醒修改按钮
	public JingluoService jingluoService;// 经络服务对象
	public List<Xinjing> xingjing_list;// 提醒语列表
	public List<Notice> notice_list;
	public SharedPreferences sp_all;
	Button w_All, w_delete, w_cancel; // 操作栏中的按钮
	ListView notice_listview; // 列表视图
	private TixingAdapter tixingadapt;// 列表适配器
	RelativeLayout chaozuo;// 操作栏布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ti_xing_setting);
    	notice_listview=(ListView) findViewById(R.id.notice_listview);
    	add_tixing=(ImageButton) findViewById(R.id.add_tixing);
    	delete_button=(ImageButton) findViewById(R.id.delete_button);
    	w_All=(Button) findViewById(R.id.w_All);
    	w_delete=(Button) findViewById(R.id.w_delete);
    	w_cancel=(Button) findViewById(R.id.w_cancel);
    	chaozuo=(RelativeLayout) findViewById(R.id.chaozuo);
    	sp_all = getSharedPreferences("sharepreferences",
				Context.MODE_PRIVATE);
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// 数组开辟空间
		xingjing_list = new ArrayList<Xinjing>();
		notice_list = new ArrayList<Notice>();
		// 数据库返回查询结果
		jingluoService=new JingluoService(TiXingSettingActivity.this);
		// 获取数据库查询结果
		notice_list.clear();
		notice_list = jingluoService.findAllNotice();
		tixingadapt = new TixingAdapter(TiXingSettingActivity.this, notice_list);
		notice_listview.setAdapter(tixingadapt);
		add_tixing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 隐藏操作栏
				chaozuo.setVisibility(View.GONE);
				showMyDialog();
			}
		});

		delete_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles delete mode: flag 1 while the bar shows, 0 when it is hidden, and
				// notifyDataSetChanged redraws the rows with the new flag.
				if (chaozuo.getVisibility() == View.VISIBLE) {
					chaozuo.setVisibility(View.GONE);
					tixingadapt.setFlag(0);
				} else {
					chaozuo.setVisibility(View.VISIBLE);
					tixingadapt.setFlag(1);
				}
				tixingadapt.notifyDataSetChanged();
			}
		});

		w_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chaozuo.setVisibility(View.GONE);
				tixingadapt.setFlag(0);
				// Clears every position's check mark and empties delIdSet, so a later delete finds
				// nothing selected.
				for (int i = 0; i < tixingadapt.getCount(); i++) {
					tixingadapt.getIsSelected().put(i, false);
				}
				tixingadapt.delIdSet.clear();
				tixingadapt.notifyDataSetChanged();
			}
		});

		w_All.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks each row and adds its ID; delIdSet is a HashSet, so pressing this twice
				// adds no duplicate ids.
				for (int i = 0; i < tixingadapt.getCount(); i++) {
					tixingadapt.getIsSelected().put(i, true);
					tixingadapt.delIdSet.add(tixingadapt.list.get(i).getID());
				}
				tixingadapt.notifyDataSetChanged();
			}
		});

		w_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HashSet<Integer> set = tixingadapt.delIdSet;
				Iterator<Integer> iterator = set.iterator();
				// The task starts only when at least one id is selected; an empty set shows a
				// toast instead.
				if (iterator.hasNext()) {

					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... arg0) {
							// Reads the adapter's delIdSet on the background thread; each id gets
							// its own service, closed right after that delete.
							HashSet<Integer> set = tixingadapt.delIdSet;
							Iterator<Integer> iterator = set.iterator();
							while (iterator.hasNext()) {
								int id = iterator.next();
								jingluoService = new JingluoService(
										TiXingSettingActivity.this);
								jingluoService.deleteNoticebyID(id);
								jingluoService.close();
								Log.e("msg", "测试数据：" + id);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// onPostExecute runs on the UI thread, so the list and adapter can be
							// rebuilt here; the fresh adapter replaces the one holding the deleted
							// ids.
							jingluoService = new JingluoService(
									TiXingSettingActivity.this);
							// 获取数据库查询结果
							notice_list.clear();
							notice_list.addAll(jingluoService.findAllNotice());
							tixingadapt = new TixingAdapter(
									TiXingSettingActivity.this, notice_list);
							notice_listview.setAdapter(tixingadapt);
							// 隐藏操作按钮
							chaozuo.setVisibility(View.GONE);
							// Runs after each change to the notice table, here and after the
							// insert in showMyDialog.
							AlarmUtils.startAlarm(TiXingSettingActivity.this);
						}
					};
					task.execute();
				} else {
					Toast.makeText(TiXingSettingActivity.this, "亲，你还没有选中！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 添加提醒事件
	 */
	// 定义一个全局对象
	private WheelDataInitManger wheelDataInitManger;

	public void showMyDialog() {
		// 封装了一个轮子对话框
		final Dialog dialog = new Dialog(TiXingSettingActivity.this,
				R.style.date_picker_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Half the screen width, for example 540 px on a display 1080 px wide.
		lp.width = widthPixels / 2;
		win.setAttributes(lp);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.xingjing_wheel, null);

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view
				.findViewById(R.id.btn_datetime_cancel);

		wheelDataInitManger = new WheelDataInitManger();
		// view是对话框中的轮子
		wheelDataInitManger
				.init(view, Calendar.getInstance(), 9, TiXingSettingActivity.this);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
				postion = wheelDataInitManger.wv_year.getCurrentItem();
				String jingluoName = jingluo[postion];
				Log.e("msgs", "选中的提醒经络：" + jingluoName);
				// 根据选中的经络查找详细的新经
				JingluoService jingluoService = new JingluoService(
						TiXingSettingActivity.this);
				xingjing_list.clear();
				// Only the first row found is used below; an empty result makes get(0) throw.
				xingjing_list.addAll(jingluoService.findTime(jingluo[postion]));
				Log.e("msgs", "选中的提醒时间：" + xingjing_list.get(0).getTime());
				Log.e("msgs", "选中的提示语：" + xingjing_list.get(0).getPrompt());
				// 截取数字
				String timeText = xingjing_list.get(0).getTime();
				// Drops the first three characters, then parses the digits before 点 as the hour:
				// if the text from its fourth character reads 11点..., position is 2 and times is
				// 11. Without 点 there, position is -1 and substring throws.
				String hourText = timeText.substring(3, timeText.length());
				int position = hourText.indexOf("点");
				int times = Integer.valueOf(hourText.substring(0, position));
				// 将数据添加到数据库中
				JingluoService insertService = new JingluoService(
						TiXingSettingActivity.this);
				// Stored with the chosen name, the parsed hour and the row's prompt; the service
				// is closed right after.
				insertService.insertNotice(jingluo[postion], times,
						xingjing_list.get(0).getPrompt());
				insertService.close();
				AlarmUtils.startAlarm(TiXingSettingActivity.this);
				// 将提醒标记改为0
				SharedPreferences.Editor editor = sp_all.edit();
				editor.putInt("isonoff", 0);
				editor.commit();
				// 刷新列表
				JingluoService listService = new JingluoService(
						TiXingSettingActivity.this);
				// 获取数据库查询结果
				notice_list.clear();
				// Refills the list from the table and attaches a new adapter so the inserted row
				// appears.
				notice_list.addAll(listService.findAllNotice());
				tixingadapt = new TixingAdapter(TiXingSettingActivity.this,
						notice_list);
				notice_listview.setAdapter(tixingadapt);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 左上角按钮事件回调
	 */
	public void click(View v) {
		// Handles the back button in the title bar; other ids do nothing.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
