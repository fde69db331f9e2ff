/*
 * Robolectric tests of start-up: MainActivity's params update against a local StubServer, the
 * privacy dialog SplashActivity shows on first start, what accepting or declining it does, and
 * MainActivity's bottom tabs swapping fragments in main_content. Before each test, setUp resets
 * singletons, grants the phone-state and external-storage permissions, and reports external
 * storage as mounted. Within one test, SharedPreferences written by one activity are read by the
 * next.
 */
package com.bridera.jingluoys.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.SplashActivity;
import com.bridera.jingluoys.fragment.DiscoverFragment;
import com.bridera.jingluoys.fragment.JingLuoFragment;
import com.bridera.jingluoys.fragment.SettingFragment;
import com.bridera.jingluoys.fragment.SickedFragment;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the process start does: the provider makes and copies the databases the meridians tab reads
    }

    /**
     * Gives the newest dialog only while it is showing, and null when none was made or it was
     * dismissed. A test that calls a method on the result fails with a NullPointerException when
     * no dialog showed.
     */
    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void mainStartsTheParamsUpdate() throws Exception {
        // The stub server is started before MainActivity is built, because setup() is what starts
        // the update.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences setting = main.getSharedPreferences("setting", 0);
        // Waits until the update has written app_version; 69 and 70 then check the stored values
        // against the stub server's latest version code and an ads type of 1.
        TestSupport.waitFor(() -> setting.contains("app_version"));
        assertEquals(StubServer.latestVersionCode, setting.getInt("app_version", -1));
        assertEquals(1, setting.getInt("ads_app_type", -1));
    }

    @Test
    public void firstStartAsksAndDecliningCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        TextView tips = dialog.findViewById(R.id.dialog_private_tips_title_2);
        // The first start must name both the privacy policy and the user agreement in the dialog's
        // tips.
        assertTrue(tips.getText().toString().contains("《隐私权政策》和《用户协议》"));
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Declining must finish the splash without starting any activity, so
        // getNextStartedActivity stays null.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void acceptingOpensMainWithoutAdAndIsNotAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog().findViewById(R.id.tv_confirm).performClick();
        // MainActivity's start is only seen after the main looper has run one second of queued
        // work.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Without this reset, privacyDialog could still return the first splash's dialog and make
        // the assertNull on 95 fail wrongly.
        ShadowDialog.reset();
        // A second launch in the same test shares the "setting" preferences, so the acceptance
        // stored by the first launch must suppress the dialog.
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(privacyDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so this passes only if isPrivateShow was actually written as false.
        assertFalse(again.get().getSharedPreferences("setting", 0).getBoolean("isPrivateShow", true));
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tab_group);
        // ids and shown are parallel arrays: checking tab ids[i] must put an instance of shown[i]
        // into main_content.
        int[] ids = {R.id.tab_sicked, R.id.tab_discover, R.id.tab_setting, R.id.tab_jingluo};
        Class<?>[] shown = {SickedFragment.class, DiscoverFragment.class, SettingFragment.class, JingLuoFragment.class};
        for (int i = 0; i < ids.length; i++) {
            tabs.check(ids[i]);
            // Lets the fragment transaction started by the check commit before the fragment is
            // looked up.
            ShadowLooper.idleMainLooper();
            Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            assertEquals(shown[i], fragment.getClass());
            // isShown also needs every ancestor visible, so a fragment that was added but hidden
            // fails here.
            assertTrue(fragment.getView().isShown());
        }
    }
}
