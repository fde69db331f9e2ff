/*
 * Shows one ailment's detail page. The position passed in the intent selects, from parallel lists
 * also passed in the intent, the title, the description, the food texts, a picture and the
 * acupoint names to show. Acupoint names are resolved to database ids through JingluoService and
 * shown in a grid, and tapping an entry opens the acupoint detail screen. The saved remark for the
 * ailment is read through RemarksService and refreshed when the remarks screen replies. When the
 * network is up and the settings allow it, one express ad is requested; it is added to the
 * container only after it renders, its download progress is shown as toasts, and it is destroyed
 * with the activity.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.jingluoys.adapter.SickedXueweiAdapter;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.XueString;
import com.bridera.jingluoys.domian.Xuewei;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.bridera.jingluoys.toutiao.DislikeDialog;
import com.bridera.jingluoys.toutiao.TTAdManagerHolder;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.MyGridView;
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

public class SickedDetailActivity extends Activity {

    private TextView bingli_title;

    private TextView bingli_content;

    /**
     * Position of the ailment, read from the "postion" extra. It indexes titlelist, stringAlist,
     * stringBlist, stringClist, stringDlist and img alike, so all of these must share one
     * ordering.
     */
    private int id;

    private SickedXueweiAdapter mAdapter;

    private MyGridView mGridView;

    private TextView bingli_food_title;

    private TextView bingli_food_other_title;

    /**
     * Acupoints shown in the grid, filled by getXueweiData before the adapter is created; each
     * grid position maps directly to an entry here.
     */
    private List<Xuewei> xuewei_list;

    private TextView xuewei_remarks_tv;

    private ImageView no_remarks_img;

    private TextView xuewei_remarks_btn;

    private List<XueweiRemarks> xuewei_remarks_list;

    private RemarksService remarksService;

    private ImageView sick_img_show;

    private JingluoService jingluoService;

    // 保存为本地数据
    private SharedPreferences setting;
    private SharedPreferences.Editor editor;


    // 穿山甲广告
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    /**
     * Kept so onDestroy can release the loaded ad; it stays null when no ad arrives.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Makes the downloading toast appear once per activity instance rather than on every progress
     * callback.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Header above the ad. It is hidden before loading starts and shown only once an ad arrives.
     */
    private LinearLayout tt_last_title_line;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sicked_detail);

        // Settings store that supplies the ad switch "isAdsShow" (default true) and the stored
        // "app_version".
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        editor = setting.edit();

        Intent intent = getIntent();

        // Defaults to 0 when the extra is absent, so the first ailment is shown.
        id = intent.getIntExtra("postion", 0);

        titlelist = intent.getStringArrayListExtra("titlelist");

        stringAlist = intent.getStringArrayListExtra("stringAlist");

        stringBlist = (List<XueString>) intent.getSerializableExtra("stringBlist");

        stringClist = intent.getStringArrayListExtra("stringClist");

        stringDlist = intent.getStringArrayListExtra("stringDlist");

        bingli_title = (TextView) findViewById(R.id.bingli_title);
        bingli_content = (TextView) findViewById(R.id.bingli_content);

        bingli_food_title = (TextView) findViewById(R.id.bingli_food_title);
        bingli_food_other_title = (TextView) findViewById(R.id.bingli_food_other_title);

        sick_img_show = (ImageView) findViewById(R.id.sick_img_show);//病历图片
        // img has 21 entries, so id must lie between 0 and 20 here.
        sick_img_show.setImageResource(img[id]);

        // 病症
        bingli_title.setText(titlelist.get(id));

        bingli_content.setText(stringAlist.get(id));

        //穴位图的名字
        xuewei_list = new ArrayList<Xuewei>();
        xuewei_list.clear();
        // Must run before the adapter below is built, because the adapter receives this list.
        getXueweiData(); //穴位图的id和name

        mGridView = (MyGridView) findViewById(R.id.xuewei_gridview);

        mAdapter = new SickedXueweiAdapter(this, xuewei_list);

        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                //穴位详情的id
                Intent intent = new Intent(SickedDetailActivity.this, XueweiDetailActivity.class);
                // Passes the resolved database id, not the acupoint name, to the acupoint detail
                // screen.
                intent.putExtra("xuewei_ID", xuewei_list.get(position).getId());
                startActivity(intent);
            }

        });

        bingli_food_title.setText(stringClist.get(id));
        bingli_food_other_title.setText(stringDlist.get(id));

        xuewei_remarks_tv = (TextView) findViewById(R.id.xuewei_remarks_tv);
        no_remarks_img = (ImageView) findViewById(R.id.no_remarks_img);
        xuewei_remarks_btn = (TextView) findViewById(R.id.xuewei_remarks_btn);

        remarksService = new RemarksService(this);
        xuewei_remarks_list = new ArrayList<XueweiRemarks>();
        // Remarks are looked up by the ailment title text, not by the position.
        xuewei_remarks_list.addAll(remarksService.findXueweiRemarksByName(titlelist.get(id)));

        // Only the first stored remark is used. Empty content or the literal text "null" counts as
        // no remark, which shows the placeholder image and the add label.
        if (xuewei_remarks_list.size() > 0) {

            String contents = xuewei_remarks_list.get(0).getContent();
            if (TextUtils.isEmpty(contents) || "null".equals(contents)) {
                xuewei_remarks_btn.setText(getString(R.string.add_remarks));

                no_remarks_img.setVisibility(View.VISIBLE);
                xuewei_remarks_tv.setVisibility(View.GONE);

            } else {
                xuewei_remarks_tv.setText(contents);

                xuewei_remarks_btn.setText(getString(R.string.update_remarks));

                no_remarks_img.setVisibility(View.GONE);
                xuewei_remarks_tv.setVisibility(View.VISIBLE);
            }
        } else {
            xuewei_remarks_btn.setText(getString(R.string.add_remarks));

            no_remarks_img.setVisibility(View.VISIBLE);
            xuewei_remarks_tv.setVisibility(View.GONE);
        }

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        tt_last_title_line = (LinearLayout) findViewById(R.id.tt_last_title_line);
        if (Utils.isNetworkConnected(this) && setting.getBoolean("isAdsShow", true)) {

            // 升级控制
            Utils.AppInfo appInfo = Utils.getAppInfo(this);
            // When app info is missing the version becomes Integer.MAX_VALUE, which fails the
            // check below, so no ad loads.
            int version = (appInfo != null ? appInfo.versionCode : Integer.MAX_VALUE);
            int updateVersion = setting.getInt("app_version", 0);

            // Ads load only when the installed versionCode is at most the stored app_version. For
            // example, versionCode 12 with app_version 15 loads an ad, while the default
            // app_version of 0 skips any positive versionCode.
            if (version <= updateVersion) {

                // Stays hidden until onNativeExpressAdLoad delivers an ad.
                tt_last_title_line.setVisibility(View.GONE);

                // The container is assigned only on this path, so loadExpressAd and its callbacks
                // depend on this assignment happening first.
                mExpressContainer = (FrameLayout) this.findViewById(R.id.express_container);
                loadExpressAd();
            }
        }

    }

    // 获取穴位图的id和name数值
    private void getXueweiData() {
        jingluoService = new JingluoService(this);

        // The first three names are always added, and each is mapped to its id by a database
        // search on the name. The list therefore holds three to six entries.
        xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString1()), stringBlist.get(id).getString1()));
        xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString2()), stringBlist.get(id).getString2()));
        xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString3()), stringBlist.get(id).getString3()));

        // The optional fourth to sixth names are added only when they are non-empty.
        if (!TextUtils.isEmpty(stringBlist.get(id).getString4())) {
            jingluoService = new JingluoService(this);
            xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString4()), stringBlist.get(id).getString4()));
        }

        if (!TextUtils.isEmpty(stringBlist.get(id).getString5())) {
            jingluoService = new JingluoService(this);
            xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString5()), stringBlist.get(id).getString5()));
        }

        if (!TextUtils.isEmpty(stringBlist.get(id).getString6())) {
            jingluoService = new JingluoService(this);
            xuewei_list.add(new Xuewei(jingluoService.findXueWeiIDBySearchname(stringBlist.get(id).getString6()), stringBlist.get(id).getString6()));
        }

    }

    //点击事件
    public void click(View v) {

        switch (v.getId()) {

            case R.id.button_back:
                finish();
                break;

            case R.id.xuewei_remarks_btn://病症备注

                Intent intent = new Intent(this, XueweiRrmarksActivity.class);

                // The remarks screen receives the ailment title under "xuewei_name", the same text
                // used for the remark lookup in onCreate.
                intent.putExtra("xuewei_name", titlelist.get(id));

                // Request code 1001 routes the reply to the matching case in onActivityResult.
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                // Only result code 0 with returned data refreshes the view. The text comes from
                // the "remarks" extra and follows the same empty-or-"null" rule as in onCreate.
                if (resultCode == 0 && data != null) {
                    Bundle extras = data.getExtras(); // 备注页回传的数据
                    String remarks = extras.getString("remarks");//remarks即为回传的值
                    if (TextUtils.isEmpty(remarks) || "null".equals(remarks)) {

                        xuewei_remarks_btn.setText(getString(R.string.add_remarks));

                        no_remarks_img.setVisibility(View.VISIBLE);
                        xuewei_remarks_tv.setVisibility(View.GONE);
                    } else {
                        xuewei_remarks_tv.setText(remarks);

                        xuewei_remarks_btn.setText(getString(R.string.update_remarks));

                        no_remarks_img.setVisibility(View.GONE);
                        xuewei_remarks_tv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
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
        // Releases the ad stored by onNativeExpressAdLoad; mTTAd is null when no ad loaded.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    private void loadExpressAd() {
        // Clears any earlier ad view before a new request is made.
        mExpressContainer.removeAllViews();

        // Requests a single ad with an express width of 450 and height of 0, and images of 640 by
        // 320.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(450, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the container stays empty and the header stays hidden.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the header hidden and nothing stored in mTTAd.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                tt_last_title_line.setVisibility(View.VISIBLE);
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // The view is added only from onRenderSuccess, which is set in bindAdListener, so
                // listeners are bound before render is called.
                mTTAd.render();//调用render方法进行渲染操作
            }
        });
    }

    //当回调onRenderSuccess的时候代表模板渲染成功，这时候再把模板广告View给addView到容器中就可以了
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
                // Replaces any previous content, so the container holds one ad view at a time.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);

            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Download listeners are attached only to ads whose interaction type is download; all
        // other ads return here.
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
                    // The flag is set before the toast, so later progress callbacks skip it.
                    Utils.showSelfToast(SickedDetailActivity.this, "下载中，点击暂停", 1);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Utils.showSelfToast(SickedDetailActivity.this, "下载暂停，点击继续", 1);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Utils.showSelfToast(SickedDetailActivity.this, "下载失败，点击重新下载", 1);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Utils.showSelfToast(SickedDetailActivity.this, "安装完成，点击图片打开", 1);

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Utils.showSelfToast(SickedDetailActivity.this, "点击安装", 1);
            }
        });
    }

    /**
     * 设置广告的不喜欢
     *
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom path builds a DislikeDialog from the ad's filter words and returns early when
        // there are none. The SDK callback below is used otherwise.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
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
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        // Picking any dislike reason removes the ad view; cancel and show do nothing.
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


    /**
     * Overwritten in onCreate by the intent's lists; each is read only at index id.
     */
    private List<String> titlelist = new ArrayList<String>();
    private List<String> stringAlist = new ArrayList<String>();
    /**
     * Per-ailment acupoint names held in getString1 through getString6, of which the first three
     * are always read and the rest only when non-empty.
     */
    private List<XueString> stringBlist = new ArrayList<XueString>();
    private List<String> stringClist = new ArrayList<String>();
    private List<String> stringDlist = new ArrayList<String>();

    /**
     * Ailment pictures in list order; index id selects the one shown.
     */
    private int[] img = {R.drawable.sick_1, R.drawable.sick_2, R.drawable.sick_3,
            R.drawable.sick_4, R.drawable.sick_5, R.drawable.sick_6,
            R.drawable.sick_7, R.drawable.sick_8, R.drawable.sick_9,
            R.drawable.sick_10, R.drawable.sick_11, R.drawable.sick_12,
            R.drawable.sick_13, R.drawable.sick_14, R.drawable.sick_15,
            R.drawable.sick_16, R.drawable.sick_17, R.drawable.sick_18,
            R.drawable.sick_19, R.drawable.sick_20, R.drawable.sick_21};
}
