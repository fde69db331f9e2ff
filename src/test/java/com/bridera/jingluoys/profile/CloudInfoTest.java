/*
 * Robolectric tests of CloudInfoActivity, the profile screen, reached from the settings tab of
 * com.bridera.jingluoys MainActivity through CloudSyncActivity or CloudSpaceBuyActivity. setUp
 * signs in a new e-mail account through ProfileTestSupport, keeps the cloud settings from
 * CloudUtils.getCloudSetting, and leaves MainActivity on its settings tab. The JSON stored under
 * user_information is what both the settings header and the profile screen show. Tests edit the
 * name, birthday or photo and save, then resume MainActivity to see the header change, or sign out
 * and check that the settings are emptied. Saving, uploading and signing out finish later, so
 * tests poll with TestSupport.waitFor, and NATIVE graphics mode lets the photo test decode real
 * pixels.
 */
package com.bridera.jingluoys.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.activity.InfoChoosePhotoActivity;
import com.bridera.jingluoys.activity.InfoChoosePhotoFolderActivity;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.cloud.CloudInfoActivity;
import com.bridera.jingluoys.cloud.CloudInfoPhotoCropActivity;
import com.bridera.jingluoys.cloud.CloudSpaceBuyActivity;
import com.bridera.jingluoys.cloud.CloudSyncActivity;
import com.bridera.jingluoys.cloud.CloudUtils;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.wheelview.WheelView;
import com.lanhe.jingluoys.R;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The profile screen, opened from the settings header through the sync screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudInfoTest {

    /**
     * Kept as a controller because pausing and resuming the main screen is how the tests make the
     * header pick up changes.
     */
    private ActivityController<MainActivity> main;
    /**
     * Tests read the saved profile and tokens from these preferences and expect them to be empty
     * after sign-out.
     */
    private SharedPreferences cloud;
    /**
     * The profile JSON returned at login; store changes this object in place, so each call keeps
     * the fields set by earlier calls.
     */
    private JSONObject profile;

    @Before
    public void setUp() throws Exception {
        ProfileTestSupport.reset();
        // System.nanoTime makes the address different for each test, so no test signs in with an
        // account an earlier test used.
        profile = ProfileTestSupport.logIn("info" + System.nanoTime() + "@example.com");
        cloud = CloudUtils.getCloudSetting(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) main.get().findViewById(R.id.main_tab_group)).check(R.id.tab_setting);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets a field of the stored profile and resumes the settings tab. */
    private void store(String key, String value) throws Exception {
        // JSONObject.put returns the same object, so the whole profile with its new field is
        // written back as one string; commit writes synchronously, before the resume reads it.
        cloud.edit().putString("user_information", profile.put(key, value).toString()).commit();
        main.pause().resume();
    }

    private CloudInfoActivity openInfo() throws Exception {
        main.get().findViewById(R.id.setting_head_photo).performClick();
        CloudSyncActivity sync = Robolectric.buildActivity(CloudSyncActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // the sync screen's two requests to the stand-in answer first
        TestSupport.waitFor(() -> cloud.contains("oss_sts_token") && cloud.contains("cloud_remarks_count"));
        // edit is tapped only after both values are present, and the profile screen is built from
        // the Intent it started.
        sync.findViewById(R.id.edit).performClick();
        return Robolectric.buildActivity(CloudInfoActivity.class, shadowOf(sync).getNextStartedActivity()).setup().get();
    }

    private static void saveAndWait(CloudInfoActivity info) throws Exception {
        info.findViewById(R.id.save).performClick();
        // The screen finishes some time after save is tapped, so isFinishing is polled rather than
        // checked once.
        TestSupport.waitFor(info::isFinishing);
    }

    private static void typeName(CloudInfoActivity info, String name) {
        info.findViewById(R.id.name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** Drags a wheel by some rows, slowly, so that it does not fling. */
    private static void drag(WheelView wheel, int rows) {
        // A row is TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT pixels tall, so with 24 and 15 a drag of -3
        // ends at 200 - 117 = 83. A negative count moves the finger up; in the birthday test that
        // raises the year, and a positive count lowers the day.
        int y = 200 + rows * (wheel.TEXT_SIZE + wheel.ADDITIONAL_ITEM_HEIGHT);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The move comes a full second after the down and the up another second later, which keeps
        // the speed low.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void nameAndBirthdaySavedShowOnTheSettingsHeaderAndInTheProfile() throws Exception {
        // The wheels start from this stored birthday, so the drags below turn 1990 into 1993 and
        // day 20 into 18.
        store("birthday", "1990年05月20日");
        View title = main.get().findViewById(R.id.setting_head_title);
        assertEquals(View.INVISIBLE, title.getVisibility()); // a new account has no name
        CloudInfoActivity info = openInfo();
        assertEquals("邮箱账号", text(info, R.id.user_type));
        assertEquals("开通云空间", text(info, R.id.vip_type));

        typeName(info, "李四");
        info.findViewById(R.id.birth_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.year), -3);
        drag(dialog.findViewById(R.id.day), 2);
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        // Name and birthday are joined so that one assert checks both values typed and picked on
        // the profile screen.
        assertEquals("李四 1993年05月18日", text(info, R.id.name) + " " + text(info, R.id.birth));
        saveAndWait(info);
        // The saved birthday keeps the same 年月日 format it was read in.
        assertEquals("1993年05月18日", new JSONObject(cloud.getString("user_information", "")).getString("birthday"));
        main.pause().resume();
        assertEquals("李四", text(main.get(), R.id.setting_head_title));
        // title was looked up before the save, so this same view must now be shown.
        assertTrue(title.isShown());
    }

    @Test
    public void aNameWithPlusAndPercentShowsAsTypedAfterTwoSavesAndANewLogin() throws Exception {
        CloudInfoActivity info = openInfo();
        // Names are stored URL-encoded, so a + could come back as a space and a % could start an
        // escape. This name must survive a save, a second save of the unchanged profile, and a new
        // login that brings back the server's copy.
        typeName(info, "A+B 100%");
        saveAndWait(info);
        main.pause().resume();
        assertEquals("A+B 100%", text(main.get(), R.id.setting_head_title));
        saveAndWait(openInfo());
        ProfileTestSupport.logIn(profile.getString("numbers")); // signed in again: the server's copy
        main.pause().resume();
        assertEquals("A+B 100%", text(main.get(), R.id.setting_head_title));
        assertEquals("A+B 100%", text(openInfo(), R.id.name));
    }

    @Test
    public void albumPhotoIsCroppedUploadedAndServed() throws Exception {
        // A green 600×400 picture in a Pictures folder is inserted first, so the folder list below
        // holds exactly one entry.
        PhotoPickerTest.insertImage(main.get(), "Pictures", "2023-12-22 09:30", 600, 400, Color.GREEN);
        CloudInfoActivity info = openInfo();
        info.findViewById(R.id.header_layout).performClick();
        // Item 0 of the header dialog is the choice that leads to the folder screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(info).getNextStartedActivity();
        Activity folders = Robolectric.buildActivity(InfoChoosePhotoFolderActivity.class, pick).setup().get();
        AbsListView list = folders.findViewById(R.id.choose_more_photo_folder_listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent album = shadowOf(folders).getNextStartedActivity();
        Activity photos = Robolectric.buildActivity(InfoChoosePhotoActivity.class, album).setup().get();
        AbsListView grid = photos.findViewById(R.id.more_photo_gridview);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6); // a header row, then the photo
        // Position 3 is clicked as the photo, the first cell after the header row.
        grid.performItemClick(null, 3, 0);
        photos.findViewById(R.id.button_complete).performClick();
        // Results are handed back by hand, innermost first: photos to folders, then folders to the
        // profile. Each uses the Intent that started the child, so the request codes match.
        shadowOf(folders).receiveResult(album, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(info).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());

        // The crop screen is started only once the picked image is processed, so the test waits
        // until an Intent is queued; peek leaves it in place for the get below.
        TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CloudInfoPhotoCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.save).performClick();
        // The crop result carries only a result code, with no data Intent.
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        saveAndWait(info);

        Bitmap served = BitmapFactory.decodeStream(new URL("https://app-server.example/JingluoSystem/"
                + profile.getString("numbers") + "/headphoto/header.jpg").openStream());
        // The centre pixel must be strongly green with little red, which leaves room for JPEG
        // loss; the hex value becomes the failure message.
        int pixel = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
        // without its copy of the photo, the settings header downloads it from the server again
        File cached = new File(Utils.PATH_HEADER(info));
        assertTrue(cached.delete());
        main.pause().resume();
        // Polls until the downloaded header file has content.
        TestSupport.waitFor(() -> cached.length() > 0);
    }

    @Test
    public void signOutClosesTheSyncScreenAndSettingsShowsTheLoggedOutHeader() throws Exception {
        store("name", "%E5%BC%A0%E4%B8%89"); // names are stored URL-encoded
        assertEquals("张三", text(main.get(), R.id.setting_head_title));
        CloudInfoActivity info = openInfo();
        assertEquals("张三", text(info, R.id.name));
        File cached = new File(Utils.PATH_HEADER(info));
        // An empty file is created at the header path so the sign-out can be seen deleting it.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        info.findViewById(R.id.signOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(info::isFinishing);
        // CloudSyncActivity.instance is the sync screen openInfo came through, and sign-out must
        // finish it too.
        assertTrue(CloudSyncActivity.instance.isFinishing());
        assertTrue(cloud.getAll().isEmpty());
        assertFalse(cached.exists());
        main.pause().resume();
        // Once signed out, the header shows settings_login_hint in place of a name.
        assertEquals(main.get().getString(R.string.settings_login_hint), text(main.get(), R.id.setting_head_title));
    }

    @Test
    public void signOutFromTheProfileTheSpaceBuyScreenOpensWithNoSyncScreen() throws Exception {
        CloudSyncActivity.instance = null; // none opened since the app started
        // buy_vip_line leads to CloudSpaceBuyActivity and its space_info_tv leads to the profile,
        // with no sync screen on the way; sign-out must still finish the profile and clear the
        // settings while instance is null.
        main.get().findViewById(R.id.buy_vip_line).performClick();
        Activity buy = Robolectric.buildActivity(CloudSpaceBuyActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        buy.findViewById(R.id.space_info_tv).performClick();
        CloudInfoActivity info = Robolectric.buildActivity(CloudInfoActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.signOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertTrue(cloud.getAll().isEmpty());
    }
}
