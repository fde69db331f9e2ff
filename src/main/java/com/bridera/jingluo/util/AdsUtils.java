/*
 * Fetches the remote params document through HttpUtil and hands one value from its "ads" object to
 * a listener. The two public methods differ only in the key. The listener is called at most once,
 * and only when the key exists; failure, cancel and malformed JSON never call it.
 */
package com.bridera.jingluo.util;

import com.bridera.jingluoys.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 从参数文件（params.txt 的 ads）读广告类型：ads_type 为开屏广告，nativeads_type 为原生广告。
 * 没有回答或没有这一项时不回调。
 */
public class AdsUtils {

	public interface DoneListener {
		void done(String msg);
	}

	public static void getAdsType(DoneListener listener) {
		getAdsParam("ads_type", listener);
	}

	public static void getNativeAds(DoneListener listener) {
		getAdsParam("nativeads_type", listener);
	}

	/**
	 * key and listener are final because the anonymous callback reads them after this method
	 * returns.
	 */
	private static void getAdsParam(final String key, final DoneListener listener) {
		HttpUtil.getInstance().xGet(null, new HashMap<String, String>(),
				com.bridera.jingluoys.util.Utils.URL_PARAMS, new HttpUtil.RequestResultCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							// The "ads" value is taken as text and parsed a second time into its
							// own object.
							JSONObject ads = new JSONObject(new JSONObject(result).getString("ads"));
							// A missing key is silent: no callback and no log.
							if (ads.has(key)) {
								listener.done(ads.getString(key));
							}
						} catch (JSONException e) {
							// Parse errors are only logged; the listener is not told.
							Utils.showLogI("广告参数错误 " + e.toString());
						}
					}

					@Override
					public void onFailure() {
					}

					@Override
					public void onCancelled() {
					}
				});
	}

}
