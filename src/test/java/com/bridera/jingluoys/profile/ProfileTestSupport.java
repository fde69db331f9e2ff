package com.bridera.jingluoys.profile;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** A fresh app per test, and an account of the stand-in server that the app is logged in to. */
final class ProfileTestSupport {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private ProfileTestSupport() {
    }

    /**
     * Also drops CloudUtils' preferences, which it keeps in static fields, and creates Picasso's
     * provider, which a device creates from Picasso's own manifest at process start.
     */
    static void reset() throws Exception {
        TestSupport.resetSingletons();
        // The authority has to match the one Picasso's manifest declares for this application id,
        // or Picasso finds no provider and cannot get a context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanhe.jingluoys.com.squareup.picasso");
        // CloudUtils caches its preferences and editor in static fields that outlive each
        // Robolectric application. Nulling them lets the next test's calls build them against its
        // own app. The names must match CloudUtils' private fields, or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[] {"cloudSetting", "cloudEditor"}) {
            Field field = CloudUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Registers a new account at the stand-in and keeps its login answer as the logged-in profile,
     * the way the login screen stores it.
     */
    static JSONObject logIn(String email) throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The password goes out as its MD5 hash, as the screens send it. The caller's address must
        // be unused, since a second register with it is refused.
        JSONObject account = new JSONObject().put("numbers", email).put("pwd", Utils.MD5("secret1")).put("type", 1);
        post("register", account, R.string.register_requestUrl);
        // If the request fails, post returns "failure", so this JSON parse throws at once instead
        // of storing a bad profile.
        JSONObject answer = new JSONObject(post("loginString", account, R.string.login_requestUrl));
        SharedPreferences.Editor cloud = CloudUtils.getCloudEditor(context);
        cloud.putBoolean("islogin", true);
        cloud.putString("user_information", answer.toString());
        // commit is synchronous, so an activity built right after this call already sees the
        // login.
        cloud.commit();
        return answer;
    }

    /**
     * Posts one form field holding the JSON and blocks until a callback fires. The result is
     * "failure" or "cancelled" when the request does not succeed.
     */
    private static String post(String key, JSONObject value, int url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> form = new HashMap<>();
        form.put(key, value.toString());
        // The callback may run on another thread, so the answer is kept in an AtomicReference for
        // visibility.
        AtomicReference<String> answer = new AtomicReference<>();
        HttpUtil.getInstance().xPost(context, form, context.getString(url), new HttpUtil.RequestResultCallBack() {
            @Override
            public void onSuccess(String entity) {
                answer.set(entity);
            }

            @Override
            public void onFailure() {
                answer.set("failure");
            }

            @Override
            public void onCancelled() {
                answer.set("cancelled");
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
