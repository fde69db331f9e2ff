// Stand-in for the Pangle ad SDK (not served): the members the app calls; it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void render();

    void destroy();

    int getInteractionType();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    DislikeInfo getDislikeInfo();

    void setDislikeDialog(android.app.Dialog dialog);

    void setDislikeCallback(Context context, TTAdDislike.DislikeInteractionCallback callback);
}
