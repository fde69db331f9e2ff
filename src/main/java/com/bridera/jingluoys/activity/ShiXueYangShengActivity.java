/*
 * Static page showing the activity_shixue_yangsheng layout. Its click handler finishes the
 * activity for the back button and ignores other view ids.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanhe.jingluoys.R;

/**
 * 四穴养生：标题和说明文字都在布局里。
 */
public class ShiXueYangShengActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shixue_yangsheng);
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
