/*
 * Drives the register and find-password screens. It checks the validation toasts shown before any
 * request, and the find-password throttle read from a stored timestamp. Against the local
 * StubServer it checks a successful registration, the refusal of an address already taken, and the
 * masked address in the find-password dialog. The helpers type into EditTexts, fill in and submit
 * the register form, and read the latest toast. Test mails include `System.nanoTime()`, so each
 * run registers a fresh address.
 */
package com.bridera.jingluoys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.EditText;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.cloud.CloudFindPasswordActivity;
import com.bridera.jingluoys.cloud.CloudRegistActivity;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Register and find password: the checks made before asking the server, and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the text of the most recent toast, or null when none has been shown since the last
     * reset.
     */
    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds a fresh register screen, fills in all three fields, taps register, and returns the
     * activity so callers can resolve strings or wait on it.
     */
    private static CloudRegistActivity register(String user, String password, String repeat) {
        CloudRegistActivity activity = Robolectric.setupActivity(CloudRegistActivity.class);
        type(activity, R.id.userId, user);
        type(activity, R.id.password, password);
        type(activity, R.id.repeat_password, repeat);
        activity.findViewById(R.id.regist).performClick();
        return activity;
    }

    /**
     * `message` is a string resource id, resolved through the activity just used so it matches the
     * toast's text.
     */
    private static void assertRegisterToast(String user, String password, String repeat, int message) {
        assertEquals(register(user, password, repeat).getString(message), lastToast());
    }

    @Test
    public void registerChecksEachFieldFirst() {
        // Each row leaves exactly one thing wrong. An empty password and an empty repeat both give
        // the same message, and the mail format is checked only after the password fields pass.
        assertRegisterToast("", "secret1", "secret1", R.string.sync_register_account_not_null);
        assertRegisterToast("new@example.com", "", "secret1", R.string.sync_register_psw_not_null);
        assertRegisterToast("new@example.com", "secret1", "", R.string.sync_register_psw_not_null);
        assertRegisterToast("new@example.com", "secret1", "secret2", R.string.sync_register_dif_psw);
        assertRegisterToast("not-a-mail", "secret1", "secret1", R.string.sync_email_format_wrong);
    }

    @Test
    public void findPasswordRefusesABadAddressAndASecondRequestWithinFiveMinutes() {
        CloudFindPasswordActivity activity = Robolectric.setupActivity(CloudFindPasswordActivity.class);
        type(activity, R.id.userId, "someone@");
        activity.findViewById(R.id.get).performClick();
        assertEquals(activity.getString(R.string.sync_email_wrong_format), lastToast());

        // Stores a last request time four minutes ago. Because that is inside the five-minute
        // window, the next valid request is refused before it reaches the server.
        CloudUtils.getCloudEditor(activity).putLong("findpwd_update_time", System.currentTimeMillis() - 4 * 60 * 1000).commit();
        type(activity, R.id.userId, "someone@example.com");
        activity.findViewById(R.id.get).performClick();
        assertEquals("操作过于频繁，请稍等5分钟后再试", lastToast());
    }

    @Test
    public void aOneLetterNameOrASubdomainIsAValidMail() throws Exception {
        StubServer.start();
        // One address has a one-letter local part and the other a subdomain. Both must pass the
        // format check and reach the server.
        for (String mail : new String[] {"a@x" + System.nanoTime() + ".com", "reg" + System.nanoTime() + "@mail.example.com"}) {
            // Clears the previous loop's success toast so the wait below cannot pass on it.
            ShadowToast.reset();
            CloudRegistActivity activity = register(mail, "secret1", "secret1");
            // The request completes asynchronously, so the test polls until the success toast
            // appears instead of asserting at once.
            TestSupport.waitFor(() -> activity.getString(R.string.sync_register_success).equals(lastToast()));
        }
    }

    @Test
    public void newMailRegistersAndClosesATakenOneIsRefusedAndFindPasswordMasksIt() throws Exception {
        StubServer.start();
        String mail = "reg" + System.nanoTime() + "@example.com";
        CloudRegistActivity first = register(mail, "secret1", "secret1");
        TestSupport.waitFor(() -> first.getString(R.string.sync_register_success).equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        // Advances the main looper by one second so that a finish posted with a delay after
        // success can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(first.isFinishing());

        // Registering the same mail again must get the "already exists" answer, and the progress
        // dialog must still be dismissed.
        CloudRegistActivity again = register(mail, "secret2", "secret2");
        TestSupport.waitFor(() -> again.getString(R.string.sync_register_account_exist).equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        CloudFindPasswordActivity find = Robolectric.setupActivity(CloudFindPasswordActivity.class);
        type(find, R.id.userId, mail);
        find.findViewById(R.id.get).performClick();
        // Polls until the result dialog with a close button replaces the progress dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // For `reg<nanos>@example.com` the message keeps the first letter, shows six asterisks for
        // the rest of the local part, and keeps the domain: `r******@example.com`.
        assertEquals(find.getString(R.string.sync_find_password_str_1) + "r******@example.com"
                + find.getString(R.string.sync_find_password_str_2), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
