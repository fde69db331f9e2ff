/*
 * Checks that the quick-table image on ShuchaActivity starts ImageShowActivity with photo_index
 * 14, and that the back button finishes the screen.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ImageShowActivity;
import com.bridera.jingluoys.activity.ShuchaActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShuchaTest {

    @Before
    public void setUp() throws Exception {
        // Resets the DBOpenHelper singleton and the provider, so this test does not reuse a
        // context from an earlier test.
        TestSupport.resetSingletons();
    }

    @Test
    public void theQuickTableOpensTheImageViewerAt14() {
        ShuchaActivity activity = Robolectric.buildActivity(ShuchaActivity.class).setup().get();
        activity.findViewById(R.id.img_sucha_show).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the assertion rather than pass unnoticed.
        assertEquals(14, viewer.getIntExtra("photo_index", 0));
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
