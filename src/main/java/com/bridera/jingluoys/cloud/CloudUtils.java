/*
 * Groups the cloud code's shared helpers: one cached "cloud" preferences file with one editor
 * handed to every caller, a TLS socket factory installed as the process-wide HTTPS default, a host
 * name verifier that defers to the platform's own, and a running-service lookup. The preferences
 * and editor are created on first use from whatever Context is passed at that time.
 */
package com.bridera.jingluoys.cloud;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class CloudUtils {

    private static SharedPreferences cloudSetting;
    private static SharedPreferences.Editor cloudEditor;

    private static String sharedName = "cloud";

    /**
     * Captured when the class loads, so the wrapper below keeps using the verifier that was the
     * default at that moment.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * 将默认SSLSocketFactory替换为使用系统默认证书校验的实现
     */
    public static void useSystemTrust() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults; the factory
            // only applies to HTTPS connections opened after this call.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // HostnameVerifier that applies the platform's default host name check.
    public static HostnameVerifier SYSTEM_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    public static boolean isServiceRunning(Context context , String className){
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningServiceInfo> serviceList
                = mActivityManager.getRunningServices(100);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0 ; i< serviceList.size() ; i ++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static SharedPreferences getCloudSetting(Context context){
        if(cloudSetting==null)
            cloudSetting = context.getSharedPreferences(sharedName,Context.MODE_PRIVATE);

        return cloudSetting;
    }

    public static SharedPreferences.Editor getCloudEditor(Context context){
        // One editor is shared by all callers, so a commit by any caller also writes values others
        // put but had not committed.
        if(cloudEditor==null)
            cloudEditor = getCloudSetting(context) .edit();
        return cloudEditor;
    }

}
