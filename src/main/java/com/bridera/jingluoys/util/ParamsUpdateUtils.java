/*
 * Fetches a JSON parameters file over HTTP and copies selected values into the "setting"
 * preferences, then tells the caller it is done. update stores the listener, preferences and
 * editor in static fields before the request, and the private helpers write through that editor,
 * so they only work after update has set it. Each helper commits on its own. A second update call
 * replaces the listener and editor used by any earlier callback still pending.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUpdateUtils {
	private static UpdateListener updateListener;
	private static SharedPreferences setting;
	private static SharedPreferences.Editor editor; //获得该首选项对应的编辑器

	public static void update(Context context, UpdateListener listener) {
		Utils.i("检查参数更新");
		updateListener = listener;

		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit(); //获得该首选项对应的编辑器

		HashMap<String, String> params = new HashMap<String, String>();
		HttpUtil.getInstance().xGet(context, params,
				"https://www.acupoint-app.example/android/jingluo/params/params.txt", new HttpUtil.RequestResultCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							// An empty body ends here without calling the listener.
							if (TextUtils.isEmpty(result)) {
								return;
							}
							// The three steps run in this order; a missing top-level key throws
							// JSONException, which skips every later step and done.
							JSONObject object = new JSONObject(result);
							// Parse errors inside the nested ads or apk JSON are caught within the
							// helper, so processing continues with the next step.
							updateAds(object.getString("ads"));
							updateApp(object.getString("apk"));
							ForcedUpdate(object.getInt("ForcedUpdate"));
							done();
						} catch (JSONException e) {
							Utils.i("参数错误 " + e.toString());
							e.printStackTrace();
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

	private static void ForcedUpdate(int ForcedUpdate) {
		editor.putInt("ForcedUpdate", ForcedUpdate);
		editor.commit();
	}

	/**
	 * Expects a JSON object string carrying an integer "ads_type", stored as ads_app_type.
	 */
	private static void updateAds(String ads) {
		try {
			JSONObject object = new JSONObject(ads);
			editor.putInt("ads_app_type", object.getInt("ads_type"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs both "version" and "instruction"; if either is missing, nothing from this object is
	 * committed.
	 */
	private static void updateApp(String app) {
		try {
			JSONObject object = new JSONObject(app);
			editor.putInt("app_version", object.getInt("version"));
			editor.putString("app_instruction", object.getString("instruction"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void done() {
		if (updateListener != null) {
			updateListener.done("done");
		}
	}

	public interface UpdateListener {
		public void done(String status);
	}
}
