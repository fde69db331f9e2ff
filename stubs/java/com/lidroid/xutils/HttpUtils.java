// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry): download() fetches the file for real.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into target on a background thread; the callbacks run on the main thread.
	 * autoResume asks the server for the rest of a partly downloaded file; autoRename (name the
	 * file after the server's answer) is not supported, the file is always target.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		// Unlike xUtils 2, whose download returns an HttpHandler that can cancel the request, this
		// stub returns nothing, so a started download cannot be stopped.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					long start = autoResume && file.exists() ? file.length() : 0;
					if (start > 0) {
						conn.setRequestProperty("Range", "bytes=" + start + "-");
					}
					final int code = conn.getResponseCode();
					if (code == 416 && start > 0) {
						// the file is already complete
						conn.disconnect();
						success(file, code);
						return;
					}
					if (code < 200 || code >= 300) {
						String message = conn.getResponseMessage();
						conn.disconnect();
						failure(new HttpException(code, message), message);
						return;
					}
					boolean append = code == HttpURLConnection.HTTP_PARTIAL;
					long length = conn.getContentLengthLong();
					final long total = length < 0 ? -1 : length + (append ? start : 0);
					long current = append ? start : 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							final long done = current;
							handler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, done, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					success(file, code);
				} catch (Exception e) {
					failure(new HttpException(e), e.toString());
				}
			}

			private void success(final File file, final int code) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<File>(file, code));
					}
				});
			}

			private void failure(final HttpException error, final String message) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, message);
					}
				});
			}
		});
	}
}
