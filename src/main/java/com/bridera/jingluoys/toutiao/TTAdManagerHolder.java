/*
 * The instance is created lazily on the first get() call, and the synchronized getter stops two
 * concurrent first calls from each creating one.
 */
package com.bridera.jingluoys.toutiao;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 穿山甲广告：整个应用共用一个 TTAdManager
 */
public class TTAdManagerHolder {
    private static TTAdManager ttAdManager;

    public static synchronized TTAdManager get() {
        if (ttAdManager == null) {
            ttAdManager = new TTAdManager();
        }
        return ttAdManager;
    }
}
