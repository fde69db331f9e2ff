/*
 * Exercises cloud login and sync against the local StubServer. Accounts are created by posting
 * straight to the server through HttpUtil. Login is driven through CloudLoginActivity, and its
 * started intent then opens CloudSyncActivity. Sync is tested three ways: its refusals (offline,
 * unpaid, too soon, expired), a note created and deleted locally reaching the server, and failure
 * or late replies reported by the sync services' local broadcast. Services are never run by
 * Robolectric on their own, so tests build them and call `startCommand`. Tests poll with
 * `TestSupport.waitFor` while pumping the UI thread, so results posted back from request threads
 * get delivered. `StubServer.replies` holds per-endpoint overrides and is cleared after each test.
 */
package com.bridera.jingluoys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.XueweiRrmarksActivity;
import com.bridera.jingluoys.cloud.CloudLoginActivity;
import com.bridera.jingluoys.cloud.CloudSyncActivity;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.cloud.SyncLoginService;
import com.bridera.jingluoys.cloud.SyncService;
import com.bridera.jingluoys.dbservice.RemarksFilesService;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Login from the settings header, and the sync screen: its refusals and a note synced both ways. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginSyncTest {

    @Before
    public void setUp() throws Exception {
        // Cached cloud preferences are cleared before the server is started, so each test begins
        // logged out.
        CloudTestSupport.reset();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Removes any forced endpoint replies so a failure set up by one test cannot affect the
        // next.
        StubServer.replies.clear();
    }

    /**
     * Sends one form field, `key`, whose value is the JSON text, to the URL held in string
     * resource `url`, then blocks until a callback fires. It returns the reply body, or "failure"
     * on onFailure. onCancelled sets nothing, so the wait keeps polling in that case.
     */
    private static String post(String key, JSONObject value, int url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> answer = new AtomicReference<>();
        HttpUtil.getInstance().xPost(context, Map.of(key, value.toString()), context.getString(url), new HttpUtil.RequestResultCallBack() {
            public void onSuccess(String entity) {
                answer.set(entity);
            }

            public void onFailure() {
                answer.set("failure");
            }

            public void onCancelled() {
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** A new account of the stand-in named 张三; a paid one has bought a month through the stand-in. */
    private static String account(boolean paid) throws Exception {
        // The nanoTime suffix gives each call an address the stub server has not registered yet.
        String mail = "sync" + System.nanoTime() + "@example.com";
        // The password is sent as its MD5 hash, matching how `logIn` with "secret1" is later
        // checked.
        post("register", new JSONObject().put("numbers", mail).put("pwd", Utils.MD5("secret1")).put("type", 1), R.string.register_requestUrl);
        post("updateinfor", new JSONObject().put("numbers", mail).put("name", "张三"), R.string.update_infor_requestUrl);
        if (paid) {
            post("buyads", new JSONObject().put("numbers", mail).put("type", 1).put("operatetype", 1), R.string.buyads_requestUrl);
        }
        // Returns the new account's mail, which the tests log in with using "secret1".
        return mail;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills in mail and password and taps login. Any result, whether a toast or a started
     * activity, arrives asynchronously.
     */
    private static void logIn(CloudLoginActivity login, String mail, String password) {
        type(login, R.id.user, mail);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Logs in, waits until login has started its next activity, and builds CloudSyncActivity from
     * that same intent so the sync screen receives whatever extras login passed.
     */
    private static CloudSyncActivity syncScreen(String mail) throws Exception {
        CloudLoginActivity login = Robolectric.setupActivity(CloudLoginActivity.class);
        logIn(login, mail, "secret1");
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CloudSyncActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginRefusesEmptyFieldsABadMailAnUnknownUserAndAWrongPassword() throws Exception {
        CloudLoginActivity login = Robolectric.setupActivity(CloudLoginActivity.class);
        // Each row pairs with the toast at the same index: empty mail, empty password, a mail
        // whose domain has no dot, an unregistered mail, and a real account with the wrong
        // password.
        String[][] tries = {{"", "secret1"}, {"a@example.com", ""}, {"a@example", "secret1"}, {"nobody@example.com", "secret1"},
                {account(false), "secret2"}};
        int[] toasts = {R.string.sync_account_not_null, R.string.sync_psw_not_null, R.string.sync_email_format_wrong,
                R.string.sync_no_user, R.string.sync_login_password_fail_error};
        for (int i = 0; i < tries.length; i++) {
            logIn(login, tries[i][0], tries[i][1]);
            // Every attempt reuses the same login screen, which must stay open after a refusal for
            // the next try to work.
            waitForToast(login.getString(toasts[i]));
        }
        // After five refusals the screen is still open and the stored login flag is still false.
        assertTrue(!login.isFinishing() && !CloudUtils.getCloudSetting(login).getBoolean("islogin", false));
    }

    @Test
    public void loginFromTheSettingsHeaderOpensSyncAndShowsTheName() throws Exception {
        String mail = account(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) main.get().findViewById(R.id.main_tab_group)).check(R.id.tab_setting);
        ShadowLooper.idleMainLooper();
        View tab = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        tab.findViewById(R.id.setting_head_photo).performClick();
        CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();

        // Both third-party login buttons must fail with a toast in the test environment instead of
        // starting a login flow.
        login.findViewById(R.id.QQlogin).performClick();
        assertEquals(login.getString(R.string.sync_login_fail), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.WXlogin).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        logIn(login, mail, "secret1");
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CloudSyncActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login starts both the sync screen and SyncLoginService, and stores the user
        // JSON whose `numbers` field is the mail.
        assertEquals(SyncLoginService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferences cloud = CloudUtils.getCloudSetting(login);
        assertTrue(cloud.getBoolean("islogin", false));
        assertEquals(mail, new JSONObject(cloud.getString("user_information", "")).getString("numbers"));

        // Pausing and resuming the main screen makes the settings header reload the stored user
        // and show the name set by `account`.
        main.pause().resume();
        assertEquals("张三", text(tab.findViewById(R.id.setting_head_title)));
    }

    /**
     * Taps sync and expects the buy dialog whose tips title is the given string resource. It
     * dismisses the dialog so the next tap starts from a clean screen.
     */
    private static void assertBuyDialog(CloudSyncActivity sync, int tips) {
        sync.findViewById(R.id.sync).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(sync.getString(tips), text(dialog.findViewById(R.id.space_buy_tips_title)));
        dialog.dismiss();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void syncIsRefusedOfflineUnpaidTooSoonAndExpired() throws Exception {
        CloudSyncActivity sync = syncScreen(account(false));
        ConnectivityManager connectivity = (ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tap stops at the offline toast. Restoring the saved
        // NetworkInfo lets the next tap reach the payment check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sync.findViewById(R.id.sync).performClick();
        assertEquals(sync.getString(R.string.sync_no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertBuyDialog(sync, R.string.cloud_space_available_tips);

        sync = syncScreen(account(true));
        SharedPreferences.Editor cloud = CloudUtils.getCloudEditor(sync);
        // Marks the last sync as 60000 ms (one minute) ago, which counts as too soon for a paid
        // account.
        cloud.putLong("cloud_update_time", System.currentTimeMillis() - 60000).commit();
        sync.findViewById(R.id.sync).performClick();
        assertEquals("同步过于频繁，请稍等几分钟后再试", ShadowToast.getTextOfLatestToast());
        // the bought month as if it had run out
        cloud.putString("cloud_ads_date", "2020年1月1日").commit();
        // The expiry dialog appears although the last sync is still only a minute old, so the
        // expiry check runs before the frequency check.
        assertBuyDialog(sync, R.string.cloud_space_end_data);
        assertTrue(sync.findViewById(R.id.sync).isClickable());
    }

    /**
     * Taps sync, takes the SyncService intent the tap started, and runs the service by hand. It
     * pumps the UI thread until the sync button is clickable again, which marks the end of the
     * sync, then checks the success toast and the cloud count text (`count` followed by the count
     * suffix).
     */
    private static void syncNow(CloudSyncActivity sync, String count) throws Exception {
        sync.findViewById(R.id.sync).performClick();
        Intent started = shadowOf(sync).getNextStartedService();
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return sync.findViewById(R.id.sync).isClickable();
        });
        assertEquals(sync.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        assertEquals(count + sync.getString(R.string.sync_count), text(sync.findViewById(R.id.cloud_remarks_count)));
    }

    @Test
    public void noteAddedThenDeletedLocallyIsSyncedToTheServer() throws Exception {
        String mail = account(true);
        // Opens the note screen for one acupoint name, types a note and saves it, so the local
        // database holds one remark before login.
        XueweiRrmarksActivity note = Robolectric.buildActivity(XueweiRrmarksActivity.class, new Intent().putExtra("xuewei_name", "中府")).setup().get();
        type(note, R.id.remark_content_tv, "按揉三分钟");
        note.findViewById(R.id.complete).performClick();

        CloudSyncActivity sync = syncScreen(mail);
        assertEquals("1" + sync.getString(R.string.sync_count), text(sync.findViewById(R.id.local_remarks_count)));
        syncNow(sync, "1");
        JSONObject numbers = new JSONObject().put("numbers", mail);
        // Asks the server directly for all remarks of the account to show the note text was
        // uploaded.
        assertTrue(post("getAllRemarks", numbers, R.string.get_all_remark_requestUrl).contains("按揉三分钟"));
        SharedPreferences cloud = CloudUtils.getCloudSetting(sync);
        String last = Utils.yyyy_MM_dd_HH_mm_ss.format(new Date(cloud.getLong("cloud_update_time", 0)));
        // The last-update label must show the stored `cloud_update_time` formatted with the app's
        // own date pattern.
        assertEquals(last, text(sync.findViewById(R.id.last_update_time)));

        note = Robolectric.buildActivity(XueweiRrmarksActivity.class, new Intent().putExtra("xuewei_name", "中府")).setup().get();
        note.findViewById(R.id.button_delete).performClick();
        // Confirms the delete dialog so the local remark is removed before the second sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the stored last sync time back 180000 ms (three minutes). Without this, the second
        // tap would hit the too-frequent refusal instead of syncing.
        cloud.edit().putLong("cloud_update_time", cloud.getLong("cloud_update_time", 0) - 180000).commit();
        syncNow(sync, "0");
        // After syncing the deletion, the server reports zero remarks for the account.
        assertTrue(post("getRemarksCounts", numbers, R.string.get_all_counts_requestUrl).contains("\"counts\":0"));
    }

    /** Starts the sync service for the account; its finished broadcast's message is set once it comes. */
    private static AtomicReference<String> startSync(Class<? extends Service> service, String mail) throws Exception {
        // Stores a user JSON holding only the mail, since the services read the account from the
        // cloud preferences.
        Context context = RuntimeEnvironment.getApplication();
        CloudUtils.getCloudEditor(context).putString("user_information", new JSONObject().put("numbers", mail).toString()).commit();
        AtomicReference<String> msg = new AtomicReference<>();
        // Each call registers a new receiver with its own reference. `compareAndSet` keeps only
        // the first message, so later broadcasts cannot overwrite a result, and receivers from
        // earlier calls leave their already-set references alone.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                msg.compareAndSet(null, intent.getStringExtra("msg"));
            }
        }, new IntentFilter("com.lanhe.jingluoys.sync.done"));
        // Creates the service and delivers one start command directly, because Robolectric does
        // not run started services itself.
        Robolectric.buildService(service).create().startCommand(0, 1);
        return msg;
    }

    private static String result(AtomicReference<String> msg) throws InterruptedException {
        // Runs pending and delayed UI-thread tasks on every poll so the broadcast posted by the
        // service is delivered to the receiver.
        TestSupport.waitFor(() -> {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return msg.get() != null;
        });
        return msg.get();
    }

    @Test
    public void aFailedOrUnreadableReplyEndsTheSyncAsFailed() throws Exception {
        String mail = account(false);
        RemarksService remarks = new RemarksService(RuntimeEnvironment.getApplication());
        // Gives the sync a local remark and a pending backup record so that each step (delete,
        // fetch, upload) actually sends a request.
        remarks.insertXueweiRemarks(100, "头痛", "合谷");
        remarks.OssRemarksBackup(200, 1);
        // at each step (delete, fetch all, upload) a failed request ("") or a reply that is not JSON or not success
        String[][] replies = {{"deleteRemarks", ""}, {"deleteRemarks", "<html>"}, {"getAllRemarks", ""}, {"syncRemarks", ""},
                {"syncRemarks", "<html>"}, {"syncRemarks", "{\"message\":\"failed\"}"}};
        // For each forced reply the sync must broadcast "fail". The endpoint and reply form the
        // assertion message, and the overrides are cleared before the next run.
        for (String[] reply : replies) {
            StubServer.replies.put(reply[0], reply[1]);
            assertEquals(reply[0] + " " + reply[1], "fail", result(startSync(SyncService.class, mail)));
            StubServer.replies.clear();
        }
        // The login-time sync must report failure in the same way when its upload request fails.
        StubServer.replies.put("syncRemarks", "");
        assertEquals("fail", result(startSync(SyncLoginService.class, mail)));
    }

    @Test
    public void syncAtLoginWaitsForAStorageTokenThatComesLate() throws Exception {
        // Records a pending file backup, so the login sync needs a storage token before it can
        // finish.
        new RemarksFilesService(RuntimeEnvironment.getApplication()).OssBFileBackup("/photo/a.jpg", 10, 1);
        AtomicReference<String> msg = startSync(SyncLoginService.class, account(false));
        Thread.sleep(1000); // the token's answer reaches the main thread only now, as on a slow network
        // Despite the delay the service waits for the token and still ends with "success".
        assertEquals("success", result(msg));
    }
}
