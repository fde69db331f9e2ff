/*
 * Runs the eight-question self test from YingYangMainActivity through to its result dialog and
 * explanation screen. answer() starts the test from one of the main screen's buttons and checks
 * the question counter. It answers the first yes questions with yes and the rest with no, then
 * idles the looper a second after each tap so the screen can move on. Tests then read the result
 * from the latest dialog: five yes answers on the yin test give a deficiency result, while four on
 * the yang test do not.
 */
package com.bridera.jingluoys.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.YingYangExplainActivity;
import com.bridera.jingluoys.activity.YingYangMainActivity;
import com.bridera.jingluoys.activity.YingYangTestActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class YingYangTestTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Opens the test from the main screen's button and answers yes, then no. */
    private YingYangTestActivity answer(int buttonId, int yes) {
        YingYangMainActivity main = Robolectric.buildActivity(YingYangMainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        YingYangTestActivity test = Robolectric.buildActivity(YingYangTestActivity.class, started).setup().get();
        for (int i = 0; i < 8; i++) {
            TextView index = test.findViewById(R.id.index_title);
            // The counter reads n/8 with n starting at 1, so it must advance once for each
            // answered question.
            assertEquals((i + 1) + "/8", index.getText().toString());
            test.findViewById(i < yes ? R.id.radio_tab_menu_yes : R.id.radio_tab_menu_no).performClick();
            // Moving the main looper clock ahead by one second runs the delayed step to the next
            // question.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return test;
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog was shown last, so the result dialog must be the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void fiveYesIsYinDeficiencyAndLeadsToItsConditioning() {
        YingYangTestActivity test = answer(R.id.ying_test, 5);
        assertEquals("阴虚检测", ((TextView) test.findViewById(R.id.test_title)).getText().toString());
        assertEquals("您是阴虚", dialogText(R.id.ying_yang_result));

        // The result dialog's button starts the explanation screen for the deficiency that was
        // found.
        ShadowDialog.getLatestDialog().findViewById(R.id.ying_yang_btn).performClick();
        Intent explain = shadowOf(test).getNextStartedActivity();
        assertEquals(YingYangExplainActivity.class.getName(), explain.getComponent().getClassName());
        YingYangExplainActivity screen = Robolectric.buildActivity(YingYangExplainActivity.class, explain).setup().get();
        assertEquals("调理阴虚", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(screen.getString(R.string.ying_conditioning),
                ((TextView) screen.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void fourYesIsNotYangDeficiency() {
        YingYangTestActivity test = answer(R.id.yang_test, 4);
        assertEquals("您不是阳虚", dialogText(R.id.ying_yang_result));
        // Cancelling the result dialog finishes the test screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals(true, test.isFinishing());
    }

    @Test
    public void aSecondTapBeforeTheNextQuestionIsIgnored() {
        // Built with no intent extras, unlike the tests that start from the main screen.
        YingYangTestActivity test = Robolectric.buildActivity(YingYangTestActivity.class).setup().get();
        TextView index = test.findViewById(R.id.index_title);
        // Seven passes stop on the eighth question without answering it.
        for (int i = 0; i < 7; i++) {
            // Each question gets two taps. The second arrives before the delayed step and must be
            // ignored, so the counter moves by exactly one per pass: 1/8 to 2/8 on the first.
            test.findViewById(R.id.radio_tab_menu_yes).performClick();
            test.findViewById(i < 3 ? R.id.radio_tab_menu_yes : R.id.radio_tab_menu_no).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals((i + 2) + "/8", index.getText().toString());
        }
    }

    @Test
    public void mainScreenButtonsOpenTheExplanations() {
        YingYangMainActivity main = Robolectric.buildActivity(YingYangMainActivity.class).setup().get();
        main.findViewById(R.id.ying_yang_conditioning).performClick();
        Intent explain = shadowOf(main).getNextStartedActivity();
        assertEquals(YingYangExplainActivity.class.getName(), explain.getComponent().getClassName());
        // The explanation's title and text are carried in the intent's title and content extras.
        assertEquals("调理阴阳两虚", explain.getStringExtra("title"));
        assertEquals(main.getString(R.string.ying_yang_conditioning), explain.getStringExtra("content"));
    }
}
