/*
 * Robolectric tests for a MainActivity with four tabs, its back-to-exit handling, the disease list
 * with its detail tabs, and the reminder settings. setUp starts the local stub server before the
 * activity is built, so requests made during start-up are answered, then idles the main looper.
 * The tab helper clicks a tab and reads the fragment placed in the main content container. Exiting
 * is tested by installing a temporary SecurityManager that turns System.exit into an exception.
 * The settings test follows one preference, "isonoff", as it drives both the switch icon and the
 * AlarmManager schedule.
 */
package com.bridera.jingluoys.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluo.activity.AlarmSettingActivity;
import com.bridera.jingluo.activity.MainActivity;
import com.bridera.jingluo.activity.SickedDetailActivity;
import com.bridera.jingluo.activity.TiXingSettingActivity;
import com.bridera.jingluo.fragment.BaodianFragment;
import com.bridera.jingluo.fragment.ChangshiFragment;
import com.bridera.jingluo.fragment.SettingFragment;
import com.bridera.jingluo.fragment.SickedFragment;
import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ChangShiExplainActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubserver.StubServer;

/** The other version's own MainActivity: its tabs, the ad that never shows, leaving, the disease list and settings. */
@RunWith(RobolectricTestRunner.class)
public class OtherMainTest {
    /**
     * Built afresh in setUp for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tab(int button) {
        // The fragment transaction is committed asynchronously, so the looper is idled before the
        // container is read.
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Only the key code and action are set, because the activity's onKeyUp is called directly.
     */
    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void showsItsFourTabsAndNoAdAndBackTwiceExits() throws Exception {
        assertEquals(View.GONE, main.findViewById(R.id.ads_need_bg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ads_change_bg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_rel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.domob_lin).getVisibility());
        // the ad types are refreshed from the stand-in's params.txt
        SharedPreferences setting = main.getSharedPreferences("setting", 0);
        // Defaults of 9 and 0 differ from the expected 1, so the check passes only once both
        // values have been written by the asynchronous refresh.
        TestSupport.waitFor(() -> setting.getInt("ads_type", 9) == 1 && setting.getInt("ads_natiiveads_type", 0) == 1);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BaodianFragment);
        assertTrue(tab(R.id.main_tab_menu_changshi) instanceof ChangshiFragment);
        assertTrue(tab(R.id.main_tab_menu_sicked) instanceof SickedFragment);
        assertTrue(tab(R.id.main_tab_menu_setting) instanceof SettingFragment);
        assertTrue(tab(R.id.main_tab_menu_baodian) instanceof BaodianFragment);

        // The first back press is consumed and only shows a toast; it does not finish the
        // activity.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back()));
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager saved = System.getSecurityManager();
        // Allowing every permission keeps the test able to restore the old manager, while
        // checkExit turns the exit into an exception the test can catch instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back());
            // Reached only if the second press did not call System.exit.
            fail("the second back within 3 s exits");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so that later tests run with the usual manager even if an
            // assertion above fails.
            System.setSecurityManager(saved);
        }
        // Both hold after the exception, so the activity finished and killed its process before
        // calling System.exit.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void basicsButtonsOpenTheirExplanation() {
        tab(R.id.main_tab_menu_changshi);
        main.findViewById(R.id.guasha).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangShiExplainActivity.class.getName(), next.getComponent().getClassName());
        // The guasha button sends ID 4, and the explanation screen built from that intent shows
        // the matching title.
        assertEquals(4, next.getIntExtra("ID", 0));
        ChangShiExplainActivity explain = Robolectric.buildActivity(ChangShiExplainActivity.class, next).setup().get();
        assertEquals("刮痧", ((TextView) explain.findViewById(R.id.zongshu_title)).getText().toString());
    }

    @Test
    public void diseaseListOpensItsFourTabs() {
        tab(R.id.main_tab_menu_sicked);
        ListView list = main.findViewById(R.id.fragment_sicked_listview);
        // Eight diseases are expected, and the first item's adapter value is its name.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("感冒", list.getAdapter().getItem(0));
        // Robolectric's item click needs only the position.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SickedDetailActivity.class.getName(), next.getComponent().getClassName());

        SickedDetailActivity detail = Robolectric.buildActivity(SickedDetailActivity.class, next).setup().get();
        // Lets the detail's posted setup finish before the tabs are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        String[] tabs = { "感冒", "风池、合谷、列缺、外关", "饮食宜清淡", "注意休息" };
        int[] buttons = { R.id.sicked_tab_menu_bing, R.id.sicked_tab_menu_xuewei, R.id.sicked_tab_menu_food,
                R.id.sicked_tab_menu_foodother };
        for (int i = 0; i < tabs.length; i++) {
            detail.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first tab writes into its own text view, and the other three share the second
            // one.
            TextView shown = detail.findViewById(i == 0 ? R.id.bingli_content1 : R.id.bingli_content2);
            assertTrue(shown.getText().toString().startsWith(tabs[i]));
        }
    }

    @Test
    public void settingsSwitchTheReminderAndOpenItsScreens() {
        tab(R.id.main_tab_menu_setting);
        AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = main.getSharedPreferences("sharepreferences", 0);

        ImageView onOff = main.findViewById(R.id.on_off);
        // With "isonoff" unset, the switch starts on the open icon.
        assertEquals(R.drawable.open, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.rel_yangs_tixing).performClick();
        // The first click stores 1, shows the close icon and leaves no alarm scheduled.
        assertEquals(1, prefs.getInt("isonoff", 0));
        assertEquals(R.drawable.close, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        main.findViewById(R.id.rel_yangs_tixing).performClick();
        assertEquals(0, prefs.getInt("isonoff", 1));
        // The second click stores 0 and schedules exactly one alarm.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        main.findViewById(R.id.rel_tixing_setting).performClick();
        // Each settings row only starts its screen, so checking the next started intent is enough.
        assertEquals(TiXingSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rel_tixing_time).performClick();
        assertEquals(AlarmSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
