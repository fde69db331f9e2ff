/*
 * Builds an OSS client for the app's storage endpoint from STS credentials, and caches the
 * credential JSON in cloud settings for 30 minutes. initOssService starts a thread that either
 * reuses the cached JSON or, once it is old enough, calls getUrlTxtData to fetch fresh JSON over
 * HTTP and store it with its fetch time. A status of 200 yields a client with fixed STS keys,
 * while any other status, or a failed request, yields a client whose provider asks the STS URL
 * itself. Each branch and callback shown counts ossReady down once, which is how other code learns
 * the attempt is over, with oss possibly still null.
 */
package com.bridera.jingluoys.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.bridera.jingluoys.util.HttpUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class OSSservices {
    //生产环境桶
    public final static String BUCKET_NAME_JINGLUO = "example-jingluo";
    /**
     * Endpoint used by every OSSClient built below.
     */
    private static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Fetched directly by getUrlTxtData, and also handed to OSSAuthCredentialsProvider as its URL
     * in the fallback paths.
     */
    public final static String STS_INFO_URL = "https://sts.app-backend.example/oss/sts.txt";
    /**
     * volatile because it is written on the worker or callback thread and read by other threads
     * after ossReady opens.
     */
    public volatile OSS oss;
    /** Opens once the attempt to build oss has ended, whether or not oss was set. */
    public final CountDownLatch ossReady = new CountDownLatch(1);
    private Context context;
    /**
     * Holds "oss_sts_token" (the raw credential JSON) and "oss_sts_currenttime" (ms when it was
     * saved), both written only after a successful 200 fetch.
     */
    private SharedPreferences cloudSetting;
    private SharedPreferences.Editor cloudEditor;


    @SuppressLint("CommitPrefEdits")
    public OSSservices(Context context) {
        this.context = context;
        cloudSetting = CloudUtils.getCloudSetting(context);
        cloudEditor = CloudUtils.getCloudEditor(context);
    }

    /**
     * Returns at once; oss is assigned later on a worker thread or in an HTTP callback, so callers
     * wait on ossReady and must check oss for null before use.
     */
    public void initOssService() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    long currenttime = calendar.getTimeInMillis();
                    // Age of the cached token in whole minutes. With no saved time, the default 0
                    // makes the age span the whole epoch and forces a fetch. Example: a token
                    // saved 1,200,000 ms ago gives 20, so the cache is reused; 1,800,000 ms gives
                    // 30, so it is refetched.
                    long minutes = (currenttime - cloudSetting.getLong("oss_sts_currenttime", 0)) / 1000 / 60;
                    if (minutes >= 30) {//缓存的 STS 令牌超过 30 分钟则重新获取
                        // The latch is opened by the HTTP callbacks in this path, not here.
                        getUrlTxtData();
                    } else {
                        try {
                            // If the cached text does not parse or lacks a field, the exception is
                            // swallowed below and oss stays null.
                            JSONObject jsonObject = new JSONObject(cloudSetting.getString("oss_sts_token", ""));
                            int StatusCode = jsonObject.getInt("StatusCode");
                            if (StatusCode == 200) {
                                String AccessKeyId = jsonObject.getString("AccessKeyId");
                                String AccessKeySecret = jsonObject.getString("AccessKeySecret");
                                String SecurityToken = jsonObject.getString("SecurityToken");
                                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
                                oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
                            } else {
                                // A cached non-200 status falls back to a provider that fetches
                                // credentials from STS_INFO_URL on its own.
                                OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(STS_INFO_URL);
                                oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
                            }
                        } catch (Exception e) {
                        }
                        // Placed after the try, so a parse failure still releases waiters.
                        ossReady.countDown();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getUrlTxtData() {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpUtil.getInstance().xGet(context, map, STS_INFO_URL, new HttpUtil.RequestResultCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty body leaves oss untouched and only opens the latch.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int StatusCode = jsonObject.getInt("StatusCode");
                        if (StatusCode == 200) {
                            String AccessKeyId = jsonObject.getString("AccessKeyId");
                            String AccessKeySecret = jsonObject.getString("AccessKeySecret");
                            String SecurityToken = jsonObject.getString("SecurityToken");
                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
                            oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
                            // Only a 200 response is cached, together with its time, so the next
                            // call within 30 minutes reuses it.
                            cloudEditor.putString("oss_sts_token", result);
                            Calendar calendar = Calendar.getInstance();
                            long currenttime = calendar.getTimeInMillis();
                            cloudEditor.putLong("oss_sts_currenttime", currenttime);
                            // commit writes synchronously before the latch opens, so a later
                            // initOssService reads the new token and time.
                            cloudEditor.commit();
                        } else {
                            OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(STS_INFO_URL);
                            oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
                        }
                    } catch (Exception e) {
                    }
                }
                ossReady.countDown();
            }

            @Override
            public void onFailure() {
                // A failed request gets the URL-backed provider; nothing is cached, so the next
                // init fetches again.
                OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(STS_INFO_URL);
                oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
                ossReady.countDown();
            }

            @Override
            public void onCancelled() {
                // A cancelled request sets no client, so waiters see whatever oss already held.
                ossReady.countDown();
            }
        });
    }

}
