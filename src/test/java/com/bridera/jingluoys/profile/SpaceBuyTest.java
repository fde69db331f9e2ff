/*
 * Exercises CloudSpaceBuyActivity against StubServer, with a newly registered, logged-in account
 * for each test. setUp resets the app, logs in through ProfileTestSupport and keeps handles on the
 * cloud preferences and on the "setting" preferences. The tests read those preferences to tell
 * whether a purchase took effect. Alipay.setAnswerPaid decides whether the payment reports
 * success, and tearDown clears it. The tests cover plan prices and the unpaid path, a WeChat order
 * that must fail without a crash, and a paid purchase followed by the discover tab and a renewal.
 */
package com.bridera.jingluoys.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.JingLuoTestSearchActivity;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.YingYangMainActivity;
import com.bridera.jingluoys.cloud.CloudSpaceBuyActivity;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.pay.Alipay;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Buying or renewing cloud space: plan choice, the unpaid answers and a paid purchase. */
@RunWith(RobolectricTestRunner.class)
public class SpaceBuyTest {

    private CloudSpaceBuyActivity activity;
    private SharedPreferences cloud;
    private SharedPreferences setting;

    @Before
    public void setUp() throws Exception {
        ProfileTestSupport.reset();
        // The nanoTime suffix gives each test a new email, because the server rejects registering
        // an email it already holds.
        ProfileTestSupport.logIn("buyer" + System.nanoTime() + "@example.com");
        activity = Robolectric.buildActivity(CloudSpaceBuyActivity.class).setup().get();
        // ProfileTestSupport.reset nulled CloudUtils' static preference fields, so this call
        // fetches the preferences again.
        cloud = CloudUtils.getCloudSetting(activity);
        setting = activity.getSharedPreferences("setting", 0);
    }

    @After
    public void tearDown() {
        // The paid flag is static, so without this it would carry over into the next test.
        Alipay.setAnswerPaid(false);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void planChoiceAndUnpaidAlipayLeaveTheFreeState() {
        // The free-user label is shown for an account whose login answer has no purchase.
        assertEquals("免费用户", text(R.id.space_vip_date));
        activity.findViewById(R.id.space_buy_quarter_line).performClick();
        // Choosing the quarterly plan puts its price on the buy button.
        assertEquals("支付46.0元  购买", text(R.id.btn_buy));

        activity.findViewById(R.id.btn_buy).performClick();
        // Runs the main-thread work that the unpaid payment posted, so the checks below see its
        // outcome.
        ShadowLooper.idleMainLooper();
        assertEquals("免费用户", text(R.id.space_vip_date));
        assertEquals(View.GONE, activity.findViewById(R.id.space_vip_logo).getVisibility());
        // Neither preference key may be written when the payment did not succeed.
        assertFalse(cloud.contains("cloud_ads_type"));
        assertFalse(setting.contains("isAdsShow"));
    }

    @Test
    public void weChatOrderFailsHereWithoutCrashAndUnpaid() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Keeps the previous default handler so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception on a background thread, such as the order task's, is recorded instead of
        // ending the run, and is asserted null below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            activity.findViewById(R.id.weixin_pay_radio).performClick();
            activity.findViewById(R.id.btn_buy).performClick();
            // the order task runs on AsyncTask's serial executor: a task queued after it ends after it
            CountDownLatch after = new CountDownLatch(1);
            // The count-down runs only after the order task ahead of it on the executor has
            // finished. The 30-second bound turns a hung request into a failure.
            AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
            assertTrue(after.await(30, TimeUnit.SECONDS));
            // Then runs whatever the finished task posted to the main thread.
            ShadowLooper.idleMainLooper();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
        assertEquals("免费用户", text(R.id.space_vip_date));
        assertFalse(cloud.contains("cloud_ads_type"));
    }

    @Test
    public void paidPurchaseShowsTheEndDateAndRenews() throws Exception {
        Alipay.setAnswerPaid(true);
        activity.findViewById(R.id.space_buy_month_line).performClick();
        activity.findViewById(R.id.btn_buy).performClick();
        // Waits until the purchase stores ads type 1, then idles the main looper so the screen
        // applies its updates.
        TestSupport.waitFor(() -> cloud.getInt("cloud_ads_type", 0) == 1);
        ShadowLooper.idleMainLooper();

        // The expected end is one month from today at local midnight, formatted the way the screen
        // shows it and followed by the expiry suffix.
        Date end = Date.from(LocalDate.now().plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(Utils.yyyynMydr.format(end) + "到期", text(R.id.space_vip_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.space_vip_logo).getVisibility());
        assertTrue(cloud.getBoolean("cloud_space_available", false));
        // The default of true means a missing key fails; the purchase must write false.
        assertFalse(setting.getBoolean("isAdsShow", true));

        // the discover tab's tests open
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.tab_discover);
        // Lets the tab switch settle before the discover screen's rows are clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.self_test_jingluo_line).performClick();
        // getNextStartedActivity consumes the started intent, so the next check sees only the
        // activity started after it.
        assertEquals(JingLuoTestSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.self_ying_yang_line).performClick();
        assertEquals(YingYangMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a member renews: the button says so and the stand-in extends the running end date
        activity.findViewById(R.id.space_buy_month_line).performClick();
        // The monthly price again, now with the renewal wording because the account is a member.
        assertEquals("支付28.0元  续费", ((Button) activity.findViewById(R.id.btn_buy)).getText().toString());
        activity.findViewById(R.id.btn_buy).performClick();
        // The renewal extends the running end date rather than starting from today, so the new end
        // is two months from today.
        Date renewed = Date.from(LocalDate.now().plusMonths(2).atStartOfDay(ZoneId.systemDefault()).toInstant());
        TestSupport.waitFor(() -> text(R.id.space_vip_date).equals(Utils.yyyynMydr.format(renewed) + "到期"));
    }
}
