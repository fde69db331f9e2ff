/*
 * Robolectric tests that tap layouts used by activities in both com.bridera.jingluo and
 * com.bridera.jingluoys. Taps are sent as real touch events to the decor view, so each one reaches
 * whatever view lies on top at that point, rather than calling performClick on a chosen view. One
 * test checks that the com.bridera.jingluo screens handle every control they show; the other
 * checks that the com.bridera.jingluoys screens hide the extra views or let taps through to their
 * own controls. The tall w360dp-h1200dp configuration gives the layouts room, so views are laid
 * out with non-zero height.
 */
package com.bridera.jingluoys.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridera.jingluo.activity.AssessActivity;
import com.bridera.jingluo.activity.SearchXueweiActivity;
import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.XueweiRrmarksActivity;
import com.bridera.jingluoys.activity.XueweiSearchActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layouts both versions share, tapped as a finger would: each version handles what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SharedLayoutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds, sets up and idles, so posted layout and data work has run before the test reads
        // any views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger's tap on the middle of the view: it goes to whatever lies on top there. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner in window coordinates, which is what the
        // decor view expects. For example, a 100×40 view at (20, 300) is tapped at (70, 320).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP carry the same time, so the pair counts as a tap, not a long press.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps every control the screen shows; a view wired to a missing click(View) would throw. */
    private static void tapAll(Activity activity, View view) {
        // Only views that are shown, clickable and laid out with height are tapped; their children
        // are still walked afterwards, even when the tap started another screen.
        if (view.isShown() && view.isClickable() && view.getHeight() > 0) {
            tap(activity, view);
        }
        // Plain views fail the instanceof check and end the recursion; children are visited depth
        // first, in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapAll(activity, ((ViewGroup) view).getChildAt(i));
        }
    }

    private static Intent next(Activity activity) {
        // Pops the next started Intent, or returns null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the diseases tab of a main screen and taps its first disease. */
    private static Intent firstDisease(Activity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.fragment_sicked_listview)).performItemClick(null, 0, 0);
        return next(main);
    }

    @Test
    public void otherVersionHandlesEveryControlItShows() {
        Activity viewer = start(com.bridera.jingluo.activity.ImageShowActivity.class, new Intent());
        tap(viewer, viewer.findViewById(R.id.button_back));
        assertTrue(viewer.isFinishing());

        Activity search = start(SearchXueweiActivity.class, new Intent());
        tap(search, search.findViewById(R.id.search_close_btn));
        assertTrue(search.isFinishing());

        Activity about = start(com.bridera.jingluo.activity.AboutUsActivity.class, new Intent());
        tap(about, about.findViewById(R.id.button_back));
        assertTrue(about.isFinishing());

        Activity detail = start(com.bridera.jingluo.activity.XueweiDetailActivity.class, new Intent().putExtra("xuewei_ID", 1));
        // The xuewei_video_player view is not shown on this screen.
        assertFalse(detail.findViewById(R.id.xuewei_video_player).isShown());
        tap(detail, detail.findViewById(R.id.xuewei_remarks_btn));
        Intent note = next(detail);
        assertEquals(AssessActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(1, note.getIntExtra("xuewei_id", 0));
        // This call makes no asserts, so it only fails if some tap throws.
        tapAll(detail, detail.getWindow().getDecorView());

        Activity list = start(com.bridera.jingluo.activity.MainActivity.class, new Intent());
        Activity sicked = start(com.bridera.jingluo.activity.SickedDetailActivity.class, firstDisease(list, R.id.main_tab_menu_sicked));
        assertTrue(sicked.findViewById(R.id.sicked_radioGroup_menu).isShown());
        // Its tab page covers the program's page: a tap on that back button reaches the page's own
        tap(sicked, sicked.findViewById(R.id.button_back));
        assertTrue(sicked.isFinishing());
        tapAll(sicked, sicked.getWindow().getDecorView());
    }

    /** Here the other version's views are hidden, or let a tap through to the program's own control. */
    @Test
    public void programShowsNoControlOfTheOtherVersion() {
        Activity viewer = start(com.bridera.jingluoys.activity.ImageShowActivity.class, new Intent());
        tap(viewer, viewer.findViewById(R.id.button_back));
        assertTrue(viewer.isFinishing());

        Activity search = start(XueweiSearchActivity.class, new Intent());
        tap(search, search.findViewById(R.id.search_close_btn));
        assertTrue(search.isFinishing());

        Activity detail = start(com.bridera.jingluoys.activity.XueweiDetailActivity.class, new Intent().putExtra("xuewei_ID", 1));
        // isShown is false if the view or any of its ancestors is not VISIBLE, so each of these
        // three must be hidden somewhere up its chain.
        for (int id : new int[] { R.id.bemo_title, R.id.bemo_img, R.id.bemo_lin2 }) {
            assertFalse(detail.findViewById(id).isShown());
        }
        tap(detail, detail.findViewById(R.id.xuewei_remarks_btn));
        assertEquals(XueweiRrmarksActivity.class.getName(), next(detail).getComponent().getClassName());

        Activity list = start(MainActivity.class, new Intent());
        Activity sicked = start(com.bridera.jingluoys.activity.SickedDetailActivity.class, firstDisease(list, R.id.tab_sicked));
        // The sicked_radioGroup_menu is shown on the com.bridera.jingluo screen but must not be
        // shown here.
        assertFalse(sicked.findViewById(R.id.sicked_radioGroup_menu).isShown());
        tap(sicked, sicked.findViewById(R.id.button_back));
        assertTrue(sicked.isFinishing());
    }
}
