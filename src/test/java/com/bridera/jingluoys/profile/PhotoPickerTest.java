/*
 * Drives the album list and the photo grid against images inserted into Robolectric's media store.
 * insertImage creates a media store row, reads back the file path the provider gave it, writes a
 * small solid-colour JPEG there and returns the row id. Each test then starts
 * InfoChoosePhotoFolderActivity or InfoChoosePhotoActivity and uses TestSupport.waitFor until the
 * adapter reaches the expected count. The checks cover album names with counts, opening an album
 * by name, day headers with lunar date and labels, marking a photo and returning its id, reuse of
 * a header view, and completing without a choice.
 */
package com.bridera.jingluoys.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.InfoChoosePhotoActivity;
import com.bridera.jingluoys.activity.InfoChoosePhotoFolderActivity;
import com.bridera.jingluoys.adapter.InfoChoosePhotoAdapter;
import com.bridera.jingluoys.domian.Photo;
import com.lanhe.jingluoys.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The album screen and the photo grid read the host's media store. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clears app-wide singletons so adapters and caches from an earlier test do not carry
        // over.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** Puts a JPEG of the given size and colour into the media store, in the album (folder) given. */
    static long insertImage(Context context, String album, String taken, int width, int height, int color) throws Exception {
        // Every image gets the same display name; images are told apart by their row ids and by
        // the album and time stored with them.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "img.jpg");
        // RELATIVE_PATH with a trailing slash places the image in the named album, and the folder
        // screen groups and counts images by that album.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, album + "/");
        // The time is parsed in the default time zone into epoch milliseconds, the unit DATE_TAKEN
        // holds. The photo grid splits photos into days from this value.
        values.put(MediaStore.Images.Media.DATE_TAKEN, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(taken).getTime());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The provider chooses the DATA file path for the new row, and reading it back tells the
        // test where to write the bitmap bytes.
        try (Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(path);
        // The row exists before any file does, so the parent directories may be missing and must
        // be made before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The id is the last path segment of the inserted URI, matching the ids the picker later
        // reports.
        return ContentUris.parseId(uri);
    }

    @Test
    public void albumsListedWithCountAndOpenTheirPhotos() throws Exception {
        insertImage(context, "Pictures", "2023-12-22 09:30", 60, 40, Color.RED);
        insertImage(context, "Pictures", "2023-12-20 18:00", 60, 40, Color.BLUE);
        insertImage(context, "DCIM", "2023-12-21 08:00", 60, 40, Color.GREEN);

        InfoChoosePhotoFolderActivity activity = Robolectric.buildActivity(InfoChoosePhotoFolderActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.choose_more_photo_folder_listview);
        // Expects two rows because the three images fall into two albums: Pictures with two and
        // DCIM with one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = new ArrayList<>();
        // Album order is not asserted, so the labels are collected and compared by content. Each
        // row is built fresh with a null convertView.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.folder_list_path)).getText().toString());
        }
        assertTrue(rows.toString(), rows.contains("Pictures(2)") && rows.contains("DCIM(1)"));

        // Finds whichever position the Pictures row ended up at, so the click works under any sort
        // order.
        int pictures = rows.indexOf("Pictures(2)");
        list.performItemClick(list.getAdapter().getView(pictures, null, list), pictures, pictures);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoChoosePhotoActivity.class.getName(), next.getComponent().getClassName());
        // The album reaches the photo screen by name under the "name" extra, the same key the
        // other tests set by hand.
        assertEquals("Pictures", next.getStringExtra("name"));
    }

    @Test
    public void photosUnderDayHeadersWithLunarDateTermAndFestival() throws Exception {
        insertImage(context, "Pictures", "2023-12-22 09:30", 60, 40, Color.RED);
        insertImage(context, "Pictures", "2023-12-22 20:15", 60, 40, Color.RED);
        // Only this photo's row id is kept, because it is the one tapped later and expected back
        // as the result.
        long older = insertImage(context, "Pictures", "2023-09-29 18:00", 60, 40, Color.BLUE);

        Intent intent = new Intent(context, InfoChoosePhotoActivity.class).putExtra("name", "Pictures");
        ActivityController<InfoChoosePhotoActivity> controller = Robolectric.buildActivity(InfoChoosePhotoActivity.class, intent).setup();
        InfoChoosePhotoActivity activity = controller.get();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.more_photo_gridview);
        // two days: each a header row of three cells, then its photos filling up a row of three
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 12);

        List<String> headers = new ArrayList<>();
        int olderPosition = -1;
        // Walks every adapter position, header cells and photo cells alike. Only header cells
        // contain tv1, which is how the two kinds are told apart.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView tv1 = cell.findViewById(R.id.tv1);
            if (tv1 != null) {
                headers.add(tv1.getText() + " " + ((TextView) cell.findViewById(R.id.tv2)).getText() + " "
                        + ((TextView) cell.findViewById(R.id.tv3)).getText());
            }
            Object item = grid.getAdapter().getItem(i);
            // Matches photo items by media store id to find the grid position of the older photo.
            if (item instanceof Photo && ((Photo) item).getId() == older) {
                olderPosition = i;
            }
        }
        // Headers come newest day first. Each joins three fields: the date as month.day.year, the
        // weekday with the lunar date in brackets, and that day's solar term or festival.
        assertEquals("[12.22.2023 星期五(冬月初十) 冬至, 09.29.2023 星期五(八月十五) 中秋节]", headers.toString());

        // a tapped photo is marked; "done" returns its media store id
        grid.performItemClick(grid.getAdapter().getView(olderPosition, null, grid), olderPosition, 0);
        // The view is built again after the click so that it reflects the adapter's current marked
        // state.
        ViewGroup marked = (ViewGroup) grid.getAdapter().getView(olderPosition, null, grid);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.image_list_check).getVisibility());
        activity.findViewById(R.id.button_complete).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        // The id comes back as an int extra; assertEquals widens it to long to compare it with the
        // inserted row id.
        assertEquals(older, shadowOf(activity).getResultIntent().getIntExtra("image_id", 0));
    }

    @Test
    public void aWeekdayFestivalLabelsItsDay() throws Exception {
        insertImage(context, "Pictures", "2023-05-14 10:00", 60, 40, Color.RED); // the second Sunday of May
        Intent intent = new Intent(context, InfoChoosePhotoActivity.class).putExtra("name", "Pictures");
        InfoChoosePhotoActivity activity = Robolectric.buildActivity(InfoChoosePhotoActivity.class, intent).setup().get();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.more_photo_gridview);
        // One photo makes six cells: a header row of three and a photo row padded out to three.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        // Position 0 is the header of the only day.
        View header = grid.getAdapter().getView(0, null, grid);
        // tv3 carries the label of a festival fixed to a weekday of a month rather than to a
        // calendar date.
        assertEquals("母亲节", ((TextView) header.findViewById(R.id.tv3)).getText().toString());
    }

    @Test
    public void aReusedHeaderWithoutALabelShowsOnlyItsDate() throws Exception {
        // Built without an activity; the first photo keeps its default creation time because only
        // the label of its header is read.
        Photo labelled = new Photo();
        Photo plain = new Photo();
        plain.setCreatetime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2023-12-20").getTime());
        // A label holds pipe-separated fields: the date, the weekday with the lunar date, and the
        // term. The list has a single entry, so position 1 has no label and its header must fall
        // back to its photo's own date.
        List<String> labels = new ArrayList<>(Arrays.asList("12.22.2023|星期五(冬月初十)|冬至 "));
        InfoChoosePhotoAdapter adapter = new InfoChoosePhotoAdapter(context, labels, Arrays.asList(labelled, plain), -1, 60);
        // Header 1 is built into the view of header 0, so every text field that header 0 filled
        // must be reset, not only tv1.
        View header = adapter.getHeaderView(1, adapter.getHeaderView(0, null, null), null);
        // Expects the plain photo's date followed by two empty fields.
        assertEquals("12.20.2023||", ((TextView) header.findViewById(R.id.tv1)).getText() + "|"
                + ((TextView) header.findViewById(R.id.tv2)).getText() + "|" + ((TextView) header.findViewById(R.id.tv3)).getText());
    }

    @Test
    public void completeWithoutChoiceStaysOpen() throws Exception {
        insertImage(context, "Pictures", "2023-12-22 09:30", 60, 40, Color.RED);
        Intent intent = new Intent(context, InfoChoosePhotoActivity.class).putExtra("name", "Pictures");
        InfoChoosePhotoActivity activity = Robolectric.buildActivity(InfoChoosePhotoActivity.class, intent).setup().get();
        // the photos load off the main thread: let them arrive before the test ends
        StickyGridHeadersGridView grid = activity.findViewById(R.id.more_photo_gridview);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        // With nothing marked, completing must keep the activity open and show a toast instead of
        // returning a result.
        activity.findViewById(R.id.button_complete).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("没有选中任何图片", ShadowToast.getTextOfLatestToast());
    }
}
