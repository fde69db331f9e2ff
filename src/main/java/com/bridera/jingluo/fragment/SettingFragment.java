/*
 * Settings screen hosted by MainActivity. Its rows open other activities, launch a store rating
 * page, compose a feedback email, or toggle a reminder alarm. The toggle state is an int under key
 * "isonoff" in the private preferences file "sharepreferences": 0 means on and is the default when
 * unset, and 1 means off. show_on_off draws the switch icon from that stored value when the view
 * is created and again on every resume, so the icon follows changes made while away. The feedback
 * email body is assembled by getPhoneInfo from app version, OS release and device model segments.
 */
package com.bridera.jingluo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bridera.jingluo.activity.AboutUsActivity;
import com.bridera.jingluo.activity.AlarmSettingActivity;
import com.bridera.jingluo.activity.MainActivity;
import com.bridera.jingluoys.activity.ShuchaActivity;
import com.bridera.jingluo.activity.TiXingSettingActivity;
import com.bridera.jingluo.util.AlarmUtils;
import com.lanhe.jingluoys.R;

public class SettingFragment extends Fragment {
    private MainActivity activity;
    /**
     * Static, so one value is shared by all instances; it is reloaded from preferences before each
     * use, which makes the stored value the one that counts.
     */
    public static int isOnOff = 0;//0代表开启提醒，默认开启
    /**
     * Assigned in onCreateView; show_on_off and the toggle handler read it, so neither may run
     * before that assignment.
     */
    public SharedPreferences sp_all;
    ImageButton on_off;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        RelativeLayout rel_img_shucha = (RelativeLayout) view.findViewById(R.id.rel_img_shucha);
        RelativeLayout rel_yangs_tixing = (RelativeLayout) view.findViewById(R.id.rel_yangs_tixing);
        RelativeLayout rel_tixing_setting = (RelativeLayout) view.findViewById(R.id.rel_tixing_setting);
        RelativeLayout rel_pingjia = (RelativeLayout) view.findViewById(R.id.rel_pingjia);
        RelativeLayout rel_feedback = (RelativeLayout)view.findViewById(R.id.rel_feedback);
        RelativeLayout rel_about_us = (RelativeLayout)view.findViewById(R.id.rel_about_us);
        RelativeLayout rel_tixing_time = (RelativeLayout)view.findViewById(R.id.rel_tixing_time);
        on_off = (ImageButton)view.findViewById(R.id.on_off);
        // Must come before show_on_off just below, which reads from this preferences file.
        sp_all = activity.getSharedPreferences("sharepreferences", Context.MODE_PRIVATE);
        //显示开关状态
        show_on_off();
        rel_img_shucha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ShuchaActivity.class);
                startActivity(intent);
            }
        });


        rel_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme asks an installed app store to open this package's details
                // page.
                Uri rateUri = Uri.parse("market://details?id=com.lanhe.jingluoys");

                Intent intent = new Intent(Intent.ACTION_VIEW, rateUri);
                startActivity(intent);
            }
        });
        rel_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("mailto:feedback@mail.example");
                // ACTION_SENDTO with a mailto: URI limits handlers to email apps; the subject
                // comes from a string resource and the body is the device summary.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,activity.getResources().getString(R.string.img_feedback));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getPhoneInfo());
                startActivity(emailIntent);
            }
        });
        rel_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        //提醒设置
        rel_tixing_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, TiXingSettingActivity.class);
                startActivity(intent);
            }
        });

        //提醒时间
        rel_tixing_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alarm = new Intent(activity, AlarmSettingActivity.class);
                startActivity(alarm);
            }
        });
        //是否提醒
        rel_yangs_tixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //0代表开启，1代表关闭
                isOnOff=sp_all.getInt("isonoff",0);
                // Example: stored 0 (or unset) stops the alarm, shows the close icon and stores 1;
                // the next tap reads 1, restarts the alarm, shows the open icon and stores 0.
                if (isOnOff == 0) {//默认提醒，切换为取消提醒
                    AlarmUtils.stopAlarm(activity);//关闭闹钟
                    on_off.setImageDrawable(getResources().getDrawable(R.drawable.close));
                    //1代表关闭了每日一迷
                    SharedPreferences.Editor editor = sp_all.edit();
                    editor.putInt("isonoff", 1);
                    // commit writes synchronously, so the new value is already readable by
                    // show_on_off on the next resume.
                    editor.commit();
                    Log.e("msg", "关闭每日一迷，值变为：1");
                } else {//取消提醒，切换为提醒
                    AlarmUtils.startAlarm(activity);//打开闹钟
                    on_off.setImageDrawable(getResources().getDrawable(R.drawable.open));
                    //0代表打开了每日一迷
                    SharedPreferences.Editor editor = sp_all.edit();
                    editor.putInt("isonoff", 0);
                    editor.commit();
                    Log.e("msg", "打开每日一迷，值变为：0");

                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show_on_off();


    }

    /**
     * 显示开关
     */
    public void show_on_off() {
        // An unset key reads as 0, so a fresh install shows the switch as on.
        isOnOff=sp_all.getInt("isonoff",0);
        if (isOnOff == 0) {
            on_off.setImageDrawable((getResources().getDrawable(R.drawable.open)));
        }else{
            on_off.setImageDrawable((getResources().getDrawable(R.drawable.close)));
        }

    }
    /**
     * 手机信息
     */
    private String getPhoneInfo() {
        String SDKVersionStr = "";
        String phoneModelStr = "";
        SDKVersionStr = getSDKVersion();
        phoneModelStr = getPhoneModel();
        // Segments are joined with no separators, e.g. "[version label + app name +
        // versionName][sdk label + OS release][model label + device model]", followed by the
        // keep_info text.
        return getAppVersion() + SDKVersionStr + phoneModelStr + getResources().getString(R.string.keep_info);
    }

    /**
     * 应用版本
     */
    private String getAppVersion() {

        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 requests only the basic PackageInfo, which is enough to read versionName.
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = packInfo.versionName;
        return ("[" + getResources().getString(R.string.version) + getResources().getString(R.string.app_name) + version + "]");

    }

    /**
     * SDK VERSION
     */
    private String getSDKVersion() {
        // Build.VERSION.RELEASE is the user-visible OS version string, not the numeric API level.
        return ("[" + getResources().getString(R.string.sdk) + Build.VERSION.RELEASE + "]");
    }


    /**
     * 手机型号phoneModel
     */
    private String getPhoneModel() {
        // Build.MODEL is the end-user name of the device model.
        return ("[" + getResources().getString(R.string.model) + Build.MODEL + "]");
    }
}
