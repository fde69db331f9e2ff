/*
 * Lets the user pick one reminder option from a list, with its index kept under "time_order" in
 * the "setting" preferences. Tapping a row only changes the field and the adapter's checked flags.
 * The confirm button stores the index, calls AlarmUtils.startAlarm and closes the screen, while
 * the back button closes it without saving.
 */
package com.bridera.jingluo.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridera.jingluo.util.AlarmUtils;
import com.bridera.jingluoys.adapter.RemindBaseAdapter;
import com.lanhe.jingluoys.R;

public class AlarmSettingActivity extends SwipeToDismissBaseActivity {

    private ListView alarmView;
    public int[] times = new int[] { 0, 5, 10, 15, 20, 30, 60 };
    private SharedPreferences setting;
    /**
     * This is the index of the selected row in R.array.alarm, read from preferences with 0 as the
     * default.
     */
    private int timeOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_setting);

        setting = getSharedPreferences("setting", MODE_PRIVATE);
        timeOrder = setting.getInt("time_order", 0);

        alarmView = (ListView) findViewById(R.id.alarm);
        String[] arr = getResources().getStringArray(R.array.alarm);
        // The adapter receives the saved index so that the stored choice appears checked when the
        // screen opens.
        RemindBaseAdapter adapter = new RemindBaseAdapter(this, arr, timeOrder);
        alarmView.setAdapter(adapter);
        alarmView.setFocusable(false);
        // A transparent cache color hint keeps the list background from turning solid while it
        // scrolls.
        alarmView.setCacheColorHint(Color.TRANSPARENT);
        alarmView.setVerticalScrollBarEnabled(false);

        alarmView.setOnItemClickListener(new ItemClickListener());
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.alarm_button_back:
                finish();
                break;
            case R.id.ensure:
                Log.e("msgs", "temp:" + timeOrder);
                //保存时间
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("time_order", timeOrder);
                editor.commit();
                AlarmUtils.startAlarm(this);
                finish();
            default:
                break;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The selection lives only in timeOrder until the confirm button saves it; leaving by back
            // discards it.
            timeOrder = position;
            RemindBaseAdapter adapter = (RemindBaseAdapter) parent.getAdapter();
            // A fresh all-false array leaves exactly one row checked. For example, tapping row 2
            // of 7 gives {false, false, true, false, false, false, false}.
            boolean[] arr = new boolean[adapter.getChecked().length];
            arr[position] = true;
            adapter.setChecked(arr);
            // notifyDataSetChanged redraws the rows so that the old check mark disappears.
            adapter.notifyDataSetChanged();

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
