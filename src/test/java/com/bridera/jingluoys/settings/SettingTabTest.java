/*
 * Tests the main screen's settings tab while logged out. `setUp` opens MainActivity, selects the
 * settings tab, idles the looper so the fragment is attached, and keeps the tab's root view. `tap`
 * clicks a row and reports where the started intent leads: the component's class name, or the data
 * URI when the intent has no component. One test checks that each row opens its screen and that
 * the feedback row copies text to the clipboard. The other drives the update check against
 * StubServer, first with a newer version on offer and then with none.
 */
package com.bridera.jingluoys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.AboutPrivateActivity;
import com.bridera.jingluoys.activity.AboutUsActivity;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.cloud.CloudLoginActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings tab of the main screen, logged out: its header and rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    /**
     * Both fields are set fresh in `setUp` for every test and used by `tap`.
     */
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.reset();
        main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.tab_setting);
        // Without idling, the tab switch's fragment transaction may not have run and
        // `findFragmentById` would find no view.
        ShadowLooper.idleMainLooper();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    private String tap(int id) {
        tab.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Implicit intents such as the store link carry no component, so their data string is
        // returned for comparison instead.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void rowsOpenTheirScreensLoggedOut() {
        ImageView header = tab.findViewById(R.id.setting_head_photo);
        // Logged out, the header shows the default drawable resource.
        assertEquals(R.drawable.default_header, shadowOf(header.getDrawable()).getCreatedFromResId());
        assertEquals(CloudLoginActivity.class.getName(), tap(R.id.setting_head_photo));
        // The buy row opens login instead of buying and shows a toast asking the user to log in
        // first.
        assertEquals(CloudLoginActivity.class.getName(), tap(R.id.buy_vip_line));
        assertEquals("请登录后购买", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.lanhe.jingluoys", tap(R.id.rel_pingjia));
        assertEquals(AboutUsActivity.class.getName(), tap(R.id.rel_about_us));
        assertEquals(AboutPrivateActivity.class.getName(), tap(R.id.rel_about_private));

        // The feedback row starts no activity. It copies a fixed text to the clipboard and shows
        // the copy-success toast.
        tab.findViewById(R.id.rel_feedback).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234567890", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheNewerVersionElseSaysLatest() throws Exception {
        StubServer.start();
        // Makes the stub server announce version code 2 so the check finds an update and shows a
        // dialog with its release notes.
        StubServer.latestVersionCode = 2;
        try {
            tab.findViewById(R.id.rel_check_update).performClick();
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            assertEquals(main.getString(R.string.update_has_new_version), shadowOf(offer).getTitle().toString());
            assertEquals("修复已知问题\n改进备注同步", shadowOf(offer).getMessage().toString());
        } finally {
            // Resetting to 1 in `finally` restores the default even when an assertion fails, so
            // later checks see no newer version.
            StubServer.latestVersionCode = 1;
        }
        tab.findViewById(R.id.rel_check_update).performClick();
        String latest = main.getString(R.string.update_latest_version);
        // With the default version code restored, the same row now only shows the "latest version"
        // toast, polled because the check is asynchronous.
        TestSupport.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
    }
}
