/*
 * Edits the single remark stored under the name passed in the "xuewei_name" extra. onCreate loads
 * the first matching row from RemarksService and keeps its content and createtime. click compares
 * the trimmed edit text with that content to decide whether to finish directly, ask to save, or
 * delete. saveRemarks updates the loaded row or inserts a new one, then hands the text back under
 * "remarks" with result code 0, which XueweiDetailActivity reads in onActivityResult.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class XueweiRrmarksActivity extends Activity {

    private EditText remark_content_tv;
    private RemarksService remarksService;
    private List<XueweiRemarks> xuewei_remarks_list;
    /**
     * Creation time of the loaded remark; together with the name it identifies the row to update
     * or delete, and it stays 0 when no row exists.
     */
    private long remark_createtime;
    private String xuewei_name;
    /**
     * Content as loaded, used as the baseline for change detection; it stays "" when no remark
     * exists.
     */
    private String remark_content = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks);

        remark_content_tv = (EditText) findViewById(R.id.remark_content_tv);
        Intent intent = getIntent();
        xuewei_name = intent.getStringExtra("xuewei_name");
        remarksService = new RemarksService(this);
        xuewei_remarks_list = new ArrayList<>();
        xuewei_remarks_list.addAll(remarksService.findXueweiRemarksByName(xuewei_name));
        if(xuewei_remarks_list.size() > 0){
            remark_content = xuewei_remarks_list.get(0).getContent();
            remark_createtime = xuewei_remarks_list.get(0).getCreatetime();
            // Stored content that is empty or the literal "null" leaves the field blank.
            if(!TextUtils.isEmpty(remark_content) && !"null".equals(remark_content)) {
                remark_content_tv.setText(remark_content);
            }
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                // Unchanged text finishes without setting a result, so the caller keeps its
                // current display.
                if(remark_content_tv.getText().toString().trim().equals(remark_content)){
                    finish();
                }else{
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.save_confirm))
                            .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    saveRemarks();
                                }
                            })
                            .setNegativeButton(getString(R.string.no_save), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                     finish();
                                }
                            })
                            .create()
                            .show();
                }
                break;
            case R.id.button_delete:
                // With no stored content there is nothing to delete, so the screen just closes.
                if(TextUtils.isEmpty(remark_content)){
                    finish();
                }else{
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.delete_confirm))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    remarksService = new RemarksService(XueweiRrmarksActivity.this);
                                    // After the delete, an empty "remarks" result makes the caller
                                    // return to its add-remark state.
                                    remarksService.deleteXueweiRemarks(remark_createtime, xuewei_name);

                                    Intent intent = XueweiRrmarksActivity.this.getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("remarks", "");
                                    intent.putExtras(bundle);
                                    XueweiRrmarksActivity.this.setResult(0, intent);
                                    XueweiRrmarksActivity.this.finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create()
                            .show();
                }
                break;
            case R.id.complete:
                // Uses the same change check as the back button, but saves without asking.
                if(remark_content_tv.getText().toString().trim().equals(remark_content)){
                    finish();
                }else{
                    saveRemarks();
                }
                break;
        }
    }

    private void saveRemarks(){
        Intent intent;
        String content = remark_content_tv.getText().toString().trim();
        // A row loaded in onCreate is updated by its createtime; otherwise a new row is inserted
        // and stamped with the current time in milliseconds. Empty trimmed text is passed to the
        // service like any other content.
        if(xuewei_remarks_list.size() > 0){
            remarksService = new RemarksService(this);
            remarksService.updateXueweiRemarks(remark_createtime, content, xuewei_name);
        }else{
            remarksService = new RemarksService(this);
            long createtime = System.currentTimeMillis();
            remarksService.insertXueweiRemarks(createtime, content, xuewei_name);
        }
        // The launching intent is reused as the result data and carries the trimmed text.
        intent = XueweiRrmarksActivity.this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("remarks", content);
        intent.putExtras(bundle);
        XueweiRrmarksActivity.this.setResult(0, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
