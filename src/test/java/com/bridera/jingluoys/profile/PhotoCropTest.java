/*
 * Checks that the photo crop activity saves the region under its movable frame, using
 * Robolectric's native graphics mode so bitmaps hold real pixels. setUp writes a JPEG with a red
 * top half and a blue bottom half to the app's external files directory. The test starts
 * CloudInfoPhotoCropActivity with that file as "path" and a second file as "save_path". It then
 * drags the crop view downward with a down, move, up touch sequence and presses save. Last, it
 * checks the result code, the files on disk and the colour at the middle of the saved image.
 */
package com.bridera.jingluoys.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.cloud.CloudInfoPhotoCropActivity;
import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The crop screen saves the part of the picture under its frame, which the user can drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTest {

    /**
     * The JPEG handed to the activity; the test expects the activity to delete it once it has
     * saved.
     */
    private File source;
    /**
     * Where the activity must write the cropped square; the test decodes it afterwards to check
     * its size and colour.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        // Clears app-wide singletons so that state from an earlier test cannot leak into this
        // activity.
        TestSupport.resetSingletons();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        source = new File(dir, "temp.jpg");
        saved = new File(dir, "header.jpg");
        // a tall picture: red on the top half, blue on the bottom half
        Bitmap picture = Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Covers rows 800 to 1600, exactly the lower half, so the border between the two colours
        // sits at the vertical centre.
        new Canvas(picture).drawRect(0, 800, 800, 1600, blue);
        try (FileOutputStream out = new FileOutputStream(source)) {
            // Quality 95 keeps the flat colours close to pure red and blue after decoding. JPEG
            // still shifts them slightly, which is why the final check uses thresholds rather than
            // exact values.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void frameDraggedDownSavesTheLowerPart() {
        Intent intent = new Intent().putExtra("path", source.getPath()).putExtra("save_path", saved.getPath());
        // setup() takes the activity through create, start and resume, so its layout is in place
        // before the touches arrive.
        CloudInfoPhotoCropActivity activity = Robolectric.buildActivity(CloudInfoPhotoCropActivity.class, intent).setup().get();
        View crop = activity.findViewById(R.id.cropimage);
        // Guards the drag below: touch events sent to a hidden view would test nothing.
        assertEquals(View.VISIBLE, crop.getVisibility());

        // the picture is fitted to the screen's height; the frame starts in the middle, on the
        // border of the two halves: drag it down
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so they form one gesture. Only y changes, from
        // 100 to 2000, a move of 1900 pixels downward.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 2000, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 2000, 0));
        activity.findViewById(R.id.save).performClick();

        // 1000 is the result code this activity is expected to set after a successful save.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(source.exists());
        Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
        // The saved height must equal 280 density-independent pixels converted to pixels, for
        // example 280 at density 1.0 or 560 at density 2.0.
        int size = (int) (280 * activity.getResources().getDisplayMetrics().density);
        assertEquals(size, cropped.getHeight());
        // Samples the centre of the saved image, which must lie in the blue half after the
        // downward drag. The check allows for JPEG drift (blue above 200, red below 60) and uses
        // the pixel's hex value as the failure message.
        int pixel = cropped.getPixel(cropped.getWidth() / 2, size / 2);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}
