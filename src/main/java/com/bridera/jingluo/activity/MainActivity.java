/*
 * Hosts the app's four bottom tabs, each swapping a fragment into main_content, plus an optional
 * ad overlay shown at launch. onCreate reads the "IsshowAds" preference and the daily limit from
 * getAdsIsShown; if both allow, showItstAds checks the network, reads the cached "ads_type" and
 * only for type 9 requests a native ad in showSelfGDTFullAds, then fetches a fresh type for the
 * next launch. When an ad loads, the overlay ads_change_bg replaces main_rel and setAdsIsShown
 * bumps the per-day counter in the "setting" preferences. The close button, the ad itself and the
 * back key all dismiss the overlay; two back presses within 3 seconds end the process.
 */
package com.bridera.jingluo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.jingluo.fragment.BaodianFragment;
import com.bridera.jingluo.fragment.ChangshiFragment;
import com.bridera.jingluo.fragment.SettingFragment;
import com.bridera.jingluo.fragment.SickedFragment;
import com.bridera.jingluo.util.AdsUtils;
import com.bridera.jingluoys.util.AppUpdateUtil;
import com.bridera.jingluo.util.Utils;
import com.lanhe.jingluoys.R;
import com.bridera.jingluoys.view.CircleImageView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private RadioGroup mRadioGroup;
	private RadioButton baodianRadioButton, changshiRadioButton,
			sickedRadioButton, mSettingRadioButton;
	private CircleImageView headerImg;
	private SharedPreferences setting;
	private static MainActivity me;
	RelativeLayout ads_change_bg, main_rel;
	ImageView ads_need_bg, gdtads_img;
	TextView ads_title, ads_content;
	Button go_ads_button;
	RelativeLayout ads_image_rel;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Id of the checked tab, refreshed by click whenever a tab view is clicked.
	 */
	private int select;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always prompt instead of exiting.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		setting = getSharedPreferences("setting", MODE_PRIVATE);

		mRadioGroup = (RadioGroup) findViewById(R.id.main_tab_menu);
		baodianRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_baodian);
		changshiRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_changshi);
		sickedRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_sicked);
		mSettingRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_setting);

		// 初始化主界面
		BaodianFragment mainFragment = new BaodianFragment();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// The "main" tag lets the baodian tab listener find and reuse this same instance instead
		// of building a new one.
		transaction.replace(R.id.main_content, mainFragment, "main");
		transaction.addToBackStack(null);
		transaction.commit();

		// 广告界面的各个控件
		ads_need_bg = (ImageView) findViewById(R.id.ads_need_bg);
		ads_change_bg = (RelativeLayout) findViewById(R.id.ads_change_bg);
		ads_image_rel = (RelativeLayout) findViewById(R.id.ads_image_rel);
		headerImg = (CircleImageView) findViewById(R.id.ads_head_photo); // 头部图标
		ads_title = (TextView) findViewById(R.id.ads_title);
		ads_content = (TextView) findViewById(R.id.ads_content);
		go_ads_button = (Button) findViewById(R.id.go_ads_button);
		gdtads_img = (ImageView) findViewById(R.id.gdtads_img);
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);

		// 0, which is also the value when the key was never written, means ads are allowed; any
		// other value skips ads entirely.
		int isAdsShow = setting.getInt("IsshowAds", 0);

		if (isAdsShow == 0) {
			Log.e("msgs", "有广告。。。");

			if (getAdsIsShown()) {
				// 显示广告
				showItstAds();
			} else {
				// The daily limit is reached, so the ad background is hidden and the main content
				// shows directly.
				ads_need_bg.setVisibility(View.GONE);
			}

		} else {
			Log.e("msgs", "没有广告。。。");
			ads_need_bg.setVisibility(View.GONE);
		}

		select = mRadioGroup.getCheckedRadioButtonId();

		baodianRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Reuses the fragment already registered under "main" if the manager
							// still holds it; the tag passed to replace must match so the next
							// lookup finds it.
							BaodianFragment mainFragment = (BaodianFragment) manager
									.findFragmentByTag("main");
							if (mainFragment == null) {
								mainFragment = new BaodianFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									mainFragment, "main");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});

		sickedRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Same reuse pattern as the baodian tab, keyed by the tag "sicked".
							SickedFragment sickedFragment = (SickedFragment) manager
									.findFragmentByTag("sicked");
							if (sickedFragment == null) {
								sickedFragment = new SickedFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									sickedFragment, "sicked");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});
		changshiRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ChangshiFragment changshiFragment = (ChangshiFragment) manager
									.findFragmentByTag("shucha");
							if (changshiFragment == null) {
								changshiFragment = new ChangshiFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									changshiFragment, "shucha");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});

		mSettingRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Same reuse pattern, keyed by the tag "setting".
							SettingFragment settingFragment = (SettingFragment) manager
									.findFragmentByTag("setting");
							if (settingFragment == null) {
								settingFragment = new SettingFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									settingFragment, "setting");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});

		// 检查更新
		AppUpdateUtil.update(this, false);

	}

	/**
	 * close_ads hides the overlay and brings back main_rel; a click on any of the four tabs only
	 * records which one is now checked.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.close_ads:
			ads_change_bg.setVisibility(View.GONE);
			main_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.main_tab_menu_baodian:
		case R.id.main_tab_menu_sicked:
		case R.id.main_tab_menu_changshi:
		case R.id.main_tab_menu_setting:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;

		}
	}

	/**
	 * 统一显示广告页面的方法，广告类型统计一为9
	 */
	private void showItstAds() {

		// Without a network the overlay background is dropped and the method returns early, so the
		// ad type refresh below is skipped too.
		if (!Utils.isNetworkConnected(this)) {
			ads_need_bg.setVisibility(View.GONE);
			return;
		}

		// Type stored by the previous launch's refresh; on a first run nothing is stored, so 9 is
		// used and a native ad is requested.
		int type = setting.getInt("ads_type", 9);

		switch (type) {
		case 0:
			ads_need_bg.setVisibility(View.GONE);
			break;
		case 9:
			Utils.showLogI("广点通自定义原生作为开屏");
			showSelfGDTFullAds();
			break;
		case 10:
			ads_need_bg.setVisibility(View.GONE);
			break;
		default:
			ads_need_bg.setVisibility(View.GONE);
			break;
		}

		// Runs on every networked launch regardless of the branch taken above, so the fetched type
		// only takes effect next time; a reply that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		AdsUtils.getAdsType(new AdsUtils.DoneListener() {

			@Override
			public void done(String msg) {
				SharedPreferences.Editor editor = setting.edit();
				editor.putInt("ads_type", Integer.parseInt(msg));
				editor.commit();
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = false;
		// Back first closes a visible ad overlay; otherwise, e.g. a press at 10000 ms with
		// exitTime 0 gives a gap over 3000, so a toast shows and exitTime becomes 10000, and a
		// second press at 11500 ms (gap 1500) finishes and kills the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ads_change_bg.getVisibility() == View.VISIBLE) {
				ads_change_bg.setVisibility(View.GONE);
				main_rel.setVisibility(View.VISIBLE);
			} else {
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					Utils.showToast(this, R.string.press_again_to_exit);
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			}

			r = true;
		} else {
			// Keys other than back keep the default handling.
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 显示广点通自定义原生广告
	 */
	private void showSelfGDTFullAds() {
		// Loads one native ad; the listener decides whether the overlay appears and always hides
		// ads_need_bg once a result or a no-ad reply arrives.
		NativeAD ad = new NativeAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID",
				new NativeAD.NativeAdListener() {
					@Override
					public void onADLoaded(List<NativeADDataRef> refs) {

						// With an empty list the overlay never appears, yet the showing is still
						// counted below.
						if (refs.size() > 0) {

							ads_change_bg.setVisibility(View.VISIBLE);
							main_rel.setVisibility(View.INVISIBLE);

							final NativeADDataRef adItem = refs.get(0); // 返回的广告数量为1条

							// 点击事件在这里写
							gdtads_img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (adItem != null) {
										adItem.onClicked(v);
									}
									ads_change_bg.setVisibility(View.GONE);
									main_rel.setVisibility(View.VISIBLE);
								}
							});

							go_ads_button
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (adItem != null) {
												adItem.onClicked(v);
											}
											ads_change_bg.setVisibility(View.GONE);
											main_rel.setVisibility(View.VISIBLE);

										}
									});

							if (this != null) {
								// Width is the value from Utils.getWidth minus four times the
								// pixel size of 5 dp; e.g. 1080 with 5 dp equal to 15 px gives
								// 1080 - 60 = 1020.
								int width = Utils.getWidth(MainActivity.this)
										- Utils.dipToPX(MainActivity.this, 5)
										* 4;

								// A 16:9 box; with width 1020, integer division gives 9180 / 16 =
								// 573.
								int height = width * 9 / 16;

								// Placeholder and error both use a transparent drawable so a
								// failed download leaves an empty space rather than a broken
								// image.
								Picasso.get()
										.load(adItem.getImgUrl())
										.placeholder(R.drawable.transparent)
										.error(R.drawable.transparent)
										.resize(width, height).centerCrop()
										.into(gdtads_img);
								Picasso.get()
										.load(adItem.getIconUrl())
										.error(R.drawable.transparent)
										.into(headerImg);
								ads_title.setText(adItem.getTitle());

								ads_content.setText(adItem.getDesc());
							}

							// Reports the impression against the container that holds the ad
							// image.
							adItem.onExposured(ads_image_rel);
						}

						// Counts this launch against today's limit of three ads.
						MainActivity.this.setAdsIsShown();
						ads_need_bg.setVisibility(View.GONE);
					}

					@Override
					public void onNoAD(int arg0) {
						// No ad available: the main content is shown and both ad layers are
						// hidden.
						Log.e("msgs", "onNoAD");
						ads_change_bg.setVisibility(View.GONE);
						main_rel.setVisibility(View.VISIBLE);
						ads_need_bg.setVisibility(View.GONE);
					}

					@Override
					public void onADStatusChanged(NativeADDataRef arg0) {

					}

				});

		// Asks for one ad only, which is why just refs.get(0) is used.
		ad.loadAD(1);

	}

	/**
	 * 判断开屏广告是否展示过次数。 3次之后就不展示了。否则广告就有点多了。
	 */
	private boolean getAdsIsShown() {
		// Returns true on a new day, and on the same day only while ads_times is below 3. The
		// stored date defaults to today, so on a first run the dates match and the counter,
		// defaulting to 0, yields true.
		Calendar today = Calendar.getInstance();

		String dateStr = setting.getString("ads_date",
				Utils.yMd.format(today.getTime()));

		if (!dateStr.equals(Utils.yMd.format(today.getTime()))) {
			// 不同一天
			return true;

		} else {

			if (dateStr.equals(Utils.yMd.format(today.getTime()))) {

				if (setting.getInt("ads_times", 0) >= 3) {
					// 超过3次，返回不显示广告。
					return false;
				} else {
					// 小于3次，返回显示广告。
					return true;
				}
			} else
				return true;
		}

	}

	/**
	 * 广告展示了一次，改变次数。这样3次后，不展示广告
	 */
	private void setAdsIsShown() {
		// Keeps a per-day counter: if the stored date is not today the count restarts at 1, else
		// it grows by one. E.g. stored yesterday with 3 becomes 1 today; two more showings make 3,
		// after which getAdsIsShown returns false until the date changes.
		Calendar today = Calendar.getInstance();

		SharedPreferences.Editor editor = setting.edit();
		String dateStr = setting.getString("ads_date",
				Utils.yMd.format(today.getTime()));
		if (!dateStr.equals(Utils.yMd.format(today.getTime()))) {
			// 不同一天
			editor.putInt("ads_times", 1);

		} else {
			// 同一天的，次数加一。次数最大为3

			editor.putInt("ads_times", setting.getInt("ads_times", 0) + 1);

		}

		// 不管当前广告是什么日期，都改为当前日期。所以之前的值都是过期数据。
		editor.putString("ads_date", Utils.yMd.format(today.getTime()));
		// commit writes synchronously, so the new count is in place before the next launch reads
		// it.
		editor.commit();
	}
}
