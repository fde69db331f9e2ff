/*
 * Checks a remote version.xml on a worker thread and parses it into Version, then posts HAS_UPDATE
 * to a handler on the main looper. On the main thread, hasUpdate compares the parsed code with the
 * installed versionCode and may show a dialog whose download button fetches the APK on a second
 * worker thread. That thread posts DOWNLOAD_SUCCESS with the file path or DOWNLOAD_FAILED, and
 * install starts the system installer only if the archive's package name and signatures match the
 * installed app. Automatic checks show the dialog at most twice in total, counted in
 * "updateCount".
 */
package com.bridera.jingluoys.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUpdateUtil {

	/**
	 * Set by the progress dialog's Cancel button and checked by the download thread after each
	 * read; nothing in this class resets it.
	 */
	private boolean cancel = false;
	private Context context;
	private boolean showNoUpdateToast;
	private ProgressDialog progressDialog;
	/**
	 * Stays null until a VersionCode tag is parsed; written on the check thread and read in
	 * hasUpdate after the message arrives.
	 */
	private Version mVersion;
	private Looper looper;
	/**
	 * Bound to the main looper, so handleMessage, and with it every dialog and toast, runs on the
	 * UI thread.
	 */
	private MyHandler myHandler;
	private static final int DOWNLOAD_FAILED = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int HAS_UPDATE = 3;

	/**
	 * 检查更新：showNoUpdateToast为true时（用户手动检查）已是最新版本也提示
	 */
	public static void update(Activity activity, boolean showNoUpdateToast) {
		new AppUpdateUtil(activity, showNoUpdateToast).checkUpdate();
	}

	public AppUpdateUtil(Context context, boolean showNoUpdateToast) {
		this.context = context;
		this.showNoUpdateToast = showNoUpdateToast;
		looper = context.getMainLooper();
		myHandler = new MyHandler(looper);
	}

	/**
	 * 判断并弹出更新提示，否则显示已是最新版本
	 */
	private void hasUpdate() {
		try {
			int thisVersionCode = context
					.getPackageManager()
					.getPackageInfo("com.lanhe.jingluoys", 0).versionCode;
			// A null mVersion, meaning a failed fetch or parse, is treated as already latest; for
			// example server code 12 against installed 11 shows the dialog.
			if (mVersion != null && mVersion.getCode() > thisVersionCode) {
				try {
					if (showNoUpdateToast) {
						showUpdateDialog(mVersion);
					} else {
						int count = 0;
						SharedPreferences setting = context
								.getSharedPreferences("setting",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = setting.edit();
						count = setting.getInt("updateCount", 0);
						// Only counts 0 and 1 show the dialog; the count is not tied to a version,
						// so after two automatic prompts later versions are shown only on manual
						// checks.
						if (count < 2) {
							showUpdateDialog(mVersion);
							count = count + 1;
							editor.putInt("updateCount", count);
							editor.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (showNoUpdateToast) {
					Utils.showToast(context, R.string.update_latest_version);
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动更新进程
	 */
	public void checkUpdate() {
		// Only manual checks test the network first; automatic checks just fail quietly in the
		// thread.
		if (showNoUpdateToast && !Utils.isNetworkConnected(context)) {
			Utils.showToast(context, R.string.update_connect_network);
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					// HAS_UPDATE is sent whatever the outcome, so hasUpdate runs even after a
					// network or parse failure.
					Message msg = myHandler.obtainMessage();
					try {
						URL url = new URL("http://www.update-host.example/android/jingluo/apk/version.xml");
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(5000);
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(is, "gbk");
							int type = parser.getEventType();
							while (type != XmlPullParser.END_DOCUMENT) {
								String tagName = "";
								try {
									tagName = parser.getName();
									switch (type) {
									case XmlPullParser.START_TAG:
										// A code, url or explain tag seen before VersionCode hits
										// a null mVersion; that exception is not one of the inner
										// catches, so it ends parsing through the outer catch.
										if ("VersionCode".equals(tagName)) {
											mVersion = new Version();
										} else if ("code".equals(tagName)) {
											mVersion.setCode(Integer
													.parseInt(parser.nextText()));
										} else if ("url".equals(tagName)) {
											mVersion.setUrl(parser.nextText());
										} else if ("explain".equals(tagName)) {
											mVersion.setExplain(parser
													.nextText());
										}
										break;
									default:
										break;
									}
									type = parser.next();
								} catch (NumberFormatException e) {
									e.printStackTrace();
									break;
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
							}

						}
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = HAS_UPDATE;
					myHandler.sendMessage(msg);
					Looper.loop();
				}
			}.start();
		}
	}

	private void showUpdateDialog(final Version version) throws Exception {

		// '|' in the description becomes a line break; a missing explain throws here, and
		// hasUpdate catches it.
		String explain = version.getExplain().replace('|', '\n');
		new AlertDialog.Builder(context)
				.setTitle(R.string.update_has_new_version)
				.setMessage(explain)
				.setPositiveButton(R.string.update_download_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								download(version.getUrl());
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.update_download_nexttime,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void install(String path) {
		if (!isSignedAsInstalledApp(path)) {
			Utils.showToast(context, R.string.update_download_failed);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean isSignedAsInstalledApp(String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (archive == null
					|| !"com.lanhe.jingluoys".equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo("com.lanhe.jingluoys",
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order; null or
			// empty archive signatures are rejected.
			return archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 下载
	 * 
	 * @param apkUrl
	 */
	private void download(final String apkUrl) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("");
		// The dialog cannot be dismissed by back or touch, so the Cancel button is the only way to
		// stop the download.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cancel = true;
					}
				});
		progressDialog.show();

		new Thread() {

			public void run() {
				Looper.prepare();
				Message msg = myHandler.obtainMessage();
				// Stays DOWNLOAD_FAILED for a non-200 response, an exception or a cancel.
				int what = DOWNLOAD_FAILED;
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(apkUrl);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						File file = new File(
								Environment.getExternalStorageDirectory()
										+ File.separator + ".jingluo"
										+ File.separator + "apk");
						file.mkdirs();
						File apk = new File(file, "jingluo.apk");
						// The path handed to install through the message; the same file is
						// overwritten by each download.
						msg.obj = apk.getPath();
						fos = new FileOutputStream(apk);
						byte[] b = new byte[400000];
						int len;
						conn.getHeaderField("file-name");
						String lengStr = conn.getHeaderField("content-length");
						// A missing content-length header makes parseInt throw, so the download is
						// reported as failed.
						int length = Integer.parseInt(lengStr);
						progressDialog.setMax(100);
						while ((len = is.read(b)) > 0) {
							if (cancel) {
								break;
							}
							fos.write(b, 0, len);
							// Progress is bytes on disk over the declared length; for example
							// 500,000 of 2,000,000 gives 25 on the 0 to 100 scale.
							float current = apk.length();
							progressDialog
									.setProgress((int) (current * 100 / length));
						}
						// After a cancel DOWNLOAD_FAILED is reported.
						if (!cancel) {
							what = DOWNLOAD_SUCCESS;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The file and the connection are closed on every path, cancel and failure included.
					try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
					if (conn != null) conn.disconnect();
				}
				progressDialog.dismiss();
				msg.what = what;
				myHandler.sendMessage(msg);
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Holder for the parsed fields; code defaults to 0 when no code tag was read.
	 */
	class Version {
		private int code;// 版本号
		private String explain;// 一句话描述更新注意事项
		private String url;// 下载地址

		public Version() {
		}

		public String getExplain() {
			return explain;
		}

		public void setExplain(String explain) {
			this.explain = explain;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_FAILED:
				Utils.showToast(context, R.string.update_download_failed);
				break;
			case DOWNLOAD_SUCCESS:
				// obj is set only after the target file is created, so it is present whenever
				// DOWNLOAD_SUCCESS is sent.
				install(msg.obj.toString());
				break;
			case HAS_UPDATE:
				hasUpdate();
				break;
			default:
				break;
			}
		}
	}
}
