/*
 * Runs the cloud sync screen, which shows three things: the local remark count from
 * RemarksService, the cloud count and last sync time cached in the shared "cloud" preferences, and
 * the user's header picture. onCreate reads the stored user JSON, asks the server for the cloud
 * count, registers a local broadcast receiver and fetches OSS STS data on a background thread.
 * Tapping the sync view checks network, the stored plan type, its end date and a two-minute
 * throttle, then starts the spinner and SyncService. A finish broadcast on RECEIVER_ACTION records
 * the sync time, refreshes both counts and stops the spinner; the receiver lives from onCreate to
 * onDestroy.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.CircleImageView;
import com.lanhe.jingluoys.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncActivity extends Activity {

    private View syncView;
    private ImageView syncImageView;
    private TextView statusTV, localRemarksCountTV, cloudRemarksCountTV, updateTimeTV;
    private CircleImageView headerImg;//头像

    /**
     * Reloaded from RemarksService on each updateLocalView call; only its size is shown.
     */
    private List<XueweiRemarks> remarksList;
    private RemarksService remarksService;
    /**
     * setting is the app's own "setting" file. cloudSetting and cloudEditor come from CloudUtils,
     * which hands every caller the same cached preferences and editor.
     */
    private SharedPreferences setting, cloudSetting;
    private SharedPreferences.Editor editor, cloudEditor;

    /**
     * File name of the header picture from the stored user JSON; it is joined with userId and
     * HEADER_URL to build the remote picture path when no local header file exists.
     */
    private String headerImgUrl;
    private final static String HEADER_URL = "/headphoto/";
    private String userId;

    /**
     * Action the sync result broadcast must carry; the receiver ignores other actions and reads
     * the isFinished and msg extras.
     */
    public static final String RECEIVER_ACTION = "com.lanhe.jingluoys.sync.done";

    private SyncBroadcastReciver syncBroadcastReceiver;

    private Animation anim;
    /**
     * Set to this screen in onCreate and cleared when it is destroyed; null while no sync screen
     * is open.
     */
    public static CloudSyncActivity instance;
    /**
     * Form field name under which the JSON holding the user number is posted to get the cloud
     * count.
     */
    private String REMARKS_COUNTS_PARAMS_KEY = "getRemarksCounts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync);
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        editor = setting.edit();
        cloudSetting = CloudUtils.getCloudSetting(this);
        cloudEditor = CloudUtils.getCloudEditor(this);
        instance = this;

        // The receiver is registered before any sync can be started, so a finish broadcast can
        // reach this screen for as long as it exists.
        initReceiver();
        // initDatas also finds the views, so syncView is set only after this call and the listener
        // below must come after it.
        initDatas();
        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: network, plan type, end date, then throttle; the first
                // one that fails shows its message and the tap ends there.
                if (!Utils.isNetworkConnected(CloudSyncActivity.this)) {
                    Utils.showToast(CloudSyncActivity.this, R.string.sync_no_network);
                    return;
                }
                // Any stored value other than 1, including the default 0 when the key is absent,
                // shows the purchase dialog instead of syncing.
                int adsType = cloudSetting.getInt("cloud_ads_type", 0);
                if (adsType != 1) {
                    showSpaceBuyDialog(getString(R.string.cloud_space_available_tips));
                    return;
                }
                //判断到期时间
                Calendar nowCal = Calendar.getInstance();
                Calendar endCal = (Calendar) nowCal.clone();
                String endDate = cloudSetting.getString("cloud_ads_date", "");
                Date date = new Date();
                try {
                    // If the stored end date is empty or does not parse, date keeps the current
                    // time, so the end falls on now rather than on a past day.
                    date = Utils.yyyynMyddr.parse(endDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endCal.setTime(date);
                // Only a negative result from Utils.getDays blocks the sync as expired; zero or a
                // positive count lets it go on.
                int days = Utils.getDays(nowCal, endCal);
                if (days < 0) {
                    showSpaceBuyDialog(getString(R.string.cloud_space_end_data));
                } else {
                    //两次同步之间间隔需不少于2分钟
                    if (System.currentTimeMillis() - cloudSetting.getLong("cloud_update_time", 0) < 120000) {
                        Utils.toast(CloudSyncActivity.this, "同步过于频繁，请稍等几分钟后再试");
                        return;
                    }
                    // The spinner also makes syncView unclickable, so further taps are ignored
                    // until stopAnimation runs.
                    startAnimation();
                    startRemarksBackupService();
                }
            }
        });
        //初始化阿里云OSS数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the request's callback only writes preferences through
                // cloudEditor and touches no views.
                InitOSSData();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the spinner, and with it the disabled button, when a sync service is still
        // running, for example after returning to this screen during a sync.
        if (Utils.isServiceRunning(this, "SyncLoginService") || Utils.isServiceRunning(this, "SyncService")) {
            startAnimation();
        }
        showHeader();
        updateLocalView();
        updateCloudViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyReceiver();
        // Cleared only if it still points here, so destroying an older screen after a newer one
        // was created does not wipe the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * xml点击事件
     *
     * @param view
     */
    public void click(View view) {
        // Called from the layout's onClick for the back and edit buttons; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.edit:
                startActivity(new Intent(this, CloudInfoActivity.class));
                break;
            default:
                break;
        }
    }

    private void initDatas() {
        // remarksService and remarksList must exist before initViews, because initViews already
        // calls updateLocalView.
        remarksService = new RemarksService(this);
        remarksList = new ArrayList<>();

        // The stored user JSON must hold numbers and photo. If it is absent or lacks either, the
        // exception is only logged and userId or headerImgUrl stays null.
        String user_information = cloudSetting.getString("user_information", "");
        try {
            JSONObject userJsonObj = new JSONObject(user_information);
            userId = userJsonObj.getString("numbers");
            headerImgUrl = userJsonObj.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        //联网请求,获取云端数据
        if (Utils.isNetworkConnected(this)) {
            // Without network, the cloud count shown is only the last cached value.
            getCloudCounts(userId);
        }
    }

    /**
     * 联网请求,获取云端数据（云端条目数量）
     */
    private void getCloudCounts(String numbers) {
        // Posts one form field whose value is JSON text holding the user number under "numbers".
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("numbers", numbers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put(REMARKS_COUNTS_PARAMS_KEY, paramsObj.toString());//数据
        HttpUtil.getInstance().xPost(this, params, getString(R.string.get_all_counts_requestUrl),
                new HttpUtil.RequestResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("message");
                            // Only a message of "success" updates the cache; other messages,
                            // failure and cancel leave both the stored count and the view
                            // unchanged.
                            if (msg.equals("success")) {
                                int counts = jsonObject.getInt("counts");
                                // A zero or negative count is stored as 0: -1 becomes 0, while 12
                                // stays 12.
                                cloudEditor.putInt("cloud_remarks_count", counts <= 0 ? 0 : counts);
                                cloudEditor.commit();
                                //发送handler消息和ui更新
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.i("异常 " + e.toString());
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Handles only what == 1 and redraws the cloud count from the cached preference, not from the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cloudRemarksCountTV.setText(cloudSetting.getInt("cloud_remarks_count", 0) + getString(R.string.sync_count));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        // Loaded once and reused by every startAnimation call.
        anim = AnimationUtils.loadAnimation(this, R.anim.sync_animation);
        headerImg = (CircleImageView) findViewById(R.id.header_img);//头像控件
        syncView = findViewById(R.id.sync);
        statusTV = (TextView) findViewById(R.id.status);
        syncImageView = (ImageView) findViewById(R.id.loading);
        cloudRemarksCountTV = (TextView) findViewById(R.id.cloud_remarks_count);
        localRemarksCountTV = (TextView) findViewById(R.id.local_remarks_count);
        updateTimeTV = (TextView) findViewById(R.id.last_update_time);
        updateLocalView();
    }

    private void updateLocalView() {
        // Clearing first keeps repeated calls from onCreate, onResume and the receiver from adding
        // the same rows again.
        remarksList.clear();
        remarksList.addAll(remarksService.findAllRemarks());
        localRemarksCountTV.setText(remarksList.size() + getString(R.string.sync_count));
    }

    private void updateCloudViews() {
        cloudRemarksCountTV.setText(cloudSetting.getInt("cloud_remarks_count", 0) + getString(R.string.sync_count));
        long update_time = cloudSetting.getLong("cloud_update_time", 0);
        // 0 is the default while no sync has finished yet, and hides the time line.
        if (update_time == 0) {
            updateTimeTV.setVisibility(View.GONE);
        } else {
            updateTimeTV.setVisibility(View.VISIBLE);
            Date date = new Date(update_time);
            updateTimeTV.setText(Utils.yyyy_MM_dd_HH_mm_ss.format(date));
        }
        showHeader();
    }

    private void showHeader() {
        // A local header file takes priority. Otherwise the remote picture is loaded, and the
        // default image is used when the name is empty or the load fails.
        File f = new File(Utils.PATH_HEADER(this));
        if (!f.exists()) {
            if (TextUtils.isEmpty(headerImgUrl)) {
                headerImg.setImageResource(R.drawable.default_header);
            } else {
                // The path is the server base, then userId, then "/headphoto/", then the photo
                // file name.
                String headerImgPath = "https://app-server.example/JingluoSystem/" + userId + HEADER_URL + headerImgUrl;
                Picasso.get().load(headerImgPath).error(R.drawable.default_header).into(headerImg);
            }
        } else {
            headerImg.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
        }
    }

    private void startAnimation() {
        syncView.setClickable(false);
        syncImageView.setVisibility(View.VISIBLE);
        syncImageView.startAnimation(anim);
        statusTV.setVisibility(View.GONE);
    }

    /**
     * Reverses startAnimation and re-enables taps; it runs when the finish broadcast arrives or
     * when the service cannot be started.
     */
    private void stopAnimation() {
        syncView.setClickable(true);
        syncImageView.clearAnimation();
        syncImageView.setVisibility(View.GONE);
        statusTV.setVisibility(View.VISIBLE);
    }

    private void startRemarksBackupService() {
        // Network is checked again because the spinner is already on; without network the spinner
        // is stopped here, since no finish broadcast would come.
        if (!Utils.isNetworkConnected(this)) {
            Utils.showToast(this, R.string.sync_no_network);
            stopAnimation();
            return;
        }
        // The service's finish broadcast on RECEIVER_ACTION is what ends the spinner for this
        // path.
        startService(new Intent(this, SyncService.class));
    }

    private void initReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        syncBroadcastReceiver = new SyncBroadcastReciver();
        broadcastManager.registerReceiver(syncBroadcastReceiver, filter);
    }

    private void destroyReceiver() {
        // Pairs with initReceiver and must use the same receiver object that was registered there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncBroadcastReceiver);
    }

    class SyncBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_ACTION)) {
                boolean isFinished = intent.getBooleanExtra("isFinished", false);
                if (isFinished) {
                    // This time feeds both the two-minute check in the click handler and the
                    // last-sync label.
                    cloudEditor.putLong("cloud_update_time", System.currentTimeMillis());
                    cloudEditor.commit();
                    // Recounts local remarks and redraws the cloud count and time; the cloud count
                    // comes from the cache, since no new count is fetched here.
                    updateLocalView();
                    updateCloudViews();
                    String syncResult = intent.getStringExtra("msg");
                    // Only a msg of "success" gets a toast; any other value ends quietly, but the
                    // spinner stops either way.
                    if (syncResult.equals("success")) {
                        Utils.showToast(CloudSyncActivity.this, R.string.sync_success);
                    }
                    stopAnimation();
                }
            }
        }
    }

    /**
     * 获取阿里云OSS STS数据
     */
    private void InitOSSData() {
        HashMap<String, String> params = new HashMap<>();
        HttpUtil.getInstance().xGet(this, params, "https://app-server.example/PM2D5/oss/sts.txt",
                new HttpUtil.RequestResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // Only a reply whose StatusCode is 200 is kept; a non-JSON reply
                                // or one without that field is silently ignored.
                                if (json.getInt("StatusCode") == 200) {
                                    //存储阿里云OSS数据(sp中)
                                    cloudEditor.putString("oss_sts_token", response);
                                    //标记获取时本地时间
                                    Calendar calendar = Calendar.getInstance();
                                    // The raw reply is stored whole together with its fetch time
                                    // in milliseconds, so readers can judge how old the token is.
                                    cloudEditor.putLong("oss_sts_currenttime", calendar.getTimeInMillis());
                                    cloudEditor.commit();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void showSpaceBuyDialog(String tips) {
        // The text passed in becomes the dialog title, so one layout serves both the no-plan and
        // the expired cases.
        final Dialog dialog = new Dialog(this, R.style.date_picker_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View spaceView = inflater.inflate(R.layout.view_spacebuy_tips_dialog, null);
        LinearLayout renewalNow = (LinearLayout) spaceView.findViewById(R.id.renewal_now_line);
        LinearLayout rateNextTime = (LinearLayout) spaceView.findViewById(R.id.rate_nexttime_line);
        TextView titleTV = (TextView) spaceView.findViewById(R.id.space_buy_tips_title);
        titleTV.setText(tips);
        renewalNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转续费页面
                Intent intent = new Intent(CloudSyncActivity.this, CloudSpaceBuyActivity.class);
                // The first button opens CloudSpaceBuyActivity and then closes the dialog; the
                // second button or a tap outside only closes it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rateNextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(spaceView);
        dialog.show();
    }
}
