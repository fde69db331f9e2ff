/*
 * Shows one Xuewei record looked up by the integer extra "xuewei_ID". onCreate reads the row from
 * JingluoService, fills the title, Jingluo and description views, chooses between a video button
 * and a "图解" label, loads a cover image and shows any saved remark from RemarksService. The remark
 * editor is started for result with request 1001, and its returned "remarks" extra refreshes the
 * same views in onActivityResult. When the network is up and the "setting" preferences allow it,
 * one express banner ad is requested. loadExpressAd, bindAdListener and bindDislike chain together
 * so the rendered ad view lands in mExpressContainer, and onDestroy releases the ad.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.Xuewei;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.bridera.jingluoys.toutiao.DislikeDialog;
import com.bridera.jingluoys.toutiao.TTAdManagerHolder;
import com.bridera.jingluoys.util.MD5Util;
import com.bridera.jingluoys.util.MediaUtils;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.util.VideoPlayerUtils;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class XueweiDetailActivity extends Activity {

    /**
     * Row id read from the "xuewei_ID" extra; it falls back to 1 when the extra is absent.
     */
    private int id;

    private JingluoService jingluoService;

    /**
     * Result of the lookup by id; every later use reads only element 0.
     */
    private List<Xuewei> xuewei_list;
    private List<XueweiRemarks> xuewei_remarks_list;

    private TextView xuewei_detail_title, xuewei_jingluo_tv, xuewei_postion_tv, xuewei_video_play_title, xuewei_remarks_tv, xuewei_remarks_btn;
    private ImageView xuewei_video_cover;

    private ImageView xuewei_video_player;
    private ImageView no_remarks_img;

    /**
     * MD5Util digest of the record id joined with the suffixed name; it forms the file name of
     * both the cover .jpg and the .3gp video fetched over the network.
     */
    private String video_name;

    private RemarksService remarksService;

    private ScrollView mScrollView;

    /**
     * Preferences file "setting", read for the ad switch "isAdsShow" and the "app_version"
     * threshold.
     */
    private SharedPreferences setting;
    private SharedPreferences.Editor editor;

    private FrameLayout mExpressContainer ;

    /**
     * The single ad kept from the last successful load; it is null until then and destroyed in
     * onDestroy.
     */
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;

    private LinearLayout tt_last_title_line;

    /**
     * Lets the "下载中" toast appear only on the first download-progress callback for this activity
     * instance.
     */
    private boolean mHasShowDownloadActive = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuewei_detail);

        setting = getSharedPreferences("setting", MODE_PRIVATE);
        editor = setting.edit();

        Intent intent = getIntent();
        id = intent.getIntExtra("xuewei_ID", 1);

        xuewei_detail_title = (TextView) findViewById(R.id.xuewei_detail_title);
        xuewei_jingluo_tv = (TextView) findViewById(R.id.xuewei_jingluo_tv);
        xuewei_postion_tv = (TextView) findViewById(R.id.xuewei_postion_tv);
        xuewei_video_play_title = (TextView) findViewById(R.id.xuewei_video_play_title);

        xuewei_video_player = (ImageView) findViewById(R.id.xuewei_video_player);

        mScrollView = (ScrollView) findViewById(R.id.mScrollView);

        xuewei_remarks_tv = (TextView) findViewById(R.id.xuewei_remarks_tv);

        no_remarks_img = (ImageView) findViewById(R.id.no_remarks_img);

        xuewei_remarks_btn = (TextView) findViewById(R.id.xuewei_remarks_btn);

        xuewei_list = new ArrayList<>();

        jingluoService = new JingluoService(this);
        // Expects at least one row for the id; element 0 is read without a size check, so an empty
        // list throws IndexOutOfBoundsException here.
        xuewei_list = jingluoService.findXueWeidetailByID(id);
        String xueweiName = xuewei_list.get(0).getXuewei_Name();
        // Keeps the text after the first ')', so "(3)ABC" becomes "ABC"; with no ')' indexOf gives
        // -1, the substring starts at 0 and the whole name is kept.
        xueweiName = xueweiName.substring(xueweiName.indexOf(")") + 1, xueweiName.length());
        xuewei_detail_title.setText(xueweiName);
        xuewei_jingluo_tv.setText("所属经络: " + xuewei_list.get(0).getJingluo_Name());
        xuewei_postion_tv.setText(xuewei_list.get(0).getIntroduce());

        xuewei_video_cover = (ImageView) findViewById(R.id.xuewei_video_cover);
        // Xuewei_Name2 gets the R.string.xue suffix appended when it is missing, so the media key
        // and the MediaUtils check use the suffixed form, while the remarks lookup below uses the
        // unsuffixed Name2.
        String name = xuewei_list.get(0).getXuewei_Name2();
        if (!name.contains(getString(R.string.xue))) {
            name = name + getString(R.string.xue);
        }
        // The int id is concatenated with the name before hashing, so id 12 and name "X" give the
        // digest input "12X".
        video_name = MD5Util.MD5(xuewei_list.get(0).getId() + name);

        int is_lack = MediaUtils.isLackVideoXuewei(this, name);
        // A result of 0 or more hides the play button and labels the section "图解"; a negative
        // result keeps the button visible with the "视频" label.
        if(is_lack > -1){
            xuewei_video_player.setVisibility(View.GONE);
            xuewei_video_play_title.setText("图解");
        }else{
            xuewei_video_player.setVisibility(View.VISIBLE);
            xuewei_video_play_title.setText("视频");
        }

        // The cover is requested only when connected, and an exception while setting up the Glide
        // load is swallowed so the page still opens.
        if(Utils.isNetworkConnected(this)){
            try {
                Glide.with(this).load("http://media.example/android/jingluo/images/" + video_name + ".jpg").into(xuewei_video_cover);
            } catch (Exception ignored) {
            }
        }

        // Starts the detail page scrolled to the top.
        mScrollView.setScrollY(0);

        //加载备注信息
        remarksService = new RemarksService(this);
        xuewei_remarks_list = new ArrayList<>();
        // Remarks are keyed by the raw Xuewei_Name2, the same key passed to XueweiRrmarksActivity,
        // so both screens read and write the same row.
        xuewei_remarks_list.addAll(remarksService.findXueweiRemarksByName(xuewei_list.get(0).getXuewei_Name2()));

        if(xuewei_remarks_list.size() > 0){
            String remark_content = xuewei_remarks_list.get(0).getContent();
            // Empty text and the literal string "null" both count as no remark and give the
            // add-remark state; onActivityResult applies the same check.
            if(!TextUtils.isEmpty(remark_content) && !"null".equals(remark_content)) {
                xuewei_remarks_tv.setText(remark_content);
                xuewei_remarks_btn.setText(getString(R.string.update_remarks));

                no_remarks_img.setVisibility(View.GONE);
                xuewei_remarks_tv.setVisibility(View.VISIBLE);
            }else{
                xuewei_remarks_btn.setText(getString(R.string.add_remarks));
                no_remarks_img.setVisibility(View.VISIBLE);
                xuewei_remarks_tv.setVisibility(View.GONE);
            }
        }else {
            xuewei_remarks_btn.setText(getString(R.string.add_remarks));

            no_remarks_img.setVisibility(View.VISIBLE);
            xuewei_remarks_tv.setVisibility(View.GONE);
        }

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // mTTAdNative is created before the network check so it exists whenever loadExpressAd
        // runs.
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        tt_last_title_line = (LinearLayout) findViewById(R.id.tt_last_title_line);

        if (Utils.isNetworkConnected(this)) {
            if (setting.getBoolean("isAdsShow", true)) {
                // Without app info the version stays Integer.MAX_VALUE, which passes the threshold
                // below only if the stored value is also MAX_VALUE, so normally no ad is
                // requested.
                Utils.AppInfo appInfo = Utils.getAppInfo(this);
                int version = Integer.MAX_VALUE;
                if (appInfo != null) {
                    version = appInfo.versionCode;
                }
                // Ads load only when this build's versionCode is at most the stored "app_version":
                // versionCode 5 with a stored 6 loads an ad, while the default 0 never allows one
                // for a positive versionCode. The title line is hidden here and shown again only
                // when an ad arrives.
                if (version <= setting.getInt("app_version", 0)) {
                    tt_last_title_line.setVisibility(View.GONE);

                    // mExpressContainer is assigned only here, and loadExpressAd and all its ad
                    // callbacks use it, so the assignment must stay before the load call.
                    mExpressContainer = (FrameLayout) this.findViewById(R.id.express_container);
                    loadExpressAd();
                }
            }
        }
    }

    /**
     * Shared onClick handler for the layout's buttons, dispatched by view id; each branch that
     * reads xuewei_list uses row 0 from onCreate.
     */
    public void click(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.tujie:
                intent = new Intent(this, XueweiTuJieActivity.class);
                intent.putExtra("xuewei_type", xuewei_list.get(0).getType());
                intent.putExtra("xuewei_order", xuewei_list.get(0).getOrders());
                intent.putExtra("xuewei_name", xuewei_list.get(0).getXuewei_Name());
                startActivity(intent);
                break;
            case R.id.xuewei_remarks_btn:
                intent = new Intent(this, XueweiRrmarksActivity.class);
                intent.putExtra("xuewei_name", xuewei_list.get(0).getXuewei_Name2());
                // Request code 1001 is the only one that onActivityResult accepts.
                startActivityForResult(intent, 1001);
                break;
            case R.id.xuewei_video_player:
                // Without a connection a toast is shown and no player is started.
                if(!Utils.isNetworkConnected(this)){
                    Utils.showToast(this, R.string.update_connect_network);
                    return;
                }
                try {
                    // The video URL uses the same video_name digest as the cover image, with a
                    // .3gp extension; any exception from the player helper becomes a toast.
                    VideoPlayerUtils.VideoPlay(this, "http://media.example/android/jingluo/videos/" + video_name + ".3gp");
                } catch (Exception e) {
                    Utils.toast(this, "无法播放视频");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // XueweiRrmarksActivity returns result code 0 with a "remarks" extra, so this pairing on
        // request 1001 updates the views. The empty string it sends after a delete switches back
        // to the add-remark state.
        if(requestCode == 1001 && resultCode == 0){
            if(data != null){
                Bundle extras = data.getExtras();
                String result = extras.getString("remarks");
                if(!TextUtils.isEmpty(result) && !"null".equals(result)){
                    xuewei_remarks_tv.setText(result);
                    xuewei_remarks_btn.setText(getString(R.string.update_remarks));

                    no_remarks_img.setVisibility(View.GONE);
                    xuewei_remarks_tv.setVisibility(View.VISIBLE);
                }else{
                    xuewei_remarks_btn.setText(getString(R.string.add_remarks));
                    no_remarks_img.setVisibility(View.VISIBLE);
                    xuewei_remarks_tv.setVisibility(View.GONE);
                }
            }
        }
    }

    //加载Banner广告
    private void loadExpressAd() {
        //创建广告请求参数AdSlot
        mExpressContainer.removeAllViews();
        // The container is cleared before the request so an earlier ad view is dropped. The
        // request asks for one ad with the fixed code id, an express width of 450 dp and height 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945911055")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(450, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        //请求广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the container stays empty and the title line stays hidden.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the page without an ad.
                if (ads == null || ads.size() == 0){
                    return;
                }

                tt_last_title_line.setVisibility(View.VISIBLE);
                // Only the first ad is kept, and its listeners are bound before render() so that
                // onRenderSuccess can place the rendered view.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Connects the ad's render callback to the container, attaches the default dislike handling,
     * and adds download toasts only for download-type ads.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first means a repeated render never stacks two ad views.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passing false selects the SDK's default dislike popup instead of DislikeDialog.
        bindDislike(ad, false);
        //只有下载类广告才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Utils.showSelfToast(XueweiDetailActivity.this, "下载中，点击暂停", 1);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Utils.showSelfToast(XueweiDetailActivity.this, "下载暂停，点击继续", 1);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Utils.showSelfToast(XueweiDetailActivity.this, "下载失败，点击重新下载", 1);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Utils.showSelfToast(XueweiDetailActivity.this, "点击安装", 1);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Utils.showSelfToast(XueweiDetailActivity.this, "安装完成，点击图片打开", 1);
            }
        });
    }

    /**
     * 设置广告的不喜欢
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle){
        // The custom branch needs at least one filter word; with none it returns without attaching
        // any dislike UI.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                }
            });
            // Returning here keeps the default dislike callback below from also being set.
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }

        });
    }
}
