/*
 * Runs one background pass that syncs a user's remark records and their pictures with the cloud,
 * then reports "success" or "fail" to CloudSyncActivity through a local broadcast. onStart reads
 * the user id, pending deletes and picture backups. A helper looper thread then waits for the OSS
 * client and starts a chain in which each step calls the next from its callback: picture uploads
 * and deletes, server-side remark deletes, download and merge of the server's remarks, and finally
 * batched upload of pending local remarks. The lists and userId are shared fields filled before
 * the chain starts and read by later steps.
 */
package com.bridera.jingluoys.cloud;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bridera.jingluoys.dbservice.RemarksFilesService;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.RemarksFiles;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步同步服务
 */
public class SyncService extends Service {
	/**
	 * Log tag for the request failure messages below.
	 */
	private String TAG = "msgs";

	/**
	 * Form field names under which each JSON payload is posted: one each for the delete, fetch-all
	 * and upload requests.
	 */
	private String REMARKS_DELETE_PARAMS_KEY = "DeleteRemarks";
	private String REMARKS_GET_ALL_PARAMS_KEY = "getAllRemarks";
	private String REMARKS_SYNC_PARAMS_KEY = "SyncRemarks";

	// 备注信息
	private RemarksService remarksService;
	// 需要删除的备注集合
	private List<XueweiRemarks> remarksDeleteList;
	// 需要同步的备注集合
	private List<XueweiRemarks> remarksList;
	// 用于与服务端比对的本地备注集合
	private List<XueweiRemarks> remarksCompareList;

	// OSS服务
	private OSSservices ossService;
	// 备注图片service
	private RemarksFilesService remarksFilesService;
	// 备份图片集合
	private List<RemarksFiles> remarksfilesList;
	/**
	 * OSS bucket for the pictures; object keys take the form userId/fileName.
	 */
	private String mBucket;

	/**
	 * Read from the "numbers" entry of the saved user information on each start, and used as the
	 * prefix of every OSS key and in every request payload.
	 */
	private String userId;

	/**
	 * Holds the user information, the cloud_space_size byte total and the cloud_remarks_count
	 * written after a run.
	 */
	private SharedPreferences cloudSetting;
	private SharedPreferences.Editor cloudEditor;

	// 待上传的备注批次（每批最多15条）
	private List<XueweiRemarks> AsyncInsert_remarksList = new ArrayList<XueweiRemarks>();

	@Override
	public void onCreate() {
		super.onCreate();
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		// 备注
		remarksService = new RemarksService(this);
		remarksDeleteList = new ArrayList<XueweiRemarks>();

		remarksList = new ArrayList<XueweiRemarks>();
		remarksCompareList = new ArrayList<XueweiRemarks>();

		// 图片
		remarksFilesService = new RemarksFilesService(this);
		remarksfilesList = new ArrayList<RemarksFiles>();
		ossService = new OSSservices(this);
		// OnStart_Runnable later waits on ossService.ossReady before it touches ossService.oss.
		ossService.initOssService();
		mBucket = "bluerance-jingluo";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// An empty or missing entry makes the JSONObject constructor throw; the catch below then
		// leaves userId at its previous value, which is null on a first start.
		String uesrinformationString = cloudSetting.getString("user_information", "");
		try {
			JSONObject userinformationJson = new JSONObject(uesrinformationString);
			userId = userinformationJson.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both lists are cleared before reloading, so a repeated start does not queue the same
		// record twice.
		remarksDeleteList.clear();
		remarksDeleteList.addAll(remarksService.findRemarksDeleteData());

		remarksfilesList.clear();
		remarksfilesList.addAll(remarksFilesService.findRemarksFilesBackupData());

		// The chain runs on a fresh thread with its own looper, so the blocking await in
		// OnStart_Runnable does not hold up the thread that called onStart.
		new Thread() {
			public void run() {
				Looper.prepare();
				Handler handler = new Handler(Looper.myLooper());
				handler.post(OnStart_Runnable);
				Looper.loop();
			};
		}.start();
	}

	/**
	 * Bound to the looper of the thread that constructs the service. Message 0 marks the end of
	 * a successful run: it reports success and stops the service.
	 */
	private Handler mHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				sendBroadcast2Act(true, "success");
				stopSelf();
			}
			super.handleMessage(msg);
		};
	};

	private final Runnable OnStart_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Waits until OSSservices has ended its attempt to build the client. When offline, the
				// service stops without broadcasting.
				ossService.ossReady.await();
				if (!Utils.isNetworkConnected(SyncService.this)) {
					stopSelf();
					return;
				}
				// 异步同步操作
				asyncDeleteUploadFiles(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// The chain goes on in the callbacks, so this looper thread has nothing more to run.
				Looper.myLooper().quit();
			}
		}
	};

	/**
	 * 同步图片备份
	 * 
	 * @param index
	 */
	private void asyncDeleteUploadFiles(final int index) {
		// Reaching the end of the list, including an empty list at index 0, moves on to the
		// server-side remark deletes.
		if (index == remarksfilesList.size()) {
			// 图片同步完成后，同步删除服务端备注
			AsyncRemarksDelete();
			return;
		}

		// A record without a path is skipped at once; each skip recurses one level deeper on the
		// current thread.
		if (TextUtils.isEmpty(remarksfilesList.get(index).getFilePath())) {
			asyncDeleteUploadFiles(index + 1);
			return;
		}
		final File delete_upload_file = new File(remarksfilesList.get(index).getFilePath());
		// sync_type 1 marks a picture to remove from the cloud, and any other value marks one to
		// upload. For userId 1001 and file .../a.jpg, both cases use the key 1001/a.jpg.
		if (remarksfilesList.get(index).getSync_type() == 1) {
			DeleteObjectRequest delete = new DeleteObjectRequest(mBucket, userId + File.separator
					+ delete_upload_file.getName());
			// Without a client the whole run ends as failed, and the remaining backup rows stay
			// for the next run.
			if (ossService.oss == null) {
				sendBroadcast2Act(true, "fail");
				stopSelf();
				return;
			}
			ossService.oss.asyncDeleteObject(delete,
					new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
						@Override
						public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
							// 清除本地图片备份记录
							remarksFilesService = new RemarksFilesService(SyncService.this);
							// The backup row is removed only on success, so a failed delete is
							// tried again on a later run.
							remarksFilesService.deleteBackup(delete_upload_file.getPath());

							// Uses the length stored in the record, not the local file. For
							// example, 5000 stored minus a 1200-byte record gives 3800. The result
							// is not floored at zero.
							cloudEditor.putLong("cloud_space_size",
									cloudSetting.getLong("cloud_space_size", 0) - remarksfilesList.get(index).getFileLength());
							cloudEditor.commit();

							asyncDeleteUploadFiles(index + 1);
						}

						@Override
						public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
							if (clientException != null) {
								clientException.printStackTrace();
							}
							// A failed delete does not stop the run. The backup row is kept and
							// the chain moves to the next record.
							asyncDeleteUploadFiles(index + 1);
						}
					});
		} else {
			// A file that no longer exists cannot be uploaded, so its backup row is dropped and
			// the chain skips ahead.
			if (!delete_upload_file.exists()) {
				remarksFilesService = new RemarksFilesService(this);
				remarksFilesService.deleteBackup(remarksfilesList.get(index).getFilePath());
				asyncDeleteUploadFiles(index + 1);
				return;
			}
			PutObjectRequest put = new PutObjectRequest(mBucket, userId + File.separator + delete_upload_file.getName(),
					delete_upload_file.getPath());
			if (ossService.oss == null) {
				sendBroadcast2Act(true, "fail");
				stopSelf();
				return;
			}
			ossService.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					// 清除本地图片备份记录
					remarksFilesService = new RemarksFilesService(SyncService.this);
					remarksFilesService.deleteBackup(delete_upload_file.getPath());

					// Adds the uploaded file's current size to the total; for example, 3800 plus a
					// 1200-byte file gives 5000.
					cloudEditor.putLong("cloud_space_size",
							delete_upload_file.length() + cloudSetting.getLong("cloud_space_size", 0));
					cloudEditor.commit();

					asyncDeleteUploadFiles(index + 1);
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
					// An upload failure is skipped like a delete failure, and its row stays for a
					// later run.
					asyncDeleteUploadFiles(index + 1);
				}
			});
		}
	};

	/**
	 * 异步删除服务端上本地已删除的备注
	 */
	private void AsyncRemarksDelete() {
		// With nothing to delete on the server, the chain goes straight to fetching the server's
		// remarks.
		if (remarksDeleteList.size() <= 0) {
			AsyncRemarksLocalInsertUpdate();
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("numbers", userId);
			JSONArray remarks_json_list = new JSONArray();
			JSONObject remarks_json_item = null;
			// Each deleted remark is sent as its createtime only, e.g.
			// {"numbers":"1001","RemarksJson":[{"createtime":1600}]}.
			for (int i = 0; i < remarksDeleteList.size(); i++) {
				remarks_json_item = new JSONObject();
				remarks_json_item.put("createtime", remarksDeleteList.get(i).getCreatetime());
				remarks_json_list.put(remarks_json_item);
			}
			params.put("RemarksJson", remarks_json_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(REMARKS_DELETE_PARAMS_KEY, params.toString());
		HttpUtil.getInstance().xPost(SyncService.this, map, getString(R.string.delete_remark_async_requestUrl),
				new HttpUtil.RequestResultCallBack() {
					@Override
					public void onSuccess(String reques_result) {
						try {
							JSONObject result = new JSONObject(reques_result);
							// Local delete records are cleared only after the server replies
							// "success", so an unconfirmed set is sent again on a later run.
							if (result.getString("message").equals("success")) {
								remarksService = new RemarksService(SyncService.this);
								remarksService.ClearDeleteRemarksBackup();
								AsyncRemarksLocalInsertUpdate();
							} else {
								// No explicit stopSelf here: sendBroadcast2Act with isFinished
								// true stops the service after its one-second delay.
								sendBroadcast2Act(true, "fail");
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "AsyncRemarksDelete-onFailure:" + e.getMessage());
							sendBroadcast2Act(true, "fail");
							stopSelf();
						}
					}

					@Override
					public void onFailure() {
						Log.e(TAG, "AsyncRemarksDelete-onFailure");
						sendBroadcast2Act(true, "fail");
						stopSelf();
					}

					// A cancelled request ends the chain with no broadcast and no stop; the same
					// holds for the other two requests.
					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * 此方法目的：同步当前用户的所有备注信息 用于删除服务端不存的本地备注信息
	 */
	private void AsyncRemarksLocalInsertUpdate() {
		// Pending local remarks are reloaded after the deletes. The merge below uses them to
		// choose which server remarks to insert, and the upload step sends them.
		remarksList.clear();
		remarksService = new RemarksService(this);
		remarksList.addAll(remarksService.findRemarksBackup());
		JSONObject params = new JSONObject();
		try {
			params.put("numbers", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(REMARKS_GET_ALL_PARAMS_KEY, params.toString());

		HttpUtil.getInstance().xPost(SyncService.this, map, getString(R.string.get_all_remark_requestUrl),
				new HttpUtil.RequestResultCallBack() {
					@Override
					public void onSuccess(String reques_result) {
						// An empty reply counts as no server remarks, so merge and prune are
						// skipped and upload begins.
						if (TextUtils.isEmpty(reques_result)) {
							addUploadRemarksList(0);
							return;
						}
						try {
							JSONObject result = new JSONObject(reques_result);
							if (result.getString("message").equals("success")) {
								JSONArray serverRemarks = result.getJSONArray("RemarksJson");
								for (int i = 0; i < serverRemarks.length(); i++) {
									JSONObject serverRemark = (JSONObject) serverRemarks.get(i);
									XueweiRemarks xwRemark = new XueweiRemarks();
									// Only createtime is read here. The remaining fields are
									// filled and the remark is inserted only when no pending local
									// remark shares that createtime, so local edits waiting for
									// upload are not overwritten.
									xwRemark.setCreatetime(serverRemark.getLong("createtime"));
									// 不存在于本地的备注才进行自动更新操作
									if (remarksList.size() <= 0 || !existsInRemarksUpdate(xwRemark.getCreatetime())) {
										xwRemark.setXuewei_Name(serverRemark.getString("xuewei_name"));
										xwRemark.setContent(serverRemark.getString("content"));
										xwRemark.setPictures(serverRemark.getString("pictures"));
										remarksService.insertCloudRemarks(xwRemark);
										// 自动更新备注图片
										String remarPictures = xwRemark.getPictures();
										if (!TextUtils.isEmpty(remarPictures)) {
											// Picture names are joined by '|'; for example,
											// "a.jpg|b.jpg" yields two names, each resolved inside
											// the photo directory.
											String[] remarkPicturesarray = remarPictures.split("\\|");
											for (String remarkPictureName : remarkPicturesarray) {
												File pictueFile = new File(Utils.DIR_PHOTO(SyncService.this),
														remarkPictureName);
												// Appending "." gives a File whose canonical path is
												// the photo directory itself, used for the
												// containment check.
												File photoDir = new File(Utils.DIR_PHOTO(SyncService.this), ".");
												// A name such as ../x.jpg, whose canonical path
												// leaves the photo directory, is neither checked for
												// existence nor downloaded.
												if (!isInsideDir(photoDir, pictueFile)) {
													continue;
												}
												// Downloads run in the background and do not hold up
												// the chain, so the run can report success before
												// every picture arrives.
												if (!pictueFile.exists()) {
													try {
														asyncGetImage(pictueFile.getPath(), remarkPictureName);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}
								}
								// 删除当前用户 在服务端已不存在的的备注信息
								remarksCompareList
										.clear();
								remarksService = new RemarksService(
										SyncService.this);
								// Each compare remark whose createtime is missing from the server
								// list is deleted locally. The whole server array is scanned once
								// per local remark.
								remarksCompareList.addAll(remarksService
										.findAllDeleteCompareRemarks());
								for (int j = 0; j < remarksCompareList.size(); j++) {
									Boolean found = false;
									JSONArray serverRemarkslist = result
											.getJSONArray("RemarksJson");
									for (int i = 0; i < serverRemarkslist
											.length(); i++) {
										JSONObject serverRemark = (JSONObject) serverRemarkslist
												.get(i);
										if (remarksCompareList.get(j)
												.getCreatetime() == serverRemark.getLong("createtime")) {
											found = true;
											break;
										}
									}
									if (!found) {
										remarksService
												.RemarksdeleteByCreatetime(
														remarksCompareList.get(j)
																.getCreatetime());
									}
								}

								// With merge and prune done, batching of pending remarks starts at
								// the first one.
								addUploadRemarksList(0);
							} else {
								sendBroadcast2Act(true, "fail");
								stopSelf();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "AsyncRemarksLocalInsertUpdate-onFailure：" + e.getMessage());
							sendBroadcast2Act(true, "fail");
							stopSelf();
						}
					}

					@Override
					public void onFailure() {
						Log.e(TAG, "AsyncRemarksLocalInsertUpdate-onFailure");
						sendBroadcast2Act(true, "fail");
						stopSelf();
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * 同步备注信息
	 * 
	 * @param upload_index
	 */
	private void addUploadRemarksList(final int upload_index) {
		// Past the last remark, a partly filled batch is sent as the final one; with no batch
		// left, message 0 ends the run.
		if (upload_index >= remarksList.size()) {
			if (AsyncInsert_remarksList.size() > 0) {
				uploadRemarks(true, upload_index);
			} else {
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			// The batch is cleared after each upload, so a non-empty size divisible by 15 means
			// exactly 15. The current index is not added yet and is resumed after the upload. With
			// 32 pending remarks, batches hold indexes 0-14 and 15-29, and the final call sends
			// 30-31 with is_end true.
			if (AsyncInsert_remarksList.size() > 0 && AsyncInsert_remarksList.size() % 15 == 0) {
				uploadRemarks(false, upload_index);
			} else {
				// Each added remark recurses one level, so the walk up to the next upload runs
				// synchronously on the calling thread.
				AsyncInsert_remarksList.add(remarksList.get(upload_index));
				addUploadRemarksList(upload_index + 1);
			}
		}
	}

	/**
	 * 封装Json格式更新备注文本
	 * 
	 * @param is_end
	 *            是否最后一条
	 * @param index
	 */
	private void uploadRemarks(final Boolean is_end, final int index) {
		// Every remark in the current batch is sent with all its fields; null content or pictures
		// go through Utils.convertNullStr first.
		JSONObject params = new JSONObject();
		try {
			params.put("numbers", userId);
			JSONArray remarks_json_list = new JSONArray();
			for (int i = 0; i < AsyncInsert_remarksList.size(); i++) {
				XueweiRemarks sync_remark = AsyncInsert_remarksList.get(i);
				JSONObject remarks_json_item = new JSONObject();
				remarks_json_item.put("createtime", sync_remark.getCreatetime());
				remarks_json_item.put("xuewei_name", sync_remark.getXuewei_Name());
				remarks_json_item.put("content", Utils.convertNullStr(sync_remark.getContent()));
				remarks_json_item.put("pictures", Utils.convertNullStr(sync_remark.getPictures()));
				remarks_json_item.put("sync_type", sync_remark.getSync_type());
				remarks_json_list.put(remarks_json_item);
			}
			params.put("RemarksJson", remarks_json_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(REMARKS_SYNC_PARAMS_KEY, params.toString());
		HttpUtil.getInstance().xPost(SyncService.this, map, getString(R.string.syn_remark_async_requestUrl),
				new HttpUtil.RequestResultCallBack() {
					@Override
					public void onSuccess(String reques_result) {
						try {
							JSONObject result = new JSONObject(reques_result);
							if (result.getString("message").equals("success")) {
								remarksService = new RemarksService(SyncService.this);
								// Confirmed remarks lose their backup rows by createtime, so they
								// no longer count as pending, either on a later run or in the
								// broadcast count.
								for (XueweiRemarks s_remark : AsyncInsert_remarksList) {
									remarksService.deleteBackup(s_remark.getCreatetime());
								}
								AsyncInsert_remarksList.clear();
								// is_end ends the run through mHandler; otherwise batching resumes
								// at the index that triggered this upload.
								if (is_end) {
									Message msg = Message.obtain();
									msg.what = 0;
									mHandler.sendMessage(msg);
								} else {
									addUploadRemarksList(index);
								}
							} else {
								// A non-success reply, or a failed request, ends the run as failed.
								sendBroadcast2Act(true, "fail");
								stopSelf();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendBroadcast2Act(true, "fail");
							stopSelf();
						}
					}

					@Override
					public void onFailure() {
						sendBroadcast2Act(true, "fail");
						stopSelf();
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * 发送广播
	 * 
	 * @param isFinished
	 * @param msg
	 */
	private void sendBroadcast2Act(final boolean isFinished, final String msg) {
		// Recomputed on every finished report, failures included, as all remarks minus pending
		// ones, floored at zero. For example, 40 remarks with 12 pending stores 28.
		if (isFinished) {
			List<XueweiRemarks> allRemarks = remarksService.findAllRemarks();
			List<XueweiRemarks> pendingRemarks = remarksService.findRemarksBackup();
			int diff_size = allRemarks.size() - pendingRemarks.size();
			if (diff_size <= 0)
				diff_size = 0;
			cloudEditor.putInt("cloud_remarks_count", diff_size);
			cloudEditor.commit();
		}
		// Delivery is posted to the main looper one second later. With isFinished true the service
		// is also stopped there, even when the caller has already stopped it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.lanhe.jingluoys.sync.done");
				intent.putExtra("isFinished", isFinished);
				intent.putExtra("msg", msg);
				intent.setComponent(new ComponentName(SyncService.this, CloudSyncActivity.class));
				LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
				if (isFinished) {
					stopSelf();
				}
			}
		}, 1000);
	}

	/**
	 * 是否存在于待同步的本地备注集合中
	 * 
	 * @param createtime
	 * @return
	 */
	private boolean existsInRemarksUpdate(final long createtime) {
		// Linear scan of the pending local remarks by createtime; returns false for an empty list.
		Boolean found = false;
		for (int i = 0; i < remarksList.size(); i++) {
			if (createtime == remarksList.get(i).getCreatetime()) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean isInsideDir(final File dir, final File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator keeps a sibling path such as /photo2/a.jpg from matching a
			// base of /photo.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so its picture is skipped.
			return false;
		}
	}

	// 获取云端图片
	private void asyncGetImage(final String filepath, final String pictureName) {
		// Uses the same userId/name key layout as the uploads in asyncDeleteUploadFiles.
		GetObjectRequest get = new GetObjectRequest(mBucket, userId + File.separator + pictureName);

		ossService.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				File photo_file = new File(filepath);
				try {
					// Copies the object in 1024-byte chunks until read returns a count of zero or
					// less.
					InputStream inputStream = result.getObjectContent();
					FileOutputStream outputStream = new FileOutputStream(photo_file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, len);
					}
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Failures are only logged. The existence check in the merge step tries the picture
			// again on a later run that inserts the same remark.
			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
					Log.e("clientExcepion:", clientException.toString());
				}
			}
		});
	}
}
