/*
 * Robolectric tests for the acupoint detail screen, the diagram screen it opens, the image viewer
 * and the saving of a video frame. Each detail test looks up an acupoint's id by its search name
 * through JingluoService and starts the detail activity with it as "xuewei_ID". The assertions
 * read the title, meridian, position and media texts, then follow clicks through the intents that
 * are started. Screens that load pictures or frames off the main thread are polled with
 * TestSupport.waitFor until the result appears.
 */
package com.bridera.jingluoys.meridians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ImageShowActivity;
import com.bridera.jingluoys.activity.XueweiDetailActivity;
import com.bridera.jingluoys.activity.XueweiTuJieActivity;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.util.MediaUtils;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Acupoint detail: its texts, video or diagram, the diagram screen and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class XueweiDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private XueweiDetailActivity open(String name) {
        // Uses the same database the activity reads, so the id matches whatever row numbering the
        // copied database has.
        int id = new JingluoService(RuntimeEnvironment.getApplication()).findXueWeiIDBySearchname(name);
        return Robolectric.buildActivity(XueweiDetailActivity.class, new Intent().putExtra("xuewei_ID", id)).setup().get();
    }

    /**
     * Takes any activity so that the same helper also serves the diagram screen.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePointAndPlaysItsVideo() {
        XueweiDetailActivity activity = open("太渊");
        assertEquals("太渊", text(activity, R.id.xuewei_detail_title));
        assertEquals("所属经络: 肺经", text(activity, R.id.xuewei_jingluo_tv));
        assertTrue(text(activity, R.id.xuewei_postion_tv).length() > 0);
        // An acupoint with a video gets the video title and a visible player, unlike the one in
        // the next test.
        assertEquals("视频", text(activity, R.id.xuewei_video_play_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xuewei_video_player).getVisibility());
        // the ad stand-in loads nothing
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.express_container)).getChildCount());

        // Clicking the player hands playback to another app through a view intent whose URL ends
        // in the video's file name.
        activity.findViewById(R.id.xuewei_video_player).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith(".3gp"));
    }

    @Test
    public void pointWithoutVideoShowsTheDiagramTitle() {
        // This acupoint has no video, so the media title switches to the diagram one and the
        // player is hidden.
        XueweiDetailActivity activity = open("中府");
        assertEquals("图解", text(activity, R.id.xuewei_video_play_title));
        assertEquals(View.GONE, activity.findViewById(R.id.xuewei_video_player).getVisibility());
    }

    @Test
    public void tujieOpensTheDiagramOfThePoint() {
        XueweiDetailActivity activity = open("合谷");
        activity.findViewById(R.id.tujie).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XueweiTuJieActivity.class.getName(), next.getComponent().getClassName());

        // Builds the diagram screen from the exact intent the detail started, so the extras it
        // passes are the ones under test.
        XueweiTuJieActivity tujie = Robolectric.buildActivity(XueweiTuJieActivity.class, next).setup().get();
        assertEquals("合谷", text(tujie, R.id.xuewei_detail_title));
        ImageView show = tujie.findViewById(R.id.tup_show);
        // Robolectric records which resource a drawable was inflated from, which lets the test
        // check the picture without comparing bitmaps.
        assertEquals(R.drawable.dcjxx, shadowOf(show.getDrawable()).getCreatedFromResId());

        tujie.findViewById(R.id.button_back).performClick();
        // The back button only finishes the screen and starts nothing.
        assertTrue(tujie.isFinishing());
    }

    @Test
    public void imageShowShowsThePictureOfTheIndex() throws Exception {
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("photo_index", 16)).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        // The picture is set after a background load, so the test polls until a drawable appears.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoFrameThatCannotBeSavedGivesNull() throws Exception {
        // Registers a frame for the video URL at 3,000,000 µs, that is 3 s on the retriever's
        // microsecond clock, so a frame is found and only the save can fail.
        ShadowMediaMetadataRetriever.addFrame(Utils.video_url + "videos/hegu.3gp", new HashMap<>(), 3000000,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // a link to itself where the image folder goes: the folder cannot be made (rights would not stop root)
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image");
        // The relative target "image" resolves inside the pictures folder to the link itself, so
        // any attempt to make the folder there fails.
        Files.createSymbolicLink(image.toPath(), Paths.get("image"));
        // Seeded with a non-null file so that a null value can only come from the callback.
        AtomicReference<File> saved = new AtomicReference<>(image);
        MediaUtils.getImageForVideo("hegu", saved::set);
        // The callback runs asynchronously; the test passes once it has delivered null for the
        // frame that could not be written.
        TestSupport.waitFor(() -> saved.get() == null);
    }
}
