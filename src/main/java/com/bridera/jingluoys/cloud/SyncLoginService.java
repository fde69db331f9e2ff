/*
 * Runs a one-shot background sync of locally flagged backup data to cloud storage and a remarks
 * server, then reports the result to CloudSyncActivity through a local broadcast. onCreate starts
 * building the OSS client, and onStart loads the user id and both backup lists, then starts a
 * looper thread. That thread's runnable waits on ossReady, checks the network, and begins the
 * chain. asyncDeleteUploadFiles walks the file list one entry at a time, with each OSS callback
 * starting the next, and then addUploadRemarksList groups remarks into batches of 15 that
 * uploadRemarks posts in order. Success ends through mHandler, while a missing client or a
 * rejected remarks batch ends with a "fail" broadcast and stopSelf.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLoginService extends Service {
    /**
     * Form field name under which uploadRemarks posts the batch JSON.
     */
    private String REMARKS_SYNC_PARAMS_KEY = "SyncRemarks";
    private OSSservices ossService;
    private String mBucket;
    private RemarksService remarksService;
    /**
     * Snapshot of remarks still flagged for backup, reloaded on each onStart; positions in it
     * drive addUploadRemarksList.
     */
    private List<XueweiRemarks> remarksList;
    /**
     * The batch being built. It holds at most 15 remarks and is cleared only after the server
     * accepts it.
     */
    private List<XueweiRemarks> AsyncInsert_remarksList = new ArrayList<XueweiRemarks>();
    private RemarksFilesService remarksFilesService;
    /**
     * Snapshot of file entries flagged for delete or upload. The callbacks index into it by
     * position, so it must not change during a run.
     */
    private List<RemarksFiles> remarksfilesList;
    private SharedPreferences cloudSetting;
    private SharedPreferences.Editor cloudEditor;
    /**
     * Taken from "numbers" in the saved user information. It prefixes every object key and is sent
     * with each remarks batch.
     */
    private String userId;
    /**
     * Bound to the looper of the thread that creates the service; a sync that finishes sends what 0
     * here, a failed one broadcasts "fail" itself.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendBroadcast2Act(true, "success");
                    stopSelf();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable OnStart_Runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Waits until OSSservices has ended its attempt to build the client; if oss is still
                // null then, the run ends with "fail".
                ossService.ossReady.await();
                // The network is checked only after the client attempt ends; when offline, the
                // service stops without any broadcast.
                boolean is_net = Utils.isNetworkConnected(SyncLoginService.this);
                if (!is_net) {
                    stopSelf();
                    return;
                }
                // Starts the chain: files first, then remarks.
                asyncDeleteUploadFiles(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The chain goes on in the callbacks, so this looper thread has nothing more to run.
                Looper.myLooper().quit();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /***
     * 同步备份数据(删除、上传有更改的)到服务端：
     *      1.删除(备份文件标记为删除，则删除服务端文件及本地备份标记)
     *      2.上传(备份文件标记为上传，则检测文件在不在，不在就直接删除标记，
     *      在的话，以原名上传到userId的文件夹下，上传成功后删除本地备份标记)
     *      3.备注按批上传到服务端，成功后删除备份标记
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //获取用户信息
        String useInformation = cloudSetting.getString("user_information", "");
        try {
            // If parsing fails, userId keeps its previous value, which is null on a fresh service.
            JSONObject users_json = new JSONObject(useInformation);
            userId = users_json.getString("numbers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lists are refilled in place, so the references the chain uses stay the same.
        remarksList.clear();
        remarksList.addAll(remarksService.findRemarksBackup());
        remarksfilesList.clear();
        remarksfilesList.addAll(remarksFilesService.findRemarksFilesBackupData());
        // A separate thread with its own looper runs OnStart_Runnable, so the await on ossReady
        // does not block the main thread.
        new Thread() {
            public void run() {
                Looper.prepare();
                new Handler(Looper.myLooper()).post(OnStart_Runnable);
                Looper.loop();
            }
        }.start();
    }

    private void asyncDeleteUploadFiles(final int index) {
        // Once every file entry has been handled, moves on to remarks starting at index 0.
        if (index == remarksfilesList.size()) {
            addUploadRemarksList(0);
            return;
        }
        // Entries with no path are skipped and keep their backup flag.
        if (TextUtils.isEmpty(remarksfilesList.get(index).getFilePath())) {
            asyncDeleteUploadFiles(index + 1);
            return;
        }
        final File delete_upload_file = new File(remarksfilesList.get(index).getFilePath());
        // sync_type 1 marks a delete; every other value is handled as an upload.
        if (remarksfilesList.get(index).getSync_type() == 1) {//删除，
            // The object key is userId, the separator and the file name only. Example: userId "u1"
            // and path /a/b/n.jpg give key "u1/n.jpg".
            DeleteObjectRequest delete = new DeleteObjectRequest(mBucket, userId + File.separator + delete_upload_file.getName());
            // Checked for each entry, since the client may still be null after ossReady opened.
            if (ossService.oss == null) {
                sendBroadcast2Act(true, "fail");
                stopSelf();
                return;
            }
            ossService.oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                @Override
                public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    remarksFilesService = new RemarksFilesService(SyncLoginService.this);
                    remarksFilesService.deleteBackup(delete_upload_file.getPath());
                    //记录删除后的云空间数据
                    cloudEditor.putLong("cloud_space_size", cloudSetting.getLong("cloud_space_size", 0) - remarksfilesList.get(index).getFileLength());
                    cloudEditor.commit();
                    asyncDeleteUploadFiles(index + 1);
                }

                @Override
                public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A failure keeps the backup flag, so the entry is tried again on a later
                    // sync.
                    asyncDeleteUploadFiles(index + 1);
                }
            });
        } else {
            // If the file is gone locally there is nothing to upload, so the flag is dropped
            // without contacting storage.
            if (!delete_upload_file.exists()) {
                remarksFilesService = new RemarksFilesService(SyncLoginService.this);
                remarksFilesService.deleteBackup(remarksfilesList.get(index).getFilePath());
                asyncDeleteUploadFiles(index + 1);
                return;
            }

            PutObjectRequest put = new PutObjectRequest(mBucket, userId + File.separator + delete_upload_file.getName(), delete_upload_file.getPath());
            if (ossService.oss == null) {
                sendBroadcast2Act(true, "fail");
                stopSelf();
                return;
            }
            ossService.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    remarksFilesService = new RemarksFilesService(SyncLoginService.this);
                    remarksFilesService.deleteBackup(delete_upload_file.getPath());
                    //记录上传后的云空间数据
                    cloudEditor.putLong("cloud_space_size", delete_upload_file.length() + cloudSetting.getLong("cloud_space_size", 0));
                    cloudEditor.commit();
                    asyncDeleteUploadFiles(index + 1);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    asyncDeleteUploadFiles(index + 1);
                }
            });
        }
    }

    private void addUploadRemarksList(final int index) {
        // Past the end: any partial batch is sent as the last one; otherwise success is reported
        // straight away.
        if (index >= remarksList.size()) {
            if (AsyncInsert_remarksList.size() > 0) {
                uploadRemarks(true, index);
            } else {
                Message message = Message.obtain();
                message.what = 0;
                mHandler.sendMessage(message);
            }
            return;
        }
        // A full batch is sent before the current remark is added, and index is passed on so the
        // chain resumes at that same remark once the batch clears. Example with 32 remarks:
        // indices 0–14 fill the first batch, which uploads at 15; 15–29 fill the second, which
        // uploads at 30; 30–31 are sent by the end case at 32.
        if (AsyncInsert_remarksList.size() > 0 && AsyncInsert_remarksList.size() % 15 == 0) {
            uploadRemarks(false, index);
        } else {
            AsyncInsert_remarksList.add(remarksList.get(index));
            addUploadRemarksList(index + 1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cloudSetting = CloudUtils.getCloudSetting(SyncLoginService.this);
        cloudEditor = CloudUtils.getCloudEditor(SyncLoginService.this);
        remarksList = new ArrayList<XueweiRemarks>();
        remarksService = new RemarksService(this);
        remarksFilesService = new RemarksFilesService(this);
        remarksfilesList = new ArrayList<RemarksFiles>();
        //oss储存初始化
        ossService = new OSSservices(this);
        // Starts credential setup early; OnStart_Runnable waits for it through ossReady.
        ossService.initOssService();
        // Every object in this service goes to this one bucket.
        mBucket = OSSservices.BUCKET_NAME_JINGLUO;
    }


    /**
     * Sends the current batch as a JSON form field. Remark backup flags are cleared by createtime
     * only after the server replies "success"; any other reply or a failure ends the whole sync
     * as failed.
     */
    private void uploadRemarks(final Boolean is_end, final int index) {
        JSONObject remarks_json = new JSONObject();
        try {
            remarks_json.put("numbers", userId);
            JSONArray remarks_jsonArray = new JSONArray();
            // Each remark is sent with its createtime, name, content, pictures and sync_type;
            // content and pictures first pass through Utils.convertNullStr.
            for (int i = 0; i < AsyncInsert_remarksList.size(); i++) {
                JSONObject remark_json = new JSONObject();
                XueweiRemarks remark = AsyncInsert_remarksList.get(i);
                remark_json.put("createtime", remark.getCreatetime());
                remark_json.put("xuewei_name", remark.getXuewei_Name());
                remark_json.put("content", Utils.convertNullStr(remark.getContent()));
                remark_json.put("pictures", Utils.convertNullStr(remark.getPictures()));
                remark_json.put("sync_type", remark.getSync_type());
                remarks_jsonArray.put(remark_json);
            }
            remarks_json.put("RemarksJson", remarks_jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put(REMARKS_SYNC_PARAMS_KEY, remarks_json.toString());

        HttpUtil.getInstance().xPost(this, params, getString(R.string.syn_remark_async_requestUrl), new HttpUtil.RequestResultCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "message" equal to "success" counts; any other value, or a missing
                    // field, ends the sync as failed.
                    if (jsonObject.getString("message").equals("success")) {
                        remarksService = new RemarksService(SyncLoginService.this);
                        for (XueweiRemarks remark : AsyncInsert_remarksList) {
                            // createtime serves as the key that clears each remark's backup flag.
                            remarksService.deleteBackup(remark.getCreatetime());
                        }
                        AsyncInsert_remarksList.clear();
                        // is_end is true only for the final batch sent by the end case; full
                        // batches resume the chain at index instead.
                        if (is_end) {
                            Message message = Message.obtain();
                            message.what = 0;
                            mHandler.sendMessage(message);
                        } else {
                            addUploadRemarksList(index);
                        }
                    } else {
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

    private void sendBroadcast2Act(final boolean isFinished, final String msg) {
        if (isFinished) {/*重新计算云端笔记数量*/
            // With isFinished set, this runs on failure as well as success, so the count reflects
            // only the batches already cleared.
            List<XueweiRemarks> allRemarks = remarksService.findAllRemarks();
            List<XueweiRemarks> backUpRemarkslist = remarksService.findRemarksBackup();
            // The cloud count is all remarks minus those still flagged, floored at 0. Example: 40
            // remarks with 12 still flagged stores 28.
            int cloudcount = allRemarks.size() - backUpRemarkslist.size() <= 0 ? 0 : allRemarks.size() - backUpRemarkslist.size();
            cloudEditor.putInt("cloud_remarks_count", cloudcount);
            cloudEditor.commit();
        }
        // Posted one second later on the main looper, carrying isFinished and msg as extras.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent doneIntent = new Intent("com.lanhe.jingluoys.sync.done");
                doneIntent.putExtra("isFinished", isFinished);
                doneIntent.putExtra("msg", msg);
                doneIntent.setComponent(new ComponentName(SyncLoginService.this, CloudSyncActivity.class));
                LocalBroadcastManager.getInstance(SyncLoginService.this).sendBroadcast(doneIntent);
                if (isFinished) {
                    // Calls stopSelf again from the main looper after the broadcast; the calling
                    // paths have usually called it already.
                    stopSelf();
                }
            }
        }, 1000);
    }

}
