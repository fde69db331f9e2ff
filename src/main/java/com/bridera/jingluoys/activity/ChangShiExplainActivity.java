/*
 * Shows the name and the introduction text of one ZhongYi record. The record is looked up through
 * JingluoService by the "ID" extra from the launching intent. The click method finishes the
 * activity for the back button.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.domian.ZhongYi;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class ChangShiExplainActivity extends Activity {
    private JingluoService jingluoService;
    private List<ZhongYi> zhongyi_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changshi_explain);

        TextView zongshu_title=(TextView) findViewById(R.id.zongshu_title);
        TextView cs_title_tv=(TextView) findViewById(R.id.cs_title_tv);
        // When the extra is absent, ID defaults to 1.
        int ID=getIntent().getIntExtra("ID",1);

        zhongyi_list=new ArrayList<>();
        jingluoService=new JingluoService(this);
        zhongyi_list.clear();
        zhongyi_list.addAll(jingluoService.findzhongyiByID(ID));
        // The lookup must return at least one row; with an empty result, get(0) throws
        // IndexOutOfBoundsException. Only the first row is shown.
        zongshu_title.setText(zhongyi_list.get(0).getName());
        cs_title_tv.setText(zhongyi_list.get(0).getIntroduce());
    }
    public void click(View view){
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            default:
                break;

        }
    }
}
