/*
 * Robolectric tests for live acupoint search, in which each setText fires the screen's text
 * watcher with no button press. A query that matches shows the result list and hides the empty
 * text; a query with no match, or a blank one, does the opposite. Clicking a hit starts the detail
 * screen with that acupoint's id.
 */
package com.bridera.jingluoys.meridians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.XueweiDetailActivity;
import com.bridera.jingluoys.activity.XueweiSearchActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Acupoint search: live results by part of a name, the empty text, opening a hit. */
@RunWith(RobolectricTestRunner.class)
public class XueweiSearchTest {

    /**
     * Each test gets a fresh activity and its views from setUp.
     */
    private XueweiSearchActivity activity;
    private EditText input;
    private ListView list;
    private TextView empty;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(XueweiSearchActivity.class).setup().get();
        input = activity.findViewById(R.id.searchText);
        list = activity.findViewById(R.id.listView);
        empty = activity.findViewById(R.id.tv);
    }

    @Test
    public void partOfANameListsThePlainNamesAndOpensTheDetail() {
        input.setText("太");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The empty text is made INVISIBLE rather than GONE, so the assertions check for that
        // exact state.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        int count = list.getAdapter().getCount();
        assertTrue(count > 0);
        for (int i = 0; i < count; i++) {
            // Each row's display name must contain the query and have its bracketed number
            // removed.
            String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.search_xuewei_name)).getText().toString();
            // 名称已去掉 "(序号)"
            assertTrue(name, name.contains("太") && !name.contains(")"));
        }

        // Clicking the first hit passes a positive database id, which the detail screen needs.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XueweiDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("xuewei_ID", -1) > 0);
    }

    @Test
    public void unknownOrEmptyInputShowsTheEmptyText() {
        input.setText("不存在的穴");
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Showing results first proves that the blank input below hides a list that was visible,
        // not one that was already hidden.
        input.setText("太");
        // Input of spaces only is handled like an empty query, and no list is shown.
        input.setText("  ");
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.findViewById(R.id.search_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
