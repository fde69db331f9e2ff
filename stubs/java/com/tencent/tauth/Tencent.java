// Stand-in for the QQ sign-in SDK (not served): the members the app calls; it never signs in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Unlike the QQ SDK, which opens its sign-in screen, this stub at once reports a -1 error to
     * the listener.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available", null));
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
