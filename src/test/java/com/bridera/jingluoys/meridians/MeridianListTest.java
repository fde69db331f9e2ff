/*
 * Robolectric tests for the meridian grid on the main screen and the meridian detail screen, with
 * each test building its activity on the database restored by setUp. The first test drives the
 * grid, and its clicks are checked through the intents the activity starts rather than by opening
 * the target screens. The detail tests start the detail activity with a "jingluo_name" extra and
 * read its header texts and acupoint list rows. They also check that exactly one row carries the
 * logo mark and that the adapter clears the mark when a row view is reused.
 */
package com.bridera.jingluoys.meridians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ImageShowActivity;
import com.bridera.jingluoys.activity.JingLuoDetailActivity;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.XueweiDetailActivity;
import com.bridera.jingluoys.activity.XueweiSearchActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meridians tab: the list of meridians and a meridian's detail with its acupoints. */
@RunWith(RobolectricTestRunner.class)
public class MeridianListTest {

    @Before
    public void setUp() throws Exception {
        // Clears shared singletons so that one test's cached database or service state cannot leak
        // into the next.
        TestSupport.resetSingletons();
        // 和应用启动时一样：数据库由 provider 建好并拷贝
    }

    @Test
    public void tabListsTheMeridiansAndOpensDetailOrSearch() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so that the grid's fragment and adapter are in place before
        // the views are queried.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = host.findViewById(R.id.fragment_main_gridview);
        // Twelve grid entries are expected, and position 0 must be the one whose label is checked
        // and then clicked.
        assertEquals(12, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("肺经", ((TextView) first.findViewById(R.id.jingluos_list_textview)).getText().toString());

        grid.performItemClick(first, 0, 0);
        // getNextStartedActivity pops the most recent intent, so each click is checked right after
        // it is made.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(JingLuoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("肺经", next.getStringExtra("jingluo_name"));

        // The search button lives on the same host, so no new activity is built to test it.
        host.findViewById(R.id.fragment_main_button_search).performClick();
        assertEquals(XueweiSearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheMeridianAndMarksItsYuanxue() {
        Intent intent = new Intent().putExtra("jingluo_name", "肺经");
        JingLuoDetailActivity activity = Robolectric.buildActivity(JingLuoDetailActivity.class, intent).setup().get();

        assertEquals("肺经", ((TextView) activity.findViewById(R.id.jingluo_detail_title)).getText().toString());
        assertEquals("手太阴肺经", ((TextView) activity.findViewById(R.id.jingluo_detail_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.jingluo_time_tv)).getText().toString().contains("3点"));

        ListView list = activity.findViewById(R.id.jingluo_xuewei_listview);
        // The list's adapter counts header views as positions, so the scan starts after them and
        // uses the same positions that performItemClick expects.
        int headers = list.getHeaderViewsCount();
        int marked = -1;
        for (int i = headers; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.jingluo_test_xuewei_logo).getVisibility() == View.VISIBLE) {
                // The marker must still be unset here, which fails the test if a second row shows
                // the logo.
                assertEquals(-1, marked);
                marked = i;
                assertTrue(((TextView) row.findViewById(R.id.xuewei_list_tv)).getText().toString().endsWith("太渊"));
            }
        }
        // Confirms that the scan found a marked row at all, since marked stays -1 otherwise.
        assertTrue(marked > 0);

        // The click uses the adapter position found above, header offset included, and a null view
        // is enough for the item-click listener.
        list.performItemClick(null, marked, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XueweiDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("xuewei_ID", -1) > 0);

        // 肺经 的图 fj 是第 14 张
        activity.findViewById(R.id.jingluo_img).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());
        // The image viewer takes a zero-based index, so the fourteenth picture arrives as 13.
        assertEquals(13, next.getIntExtra("photo_index", -1));
    }

    @Test
    public void aRecycledRowDropsTheYuanxueMark() {
        Intent intent = new Intent().putExtra("jingluo_name", "肺经");
        JingLuoDetailActivity activity = Robolectric.buildActivity(JingLuoDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.jingluo_xuewei_listview);
        View row = null;
        int i = list.getHeaderViewsCount();
        // Each call passes the previous row back as convertView, so the adapter recycles one view.
        // The loop stops on the first row with a visible logo, and i already points one past it.
        while (row == null || row.findViewById(R.id.jingluo_test_xuewei_logo).getVisibility() != View.VISIBLE) {
            // For example, with one header and the mark on position 3, calls run for 1, 2 and 3
            // and leave i at 4.
            row = list.getAdapter().getView(i++, row, list);
        }
        // Reuses the marked view for the next, unmarked position, so the adapter must set the logo
        // back to GONE rather than leave it visible.
        row = list.getAdapter().getView(i, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.jingluo_test_xuewei_logo).getVisibility());
    }
}
