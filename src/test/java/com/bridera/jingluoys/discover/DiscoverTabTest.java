/*
 * Drives the discover tab of a freshly set up MainActivity. setUp switches the tab group to
 * discover, runs the main looper and keeps the current fragment's root view. Tests then click rows
 * in that view and inspect either the intent the activity recorded as started or the dialog shown
 * last. tap and assertOpens use the main and tab fields, so they work only after setUp has run.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ChangShiExplainActivity;
import com.bridera.jingluoys.activity.ChangShiListActivity;
import com.bridera.jingluoys.activity.ImageShowActivity;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.ShiXueYangShengActivity;
import com.bridera.jingluoys.activity.ShuchaActivity;
import com.bridera.jingluoys.activity.WuQinXiExplainActivity;
import com.bridera.jingluoys.cloud.CloudSyncActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The discover tab of the main screen: each row opens its screen, the self-tests are behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.tab_discover);
        // The fragment change triggered by check is completed by idling the main looper before the
        // fragment in main_content is looked up.
        ShadowLooper.idleMainLooper();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /**
     * Returns the intent started by the click, or null if none was started. Each call removes that
     * intent from the activity's record.
     */
    private Intent tap(int row) {
        tab.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A null extra skips the extras check. Otherwise the value is compared with equals, so boxed
     * types must match: the Integer 2 does not equal a Long 2.
     */
    private void assertOpens(int row, Class<?> screen, String extra, Object value) {
        Intent intent = tap(row);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getExtras().get(extra));
        }
    }

    @Test
    public void eachRowOpensItsScreen() {
        assertOpens(R.id.sucha_line, ShuchaActivity.class, null, null);
        assertOpens(R.id.wuqinxi_line, WuQinXiExplainActivity.class, "is_wuqinxi", true);
        assertOpens(R.id.baduanjin_line, WuQinXiExplainActivity.class, "is_wuqinxi", false);
        assertOpens(R.id.changshi_line, ChangShiListActivity.class, null, null);
        // The three method rows open the same explain screen and differ only in the ID extra: 2, 4
        // and 5.
        assertOpens(R.id.anmo_method_line, ChangShiExplainActivity.class, "ID", 2);
        assertOpens(R.id.gusha_method_line, ChangShiExplainActivity.class, "ID", 4);
        assertOpens(R.id.baguan_method_line, ChangShiExplainActivity.class, "ID", 5);
        assertOpens(R.id.five_flavors_method_line, ImageShowActivity.class, "photo_index", 15);
        assertOpens(R.id.season_method_line, ImageShowActivity.class, "photo_index", 16);

        // This row is checked by building the started screen from its intent, reading the title it
        // shows and confirming that its back button finishes it.
        Intent four = tap(R.id.four_point_method_line);
        ShiXueYangShengActivity screen = Robolectric.buildActivity(ShiXueYangShengActivity.class, four).setup().get();
        assertEquals("四穴养生", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutPurchaseTheSelfTestsShowTheBuyDialog() {
        // In a fresh test nothing has been bought, so the click shows a dialog rather than
        // starting a screen, and getLatestDialog picks up that dialog.
        tab.findViewById(R.id.self_test_jingluo_line).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.jingluo_buy_spaces_tips),
                ((TextView) dialog.findViewById(R.id.space_buy_tips_title)).getText().toString());
        // logged out, buying starts at the account screen
        dialog.findViewById(R.id.renewal_now_line).performClick();
        // The renew line both starts CloudSyncActivity and dismisses the dialog.
        assertEquals(CloudSyncActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // The second self-test row shows the same dialog layout with its own tip string, so both
        // rows are read through space_buy_tips_title.
        tab.findViewById(R.id.self_ying_yang_line).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.yingyang_buy_spaces_tips),
                ((TextView) dialog.findViewById(R.id.space_buy_tips_title)).getText().toString());
        dialog.findViewById(R.id.rate_nexttime_line).performClick();
        assertFalse(dialog.isShowing());
        // The earlier getNextStartedActivity call already removed the CloudSyncActivity intent, so
        // null here means the next-time line started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
