/*
 * Lists the images of one media-store bucket, named by the "name" extra, newest first in a
 * sticky-header grid grouped by day. refreshData runs an AsyncTask that queries the bucket on a
 * background thread and builds one header string per photo: date, weekday with lunar month and
 * day, then solar term and festivals. It publishes snapshots of these headers to the time list,
 * which the adapter shares. Tapping a cell records its position. The complete button returns that
 * photo's media-store id with result code 100, and the caller reads this result.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.bridera.jingluoys.adapter.InfoChoosePhotoAdapter;
import com.bridera.jingluoys.dbservice.LunarDatabase;
import com.bridera.jingluoys.domian.Photo;
import com.bridera.jingluoys.util.LunarManager;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoChoosePhotoActivity extends Activity {

    private StickyGridHeadersGridView mGridView;
    private InfoChoosePhotoAdapter mImageAdapter;

    /**
     * This list is shared with the adapter. It is cleared on the UI thread and filled from the
     * background thread in doInBackground.
     */
    private ArrayList<Photo> mImageList = new ArrayList<Photo>();
    /**
     * Holds one header string per photo position in the form "date|week|festivals". A photo taken
     * on the same day as the one before it gets " | | " instead.
     */
    private List<String> time;
    private String[] weeks;
    private String name;
    private ProgressDialog mDialog;
    /**
     * The default of 60 is overwritten by getSize before the adapter is built.
     */
    private int image_width=60;
    /**
     * A value of −1 means nothing is selected; click refuses to finish until a cell has been
     * tapped.
     */
    private int selectedPosition=-1;//选中图片标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_more_photo_choose);

        name=getIntent().getStringExtra("name");
        time=new ArrayList<>();
        weeks=getResources().getStringArray(R.array.weeks);
        mGridView = (StickyGridHeadersGridView)findViewById(R.id.more_photo_gridview);
        // The adapter receives these same list objects, so later changes to them appear after
        // notifyDataSetChanged. The −1 means no initial selection.
        mImageAdapter=new InfoChoosePhotoAdapter(this, time, mImageList, -1,getSize());
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored position is later used directly as an index into mImageList.
                selectedPosition=position;
                mImageAdapter.setSelectedPosition(position);
                mImageAdapter.notifyDataSetChanged();
            }
        });
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void click(View view)
    {
        switch (view.getId())
        {          
            case R.id.button_back:
                finish();
                break;
            case R.id.button_complete:
                if(selectedPosition>=0) {
                    // The launching intent is reused as the result. Result code 100 is the value
                    // InfoChoosePhotoFolderActivity checks for request 101.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("image_id", mImageList.get(selectedPosition).getId());
                    intent.putExtras(bundle);
                    setResult(100, intent);
                    finish();
                }
                else {
                    Utils.toast(this,"没有选中任何图片");
                }
                break;
        }
    }


    private void refreshData(){
        AsyncTask<Void, List,List> asyncTask = new AsyncTask<Void, List,List> (){

            @Override
            protected void onPreExecute() {
                // The user cannot cancel the dialog. Only onPostExecute dismisses it.
                mDialog = new ProgressDialog(InfoChoosePhotoActivity.this);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                mDialog.setMessage(getString(R.string.sync_handling));
                mDialog.show();
                // Both shared lists are cleared on the UI thread before the background scan
                // refills them.
                time.clear();
                mImageList.clear();
                super.onPreExecute();
            }


            @Override
            protected List doInBackground(Void... params) {

                List<Photo> temp =new ArrayList<>();
                // Sorting by DATE_TAKEN descending puts photos from the same day next to each
                // other. The header grouping below depends on this, because it compares each photo
                // only with the previous one.
                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                        new String[] { name }, MediaStore.Images.Media.DATE_TAKEN
                                + " desc");
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {

                        String display_name =c.getString(c
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                        long createtime = c.getLong(c
                                .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        Calendar calendar= Calendar.getInstance();
                        calendar.setTimeInMillis(createtime);
                        // The value is truncated to whole seconds and its hour is set to 10. Only
                        // the formatted yMd date is kept as the photo's time.
                        calendar.setTimeInMillis((calendar.getTimeInMillis()/1000)*1000);
                        calendar.set(Calendar.HOUR_OF_DAY,10);
                        int id = c
                                .getInt(c.getColumnIndex(MediaStore.Images.Media._ID));

                        Uri imageUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);


                        Photo photo=new Photo();
                        photo.setCreatetime(createtime);
                        photo.setTime(Utils.yMd.format(calendar.getTime()));
                        photo.setId(id);
                        photo.setDisplay_name(display_name);
                        photo.setImageUri(imageUri.toString());

                        temp.add(photo);
                    }
                }
                if (c != null) {
                    c.close();
                }

                // Photos are added all at once, before the first header is published. The header
                // loop then walks this list in the same order.
                mImageList.addAll(temp);

                List<String> headers = new ArrayList<>();
                StringBuffer sBuffer;
                long lastDay = 0;
                LunarManager lunarcalen;
                Calendar ci, cy;
                for (int i = 0; i < mImageList.size(); i++) {
                    ci = Calendar.getInstance();
                    // A photo whose createtime is Long.MIN_VALUE gets a "no time information"
                    // header and does not change lastDay.
                    if (mImageList.get(i).getCreatetime() == Long.MIN_VALUE) {
                        headers.add("无时间信息| | ");
                    } else {
                        ci.setTimeInMillis(mImageList.get(i).getCreatetime());

                        // Every timestamp is normalized to 10:00:00.000 of its own day. For
                        // example, 08:15:42 and 21:03:09 on the same date both map to the same
                        // millisecond value, so the second photo gets the blank continuation
                        // header.
                        ci.setTimeInMillis((ci.getTimeInMillis()/1000)*1000);
                        ci.set(Calendar.HOUR_OF_DAY,10);
                        ci.set(Calendar.MINUTE,0);
                        ci.set(Calendar.SECOND,0);
                        // A continuation row still adds an entry, which keeps headers
                        // index-aligned with mImageList.
                        if (lastDay == ci.getTimeInMillis())
                            headers.add(" | | ");
                        else {
                            lastDay = ci.getTimeInMillis();
                            String dateLabel, weekLabel;

                            cy = Calendar.getInstance();
                            // Dates in the current year use MMdd; other years use MMddyyyy so the
                            // year is shown.
                            if (ci.get(Calendar.YEAR) == cy.get(Calendar.YEAR))
                                dateLabel =Utils.MMdd
                                        .format(ci.getTime());
                            else
                                dateLabel =Utils.MMddyyyy
                                        .format(ci.getTime());  //如果不是本年显示xxxx年
                            lunarcalen = new LunarManager(ci.getTime(), InfoChoosePhotoActivity.this);
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. R.array.weeks
                            // therefore needs seven entries, starting with Sunday.
                            weekLabel = weeks[ci.get(Calendar.DAY_OF_WEEK) - 1] + "("
                                    + lunarcalen.getLunarMonthString() + "月"
                                    + lunarcalen.getSLunarDayString() + ")";// 显示星期几
                            // 24节气信息
                            sBuffer = new StringBuffer();
                            String term=lunarcalen.getTermString2();
                            if (!TextUtils.isEmpty(term))
                                sBuffer.append(term + " ");
                            int sm = ci.get(Calendar.MONTH);
                            int sd = ci.get(Calendar.DAY_OF_MONTH);
                            int lm = lunarcalen.getLunarMonth();
                            int ld = lunarcalen.getLunarDay();
                            int week = ci.get(Calendar.DAY_OF_WEEK);
                            Calendar firstOfMonth = (Calendar) ci.clone();
                            firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
                            int first_week = firstOfMonth.get(Calendar.DAY_OF_WEEK);
                            // week_sm counts which occurrence of this weekday the day is within
                            // the month. With a month starting on Wednesday (4), Monday the 13th
                            // has WEEK_OF_MONTH 3; since 2 < 4, the result is 2, meaning the
                            // second Monday. This assumes weeks start on Sunday.
                            int week_sm = ci.get(Calendar.WEEK_OF_MONTH)
                                    - (week < first_week ? 1 : 0);
                            List<String> festivals = new ArrayList<>();
                            // A new LunarDatabase is created for each new day. The lookup receives
                            // the 0-based solar month, the day, the lunar month and day, the week
                            // occurrence, the weekday and the current time.
                            LunarDatabase lunarDatabase = new LunarDatabase(InfoChoosePhotoActivity.this);
                            festivals.addAll(lunarDatabase.findFestival(sm, sd, lm, ld,
                                    week_sm, week, Calendar.getInstance().getTimeInMillis(), new String[]{"1"}));
                            for (String s : festivals) {
                                sBuffer.append(s + " ");
                            }
                            // Three pipe-separated fields give the same shape as the " | | "
                            // continuation rows.
                            headers.add(dateLabel + "|"
                                    + weekLabel + "|"
                                    + sBuffer.toString().trim() + " ");

                            // Sends a copy of the growing list after each new day so headers
                            // appear while scanning; the adapter shares the time list and reads it
                            // by position.
                            publishProgress(new ArrayList<>(headers));
                        }
                    }
                }
                // The result is unused; the headers reach the UI only through publishProgress.
                return null;
            }

            @Override
            protected void onProgressUpdate(List... values) {
                super.onProgressUpdate(values);
                // The whole header list is replaced with the latest snapshot instead of being
                // appended to, so repeated updates never duplicate entries.
                time.clear();
                time.addAll(values[0]);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);

                // Dismissing the dialog here is the only way the blocking dialog closes.
                mDialog.dismiss();
                if (mDialog != null && InfoChoosePhotoActivity.this.isFinishing()) {
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int getSize(){

        DisplayMetrics displayMetrics=new DisplayMetrics();
        //将当前窗口的一些信息放进metrics
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Three columns share the screen width minus 8dp. For example, 1080px at density 3 gives
        // (1080 − 24) / 3 = 352px.
        image_width =(displayMetrics.widthPixels-Utils.dipToPX(this,8))/3;
        return image_width;
    }


}
