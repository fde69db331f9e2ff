/*
 * Detail screen with four radio tabs that swap fragments into xinjing_main_content, starting with
 * MaintujieFragment under the tag "main". Each tab's listener looks up its fragment by a fixed
 * tag, creates it if absent and replaces the container with it. click records the checked tab id
 * in select, and onResume re-checks that id so the matching listener shows its fragment again. The
 * back key finishes the activity outright.
 */
package com.bridera.jingluo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridera.jingluo.fragment.MaintimeFragment;
import com.bridera.jingluo.fragment.MaintujieFragment;
import com.bridera.jingluo.fragment.MainxueweiFragment;
import com.bridera.jingluo.fragment.MainzongshuFragment;
import com.lanhe.jingluoys.R;

public class MainDetailActivity extends SwipeToDismissBaseActivity {
	
	private RadioGroup main_radioGroup_menu;
	private RadioButton main_tab_menu_zongshu,main_tab_menu_xuewei,main_tab_menu_tujie,main_tab_menu_time;

	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Id of the checked tab, set at creation and by click, and reapplied in onResume.
	 */
	private int select;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_detail);
		
		main_radioGroup_menu = (RadioGroup) findViewById(R.id.main_radioGroup_menu);
		main_tab_menu_zongshu = (RadioButton) findViewById(R.id.main_tab_menu_zongshu);
		main_tab_menu_xuewei = (RadioButton) findViewById(R.id.main_tab_menu_xuewei);
		main_tab_menu_tujie = (RadioButton) findViewById(R.id.main_tab_menu_tujie);
		main_tab_menu_time = (RadioButton) findViewById(R.id.main_tab_menu_time);
		
		//初始化主界面
		MaintujieFragment maintujieFragment=new MaintujieFragment();
		manager=getSupportFragmentManager();
		transaction=manager.beginTransaction();
		// The "main" tag is the one the tujie tab listener searches, so that tab reuses this
		// instance.
		transaction.replace(R.id.xinjing_main_content, maintujieFragment,"main");
		transaction.addToBackStack(null);
		transaction.commit();
		
		// Taken from the layout's initially checked button before any listener is attached, so
		// recording it fires no fragment swap.
		select=main_radioGroup_menu.getCheckedRadioButtonId();
		
		main_tab_menu_tujie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Reuse by tag: if the manager still holds a fragment tagged "main" it is put
					// back; otherwise a new one is built. The same tag is used in replace so the
					// next lookup succeeds.
					MaintujieFragment maintujieFragment=(MaintujieFragment) manager.findFragmentByTag("main");
					if(maintujieFragment==null){
						maintujieFragment=new MaintujieFragment();
					}
					transaction=manager.beginTransaction();
					transaction.replace(R.id.xinjing_main_content, maintujieFragment,"main");
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
		
		main_tab_menu_zongshu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
				if(isChecked){
					// This tab's fragment is stored under "character"; the lookup and the replace
					// must use the same string.
					MainzongshuFragment mainzongshuFragment=(MainzongshuFragment) manager.findFragmentByTag("character");
					if(mainzongshuFragment==null){
						mainzongshuFragment=new MainzongshuFragment();
					}
					transaction=manager.beginTransaction();
					transaction.replace(R.id.xinjing_main_content, mainzongshuFragment,"character");
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}	
		});
		
		main_tab_menu_xuewei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
				if(isChecked){
					// Stored under "speed", with the same reuse rule.
					MainxueweiFragment mainxueweiFragment=(MainxueweiFragment) manager.findFragmentByTag("speed");
					if(mainxueweiFragment==null){
						mainxueweiFragment=new MainxueweiFragment();
					}
					transaction=manager.beginTransaction();
					transaction.replace(R.id.xinjing_main_content, mainxueweiFragment,"speed");
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
		
		main_tab_menu_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
				if(isChecked){
					// Stored under "best", with the same reuse rule.
					MaintimeFragment maintimeFragment=(MaintimeFragment) manager.findFragmentByTag("best");
					if(maintimeFragment==null){
						maintimeFragment=new MaintimeFragment();
					}
					transaction=manager.beginTransaction();
					transaction.replace(R.id.xinjing_main_content, maintimeFragment,"best");
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
	}

	/**
	 * Any click on one of the four tabs refreshes select so onResume restores the tab the user
	 * last picked.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.main_tab_menu_tujie:
		case R.id.main_tab_menu_zongshu:
		case R.id.main_tab_menu_xuewei:
		case R.id.main_tab_menu_time:
			select=main_radioGroup_menu.getCheckedRadioButtonId();
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = false;
		// Back closes the whole screen instead of popping the fragment transactions added to the
		// back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			r = true;
		} else {
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking a different button than the current one fires its listener and swaps the
		// fragment; checking the already-checked one changes nothing.
		main_radioGroup_menu.check(select);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
