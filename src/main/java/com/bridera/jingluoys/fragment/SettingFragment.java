/*
 * Builds the settings screen: a login-dependent avatar and name header, a cloud-plan expiry label,
 * and rows that open login, sync, purchase, store rating, about, update-check and privacy screens.
 * onCreate reads the cloud preferences and the initial login flag. onCreateView inflates the views
 * and attaches click handlers, which read the islogin field when clicked. onResume re-reads the
 * login flag and the stored user JSON into fields, then calls showHeaderImage, which picks the
 * avatar source: a cached local file, a remote load plus background download, or the default
 * drawable. onResume runs after onCreateView, so the views it updates already exist.
 */
package com.bridera.jingluoys.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridera.jingluoys.activity.AboutPrivateActivity;
import com.bridera.jingluoys.activity.AboutUsActivity;
import com.bridera.jingluoys.bitmap.BitmapUtil;
import com.bridera.jingluoys.cloud.CloudLoginActivity;
import com.bridera.jingluoys.cloud.CloudSpaceBuyActivity;
import com.bridera.jingluoys.cloud.CloudSyncActivity;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.util.AppUpdateUtil;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.CircleImageView;
import com.lanhe.jingluoys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment
{
    /**
     * Avatar view; clicking it opens the sync screen when logged in and the login screen
     * otherwise.
     */
    private CircleImageView headerImg;
    /**
     * Private "setting" preferences file, opened in onCreate; login state and user data live in
     * cloudSetting instead.
     */
    private SharedPreferences setting;
    private SharedPreferences.Editor editor;
    /**
     * Path segment placed between userId and the photo file name in the remote avatar address,
     * e.g. userId "42" and photo "a.jpg" give ".../42/headphoto/a.jpg".
     */
    private final String HEADER_URL="/headphoto/";
    /**
     * userId, headerImgUrl and name are filled from the stored user JSON in onResume; they are not
     * cleared on logout, but showHeaderImage(false) does not read them.
     */
    private String userId="";
    private String headerImgUrl="";
    private TextView setting_head_title;
    private String name="";
    /**
     * Read in onCreate and again on every onResume, so click handlers act on the state current
     * after returning from login or sync screens.
     */
    private Boolean islogin;
    private TextView buy_vip_time;
    private SharedPreferences cloudSetting;
    private SharedPreferences.Editor cloudEditor;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setting=getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
        editor=setting.edit();


        cloudEditor=CloudUtils.getCloudEditor(getActivity());
        cloudSetting=CloudUtils.getCloudSetting(getActivity());
        // Set here so the flag has a value before any click handler can run.
        islogin=cloudSetting.getBoolean("islogin",false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        headerImg=view.findViewById(R.id.setting_head_photo);
        setting_head_title= view.findViewById(R.id.setting_head_title);
        // The branch is chosen when the user clicks, not when the listener is attached.
        headerImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(islogin)
                {
                    Intent intent=new Intent(getActivity(), CloudSyncActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),CloudLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        buy_vip_time=view.findViewById(R.id.buy_vip_time);
        // The expiry label is shown only when cloud_ads_type is 1; otherwise it keeps its layout
        // visibility. Its text is the stored date string followed by a suffix meaning "expires".
        if(cloudSetting.getInt("cloud_ads_type",0) == 1)
        {
            buy_vip_time.setVisibility(View.VISIBLE);
            buy_vip_time.setText(cloudSetting.getString("cloud_ads_date","2021年1月1日")+"到期");
        }
        // Purchase row: logged-out users get a toast asking them to log in and are sent to the
        // login screen instead.
        view.findViewById(R.id.buy_vip_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogin){
                    Intent intent=new Intent(getActivity(), CloudSpaceBuyActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),"请登录后购买",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(getActivity(),CloudLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.rel_pingjia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for the app's package through the market URI scheme.
                Uri uri = Uri.parse("market://details?id=" + "com.lanhe.jingluoys");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.rel_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed plain-text value to the clipboard and confirms with a toast.
                ClipboardManager clip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("text","1234567890"));
                Toast.makeText(getActivity(),R.string.copy_success,Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.rel_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.rel_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpdateUtil.update(getActivity(),true);
            }
        });
        view.findViewById(R.id.rel_about_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), AboutPrivateActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-read because the login, sync and purchase screens launched from here may change the
        // login state.
        islogin=cloudSetting.getBoolean("islogin",false);
        if(islogin)
        {
            String userInfo=cloudSetting.getString("user_information","");
            try
            {
                // The stored JSON needs keys numbers, photo and name; a missing key throws at that
                // getString, so fields read earlier are updated and later ones keep their previous
                // values.
                JSONObject jsonObject=new JSONObject(userInfo);
                userId=jsonObject.getString("numbers");
                headerImgUrl=jsonObject.getString("photo");
                name=jsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called in both states, so a logout resets the header to the hint and default avatar.
        showHeaderImage(islogin);
    }
    public void showHeaderImage(Boolean isLogin)
    {
        if(isLogin)
        {
            if(!TextUtils.isEmpty(name))
            {
                setting_head_title.setVisibility(View.VISIBLE);
                try
                {
                    // The stored name is URL-encoded, so it is decoded before display, e.g. "a+b"
                    // becomes "a b".
                    setting_head_title.setText( URLDecoder.decode(name, "utf-8"));
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }else {
                // INVISIBLE rather than GONE keeps the title's space in the layout.
                setting_head_title.setVisibility(View.INVISIBLE);
            }
            // No photo name means the user has no custom avatar, so the default drawable is shown.
            if(TextUtils.isEmpty(headerImgUrl))
            {
                headerImg.setVisibility(View.VISIBLE);
                headerImg.setBorderWidth(0);
                headerImg.setBorderColor(R.color.transparent);
                headerImg.setImageResource(R.drawable.default_header);
            }else {
                // Cached avatar path: the header directory, a separator, then the photo file name.
                File file = new File(Utils.Q_DIR_HEADER(getActivity())+File.separator+headerImgUrl);
                if(file.exists())
                {
                    headerImg.setVisibility(View.VISIBLE);
                    headerImg.setBorderWidth(0);
                    headerImg.setBorderColor(R.color.white);
                    headerImg.setImageBitmap(BitmapUtil.FileToBitmap(file.getPath()));
                }else {
                    // With a connection, Picasso loads the remote image, falling back to the
                    // default drawable on error, and a separate download to PATH_HEADER is started
                    // at the same time.
                    if(Utils.isNetworkConnected(getActivity()))
                    {
                        headerImg.setVisibility(View.VISIBLE);
                        headerImg.setBorderWidth(0);
                        headerImg.setBorderColor(R.color.white);
                        Picasso.get().load("https://app-server.example/JingluoSystem/"+userId+HEADER_URL+headerImgUrl)
                                .error(R.drawable.default_header).into(headerImg);
                        File toFile = new File(Utils.PATH_HEADER(getActivity()));
                        downloadImage("https://app-server.example/JingluoSystem/"+userId+HEADER_URL+headerImgUrl,toFile.getPath());
                    }else {
                        // Offline with no cached file: show the default avatar.
                        headerImg.setVisibility(View.VISIBLE);
                        headerImg.setBorderWidth(0);
                        headerImg.setBorderColor(R.color.transparent);
                        headerImg.setImageResource(R.drawable.default_header);
                    }
                }
            }
        }else {
            // Logged out: show the login hint text and the default avatar.
            setting_head_title.setVisibility(View.VISIBLE);
            setting_head_title.setText(R.string.settings_login_hint);
            headerImg.setVisibility(View.VISIBLE);
            headerImg.setBorderWidth(0);
            headerImg.setBorderColor(R.color.transparent);
            headerImg.setImageResource(R.drawable.default_header);
        }
    }

    private void downloadImage(String address, String toFile)
    {
        HttpUtils httpUtils = new HttpUtils();
        // xUtils download of address into toFile with resume enabled and auto-rename disabled; the
        // callbacks take no action on success or failure, so nothing on screen waits on this
        // download.
        httpUtils.download(address, toFile, true, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo)
            {
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
