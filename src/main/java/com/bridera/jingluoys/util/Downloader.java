/*
 * A Builder collects the settings and the constructor copies them, after which start() runs one
 * transfer on a new thread. The HTTP status decides whether bytes are appended to the existing
 * file or the file is rewritten from the start. Any exception, a status other than 200 or 206, or
 * a body shorter than announced ends in onDownloadFailed instead of onDownloadCompleted.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 Utils.Q_video_dir 下的 name：在后台线程下载，回调在主线程。
 * isBreakpoint 为 true 时，已有的部分文件用 Range 请求续传。
 */
public class Downloader {
	private Context context;
	private String url;
	private String name;
	private boolean isBreakpoint;
	private OnDownloadListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Downloader(Builder builder) {
		// Only the application context is kept, so the background thread does not hold on to the
		// caller's activity.
		this.context = builder.context.getApplicationContext();
		this.url = builder.url;
		this.name = builder.name;
		this.isBreakpoint = builder.isBreakpoint;
		this.listener = builder.listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Utils.Q_video_dir(context));
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, name);
					// Without resumption, or when no file exists yet, the transfer starts at byte
					// 0.
					long done = isBreakpoint && file.exists() ? file.length() : 0;
					HttpURLConnection conn = open(done);
					// 服务器不接受这个范围（本地文件比服务器的还长）：从头重新下载
					if (done > 0 && conn.getResponseCode() == 416) {
						conn.disconnect();
						done = 0;
						conn = open(0);
					}
					int code = conn.getResponseCode();
					// A 200 means the server sent the whole file despite any Range header, so the
					// count resets and the file is overwritten instead of appended to.
					if (code == HttpURLConnection.HTTP_OK) {
						done = 0;
					} else if (code != HttpURLConnection.HTTP_PARTIAL) {
						conn.disconnect();
						throw new IOException("HTTP " + code + " " + url);
					}
					long length = conn.getContentLengthLong();
					// Total stays -1 when the server gives no length; e.g. 1000 bytes on disk plus
					// a 4000-byte partial body gives 5000.
					long total = length < 0 ? -1 : done + length;
					try {
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file, done > 0);
						try {
							byte[] buffer = new byte[64 * 1024];
							int n;
							int lastPercent = -1;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								done += n;
								// A post happens only when the whole percent changes, so there is
								// at most one callback per percent value; with an unknown total
								// only a single 0 is posted.
								int percent = total > 0 ? (int) (done * 100 / total) : 0;
								if (percent != lastPercent) {
									lastPercent = percent;
									postDownloading(total, done, percent);
								}
							}
						} finally {
							out.close();
						}
					} finally {
						conn.disconnect();
					}
					// A stream that ends before the announced length counts as failure, and the
					// partial file is left on disk for a later resume.
					if (total > 0 && done != total) {
						throw new IOException("incomplete: " + done + "/" + total);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadCompleted(file);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadFailed(e);
						}
					});
				}
			}
		}).start();
	}

	private HttpURLConnection open(long from) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		return conn;
	}

	private void postDownloading(final long total, final long done, final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloading(total, done, percent);
			}
		});
	}

	public static class Builder {
		private Context context;
		private String url;
		private String name;
		private boolean isBreakpoint;
		private OnDownloadListener listener;

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder isBreakpoint(boolean isBreakpoint) {
			this.isBreakpoint = isBreakpoint;
			return this;
		}

		public Builder listener(OnDownloadListener listener) {
			this.listener = listener;
			return this;
		}
	}
}
