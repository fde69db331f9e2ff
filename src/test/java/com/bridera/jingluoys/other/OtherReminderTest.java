/*
 * Robolectric tests for reminders in the com.bridera.jingluo activities: adding and deleting rows
 * in TiXingSettingActivity, choosing the lead time in AlarmSettingActivity, the alarms
 * AlarmService sets, and how AlarmActivity rings, vibrates and releases its players. Alarms are
 * read back from the shadow AlarmManager and sorted by the class their PendingIntent would start,
 * so AlarmService alarms and AlarmActivity alarms are counted apart. Reminders added on the screen
 * or through JingluoService.insertNotice, together with time_order in the setting preferences, are
 * what AlarmService turns into AlarmActivity alarms. Some tests move the default time zone so that
 * the current hour is fixed, and tearDown puts back the zone captured when the instance was
 * created.
 */
package com.bridera.jingluoys.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluo.activity.AlarmActivity;
import com.bridera.jingluo.activity.AlarmSettingActivity;
import com.bridera.jingluo.activity.ImageShowActivity;
import com.bridera.jingluo.activity.TiXingSettingActivity;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Notice;
import com.bridera.jingluo.service.AlarmService;
import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.adapter.RemindBaseAdapter;
import com.bridera.jingluoys.view.wheelview.WheelView;
import com.lanhe.jingluoys.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The other version's reminders: the list, the lead time, the daily service and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherReminderTest {
    /**
     * Assigned in setUp after the reset, so every helper gets its system services and preferences
     * from the current test's application.
     */
    private Application app;
    /**
     * Captured when JUnit creates the instance, before any test changes the zone; JUnit makes a
     * new instance for each test, so this is always the zone in force when that test began.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs even when a test fails, so a zone set by nowBetweenOneAndTwo never leaks into later
     * tests in the same JVM.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private List<ScheduledAlarm> alarms(Class<?> target) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the component class of the Intent saved inside each alarm's
            // PendingIntent; an Intent without a component would throw NullPointerException here.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a new row view instead of reading a laid-out child, so any position
        // can be read without populating the list.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tixing_list_textview)).getText().toString();
    }

    private static void add(TiXingSettingActivity screen, int wheelItem) {
        screen.findViewById(R.id.add_tixing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(wheelItem);
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
    }

    private static void check(ListView list, int position) {
        // The first populateItems creates the row views so the CheckBox can be found; the second
        // lays the rows out again after the check. getChildAt counts laid-out children, which
        // match positions only while the list is short and unscrolled.
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(position).findViewById(R.id.cb)).setChecked(true);
        shadowOf(list).populateItems();
    }

    @Test
    public void reminderListAddsFromTheWheelDeletesSelectedOrAllAndCancels() throws Exception {
        TiXingSettingActivity screen = Robolectric.buildActivity(TiXingSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.notice_listview);
        View bar = screen.findViewById(R.id.chaozuo);

        add(screen, 5); // 心经, 午时：11点至13点
        add(screen, 0); // 胆经, 子时：23点至1点
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("心经（11时）", row(list, 0));
        assertEquals("胆经（23时）", row(list, 1));
        // Two adds still leave just one AlarmService alarm, so the second add must not set a
        // second one beside the first.
        assertEquals(1, alarms(AlarmService.class).size());

        screen.findViewById(R.id.delete_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        check(list, 0);
        // Cancel hides the chaozuo bar with GONE and must also clear the check, because the
        // w_delete that follows finds nothing selected, shows the toast and keeps both rows.
        screen.findViewById(R.id.w_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        screen.findViewById(R.id.w_delete).performClick();
        assertEquals("亲，你还没有选中！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.delete_button).performClick();
        check(list, 0);
        screen.findViewById(R.id.w_delete).performClick();
        // The count is polled because the deleted row may only disappear after w_delete returns.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("胆经（23时）", row(list, 0));

        add(screen, 10); // 肝经
        screen.findViewById(R.id.delete_button).performClick();
        // w_All selects every row, so the delete empties the list and hides the bar again.
        screen.findViewById(R.id.w_All).performClick();
        screen.findViewById(R.id.w_delete).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void leadTimeIsSavedOnlyOnConfirm() {
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.alarm);
        // Row 3 is picked but the screen is left through back; the 0 read here is also getInt's
        // default, so both an unwritten key and a stored 0 pass.
        shadowOf(list).performItemClick(3);
        screen.findViewById(R.id.alarm_button_back).performClick();
        assertEquals(0, app.getSharedPreferences("setting", 0).getInt("time_order", 0));

        screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        list = screen.findViewById(R.id.alarm);
        // A new screen starts with row 0 checked, and getChecked holds one flag per row; the
        // asserts below show that only one row is checked at a time.
        assertTrue(((RemindBaseAdapter) list.getAdapter()).getChecked()[0]);
        shadowOf(list).performItemClick(2);
        assertTrue(((RemindBaseAdapter) list.getAdapter()).getChecked()[2]);
        assertFalse(((RemindBaseAdapter) list.getAdapter()).getChecked()[0]);
        // ensure stores the chosen row index 2 under time_order, finishes the screen and leaves
        // one AlarmService alarm.
        screen.findViewById(R.id.ensure).performClick();
        assertEquals(2, app.getSharedPreferences("setting", 0).getInt("time_order", 0));
        assertTrue(screen.isFinishing());
        assertEquals(1, alarms(AlarmService.class).size());
    }

    /** A zone where it is now between 1 and 2 o'clock, so the hours of a test fall the same way every run. */
    private static void nowBetweenOneAndTwo() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Maps the current UTC hour to 1 o'clock using an offset between GMT-12 and GMT+11. For
        // example, UTC 5 gives 1 - 5 = -4, and 5 - 4 = 1; UTC 20 gives 25 - 20 = +5, and 20 + 5 =
        // 25, which is 1 o'clock the next day. The minutes are left unchanged, so the local time
        // lands between 1:00 and 1:59.
        int offset = utcHour <= 13 ? 1 - utcHour : 25 - utcHour;
        // %+d always writes the sign, giving ids such as GMT+5, GMT-4 or GMT+0 that
        // TimeZone.getTimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    /** The hours at which AlarmActivity is to open. */
    private List<Integer> alarmHours() {
        List<Integer> hours = new ArrayList<>();
        // Calendar.getInstance uses the default zone, so the hours come out in whatever zone
        // nowBetweenOneAndTwo set for the test.
        Calendar at = Calendar.getInstance();
        for (ScheduledAlarm alarm : alarms(AlarmActivity.class)) {
            at.setTimeInMillis(alarm.getTriggerAtMs());
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        return hours;
    }

    @Test
    public void aDeletedReminderOrTheSwitchOffLeavesNoAlarmForItToday() throws Exception {
        nowBetweenOneAndTwo();
        TiXingSettingActivity screen = Robolectric.buildActivity(TiXingSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.notice_listview);
        add(screen, 5); // 11时
        add(screen, 0); // 23时
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1); // the daily service runs
        // At a little past 1 o'clock, both 11 and 23 still lie ahead today, so each reminder gets
        // an AlarmActivity alarm.
        assertEquals(List.of(11, 23), alarmHours());

        screen.findViewById(R.id.delete_button).performClick();
        check(list, 0);
        screen.findViewById(R.id.w_delete).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1); // rescheduled, it runs at once
        // After the deletion and a new service run, the 11 o'clock alarm is gone and only 23 is
        // left.
        assertEquals(List.of(23), alarmHours());

        com.bridera.jingluo.activity.MainActivity main = Robolectric.buildActivity(com.bridera.jingluo.activity.MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_menu_setting).performClick();
        // The idle lets the switch to the settings tab finish before its row is tapped.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rel_yangs_tixing).performClick(); // 养生提醒 off
        // Turning the switch off must clear every AlarmActivity alarm at once, with no service run
        // in between.
        assertEquals(List.of(), alarmHours());
    }

    @Test
    public void serviceSchedulesTodaysRemainingRemindersAtTheLeadTime() {
        nowBetweenOneAndTwo();
        JingluoService service = new JingluoService(app);
        service.insertNotice("肝经", 1, "丑时肝经当令");
        service.insertNotice("胆经", 23, "子时胆经当令");
        app.getSharedPreferences("setting", 0).edit().putInt("time_order", 2).commit(); // 10 minutes before

        // With the clock between 1:00 and 2:00, the hour-1 reminder minus the lead falls at 0:50,
        // which has already passed, while the 23 reminder falls at 22:50 today.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

        List<ScheduledAlarm> scheduled = alarms(AlarmActivity.class);
        assertEquals(1, scheduled.size()); // 0:50 has passed
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        // The same DAY_OF_YEAR as now shows the alarm is set for today, not tomorrow.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, at.get(Calendar.MINUTE));
        // The alarm's Intent carries the whole Notice as the Serializable extra memo, the same
        // extra this test's AlarmActivity Intents use.
        Notice memo = (Notice) shadowOf(scheduled.get(0).operation).getSavedIntent().getSerializableExtra("memo");
        assertEquals("胆经", memo.getName());
        assertEquals(23, memo.getTimes());
    }

    @Test
    public void alarmShowsThePromptAndRingsOrVibratesPerRingerMode() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener records every MediaPlayer the activity makes; a one-slot array is
        // used because a lambda may only capture effectively final locals, and the slot keeps the
        // most recent player.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Uri whistle = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.qiannvyouhun);
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; here the qiannvyouhun raw resource gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, whistle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(app, AlarmActivity.class)
                .putExtra("memo", new Notice(1, "心经", 11, "午时心经当令，宜小睡片刻养心神。"));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume starts at 1 so changes can be seen: vibrate mode must leave it at 1, and normal
        // mode must raise it to max / 2, so a maximum of 15 gives 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        assertEquals("午时心经当令，宜小睡片刻养心神。", ((TextView) alarm.findViewById(R.id.title)).getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());
        // player[0] must not be null here, so a player is created even in silent mode; it just
        // does not play.
        assertFalse(player[0].isPlaying());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(player[0].isPlaying());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The vibrator is cancelled first, so the check after normal mode only passes if that
        // screen starts vibration itself.
        vibrator.cancel();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL); // the default bell 口哨 rings and vibrates
        alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        assertTrue(player[0].isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // alarm_check opens the com.bridera.jingluo MainActivity and finishes the alarm screen.
        alarm.findViewById(R.id.alarm_check).performClick();
        assertEquals(com.bridera.jingluo.activity.MainActivity.class.getName(),
                shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void closingTheRingingAlarmReleasesEveryPlayerItMade() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created goes into the list, so the check below covers each one, not only
        // the one that rings.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        Uri whistle = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.qiannvyouhun);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, whistle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("memo", new Notice(1, "心经", 11, "午时心经当令"));
        ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        assertTrue(players.get(players.size() - 1).isPlaying());

        alarm.get().findViewById(R.id.alarm_close).performClick();
        assertTrue(alarm.get().isFinishing());
        // finish alone does not run onDestroy in Robolectric; driving pause, stop and destroy lets
        // teardown run before the END state, the state a MediaPlayer reaches after release, is
        // checked.
        alarm.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** A finger's drag across the screen, in five moves. */
    private static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        View decor = activity.getWindow().getDecorView();
        // All events share the down time t; the five moves come 20 ms apart and the up comes at t
        // + 120. Each move steps a fifth of the way, so going from x 90 to 360 the moves land at
        // 144, 198, 252, 306 and 360.
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipeBaseFinishesOnFirstBackOrALeftToRightSwipe() {
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // onKeyUp is called directly with a back key, and it must return true and finish the
        // screen on the very first press.
        assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // The idle lets the window lay out, so the decor width read next is not zero.
        ShadowLooper.idleMainLooper();
        float width = screen.getWindow().getDecorView().getWidth();
        drag(screen, width / 2, 500, width / 2 + 20, 200); // a scroll of the list
        assertFalse(screen.isFinishing());
        // Going from a quarter of the width to the right edge, with only 20 px of vertical drift,
        // counts as a swipe and finishes the screen.
        drag(screen, width / 4, 300, width, 320);
        assertTrue(screen.isFinishing());

        // the image viewer leaves drags on the image to it: only one from the left edge dismisses
        Activity viewer = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The width is reused from the AlarmSettingActivity window for the viewer's drags.
        drag(viewer, width / 4, 300, width, 300);
        assertFalse(viewer.isFinishing());
        drag(viewer, 2, 300, width, 300);
        assertTrue(viewer.isFinishing());
    }
}
