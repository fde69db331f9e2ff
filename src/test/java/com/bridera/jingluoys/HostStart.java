package com.bridera.jingluoys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.jingluoys.activity.SplashActivity;
import com.bridera.jingluoys.dbservice.JingluoysContentProvider;
import com.lanhe.jingluoys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the program in its host, Robolectric, with the stand-in server running: the splash, the
 * privacy dialog (accepted), then the main screen and each of its tabs, printing what each shows.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        // Started first so requests from the splash onward reach it.
        StubServer.start();
        // The host's part: a device with storage mounted whose user grants the permissions asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Set along with the grants before the splash is built, so its first check already sees
        // them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The process start creates the manifest's providers; this one makes and copies the databases.
        Robolectric.setupContentProvider(JingluoysContentProvider.class);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("SplashActivity", splash.getWindow().getDecorView());
        // The splash shows this dialog during setup(). If there is none, this is null and the next
        // line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("privacy dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Moves the main looper clock one second ahead, so tasks posted with a delay of up to one
        // second run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The next screen is taken from the intent the splash started, and is built with that same
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tab_group);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Lets the tab switch finish before its texts are read.
            ShadowLooper.idleMainLooper();
            print(main.getClass().getSimpleName() + ", tab " + ((TextView) tabs.getChildAt(i)).getText(), main.getWindow().getDecorView());
        }
    }

    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder();
        texts(root, out);
        System.out.println("== " + screen + ":" + out);
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden and gone views are skipped along with all their children. Empty texts are left
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
