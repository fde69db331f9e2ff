/*
 * Tab host: a RadioGroup of four tabs drives onCheckedChanged, which puts one Fragment into
 * main_content. A fragment already registered under the tab's id as tag is reused; otherwise
 * newTab creates one. onCreate also creates the shared Tencent instance and starts the params
 * update.
 */
package com.bridera.jingluoys.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bridera.jingluoys.fragment.DiscoverFragment;
import com.bridera.jingluoys.fragment.JingLuoFragment;
import com.bridera.jingluoys.fragment.SettingFragment;
import com.bridera.jingluoys.fragment.SickedFragment;
import com.bridera.jingluoys.util.ParamsUpdateUtils;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;
import com.tencent.tauth.Tencent;

/**
 * 主界面：底部四个标签（经络、疾病、发现、设置），切换内容区的 Fragment
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so other classes reach the instance through MainActivity; each run of onCreate
	 * replaces it.
	 */
	public static Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		mTencent = Tencent.createInstance(Utils.QQ_APP_ID, getApplicationContext());
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tab_group);
		tabs.setOnCheckedChangeListener(this);
		// Checking the first tab fires onCheckedChanged, which loads the initial fragment, so the
		// listener must be set before this call.
		tabs.check(R.id.tab_jingluo);
		// 参数更新：广告类型、最新版本号
		ParamsUpdateUtils.update(this, null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager manager = getSupportFragmentManager();
		// The checked view id as a string is the tag, so each tab maps to one tag.
		String tag = String.valueOf(checkedId);
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = newTab(checkedId);
		}
		// An id outside the four tabs gets null from newTab and leaves the content as it was.
		if (fragment != null) {
			manager.beginTransaction().replace(R.id.main_content, fragment, tag).commit();
		}
	}

	private Fragment newTab(int checkedId) {
		switch (checkedId) {
		case R.id.tab_jingluo:
			return new JingLuoFragment();
		case R.id.tab_sicked:
			return new SickedFragment();
		case R.id.tab_discover:
			return new DiscoverFragment();
		case R.id.tab_setting:
			return new SettingFragment();
		default:
			return null;
		}
	}
}
