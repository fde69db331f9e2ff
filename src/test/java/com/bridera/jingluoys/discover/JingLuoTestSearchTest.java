/*
 * Exercises the search screen that maps a typed symptom to body parts and then to the points to
 * check. The tests read the ListView right after setText without running the looper, so the
 * filtering must happen on the text change itself. rows() reads the list back through its adapter,
 * and click() passes a row to the item-click listener. One list view serves both stages, so what
 * it shows depends on how many clicks came before.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.JingLuoDetailActivity;
import com.bridera.jingluoys.activity.JingLuoTestSearchActivity;
import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JingLuoTestSearchTest {
    private JingLuoTestSearchActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(JingLuoTestSearchActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // A list that is not visible counts as empty, whatever its adapter still holds.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(String.valueOf(list.getAdapter().getItem(i)));
            }
        }
        return rows;
    }

    private void click(int position) {
        // Pending main-looper work runs first, so the row view for the click is built after the
        // last text change has been handled.
        ShadowLooper.idleMainLooper();
        // The row view is built fresh from the adapter, and the position is passed as the item id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aSymptomListsItsPartsThenTheMeridiansToCheck() {
        ((EditText) activity.findViewById(R.id.searchText)).setText("痛");
        List<String> parts = rows();
        assertEquals(true, parts.contains("头痛"));
        assertEquals(true, parts.contains("腰痛"));

        // Clicking a part switches the same list to the points for that part; here that is a
        // single entry.
        click(parts.indexOf("腰痛"));
        assertEquals(List.of("膀胱经：委中"), rows());
        assertEquals(activity.getString(R.string.jingluo_test_check, "腰痛"),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());

        click(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(JingLuoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("膀胱经", detail.getStringExtra("jingluo_name"));
    }

    @Test
    public void aRowWithTwoMatchingPartsListsBoth() {
        ((EditText) activity.findViewById(R.id.searchText)).setText("部");
        // The expected list must match in content and exact order, and the row holding two
        // matching parts contributes both of them, next to each other.
        assertEquals(List.of("头部", "面部", "面部肿痛", "腹部", "胸部", "腰部", "足部"), rows());
    }

    @Test
    public void aPointWithoutAMeridianNameIsLookedUpWithoutThrowing() {
        // Xuewei equality is checked directly: a point built from an int and a name must compare
        // unequal to one built with a meridian name, and the comparison must not throw.
        assertEquals(false, List.of(new Xuewei("肺经", "中府")).contains(new Xuewei(1, "中府")));
    }

    @Test
    public void anUnknownOrEmptySearchListsNothing() {
        EditText search = activity.findViewById(R.id.searchText);
        search.setText("没有这种症状");
        assertEquals(List.of(), rows());
        assertEquals(activity.getString(R.string.jingluo_test_empty),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        // An empty query must list nothing as well, not every row.
        search.setText("");
        assertEquals(List.of(), rows());
    }
}
