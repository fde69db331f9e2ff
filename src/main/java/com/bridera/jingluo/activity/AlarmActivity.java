/*
 * Runs the reminder screen for a Notice passed in the "memo" extra and shows its prompt as the
 * title. It resolves the "alarmbell" preference into one MediaPlayer source. It tries the built-in
 * names first, then internal media-store file paths, then external ones, and falls back to a
 * bundled raw sound. The phone's ringer mode and the chosen bell decide whether it rings, vibrates
 * or does both. The screen is woken and kept on, and the player is released when the activity is
 * destroyed.
 */
package com.bridera.jingluo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridera.jingluo.domian.Notice;
import com.bridera.jingluo.util.Utils;
import com.lanhe.jingluoys.R;

import java.util.Calendar;

public class AlarmActivity extends SwipeToDismissBaseActivity {
	private Button check;// 查看提醒事件
	private ImageButton close;// 关闭按钮
	private TextView title;

	private Notice memo;// 闹铃事件
	private Calendar memoCalendar;
	private PowerManager.WakeLock mWakeLock;
	private MediaPlayer mediaPlayer; // 对象定义
	private int max;
	private int current;
	private AudioManager mAudioManager;
	private SharedPreferences setting;

	private Vibrator vibrator;// 震动
	/**
	 * Read as off/on pairs in milliseconds: wait 50, vibrate 500, wait 80, vibrate 500; passing -1
	 * as the repeat index plays it once.
	 */
	private long[] pattern = { 50, 500, 80, 500 };// 震动时间的间隔

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_alarm);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		mediaPlayer = new MediaPlayer();

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		title = (TextView) findViewById(R.id.title);
		check = (Button) findViewById(R.id.alarm_check);
		close = (ImageButton) findViewById(R.id.alarm_close);

		Intent intent = getIntent();
		// The memo extra must be present, because its hour and prompt are read straight away.
		memo = (Notice) intent.getSerializableExtra("memo");
		memoCalendar = Calendar.getInstance();
		memoCalendar.set(Calendar.HOUR_OF_DAY, memo.getTimes());
		memoCalendar.set(Calendar.MINUTE, 0);
		title.setText(memo.getPrompt());

		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent memoIntent = new Intent(AlarmActivity.this,
						MainActivity.class);
				AlarmActivity.this.startActivity(memoIntent);
				AlarmActivity.this.finish();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlarmActivity.this.finish();

			}
		});
		String alarmbell = setting.getString("alarmbell", "口哨");
		String[]alarmArray=getResources().getStringArray(R.array.alrmbell);
		// This array runs parallel to alarmArray. Entries 0 and 1 carry no sound, and entries 2
		// and 3 are raw resources, so bell name alarmArray[3] plays R.raw.chengxi.
		int []alarmIdarray=new int[]{0,-1,R.raw.qiannvyouhun,R.raw.chengxi};
		boolean systemfound=false;
		boolean internal=false;
		boolean externals=false;
		// The player made at the start is released before this one takes its place.
		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		for(int i=0;i<alarmArray.length;i++){
			if(alarmbell.equals(alarmArray[i])){
				systemfound=true;
				// The first two built-in entries set no data source; they are handled later by the
				// ringer-mode switch.
				if(i!=0&&i!=1){
					try {
						mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + alarmIdarray[i]));											
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

        // At this point externals is still false, so the internal scan runs whenever the bell is
        // not a built-in name.
        if (!systemfound&&!externals) {
            Cursor cur = this.getContentResolver().query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Audio.Media.TITLE_KEY);
            while (cur.moveToNext()) {
                // A custom bell is stored as a file path, so it is matched against the DATA
                // column, and the first match becomes the source.
                if (alarmbell.equals(cur
                        .getString(cur
                                .getColumnIndex(MediaStore.Audio.Media.DATA)))) {
                	internal=true;
                	try{
                		mediaPlayer.setDataSource(this, Uri.parse(cur
                                .getString(cur
                                        .getColumnIndex(MediaStore.Audio.Media.DATA))));
                	}catch (Exception e) {
                		e.printStackTrace();
					}
                	break;
                }

            }
            cur.close();
        }

        if (!systemfound&&!internal) {
			// 执行扫描Sdcard的工作。

		    	   String state=   Environment.getExternalStorageState();
		    	   // External media is searched only while storage is mounted; if it is not, the
		    	   // search is skipped and the bundled fallback below is used.
		    	   if(state.equals(Environment.MEDIA_MOUNTED)){
				Cursor cur = this.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
						null, MediaStore.Audio.Media.TITLE_KEY);
				while (cur.moveToNext()) {
					if (alarmbell.equals(cur
							.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.DATA)))) {
						externals=true;
						try {
				    		mediaPlayer.setDataSource(this, Uri.parse(cur
									.getString(cur
											.getColumnIndex(MediaStore.Audio.Media.DATA))));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				cur.close();
		    	   }
		}
        
        // When nothing matched, the bell plays the first bundled sound, alarmIdarray[2].
        if (!systemfound&&!internal&&!externals) {
        	try {
        		mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + alarmIdarray[2]));											
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // The current and maximum music volumes are read now so that playback below can raise the
        // volume.
        max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	try {
			// Prepare runs synchronously; if it fails, the error is only logged.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		// In silent mode nothing plays or vibrates. In vibrate mode the phone only vibrates. In
		// normal mode the outcome depends on the chosen bell.
		switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Utils.showLogI("静音模式");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Utils.showLogI("震动模式");
			vibrator.vibrate(pattern, -1);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Utils.showLogI("普通模式");
			// 铃声是否为内置选项之一
			boolean isSystem=false;
			for(int i=0;i<alarmArray.length;i++){
				Utils.showLogI(alarmbell+alarmArray[i]);
				if(alarmbell.equals(alarmArray[i])){
					isSystem=true;
					if(i==0){
						Utils.showLogI("无");
					}else if(i==1){
						Utils.showLogI("震动");
						vibrator.vibrate(pattern, -1);
					}else{
						Utils.showLogI("震动+响铃");
						// The volume is raised to at least half of the maximum. For example, with
						// max 15 and current 4 it becomes 7, while a current value of 10 stays at
						// 10.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (current<max/2?max/2:current), AudioManager.FLAG_PLAY_SOUND);	
						mediaPlayer.start();
						vibrator.vibrate(pattern, -1);
						
					}
					break;
				}
			}
			// A bell found in the media store always both rings and vibrates.
			if(!isSystem){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (current<max/2?max/2:current), AudioManager.FLAG_PLAY_SOUND);	
				mediaPlayer.start();
				vibrator.vibrate(pattern, -1);
			}
			
			break;
		default:
			break;
		}

		//点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit a little
		// longer after the lock is released.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,
				"calendar");
		// The lock is taken with a 1500 ms timeout and then released at once, so the wake-up
		// itself is what matters. FLAG_KEEP_SCREEN_ON keeps the screen lit after that.
		mWakeLock.acquire(1500);
		mWakeLock.release();

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ringtone when the alarm screen closes, however it is closed.
		mediaPlayer.release();
	}

}
