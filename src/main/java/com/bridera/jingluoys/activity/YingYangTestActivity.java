/*
 * Eight-question yes/no self-test for yin or yang deficiency. onCreate loads both question arrays,
 * picks one from the is_ying extra and shows question 0. Each answer in click advances index, adds
 * a point on yes and marks the tapped radio, then shows the next question after one second. After
 * the eighth answer, message 0 goes to mHandler, which calls showResultDialog. In the dialog, five
 * or more yes answers mean deficiency. Both dialog buttons finish the activity.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

/**
 * 阴阳虚检测页
 * 
 */
public class YingYangTestActivity extends Activity {

	private TextView test_title;
	private TextView test_content;
	private TextView index_title;
	private ImageView radio_tab_menu_yes_img;
	private ImageView radio_tab_menu_no_img;

	private String[] ying_test_arry;
	private String[] yang_test_arry;
	/**
	 * Starts false, so a missing intent or extra runs the yang test.
	 */
	private Boolean is_ying = false;
	/**
	 * Number of yes answers so far, from 0 to 8.
	 */
	private int points = 0;
	/**
	 * Number of questions answered, which is also the array index of the next question to show.
	 */
	private int index = 0;
	private int select;
	/** True from an answer until the next question shows; taps in between are ignored. */
	private boolean pending;

	// 定义Handler对象

	private Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; it arrives on the looper of the thread that created the
			// activity and opens the result dialog.
			if (msg.what == 0) {
				showResultDialog();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ying_yang_test);
		ying_test_arry = getResources().getStringArray(R.array.ying_test_arry);
		yang_test_arry = getResources().getStringArray(R.array.yang_test_arry);
		Intent intent = getIntent();
		if (intent != null) {
			is_ying = intent.getBooleanExtra("is_ying", false);
		}
		test_title = (TextView) findViewById(R.id.test_title);
		index_title = (TextView) findViewById(R.id.index_title);
		test_content = (TextView) findViewById(R.id.test_content);

		radio_tab_menu_yes_img = (ImageView) findViewById(R.id.radio_tab_menu_yes_img);
		radio_tab_menu_no_img = (ImageView) findViewById(R.id.radio_tab_menu_no_img);
		if (is_ying) {
			test_title.setText("阴虚检测");
		} else {
			test_title.setText("阳虚检测");
		}
		// Starts at question 0, whose counter reads "1/8".
		showTitle(index);
	}

	/**
	 * questionIndex indexes the chosen question array, so both arrays need at least eight entries;
	 * the counter shows questionIndex + 1, e.g. index 0 reads "1/8".
	 */
	private void showTitle(int questionIndex) {
		if (is_ying) {
			test_content.setText(ying_test_arry[questionIndex]);
		} else {
			test_content.setText(yang_test_arry[questionIndex]);
		}
		index_title.setText(questionIndex + 1 + "/8");
		// Both radios are reset so the mark from the previous answer does not carry over to the
		// new question.
		radio_tab_menu_yes_img
				.setImageResource(R.drawable.yingyang_test_radio_no_checked);
		radio_tab_menu_no_img
				.setImageResource(R.drawable.yingyang_test_radio_no_checked);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.radio_tab_menu_yes:
			// A second tap during the one-second delay would count twice and skip a question.
			if (pending) break;
			pending = true;
			// Only yes answers score, e.g. yes on 5 of the 8 questions leaves points at 5.
			points++;
			index++;
			radio_tab_menu_yes_img
					.setImageResource(R.drawable.yingyang_test_radio_checked);
			// index reaches 8 only after the eighth answer; pending stays true, so taps while the
			// dialog opens are ignored.
			if (index >= 8) {
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				// The runnable reads index when it runs, after the increment, so it shows the next
				// question and then accepts taps again.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						pending = false;
						showTitle(index);
					}
				}, 1000);
			}
			break;
		// Same flow as the yes branch, but without scoring.
		case R.id.radio_tab_menu_no:
			if (pending) break;
			pending = true;
			index++;
			radio_tab_menu_no_img
					.setImageResource(R.drawable.yingyang_test_radio_checked);
			if (index >= 8) {
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						pending = false;
						showTitle(index);
					}
				}, 1000);
			}
			break;
		}
	}

	/**
	 * 显示检测结果对话框
	 */
	private void showResultDialog() {

		// Back and outside touches cannot cancel the dialog, so the user must pick one of its two
		// buttons, and each of them finishes the test.
		final Dialog dialog = new Dialog(this, R.style.holo_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_ying_yang_dialog, null);
		TextView ying_yang_result = (TextView) view
				.findViewById(R.id.ying_yang_result);
		TextView ying_yang_btn = (TextView) view
				.findViewById(R.id.ying_yang_btn);
		if (is_ying) {
			ying_yang_btn.setText("如何调理阴虚？");
			// Five to eight yes answers give "deficient"; zero to four give "not deficient". The
			// yang branch uses the same threshold.
			if (points >= 5) {
				ying_yang_result.setText("您是阴虚");
			} else {
				ying_yang_result.setText("您不是阴虚");
			}
		} else {
			ying_yang_btn.setText("如何调理阳虚？");
			if (points >= 5) {
				ying_yang_result.setText("您是阳虚");
			} else {
				ying_yang_result.setText("您不是阳虚");
			}
		}
		// 查看调理方法
		view.findViewById(R.id.ying_yang_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the advice screen is started, the test is finished, so leaving the
						// advice does not return to a completed test.
						dialog.dismiss();
						if (is_ying) {
							Intent intent = new Intent(YingYangTestActivity.this,
									YingYangExplainActivity.class);
							intent.putExtra("title", "调理阴虚");
							intent.putExtra("content",
									getString(R.string.ying_conditioning));
							startActivity(intent);
						} else {
							Intent intent = new Intent(YingYangTestActivity.this,
									YingYangExplainActivity.class);
							intent.putExtra("title", "调理阳虚");
							intent.putExtra("content",
									getString(R.string.yang_conditioning));
							startActivity(intent);
						}
						finish();
					}
				});

		// 取消
		view.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
		dialog.setContentView(view);
		dialog.show();

	}
}
