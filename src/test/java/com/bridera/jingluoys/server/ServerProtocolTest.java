/*
 * Talks to StubServer through HttpUtil.xPost and CloudUploadUtils, the way the app's screens do,
 * and asserts the JSON answers. Each request is a form with one field that holds a JSON string.
 * post waits until the callback sets the answer, and account, message and upload are built on top
 * of it. setUp starts the server and picks a new email for each test, so accounts left by earlier
 * tests never collide. The tests cover register and login, the error messages of each request,
 * note syncing, purchase and renewal, the parameter update kept in preferences, and multipart
 * profile uploads.
 */
package com.bridera.jingluoys.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.cloud.CloudUploadUtils;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.ParamsUpdateUtils;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The app's requests, sent through HttpUtil to the stand-in server, and the answers the app tells apart. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private Context context;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The nanoTime suffix keeps each email unique across tests that share one server.
        email = "u" + System.nanoTime() + "@example.com";
    }

    @Test
    public void registerThenLoginWithWrongAndRightPassword() throws Exception {
        assertEquals("success", account(R.string.register_requestUrl, "register", email, "secret1").getString("message"));

        // A known email with the wrong password answers "exist", unlike the "no" that an unknown
        // email gets in the next test.
        assertEquals("exist", account(R.string.login_requestUrl, "loginString", email, "secret2").getString("message"));

        JSONObject user = account(R.string.login_requestUrl, "loginString", email, "secret1");
        assertEquals("success", user.getString("message"));
        assertEquals(email, user.getString("numbers"));
        assertEquals(1, user.getInt("type"));
        // A new account has no purchase and no notes.
        assertEquals(0, user.getJSONObject("BuyAdsJson").getInt("ads"));
        assertEquals(0, user.getJSONArray("RemarksJson").length());
    }

    @Test
    public void errorAnswersTheAppTellsApart() throws Exception {
        account(R.string.register_requestUrl, "register", email, "secret1");
        // an existing email
        assertEquals("1004", account(R.string.register_requestUrl, "register", email, "other").getString("message"));
        // an unknown user: login, find password, notes, purchase
        String stranger = "x" + email;
        assertEquals("no", account(R.string.login_requestUrl, "loginString", stranger, "secret1").getString("message"));
        // Password recovery answers "no" for an unknown email and "success" for a registered one.
        assertEquals("no", message(R.string.find_password_requestUrl, "email", stranger));
        assertEquals("success", message(R.string.find_password_requestUrl, "email", email));
        assertEquals("no", message(R.string.get_all_counts_requestUrl, "getRemarksCounts", "{\"numbers\":\"" + stranger + "\"}"));
        assertEquals("no", message(R.string.buyads_requestUrl, "buyads",
                "{\"numbers\":\"" + stranger + "\",\"type\":1,\"operatetype\":1}"));
        // a form field that is not the JSON the server reads
        assertEquals("failed", message(R.string.login_requestUrl, "loginString", "not json"));
    }

    @Test
    public void notesSyncAddsUpdatesAndDeletesByCreatetime() throws Exception {
        account(R.string.register_requestUrl, "register", email, "secret1");
        // Adds three notes with sync_type 2, keyed by createtime 100, 200 and 300.
        String add = "{\"numbers\":\"" + email + "\",\"RemarksJson\":["
                + "{\"createtime\":100,\"xuewei_name\":\"合谷\",\"content\":\"头痛\",\"pictures\":\"a.jpg\",\"sync_type\":2},"
                + "{\"createtime\":200,\"xuewei_name\":\"足三里\",\"content\":\"\",\"pictures\":\"\",\"sync_type\":2},"
                + "{\"createtime\":300,\"xuewei_name\":\"内关\",\"content\":\"\",\"pictures\":\"\",\"sync_type\":2}]}";
        assertEquals("success", message(R.string.syn_remark_async_requestUrl, "SyncRemarks", add));
        // Going by the results asserted below, sync_type 3 replaces the content of note 100 and
        // sync_type 1 removes note 200.
        String change = "{\"numbers\":\"" + email + "\",\"RemarksJson\":["
                + "{\"createtime\":100,\"xuewei_name\":\"合谷\",\"content\":\"牙痛\",\"pictures\":\"\",\"sync_type\":3},"
                + "{\"createtime\":200,\"content\":\"\",\"pictures\":\"\",\"sync_type\":1}]}";
        assertEquals("success", message(R.string.syn_remark_async_requestUrl, "SyncRemarks", change));
        // DeleteRemarks removes note 300 by its createtime alone.
        assertEquals("success", message(R.string.delete_remark_async_requestUrl, "DeleteRemarks",
                "{\"numbers\":\"" + email + "\",\"RemarksJson\":[{\"createtime\":300}]}"));

        String numbers = "{\"numbers\":\"" + email + "\"}";
        // Only note 100 is left, and it holds the content from the update.
        assertEquals(1, new JSONObject(post(R.string.get_all_counts_requestUrl, "getRemarksCounts", numbers)).getInt("counts"));
        JSONArray all = new JSONObject(post(R.string.get_all_remark_requestUrl, "getAllRemarks", numbers)).getJSONArray("RemarksJson");
        assertEquals(1, all.length());
        assertEquals(100, all.getJSONObject(0).getLong("createtime"));
        assertEquals("牙痛", all.getJSONObject(0).getString("content"));
        // the login answer carries the same notes
        assertEquals(1, account(R.string.login_requestUrl, "loginString", email, "secret1").getJSONArray("RemarksJson").length());
    }

    @Test
    public void purchaseSetsEndDateAndRenewalExtendsIt() throws Exception {
        account(R.string.register_requestUrl, "register", email, "secret1");
        JSONObject buy = new JSONObject(post(R.string.buyads_requestUrl, "buyads",
                "{\"numbers\":\"" + email + "\",\"type\":1,\"operatetype\":1}"));
        // A monthly purchase (type 1, operatetype 1) ends one month from today, given in ISO form.
        LocalDate end = LocalDate.now().plusMonths(1);
        assertEquals(end.toString(), buy.getString("enddata"));
        // Type 3 with operatetype 2 is a renewal; it adds one year to the running end date, not to
        // today.
        JSONObject renew = new JSONObject(post(R.string.buyads_requestUrl, "buyads",
                "{\"numbers\":\"" + email + "\",\"type\":3,\"operatetype\":2}"));
        assertEquals(end.plusYears(1).toString(), renew.getString("enddata"));

        // The login answer reflects both the member flag and the extended end date.
        JSONObject ads = account(R.string.login_requestUrl, "loginString", email, "secret1").getJSONObject("BuyAdsJson");
        assertEquals(1, ads.getInt("ads"));
        assertEquals(end.plusYears(1).toString(), ads.getString("enddata"));
    }

    @Test
    public void paramsUpdateStoresAdsTypeAndAppVersion() throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        // The status callback only signals that the update has finished; the results are read from
        // the "setting" preferences.
        ParamsUpdateUtils.update(context, status::set);
        TestSupport.waitFor(() -> status.get() != null);

        SharedPreferences setting = context.getSharedPreferences("setting", 0);
        assertEquals(1, setting.getInt("ads_app_type", 0));
        assertEquals(StubServer.latestVersionCode, setting.getInt("app_version", 0));
        assertTrue(setting.getString("app_instruction", "").length() > 0);
        // The default of -1 makes a missing key fail; the server must answer 0, meaning no forced
        // update.
        assertEquals(0, setting.getInt("ForcedUpdate", -1));
    }

    @Test
    public void uploadEndsTheFormOnceAfterAllItsParts() throws Exception {
        account(R.string.register_requestUrl, "register", email, "secret1");
        // the text fields alone, then with two photos, of which the stand-in keeps the last
        assertEquals(CloudUploadUtils.RESPONSE_SUCCESS, upload(null, R.string.update_infor_requestUrl));
        // LinkedHashMap keeps insertion order, so b.jpg is sent after a.jpg and is the file the
        // server keeps as the photo.
        Map<String, File> files = new LinkedHashMap<>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File file = new File(context.getCacheDir(), name);
            // Each file's content is just its own name, which is enough to form a multipart part.
            Files.write(file.toPath(), name.getBytes());
            files.put(name, file);
        }
        assertEquals(CloudUploadUtils.RESPONSE_SUCCESS, upload(files, R.string.update_file_infor_requestUrl));
        JSONObject user = account(R.string.login_requestUrl, "loginString", email, "secret1");
        // The name field from the form reached the account.
        assertEquals("Zhang San", user.getString("name"));
        assertEquals("b.jpg", user.getString("photo"));
    }

    /** A profile change as CloudInfoActivity sends it, with these photos; the code it ends with. */
    private int upload(Map<String, File> files, int url) throws Exception {
        Map<String, String> form = new HashMap<>();
        // The form has one field, updateinfor, which holds the account email and a new name as
        // JSON.
        form.put("updateinfor", new JSONObject().put("numbers", email).put("name", "Zhang San").toString());
        AtomicReference<Integer> code = new AtomicReference<>();
        // Only onFinishUpload matters here because it carries the response code; the progress
        // callbacks are ignored.
        CloudUploadUtils.getInstance().uploadData(0, 0, files, "img", context.getString(url), form, new CloudUploadUtils.OnUploadProcessListener() {
            @Override
            public void onFinishUpload(int currentIndex, int length, int responseCode, String message, File parentFile) {
                code.set(responseCode);
            }

            @Override
            public void onPrepareUpload(long i) {
            }

            @Override
            public void onProcessUpload(int percent) {
            }
        });
        TestSupport.waitFor(() -> code.get() != null);
        return code.get();
    }

    /** An account request as CloudRegistActivity and CloudLoginActivity send it. */
    private JSONObject account(int url, String field, String numbers, String password) throws Exception {
        JSONObject json = new JSONObject();
        json.put("numbers", numbers);
        // The password is sent as its MD5 digest, the way the register and login screens send it.
        json.put("pwd", Utils.MD5(password));
        json.put("type", 1);
        return new JSONObject(post(url, field, json.toString()));
    }

    private String message(int url, String field, String value) throws Exception {
        // Each answer is JSON with a message field, and this helper returns only that field.
        return new JSONObject(post(url, field, value)).getString("message");
    }

    private String post(int url, String field, String value) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put(field, value);
        AtomicReference<String> answer = new AtomicReference<>();
        HttpUtil.getInstance().xPost(context, form, context.getString(url), new HttpUtil.RequestResultCallBack() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onFailure() {
                // A failed request yields "failure", which is not JSON, so a caller that parses
                // the answer throws and the test fails.
                answer.set("failure");
            }

            @Override
            public void onCancelled() {
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
