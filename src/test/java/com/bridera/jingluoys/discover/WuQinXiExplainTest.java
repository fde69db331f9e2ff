/*
 * Covers the exercise explanation screen, which the is_wuqinxi extra switches between two
 * exercises, along with its download and play buttons. Each test sets the network state, the
 * contents of the app's video directory or StubServer, then clicks a button and reads the latest
 * toast. Downloads finish off the main thread, so their toasts are awaited with
 * TestSupport.waitFor, which keeps idling the main looper meanwhile. The download button's text
 * shows whether the video is already on the device.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.WuQinXiExplainActivity;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WuQinXiExplainTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Builds the screen with only the is_wuqinxi extra set; false selects the second exercise.
     */
    private static WuQinXiExplainActivity open(boolean wuqinxi) {
        Intent intent = new Intent().putExtra("is_wuqinxi", wuqinxi);
        return Robolectric.buildActivity(WuQinXiExplainActivity.class, intent).setup().get();
    }

    private static String text(WuQinXiExplainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineDownloadAndPlayAskForTheNetwork() {
        WuQinXiExplainActivity activity = open(false);
        assertEquals("八段锦", text(activity, R.id.title));
        assertEquals(activity.getString(R.string.baduanjin_explain), text(activity, R.id.content_tv));
        assertEquals("下载", text(activity, R.id.download));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline to the screen.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.findViewById(R.id.download).performClick();
        assertEquals(activity.getString(R.string.update_connect_network), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next assertion sees the play button's toast, not the
        // one left by the download button.
        ShadowToast.reset();
        activity.findViewById(R.id.video_player).performClick();
        assertEquals(activity.getString(R.string.update_connect_network), ShadowToast.getTextOfLatestToast());
        // When offline, the play button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlineWithoutTheFilePlayStreamsTheVideo() {
        WuQinXiExplainActivity activity = open(true);
        assertEquals("五禽戏", text(activity, R.id.title));
        // With no file in the video directory, play opens the remote video through ACTION_VIEW.
        activity.findViewById(R.id.video_player).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://www.media-host.example/android/jingluo/videos/wuqinxi.mp4", play.getData().toString());
    }

    @Test
    public void aDownloadThatCannotBeWrittenToastsTheFailure() throws Exception {
        WuQinXiExplainActivity activity = open(true);
        // a folder where the video file goes: the download cannot write it
        new File(Utils.Q_video_dir(activity), "wuqinxi.mp4").mkdirs();

        activity.findViewById(R.id.download).performClick();
        // The start toast appears as soon as the button is clicked; the failure toast comes later,
        // from the background work.
        assertEquals(activity.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        String fail = activity.getString(R.string.download_fail);
        TestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the button shows its not-downloaded text again.
        assertEquals("下载", text(activity, R.id.download));
    }

    @Test
    public void aPartialDownloadResumesFromTheServerAndCompletes() throws Exception {
        // StubServer must be running before the HEAD request, which reads the full size the server
        // reports for the video.
        StubServer.start();
        String url = "http://www.media-host.example/android/jingluo/videos/baduanjin.mp4";
        HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
        head.setRequestMethod("HEAD");
        // If the server sent no length, this would be -1, and the setLength call below would then
        // throw.
        long served = head.getContentLengthLong();
        head.disconnect();

        WuQinXiExplainActivity activity = open(false);
        // what an interrupted download left: the first part, marked
        File video = new File(Utils.Q_video_dir(activity), "baduanjin.mp4");
        try (RandomAccessFile part = new RandomAccessFile(video, "rw")) {
            // A single marker byte 0x7f is written at offset 0 and read again after completion,
            // showing that the start of the file was kept.
            part.write(0x7f);
            // The partial file is the full size minus at most 100 bytes, and minus at most half
            // the size: served 1000 leaves 900, while served 60 leaves 30.
            part.setLength(served - Math.min(100, served / 2));
        }

        activity.findViewById(R.id.download).performClick();
        String success = activity.getString(R.string.download_success);
        TestSupport.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // Equal lengths show that only the missing tail was appended, not the whole file a second
        // time.
        assertEquals(served, video.length());
        try (RandomAccessFile done = new RandomAccessFile(video, "r")) {
            assertEquals(0x7f, done.read());
        }
        assertEquals("已下载", text(activity, R.id.download));
    }
}
