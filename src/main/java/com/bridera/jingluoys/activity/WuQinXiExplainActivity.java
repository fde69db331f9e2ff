/*
 * Shows the description and video for one of two exercise routines, chosen by the "is_wuqinxi"
 * intent extra. The video is stored under the directory from Utils.Q_video_dir. It counts as
 * downloaded only when the file's length equals an expected byte count, and showView sets the
 * button label from that check. Downloads run through Downloader, whose listener posts codes 100
 * or 101 to mHandler, which shows a toast and refreshes the label. Playback uses the local file
 * when it is complete and otherwise streams the video from the server.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluoys.util.Downloader;
import com.bridera.jingluoys.util.OnDownloadListener;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.util.VideoPlayerUtils;
import com.bumptech.glide.Glide;
import com.lanhe.jingluoys.R;

import java.io.File;

public class WuQinXiExplainActivity extends Activity {
    private TextView title,content_tv,download;
    private ImageView video_cover;
    /**
     * Stays false unless the launching intent sets "is_wuqinxi" to true.
     */
    private Boolean is_wuqinxi = false;
    private File dir_album,video_file;
    /**
     * Exact byte size the local video must have to count as fully downloaded.
     */
    private long video_length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuqinxi_detail);
        title = (TextView) findViewById(R.id.title);
        video_cover = (ImageView) findViewById(R.id.video_cover);
        content_tv = (TextView) findViewById(R.id.content_tv);
        download = (TextView) findViewById(R.id.download);
        Intent intent = getIntent();
        if (intent != null) {
            is_wuqinxi = intent.getBooleanExtra("is_wuqinxi",false);
        }
        if (is_wuqinxi) {
            // These byte counts are compared with File.length() in showView and click, so a
            // partial or differently sized file fails the check.
            video_length = 46392569;
            title.setText(getString(R.string.wuqinxi));
            content_tv.setText(getString(R.string.wuqinxi_explain));
        }else {
            video_length = 32276917;
            title.setText(getString(R.string.baduanjin));
            content_tv.setText(getString(R.string.baduanjin_explain));
        }
        try {
            // Any exception raised while starting the cover load is swallowed, leaving the cover
            // empty.
            Glide.with(this).load("http://www.media-host.example/android/jingluo/images/"+(is_wuqinxi?"wuqinxi":"baduanjin")+".jpg").into(video_cover);
        }catch (Exception e){}
        // Created if missing; showView and click look for the video file inside it.
        dir_album = new File(Utils.Q_video_dir(this));
        if (!dir_album.exists()) {
            dir_album.mkdirs();
        }
        showView();
    }

    private void showView() {
        if (is_wuqinxi) {
            video_file = new File(dir_album,"wuqinxi.mp4");
        }else {
            video_file = new File(dir_album,"baduanjin.mp4");
        }
        // The label reads downloaded only when the file exists with exactly video_length bytes.
        if (video_file.exists() && video_file.length() == video_length) {
            download.setText("已下载");
        }else {
            download.setText("下载");
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.download:
                // Downloading needs a network. When the file is already complete, the click does
                // nothing.
                if (!Utils.isNetworkConnected(this)) {
                    Utils.showToast(this,R.string.update_connect_network);
                    return;
                }
                if (is_wuqinxi) {
                    video_file = new File(dir_album,"wuqinxi.mp4");
                }else {
                    video_file = new File(dir_album,"baduanjin.mp4");
                }
                if (!video_file.exists() || video_file.length() != video_length) {
                    Utils.showToast(this,R.string.download_start);
                    try {
                        downloadVideo("http://www.media-host.example/android/jingluo/videos/"
                                +(is_wuqinxi?"wuqinxi":"baduanjin")+".mp4",(is_wuqinxi?"wuqinxi.mp4":"baduanjin.mp4"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.video_player:
                if (is_wuqinxi) {
                    video_file = new File(dir_album,"wuqinxi.mp4");
                }else {
                    video_file = new File(dir_album,"baduanjin.mp4");
                }
                // A complete local file plays from disk; otherwise the video streams from the
                // server URL, which again needs a network.
                if (video_file.exists() && video_file.length() == video_length) {
                    try {
                        VideoPlayerUtils.VideoPlay(this,video_file.getPath());
                    }catch (Exception e){
                        Utils.toast(this,"无法播放视频");
                    }

                }else {
                    if (!Utils.isNetworkConnected(this)) {
                        Utils.showToast(this,R.string.update_connect_network);
                        return;
                    }
                    try {
                        VideoPlayerUtils.VideoPlay(this,"http://www.media-host.example/android/jingluo/videos/"
                                +(is_wuqinxi?"wuqinxi.mp4":"baduanjin.mp4"));
                    }catch (Exception e){
                        Utils.toast(this,"无法播放视频");
                    }
                }

                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The handler is created as a field initializer on the main thread, so it binds to the main
     * looper. The download listener posts here, so the toasts and showView run on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Utils.showToast(WuQinXiExplainActivity.this,R.string.download_success);
                    // showView re-checks the file size, so the label switches to downloaded only
                    // if the saved file has the expected length.
                    showView();
                    break;
                case 101:
                    Utils.showToast(WuQinXiExplainActivity.this,R.string.download_fail);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 下载视频
    private void downloadVideo(final String url,final String fileName){
        try {
            // The builder gets this activity, the URL and the file name; completion and failure
            // become messages 100 and 101 instead of touching views directly.
            Downloader.Builder builder = new Downloader.Builder()
                    .context(this)
                    .url(url)
                    .name(fileName)
                    .isBreakpoint(true)
                    .listener(new OnDownloadListener() {
                        @Override
                        public void onDownloading(long progress, long total, int speed) {
                        }

                        @Override
                        public void onDownloadCompleted(File file) {
                            Log.e("msgs", "onDownloadCompleted!");
                            Message message = Message.obtain();
                            message.what = 100;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            Log.e("msgs", "onDownloadFailed：" + e.toString());
                            Message message = Message.obtain();
                            message.what = 101;
                            mHandler.sendMessage(message);
                        }

                    });
            Downloader downloader = new Downloader(builder);
            downloader.start();
        } catch (Exception e) {
            // An exception while building or starting the downloader is only printed, so no
            // failure toast appears in that case.
            e.printStackTrace();
        }
    }

}
