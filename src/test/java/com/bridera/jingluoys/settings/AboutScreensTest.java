/*
 * Checks three information screens under Robolectric. The about screen's trailing mail address is
 * a link that starts a mailto send intent, and its back button finishes the screen. The privacy
 * screen's two links each start the web-page activity with a title and a URL extra. The web-page
 * activity shows the title it is given, loads the URL, and switches to a bundled offline asset
 * when loading fails. Each test first clears the cloud helpers' static preferences, and `spanAt`
 * finds a link by the character offset where it starts.
 */
package com.bridera.jingluoys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridera.jingluoys.activity.AboutPrivateActivity;
import com.bridera.jingluoys.activity.AboutUsActivity;
import com.bridera.jingluoys.activity.WebShowActivity;
import com.lanhe.jingluoys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** About us, the privacy page and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    /**
     * Runs before every test so that preferences cached in static fields by an earlier test do not
     * leak into this one.
     */
    @Before
    public void setUp() throws Exception {
        CloudTestSupport.reset();
    }

    /**
     * Scans every ClickableSpan over the whole text and returns the first one whose start equals
     * `start`. If the text changes and no link begins there, the test fails with an AssertionError
     * that prints the offset and the full text.
     */
    private static ClickableSpan spanAt(TextView view, int start) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == start) {
                return span;
            }
        }
        throw new AssertionError("no link at " + start + " in " + text);
    }

    @Test
    public void aboutUsLinksTheMailAddressAndGoesBack() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        TextView text = activity.findViewById(R.id.about_us_instruction3);
        String str = text.getText().toString();
        // the link is the mail address at the end of the text
        assertTrue(str.substring(str.length() - 16).matches("[\\w.]+@[\\w.]+\\.\\w+"));
        // Clicking the span that starts 16 characters from the end fires the mail link. Its intent
        // is then read back from the shadow.
        spanAt(text, str.length() - 16).onClick(text);
        // `getNextStartedActivity` removes the intent from the shadow's queue, so later calls only
        // see intents started after this one.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinksOpenThePolicyAndTheAgreement() {
        AboutPrivateActivity activity = Robolectric.setupActivity(AboutPrivateActivity.class);
        TextView text = activity.findViewById(R.id.dialog_private_tips_title_2);

        // Offsets 29 and 37 are where the two links begin in this text view's string. Rewording
        // the string moves them, and `spanAt` then fails.
        spanAt(text, 29).onClick(text);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebShowActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(activity.getString(R.string.dialog_private_privacy_policy), policy.getStringExtra("title"));
        assertEquals(activity.getString(R.string.privacy_policy_Url), policy.getStringExtra("posturl"));

        // The policy intent was already taken from the queue, so this call returns only the
        // agreement link's intent.
        spanAt(text, 37).onClick(text);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.dialog_private_user_agreement), agreement.getStringExtra("title"));
        assertEquals(activity.getString(R.string.user_agreement_Url), agreement.getStringExtra("posturl"));
    }

    @Test
    public void webPageShowsItsTitleAndTheOfflinePageOnError() throws Exception {
        Intent intent = new Intent().putExtra("title", "隐私政策").putExtra("posturl", "https://files.example/privacy.html");
        WebShowActivity activity = Robolectric.buildActivity(WebShowActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.web_head_title_textview)).getText().toString());
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://files.example/privacy.html", shadowOf(web).getLastLoadedUrl());

        // Calls the page's WebViewClient directly with a load error for the same URL, as a failed
        // network load would.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://files.example/privacy.html");
        String offline = shadowOf(web).getLastLoadedUrl().trim();
        assertEquals("file:///android_asset/web/nowork.html", offline);
        try (InputStream page = activity.getAssets().open(offline.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("网络"));
        }
    }
}
