/*
 * Robolectric tests for adding, changing and deleting an acupoint's note, and for the sync markers
 * these actions leave behind. RemarksService is used directly to seed notes as if they had come
 * from a sync, and to read back both the stored notes and the backup rows that hold the pending
 * markers. Notes are edited either on the note screen reached from the detail screen, with its
 * result passed back by hand, or on the note screen opened directly by acupoint name. The
 * assertions show the marker sequence: a new note gets 2, a change to a synced note gets 3, and
 * deleting a synced note leaves only 1. A note that is added and then deleted before any sync
 * leaves no marker. The back button asks whether to save only when unsaved text is present.
 */
package com.bridera.jingluoys.meridians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.XueweiDetailActivity;
import com.bridera.jingluoys.activity.XueweiRrmarksActivity;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** An acupoint's note: add, change and delete from the detail screen, with the sync markers. */
@RunWith(RobolectricTestRunner.class)
public class XueweiRemarksTest {

    /**
     * Rebuilt in setUp after the singletons are reset, so it reads the same database the
     * activities write.
     */
    private RemarksService remarks;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        remarks = new RemarksService(RuntimeEnvironment.getApplication());
    }

    /**
     * Lists the sync type of each backup row in the order the service returns them; an empty list
     * means nothing is waiting to sync.
     */
    private List<Integer> markers() {
        List<Integer> types = new ArrayList<>();
        for (XueweiRemarks r : remarks.findRemarksBackup()) {
            types.add(r.getSync_type());
        }
        return types;
    }

    /**
     * Opens the note screen straight from an acupoint name, without a detail screen to return a
     * result to.
     */
    private static XueweiRrmarksActivity notes(String name) {
        return Robolectric.buildActivity(XueweiRrmarksActivity.class, new Intent().putExtra("xuewei_name", name)).setup().get();
    }

    /** Opens the note screen from the detail, lets {@code edit} act on it and hands its result back. */
    private static void editNote(XueweiDetailActivity detail, java.util.function.Consumer<XueweiRrmarksActivity> edit) {
        detail.findViewById(R.id.xuewei_remarks_btn).performClick();
        // The detail opens the note screen for a result, and the captured request supplies both
        // the intent to build it from and the key for handing the result back.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(XueweiRrmarksActivity.class.getName(), request.intent.getComponent().getClassName());
        XueweiRrmarksActivity note = Robolectric.buildActivity(XueweiRrmarksActivity.class, request.intent).setup().get();
        edit.accept(note);
        // The note screen must have finished before its result code and intent are read.
        assertTrue(note.isFinishing());
        // Passing the original request intent lets Robolectric match the result to that request,
        // so the detail's onActivityResult runs as it would after a real return.
        shadowOf(detail).receiveResult(request.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
    }

    private static void type(XueweiRrmarksActivity note, String text) {
        ((EditText) note.findViewById(R.id.remark_content_tv)).setText(text);
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Presses the button on the latest dialog, then idles the main looper so that work posted
        // by the button's handler, such as finishing, has run before the next assertion.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoteShown(XueweiDetailActivity detail, String text) {
        TextView button = detail.findViewById(R.id.xuewei_remarks_btn);
        TextView shown = detail.findViewById(R.id.xuewei_remarks_tv);
        // A null text means that no note is expected: the button offers to add one, the note text
        // is hidden and the empty picture shows.
        if (text == null) {
            assertEquals(detail.getString(R.string.add_remarks), button.getText().toString());
            assertEquals(View.GONE, shown.getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.no_remarks_img).getVisibility());
        } else {
            assertEquals(detail.getString(R.string.update_remarks), button.getText().toString());
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertEquals(text, shown.getText().toString());
        }
    }

    @Test
    public void noteAddedChangedAndDeletedFromTheDetail() {
        int id = new JingluoService(RuntimeEnvironment.getApplication()).findXueWeiIDBySearchname("合谷");
        XueweiDetailActivity detail = Robolectric.buildActivity(XueweiDetailActivity.class, new Intent().putExtra("xuewei_ID", id)).setup().get();
        assertNoteShown(detail, null);

        editNote(detail, note -> {
            type(note, "按揉三分钟");
            note.findViewById(R.id.complete).performClick();
        });
        assertNoteShown(detail, "按揉三分钟");
        // The saved text is also checked in the store, not only on the screen.
        assertEquals("按揉三分钟", remarks.findXueweiRemarksByName("合谷").get(0).getContent());
        // A new note that has never been synced leaves a single marker of type 2.
        assertEquals(List.of(2), markers());

        editNote(detail, note -> {
            // The note screen opens holding the stored text, so a second edit changes that note
            // rather than adding another.
            assertEquals("按揉三分钟", ((EditText) note.findViewById(R.id.remark_content_tv)).getText().toString());
            type(note, "按揉五分钟");
            note.findViewById(R.id.complete).performClick();
        });
        assertNoteShown(detail, "按揉五分钟");
        // not yet synced: it stays an addition
        assertEquals(List.of(2), markers());

        editNote(detail, note -> {
            note.findViewById(R.id.button_delete).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        });
        assertNoteShown(detail, null);
        // The note row itself is removed, not just hidden on the detail screen.
        assertTrue(remarks.findXueweiRemarksByName("合谷").isEmpty());
        // added and deleted before a sync: nothing left to sync
        assertTrue(markers().isEmpty());

        // a fresh detail reads the stored state
        XueweiDetailActivity again = Robolectric.buildActivity(XueweiDetailActivity.class, new Intent().putExtra("xuewei_ID", id)).setup().get();
        // A freshly built detail screen shows no note, which proves the empty state comes from the
        // database and not from the first screen's result handling.
        assertNoteShown(again, null);
    }

    @Test
    public void syncedNoteChangedThenDeletedIsMarkedUpdateThenDelete() {
        XueweiRemarks synced = new XueweiRemarks(1000L, "旧批注", "太渊", "", 0);
        // Seeding through insertCloudRemarks stores the note as already synced, which is why no
        // marker exists yet.
        remarks.insertCloudRemarks(synced);
        assertTrue(markers().isEmpty());

        XueweiRrmarksActivity note = notes("太渊");
        assertEquals("旧批注", ((EditText) note.findViewById(R.id.remark_content_tv)).getText().toString());
        type(note, "新批注");
        note.findViewById(R.id.complete).performClick();
        // Changing a note that is already synced records a marker of type 3.
        assertEquals(List.of(3), markers());

        note = notes("太渊");
        note.findViewById(R.id.button_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting that note replaces the 3 with one marker of type 1, so only one pending action
        // remains per note.
        assertEquals(List.of(1), markers());
        // After a delete the note screen returns an empty "remarks" extra, which the detail screen
        // takes as meaning no note.
        assertEquals("", shadowOf(note).getResultIntent().getStringExtra("remarks"));
    }

    @Test
    public void onlyTheOpenedOfTwoNotesIsChangedThenDeletedAndItsMarkerKeepsItsTime() {
        // Two synced notes for the same acupoint, told apart by their create times of 1000 and
        // 2000.
        remarks.insertCloudRemarks(new XueweiRemarks(1000L, "第一条", "太渊", "", 0));
        remarks.insertCloudRemarks(new XueweiRemarks(2000L, "第二条", "太渊", "", 0));

        XueweiRrmarksActivity note = notes("太渊");
        type(note, "改过的");
        note.findViewById(R.id.complete).performClick();
        // The second note keeps its text, so only the note at index 0, created at 1000, was opened
        // and changed.
        assertEquals("第二条", remarks.findXueweiRemarksByName("太渊").get(1).getContent());

        note = notes("太渊");
        note.findViewById(R.id.button_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        List<XueweiRemarks> left = remarks.findXueweiRemarksByName("太渊");
        assertEquals(1, left.size());
        // The note that remains is the one created at 2000, so the delete also hit only the opened
        // note.
        assertEquals(2000L, left.get(0).getCreatetime());
        // the delete marker names the deleted note, though its row is gone
        assertEquals(1000L, remarks.findRemarksBackup().get(0).getCreatetime());
    }

    @Test
    public void backWithUnsavedTextAsksToSave() {
        XueweiRrmarksActivity note = notes("中府");
        // With nothing typed, back finishes at once and shows no dialog.
        note.findViewById(R.id.button_back).performClick();
        assertTrue(note.isFinishing());

        note = notes("中府");
        type(note, "未保存的字");
        note.findViewById(R.id.button_back).performClick();
        // With unsaved text, back leaves the screen open until the dialog is answered.
        assertFalse(note.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(note.isFinishing());
        // The positive answer saves the typed text before finishing.
        assertEquals("未保存的字", remarks.findXueweiRemarksByName("中府").get(0).getContent());

        note = notes("中府");
        type(note, "不要了");
        note.findViewById(R.id.button_back).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(note.isFinishing());
        // The negative answer finishes without saving, so the earlier text is still stored.
        assertEquals("未保存的字", remarks.findXueweiRemarksByName("中府").get(0).getContent());
    }
}
