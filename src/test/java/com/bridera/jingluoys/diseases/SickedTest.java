/*
 * Covers the diseases tab of MainActivity and the SickedDetailActivity it opens. showTab builds a
 * MainActivity, switches it to the tab, idles the looper and stores the activity in host, so
 * openFromTab can read the intent its row click started. Every openFromTab call builds a new
 * MainActivity and a new detail screen. rowTexts builds each row view straight from an adapter, so
 * list and grid contents are read without any layout pass. The note test relies on stored state: a
 * note saved on one disease must appear again when that disease is reopened.
 */
package com.bridera.jingluoys.diseases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.activity.SickedDetailActivity;
import com.bridera.jingluoys.activity.XueweiDetailActivity;
import com.bridera.jingluoys.activity.XueweiRrmarksActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The diseases tab: the list from raw/sicked.xml and a disease's detail with its acupoints and note. */
@RunWith(RobolectricTestRunner.class)
public class SickedTest {
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** The diseases tab of MainActivity. */
    private ListView showTab() {
        // host is replaced on each call, so started intents are read from the activity that
        // received the latest click.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.tab_sicked).performClick();
        // Idling runs the work posted by the tab click before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.fragment_sicked_listview);
    }

    /** Taps row {@code position} of the tab and opens the detail it starts. */
    private SickedDetailActivity openFromTab(int position) {
        ListView list = showTab();
        // No row view is passed, so the click listener gets only the position, which also serves
        // as the id.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SickedDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SickedDetailActivity.class, intent).setup().get();
    }

    /** The text each row of an adapter view shows in its TextView {@code textId}. */
    private static List<String> rowTexts(AdapterView<?> view, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Passing no recycled view makes the adapter build a fresh row for every index,
            // whether or not that row would be on screen.
            View row = view.getAdapter().getView(i, null, view);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsTheDiseasesOfSickedXml() {
        List<String> titles = rowTexts(showTab(), R.id.sicked_list_tv);
        // Both count and order must match exactly, so adding or moving a disease fails this test.
        assertEquals(List.of("感冒", "头痛", "失眠", "胃痛", "便秘", "肩颈酸痛", "腰痛", "痛经"), titles);
    }

    @Test
    public void detailShowsTheDiseaseAndItsAcupointsOpenTheirDetail() {
        SickedDetailActivity detail = openFromTab(1);
        assertEquals("头痛", text(detail, R.id.bingli_title));
        assertTrue(text(detail, R.id.bingli_content).contains("头部"));
        assertTrue(text(detail, R.id.bingli_food_title).contains("浓茶"));
        assertTrue(text(detail, R.id.bingli_food_other_title).contains("睡眠"));
        // Row index 1 must show the image created from the drawable resource sick_2.
        assertEquals(R.drawable.sick_2,
                shadowOf(((ImageView) detail.findViewById(R.id.sick_img_show)).getDrawable()).getCreatedFromResId());

        // 头痛 names three acupoints: the empty slots 4-6 stay out of the grid
        GridView grid = detail.findViewById(R.id.xuewei_gridview);
        assertEquals(List.of("风池", "合谷", "太冲"), rowTexts(grid, R.id.sicked_xuewei_tv));

        // a tapped acupoint opens that acupoint's detail
        grid.performItemClick(null, 2, 2);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(XueweiDetailActivity.class.getName(), next.getComponent().getClassName());
        XueweiDetailActivity acupoint = Robolectric.buildActivity(XueweiDetailActivity.class, next).setup().get();
        assertEquals("太冲", text(acupoint, R.id.xuewei_detail_title));
    }

    @Test
    public void detailShowsUpToSixAcupoints() {
        // 肩颈酸痛 names six
        GridView grid = openFromTab(5).findViewById(R.id.xuewei_gridview);
        assertEquals(List.of("风池", "肩井", "天宗", "后溪", "悬钟", "天柱"), rowTexts(grid, R.id.sicked_xuewei_tv));
    }

    @Test
    public void noteAddedOnADiseaseShowsOnReturnAndWhenOpenedAgain() {
        SickedDetailActivity detail = openFromTab(0);
        // A disease with no note shows the placeholder image and hides the note text.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_remarks_img).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.xuewei_remarks_tv).getVisibility());

        // the note screen, keyed by the disease's title
        detail.findViewById(R.id.xuewei_remarks_btn).performClick();
        // The note screen is started for a result, so the request is read from the for-result
        // record.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(XueweiRrmarksActivity.class.getName(), request.intent.getComponent().getClassName());
        XueweiRrmarksActivity note = Robolectric.buildActivity(XueweiRrmarksActivity.class, request.intent).setup().get();
        ((EditText) note.findViewById(R.id.remark_content_tv)).setText("多喝温水");
        note.findViewById(R.id.complete).performClick();
        assertTrue(note.isFinishing());
        // Robolectric does not deliver the result on its own; receiveResult passes the note's
        // result code and intent back to the detail screen.
        shadowOf(detail).receiveResult(request.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.xuewei_remarks_tv).getVisibility());
        assertEquals("多喝温水", text(detail, R.id.xuewei_remarks_tv));
        assertEquals(detail.getString(R.string.update_remarks), text(detail, R.id.xuewei_remarks_btn));

        // stored: it shows when the disease is opened again, and on no other disease
        assertEquals("多喝温水", text(openFromTab(0), R.id.xuewei_remarks_tv));
        // Index 2 is a different disease, and its note text stays hidden.
        assertEquals(View.GONE, openFromTab(2).findViewById(R.id.xuewei_remarks_tv).getVisibility());

        // an empty answer (the note deleted) goes back to the add state
        shadowOf(detail).receiveResult(request.intent, 0, new Intent().putExtra("remarks", ""));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_remarks_img).getVisibility());
        assertEquals(detail.getString(R.string.add_remarks), text(detail, R.id.xuewei_remarks_btn));
    }
}
