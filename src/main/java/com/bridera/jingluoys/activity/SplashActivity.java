/*
 * Runs the launch screen: it first refreshes the cloud-service flags in two preference stores,
 * then gates entry behind a privacy dialog, a runtime permission request and an external-storage
 * check, and finally decides whether to show a splash ad or go straight to MainActivity. Control
 * passes from onCreate to showPrivateDialog or checkAndRequestPermission, then getAllDatas,
 * mHandler, showSplashAds and loadSplashAd, and each exit path ends in enter(). The ad callbacks
 * and onResume share the readyJump flag. If the ad flow ended while the activity was in the
 * background, returning to the foreground still leads to the main screen. The "isAdsShow" flag
 * written in onCreate is read later by showSplashAds in the same launch.
 */
package com.bridera.jingluoys.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.toutiao.TTAdManagerHolder;
import com.bridera.jingluoys.util.Utils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanhe.jingluoys.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {
	
    /**
     * Milliseconds passed as the load timeout to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 4000;
    private TTAdNative mTTAdNative;
    private ViewGroup container;
    /**
     * Local "setting" store; "isPrivateShow", "isAdsShow", "app_version" and "ads_app_type" are
     * read from it.
     */
    private SharedPreferences setting;
    private SharedPreferences.Editor editor;
    /**
     * Cloud store from CloudUtils; onCreate reads the login and ad-type keys and writes
     * "cloud_space_available" on every branch.
     */
    private SharedPreferences cloudSetting;
    private SharedPreferences.Editor cloudEditor;
    private ImageView app_logo;
    private Boolean islogin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();
        cloudSetting = CloudUtils.getCloudSetting(this);
        cloudEditor = CloudUtils.getCloudEditor(this);
        container = (ViewGroup) findViewById(R.id.splash_container);
        app_logo = findViewById(R.id.app_logo);

        //获取用户是否开通云服务以及云空间是否可用
        islogin = cloudSetting.getBoolean("islogin", false);
        // Only a logged-in user with cloud_ads_type 1 gets the expiry check. For anyone else,
        // cloud_space_available is cleared while isAdsShow keeps whatever value it already had.
        if (islogin && cloudSetting.getInt("cloud_ads_type", 0) == 1) {

            //设置时间用于判断云服务是否过期
            Calendar m_calendar1 = Calendar.getInstance();
            Calendar m_calendar2 = (Calendar) m_calendar1.clone();
            Date date = new Date();
            try {
                // A fixed default string is parsed when the key is absent. If parsing fails, the
                // stack trace is printed and date keeps the current time from the line above.
                date = Utils.yyyynMyddr.parse(cloudSetting.getString("cloud_ads_date", "2021年1月20日"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            m_calendar2.setTime(date);
            // A result of zero or more turns ads off and marks cloud space available; a negative
            // result turns ads on and marks it unavailable.
            int VIP_days = Utils.getDays(m_calendar1, m_calendar2);
            editor = setting.edit();
            if (VIP_days >= 0) {
                editor.putBoolean("isAdsShow", false);
                cloudEditor.putBoolean("cloud_space_available", true);
                cloudEditor.commit();
            }else {
                editor.putBoolean("isAdsShow", true);
                cloudEditor.putBoolean("cloud_space_available", false);
                cloudEditor.commit();
            }
            // The local editor is committed after the branch, so showSplashAds sees the new
            // isAdsShow later in this launch.
            editor.commit();
        }else {
            cloudEditor.putBoolean("cloud_space_available", false);
            cloudEditor.commit();
        }
        
        // isPrivateShow defaults to true, so a fresh install sees the privacy dialog first. After
        // acceptance, launches go straight to the runtime permission check on Android 6.0 (M) and
        // later, or straight to the storage check on older versions.
        if (setting.getBoolean("isPrivateShow", true)) {
            showPrivateDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            }else {
                getAllDatas();
            }
        }

    }

    //进入主界面
    private void enter(){
    	// Every path out of the splash ends here; finish() removes the splash from the back stack,
    	// so Back from MainActivity does not return to it.
    	Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * True between onResume and onPause, i.e. while the activity is in the foreground.
     */
    private boolean needJumpMain = false;
    /**
     * Set by each ad-load callback (error, timeout, loaded) so a later onResume knows the ad flow
     * is over.
     */
    private boolean readyJump = false;

    // 广告已加载完成时，回到前台后直接进入主界面
    @Override
    protected void onResume() {
        super.onResume();
        needJumpMain = true;
        // If an ad callback already set readyJump, coming back to the foreground moves on to
        // MainActivity instead of leaving the user on the splash.
        if (needJumpMain && readyJump) {
            enter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needJumpMain = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending storage check and any messages on the main-looper handler so nothing
        // reaches a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the splash cannot be left this way; the exits are
            // the dialogs' buttons and enter().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //检证权限
    private void checkAndRequestPermission() {
        // Only the two permissions below are checked; each one not yet granted is collected for a
        // single request.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 权限都已经有了，那么直接跳转
        if (lackedPermission.size() == 0) {
            getAllDatas();
        }else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult compares against.
            this.requestPermissions(requestPermissions,1024);
        }
    }
    //判断权限集合
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array yields true, because no entry is PERMISSION_DENIED.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches call getAllDatas, so the launch continues whether or not the permissions
        // were granted.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            getAllDatas();
        } else {
            getAllDatas();
        }
    }
    //检查存储是否可用，可用时显示广告
    private void getAllDatas() {
        // The storage check runs 500 ms later on the main thread through the main-looper handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state shows a
                // dialog that cannot be cancelled and whose only button finishes the activity.
                if ("mounted".equals(Environment.getExternalStorageState())){
                    Message message = new Message();
                    message.what = 1;
                    // handleMessage is called directly rather than sent, so showSplashAds runs
                    // immediately inside this runnable, still on the main thread.
                    mHandler.handleMessage(message);
                }else {
                    new AlertDialog.Builder(SplashActivity.this).setCancelable(false).setMessage(R.string.can_not_use).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SplashActivity.this.finish();
                        }
                    }).create().show();
                }
            }
        }, 500);
    }

    //隐私协议弹框
    private void showPrivateDialog() {
        // Neither Back nor an outside touch closes this dialog, so one of its two buttons must be
        // pressed.
        final Dialog dialog = new Dialog(SplashActivity.this, R.style.holo_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_private, null);
        //隐私政策
        TextView textView = view.findViewById(R.id.dialog_private_tips_title_2);
        String text = getResources().getString(R.string.dialog_private_tips_title_2);
        SpannableString spannableString = new SpannableString(text);
        // 设置超链接
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebShowActivity.class);
                intent.putExtra("title",getString(R.string.dialog_private_privacy_policy));
                intent.putExtra("posturl",getString(R.string.privacy_policy_Url));
                SplashActivity.this.startActivity(intent);
            }
            //设置文字的颜色
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };
        // These offsets are character positions in the dialog_private_tips_title_2 string. If that
        // text changes, this range and the user-agreement range below must be moved with it.
        spannableString.setSpan(clickableSpan,29,36, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //用户协议
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebShowActivity.class);
                intent.putExtra("title",getString(R.string.dialog_private_user_agreement));
                intent.putExtra("posturl",getString(R.string.user_agreement_Url));
                SplashActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2,37,43, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpans react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing isPrivateShow as false makes later launches skip this dialog.
                editor.putBoolean("isPrivateShow", false);
                editor.commit();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                }else {
                    getAllDatas();
                }
                // The ad manager is prepared only after consent; showSplashAds creates mTTAdNative
                // again before it loads an ad.
                TTAdManager ttAdManager = TTAdManagerHolder.get();
                ttAdManager.requestPermissionIfNecessary(SplashActivity.this);
                mTTAdNative = ttAdManager.createAdNative(SplashActivity.this);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes the splash and ends the launch.
                SplashActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //广告显示
    private void showSplashAds() {
        // Ads are considered only with a network connection and isAdsShow true; isAdsShow defaults
        // to true when onCreate never wrote it.
        boolean isAdsShow = setting.getBoolean("isAdsShow", true);
        if (Utils.isNetworkConnected(this) && isAdsShow) {
            Utils.AppInfo appInfo = Utils.getAppInfo(this);
            // If app info cannot be read, version stays Integer.MAX_VALUE. That exceeds any stored
            // app_version below it, so the ad is skipped.
            int version = Integer.MAX_VALUE;
            if (appInfo != null) {
                version = appInfo.versionCode;
            }
            int app_version = setting.getInt("app_version", 0);
            // A running versionCode above the stored app_version skips the ad. Example:
            // versionCode 12 with stored 11 enters directly, while stored 12 goes on to check
            // ads_app_type. The default of 0 means any positive versionCode skips.
            if (version > app_version) {
                enter();
            }else {
                int ads_app_type = setting.getInt("ads_app_type", 0);
                // Only ads_app_type 1 loads an ad; the logo is hidden so the ad view takes its
                // place.
                if (ads_app_type == 1){
                    app_logo.setVisibility(View.GONE);
                    TTAdManager ttAdManager = TTAdManagerHolder.get();
                    //在这里申请读写权限等
                    ttAdManager.requestPermissionIfNecessary(this);
                    mTTAdNative = ttAdManager.createAdNative(this);
                    loadSplashAd();
                }else {
                    enter();
                }
            }
        } else {
            enter();
        }
    }
    
    private void loadSplashAd() {
        if (mTTAdNative == null) {
            enter();
        }
        // Asks for deep-link support and a 1080 by 1920 image; the code ID string is passed to the
        // SDK as it stands.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors and timeouts both go straight to the main screen.
                readyJump = true;
                enter();
            }

            @Override
            @MainThread
            public void onTimeout() {
                readyJump = true;
                enter();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // readyJump is set before the null check, so even when no ad arrives, a later
                // onResume can still move on.
                readyJump = true;
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                if (view != null) {
                    // Anything already in the container is removed before the ad view is added.
                    container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    container.addView(view);
                } else {
                    enter();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        enter();
                    }

                    @Override
                    public void onAdTimeOver() {
                        enter();
                    }
                });
                // 下载类广告
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }
    
    //处理接收到的消息
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 comes from getAllDatas once external storage is mounted; other codes are
            // ignored.
            if (msg.what == 1) {
                showSplashAds();
            }
        }
    };
    
}
