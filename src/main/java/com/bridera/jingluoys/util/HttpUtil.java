/*
 * One shared instance runs every request on a cached thread pool. xPost sends the URL-encoded
 * params as a form body, xGet appends them to the URL, and both go through request(). The callback
 * gets onSuccess with the UTF-8 body only for status 200, and onFailure for any other status or
 * any exception.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form requests to the app's server on a background thread and answers on the main thread,
 * since the callers touch their views in the callbacks.
 */
public class HttpUtil {
	private static HttpUtil instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface RequestResultCallBack {
		void onSuccess(String result);

		void onFailure();

		void onCancelled();
	}

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void xPost(Context context, Map<String, String> params, String url, RequestResultCallBack callBack) {
		request(url, encode(params), callBack);
	}

	public void xGet(Context context, Map<String, String> params, String url, RequestResultCallBack callBack) {
		String query = encode(params);
		// Empty params leave the URL untouched; otherwise the query joins with '&' when the URL
		// already has '?', e.g. a?x=1 plus b=2 gives a?x=1&b=2.
		request(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, callBack);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair except the first, so no trailing '&'
				// remains.
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					// A null value is sent as an empty string, giving key=.
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					// UTF-8 is always supported, so this only turns the checked exception into an
					// unchecked one.
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}

	private void request(final String url, final String form, final RequestResultCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// result stays null on a non-200 status or any exception, which the posted
				// runnable turns into onFailure.
				String result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// A null form means GET; for POST the body must be written before
					// getResponseCode sends the request.
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							body.write(buffer, 0, n);
						}
						in.close();
						result = body.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the main-thread runnable can read it.
				final String answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							callBack.onSuccess(answer);
						} else {
							callBack.onFailure();
						}
					}
				});
			}
		});
	}
}
