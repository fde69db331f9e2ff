/*
 * Checks ChangShiListActivity. Each of three buttons must start a ChangShiExplainActivity whose
 * heading matches the expected title, and the back button must finish the list. explainTitle
 * builds the started screen from its intent, so the texts it shows can be read.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.ChangShiExplainActivity;
import com.bridera.jingluoys.activity.ChangShiListActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangShiTest {

    @Before
    public void setUp() throws Exception {
        // Clears the DBOpenHelper singleton and recreates the content provider, so this test does
        // not reuse a context from an earlier test's data directory.
        TestSupport.resetSingletons();
    }

    /** Opens the screen a started intent names, and reads its title. */
    static String explainTitle(Intent intent) {
        // The intent must target the explain screen before it is built from that intent.
        assertEquals(ChangShiExplainActivity.class.getName(), intent.getComponent().getClassName());
        ChangShiExplainActivity screen = Robolectric.buildActivity(ChangShiExplainActivity.class, intent).setup().get();
        String text = ((TextView) screen.findViewById(R.id.cs_title_tv)).getText().toString();
        // The body text only has to be longer than 10 characters. The text itself is the failure
        // message, so a failure shows what was displayed.
        assertTrue(text, text.length() > 10);
        return ((TextView) screen.findViewById(R.id.zongshu_title)).getText().toString();
    }

    @Test
    public void theListButtonsOpenTheirTexts() {
        ChangShiListActivity list = Robolectric.buildActivity(ChangShiListActivity.class).setup().get();
        // buttons and titles are parallel arrays: index i of one pairs with index i of the other,
        // so they must keep the same length and order.
        int[] buttons = {R.id.cun, R.id.fufei, R.id.zongjie};
        String[] titles = {"同身寸", "敷贴", "经络小结"};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // started by its own click.
            assertEquals(titles[i], explainTitle(shadowOf(list).getNextStartedActivity()));
        }
        list.findViewById(R.id.button_back).performClick();
        assertTrue(list.isFinishing());
    }
}
