/*
 * Robolectric tests that walk the com.bridera.jingluo activities as a user would: from the grid of
 * twelve entries into MainDetailActivity and its tabs, then the acupoint search list, then
 * XueweiDetailActivity with its diagram and note screen. Each step reads the Intent the current
 * screen started from its shadow, asserts on the target class and extras, and builds the next
 * activity from that same Intent, so every screen is fed exactly what the one before it passed on.
 * The note test keeps one ActivityController so it can pause and resume the detail screen after
 * AssessActivity saves.
 */
package com.bridera.jingluoys.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluo.activity.AssessActivity;
import com.bridera.jingluo.activity.ImageShowActivity;
import com.bridera.jingluo.activity.MainActivity;
import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.activity.SearchXueweiActivity;
import com.bridera.jingluo.activity.XueweiDetailActivity;
import com.bridera.jingluo.activity.XueweiTuJieActivity;
import com.bridera.jingluoys.TestSupport;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The other version's meridian grid, meridian detail, acupoint search, acupoint detail and its note. */
@RunWith(RobolectricTestRunner.class)
public class OtherMeridianTest {

    /**
     * Runs before every test, resetting singletons first and then starting StubServer; either call
     * may throw, and that fails the test before its body runs.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        StubServer.start();
    }

    /**
     * Throws ClassCastException if the id is not a TextView (EditText passes, being a subclass)
     * and NullPointerException if the id is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity pops one Intent from the shadow's queue, so each call uses up one
     * start; if nothing was started it returns null and reading the component throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Idling the main looper after the click lets posted work run, so the caller can read the
     * newly selected tab's views straight away.
     */
    private static void tab(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares drawables by the resource id they were created from, so a test can match an
     * R.drawable constant instead of comparing bitmaps.
     */
    private static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridOpensTheMeridianWithItsFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume; the idle then drains posted work before the grid
        // adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.fragment_main_gridview);
        assertEquals(12, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent intent = next(main, MainDetailActivity.class);
        assertEquals("肺经", intent.getStringExtra("xinjing_name"));

        // Built from the very Intent the grid click started, so the xinjing_name extra checked
        // above is the one this screen reads.
        MainDetailActivity detail = Robolectric.buildActivity(MainDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("肺经", text(detail, R.id.tujie_title));
        assertEquals(R.drawable.fj, drawable(detail, R.id.img_show));
        // Tapping the picture starts ImageShowActivity, and the viewer must show the same drawable
        // resource the detail screen showed.
        detail.findViewById(R.id.img_show).performClick();
        Intent photo = next(detail, ImageShowActivity.class);
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, photo).setup().get();
        assertEquals(R.drawable.fj, drawable(viewer, R.id.image));

        // The tabs are visited in this order on one detail screen, each through tab(), which
        // clicks and idles before anything is read.
        tab(detail, R.id.main_tab_menu_zongshu);
        assertEquals("手太阴肺经", text(detail, R.id.zongshu_title));
        assertTrue(text(detail, R.id.zongshu_title_tv).startsWith("咳嗽"));

        tab(detail, R.id.main_tab_menu_xuewei);
        ListView acupoints = detail.findViewById(R.id.fragment_xuewei_listview);
        assertEquals(5, acupoints.getAdapter().getCount());
        // Here list position 1 must send xuewei_ID 2; the default 0 passed to getIntExtra would
        // show up if no id were sent.
        shadowOf(acupoints).performItemClick(1);
        assertEquals(2, next(detail, XueweiDetailActivity.class).getIntExtra("xuewei_ID", 0));

        tab(detail, R.id.main_tab_menu_time);
        assertEquals("寅时：3点至5点", text(detail, R.id.time_jingluo_tv));
    }

    @Test
    public void searchListsMatchesAndOpensOne() {
        SearchXueweiActivity search = Robolectric.buildActivity(SearchXueweiActivity.class).setup().get();
        ListView list = search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.searchText)).setText("三里");
        // setText is followed by no looper idle, so the list count has to change while setText
        // itself runs.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the row views; without it the ListView has no children for
        // findIndexOfItemContainingText to search.
        shadowOf(list).populateItems();
        assertEquals(0, shadowOf(list).findIndexOfItemContainingText("手三里"));
        assertEquals(1, shadowOf(list).findIndexOfItemContainingText("足三里"));
        shadowOf(list).performItemClick(1);
        assertEquals(12, next(search, XueweiDetailActivity.class).getIntExtra("xuewei_ID", 0));

        ((EditText) search.findViewById(R.id.searchText)).setText("不存在的穴位");
        assertEquals(android.view.View.INVISIBLE, list.getVisibility());
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void acupointOpensItsDiagramAndItsNoteAndShowsTheSavedNote() {
        // The detail screen is started directly with xuewei_ID 1, and its controller is kept so
        // the lifecycle can be driven again later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XueweiDetailActivity.class).putExtra("xuewei_ID", 1);
        ActivityController<XueweiDetailActivity> controller = Robolectric.buildActivity(XueweiDetailActivity.class, intent).setup();
        XueweiDetailActivity detail = controller.get();
        assertEquals("中府", text(detail, R.id.xuewei_detail_title));
        assertEquals("[经络] 肺经", text(detail, R.id.xuewei_jingluo_tv));
        // Before any note exists for acupoint 1, bemo_title is INVISIBLE.
        assertEquals(android.view.View.INVISIBLE, detail.findViewById(R.id.bemo_title).getVisibility());

        detail.findViewById(R.id.tujie).performClick();
        XueweiTuJieActivity diagram = Robolectric.buildActivity(XueweiTuJieActivity.class,
                next(detail, XueweiTuJieActivity.class)).setup().get();
        assertEquals("中府", text(diagram, R.id.xuewei_detail_title));
        assertEquals(R.drawable.fjxx, drawable(diagram, R.id.tup_show));

        detail.findViewById(R.id.add_assess).performClick();
        Intent note = next(detail, AssessActivity.class);
        // The note screen uses the key xuewei_id in lower case, while the detail screen reads
        // xuewei_ID; the two keys differ only in case.
        assertEquals(1, note.getIntExtra("xuewei_id", 0));
        AssessActivity assess = Robolectric.buildActivity(AssessActivity.class, note).setup().get();
        ((EditText) assess.findViewById(R.id.assess_content)).setText("按揉三分钟，胸闷减轻");
        assess.findViewById(R.id.assess_save).performClick();
        // No result is fed back to the detail screen, so after its resume the detail screen has to
        // find the saved note by itself.
        assertTrue(assess.isFinishing());

        // Pausing and then resuming replays what happens on return from the note screen, and the
        // views must switch from the empty state to the saved note.
        controller.pause().resume();
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.bemo_title).getVisibility());
        assertEquals(android.view.View.INVISIBLE, detail.findViewById(R.id.bemo_img).getVisibility());
        assertEquals("按揉三分钟，胸闷减轻", text(detail, R.id.assess_tv));
        // Reopening the note through bemo_lin2 must load the stored text back into assess_content,
        // which shows the note was saved and not only displayed.
        detail.findViewById(R.id.bemo_lin2).performClick();
        assess = Robolectric.buildActivity(AssessActivity.class, next(detail, AssessActivity.class)).setup().get();
        assertEquals("按揉三分钟，胸闷减轻", text(assess, R.id.assess_content));
    }
}
