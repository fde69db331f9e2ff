/*
 * Shows one of four content fragments in the container sicked_main_content, switched by a row of
 * radio tabs, on top of the swipe-to-close behaviour of SwipeToDismissBaseActivity. onCreate
 * commits SickedBingFragment under the tag "main" first, then wires each tab so that becoming
 * checked swaps its own fragment into the container. The field select carries the checked tab id
 * from creation and from click to onResume, which checks it again. manager and transaction are
 * shared by all four listeners.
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

import com.bridera.jingluo.fragment.SickedBingFragment;
import com.bridera.jingluo.fragment.SickedFoodFragment;
import com.bridera.jingluo.fragment.SickedFoodOtherFragment;
import com.bridera.jingluo.fragment.SickedXueweiFragment;
import com.lanhe.jingluoys.R;

public class SickedDetailActivity extends SwipeToDismissBaseActivity{

	/**
	 * Id of the checked tab, or -1 when none is checked; written in onCreate and click, read by
	 * onResume.
	 */
	private int select;
	/**
	 * Reassigned for every swap, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction transaction;
	private RadioGroup sicked_radioGroup_menu;
	private RadioButton sicked_tab_menu_bing, sicked_tab_menu_xuewei,
			sicked_tab_menu_food, sicked_tab_menu_foodother;
	private FragmentManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the content layout set by the base onCreate; the sliding menu configured there
		// stays in place.
		setContentView(R.layout.activity_sicked_detail);
		sicked_radioGroup_menu = (RadioGroup) findViewById(R.id.sicked_radioGroup_menu);
		sicked_radioGroup_menu.setVisibility(View.VISIBLE); // the shared layout hides the tabs, which only this version handles
		sicked_tab_menu_bing = (RadioButton) findViewById(R.id.sicked_tab_menu_bing);
		sicked_tab_menu_xuewei = (RadioButton) findViewById(R.id.sicked_tab_menu_xuewei);
		sicked_tab_menu_food = (RadioButton) findViewById(R.id.sicked_tab_menu_food);
		sicked_tab_menu_foodother = (RadioButton) findViewById(R.id.sicked_tab_menu_foodother);

		SickedBingFragment sickedbingFragment = new SickedBingFragment();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		transaction.replace(R.id.sicked_main_content, sickedbingFragment,
				"main");
		transaction.addToBackStack(null);
		transaction.commit();
		// Read after the views are inflated, so this is the tab the layout marks checked, or -1 if
		// none is.
		select = sicked_radioGroup_menu.getCheckedRadioButtonId();
		sicked_tab_menu_bing
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The listener also fires with false on the tab that loses its check; only
						// the newly checked tab acts.
						if (isChecked) {
							// Reuses a fragment the manager still finds under "main"; a new one is
							// built only when the lookup returns null.
							SickedBingFragment sickedbingFragment = (SickedBingFragment) manager
									.findFragmentByTag("main");
							if (sickedbingFragment == null) {
								sickedbingFragment = new SickedBingFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.sicked_main_content,
									sickedbingFragment, "main");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}

				});
		sicked_tab_menu_xuewei
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Same find-or-create pattern, keyed by "xuewei"; the tag given to
							// replace must match the lookup tag, or every switch builds a new
							// fragment.
							SickedXueweiFragment sickedxueweiFragment = (SickedXueweiFragment) manager
									.findFragmentByTag("xuewei");
							if (sickedxueweiFragment == null) {
								sickedxueweiFragment = new SickedXueweiFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.sicked_main_content,
									sickedxueweiFragment, "xuewei");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}

				});
		sicked_tab_menu_food
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SickedFoodFragment sickedfoodFragment = (SickedFoodFragment) manager
									.findFragmentByTag("food");
							if (sickedfoodFragment == null) {
								sickedfoodFragment = new SickedFoodFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.sicked_main_content,
									sickedfoodFragment, "food");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}

				});
		sicked_tab_menu_foodother
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SickedFoodOtherFragment sickedfoodotherFragment = (SickedFoodOtherFragment) manager
									.findFragmentByTag("other");
							if (sickedfoodotherFragment == null) {
								sickedfoodotherFragment = new SickedFoodOtherFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.sicked_main_content,
									sickedfoodotherFragment, "other");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}

				});
	}

	/**
	 * Records the now checked tab after a tap on any of the four tab ids, so onResume restores the
	 * last chosen tab; other ids change nothing.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.sicked_tab_menu_bing:
		case R.id.sicked_tab_menu_xuewei:
		case R.id.sicked_tab_menu_food:
		case R.id.sicked_tab_menu_foodother:
			select = sicked_radioGroup_menu.getCheckedRadioButtonId();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closes the screen at once; super is not called for the back key, so the base class never
		// slides its menu open first.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the saved tab on return; if that id is already checked, RadioGroup.check
		// returns without firing the listeners, so no fragment is swapped, and -1 clears the
		// group.
		sicked_radioGroup_menu.check(select);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
