/*
 * Lists every image bucket in the media store, each with a cover and an image count. A background
 * task finds the buckets and publishes snapshots to the list on the UI thread. Tapping a bucket
 * opens InfoChoosePhotoActivity for that bucket with request code 101. When that activity returns
 * result 100, this one copies the returned extras into its own result with code 100 and finishes,
 * so the chosen image_id reaches the original caller.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridera.jingluoys.adapter.InfoChooseFolderAdapter;
import com.bridera.jingluoys.domian.ImageFolder;
import com.bridera.jingluoys.domian.Photo;
import com.bridera.jingluoys.util.FileTool;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class InfoChoosePhotoFolderActivity extends Activity {
    private ListView mListView;
    /**
     * This list is shared with the adapter and changed only in onProgressUpdate, on the UI thread.
     */
    private List<ImageFolder> list;
    private InfoChooseFolderAdapter mAdapter;
    private int size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_more_photo_folder);

        list=new ArrayList<>();
        mListView=(ListView)findViewById(R.id.choose_more_photo_folder_listview);
        mAdapter=new InfoChooseFolderAdapter(this, list, getSize());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(InfoChoosePhotoFolderActivity.this,InfoChoosePhotoActivity.class);

                // The bucket's display name becomes the "name" extra, which the photo screen uses
                // as its query filter.
                intent.putExtra("name",list.get(position).name);
                startActivityForResult(intent, 101);
            }
        });
        new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void click(View view) {
        switch (view.getId()) {

            case R.id.button_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 101:
                if(resultCode==100){
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("image_id", data.getIntExtra("image_id",0));
                    // All extras of the returned intent, including image_id, are copied onto this
                    // activity's launching intent, which becomes the result.
                    intent.putExtras(data);
                    setResult(100, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Linear scan with string equality, so each row costs one pass over the buckets already found.
     */
    private boolean isFolderListed(List<ImageFolder> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name))
                return true;
        }
        return false;
    }

    class MySearchAsyncTask extends AsyncTask<Void, List,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<ImageFolder> folders = new ArrayList<ImageFolder>();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
                // Only the bucket-name column is read for every image, so a bucket appears once
                // per image. Repeats are skipped with isFolderListed.
                Cursor cursor = getContentResolver().query(uri,projection, null, null, null);
                if (cursor != null&&cursor.getCount()>0) {
                    while (cursor
                            .moveToNext()) {
                        ImageFolder folder = new ImageFolder();
                        String bucketName = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        if (isFolderListed(folders, bucketName)) {
                            continue;
                        }
                        folder.name = bucketName;
                        // A second query runs once per new bucket, newest first. Its first row
                        // supplies the cover, and its row count gives the number of images.
                        Cursor cursorpath = getContentResolver().query(uri,null,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                                new String[] { bucketName }, MediaStore.Images.Media.DATE_TAKEN
                                        + " desc");
                        if (cursorpath != null && cursorpath.getCount() > 0) {
                            cursorpath.moveToFirst();
                            int imageId=cursorpath
                                    .getInt(cursorpath
                                            .getColumnIndex(MediaStore.Images.Media._ID));
                            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                            // The cover is added only if its content URI resolves. A bucket whose
                            // newest image is missing is left out, even if it has other images.
                            if(FileTool.isContentUriExists(InfoChoosePhotoFolderActivity.this,imageUri)) {
                                Photo cover = new Photo();
                                cover.setImageUri(imageUri.toString());
                                folder.filePathes.add(cover);
                            }
                            folder.pisNum=cursorpath.getCount();
                            // A bucket is added and published only when it has a cover.
                            if(folder.filePathes.size()>0) {
                                folders.add(folder);
                                // Publishes a copy, which onProgressUpdate copies into the
                                // adapter's list on the UI thread.
                                publishProgress(new ArrayList<>(folders));
                            }
                            if (cursorpath != null) {
                                cursorpath.close();
                            }
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(List... values) {
            super.onProgressUpdate(values);
            list.clear();
            list.addAll(values[0]);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    private int getSize(){

        DisplayMetrics displayMetrics=new DisplayMetrics();
        //将当前窗口的一些信息放进metrics
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Divides the screen width, minus four 2dp gaps, by three. For example, 1080px at density
        // 3 gives (1080 − 24) / 3 = 352px.
        size=(displayMetrics.widthPixels-Utils.dipToPX(this,2)*4)/3;
        return size;
    }
}
