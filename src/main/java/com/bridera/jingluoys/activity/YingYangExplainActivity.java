/*
 * Shows the "title" and "content" string extras in two text views. The back button finishes the
 * activity.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

/**
 * 阴阳虚的说明和调理方法：显示 "title" 和 "content" 两个参数。
 */
public class YingYangExplainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ying_yang_explain);
        TextView title = (TextView) findViewById(R.id.title);
        TextView content_tv = (TextView) findViewById(R.id.content_tv);
        // A missing extra gives null, which TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));
        content_tv.setText(getIntent().getStringExtra("content"));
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
