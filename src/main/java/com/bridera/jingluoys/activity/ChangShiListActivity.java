/*
 * Shows a fixed menu screen whose click handler either finishes the activity or opens
 * ChangShiExplainActivity with a hard-coded record ID for the tapped item.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanhe.jingluoys.R;

public class ChangShiListActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changshi_list);
    }

    public void click(View view){
        Intent intent;
        switch (view.getId()) {

            case R.id.button_back:
                finish();
                break;
            // Each item passes its own fixed ID as the "ID" extra: zongjie passes 6, fufei passes
            // 3 and cun passes 1. ChangShiExplainActivity then loads the record with that ID.
            case R.id.zongjie:
                intent=new Intent(ChangShiListActivity.this,ChangShiExplainActivity.class);
                intent.putExtra("ID",6);
                startActivity(intent);
                break;

            case R.id.fufei:
                intent=new Intent(ChangShiListActivity.this,ChangShiExplainActivity.class);
                intent.putExtra("ID",3);
                startActivity(intent);
                break;
            case R.id.cun:
                intent=new Intent(ChangShiListActivity.this,ChangShiExplainActivity.class);
                intent.putExtra("ID",1);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
