/*
 * Makes an activity close when swiped: a transparent left sliding menu opens under full-screen
 * touch, and its open callback finishes the activity unless the secondary menu is showing. The
 * first back press slides that menu open and so ends in the same finish; flag stops it repeating.
 */
package com.bridera.jingluo.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lanhe.jingluoys.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SwipeToDismissBaseActivity extends SlidingFragmentActivity {
	private boolean flag;

	public SlidingMenu sm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipetodismissbase);
		setBehindContentView(R.layout.fragment_transparent);

		flag = true;

		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.swiptodismiss_shadow_width);
		sm.setMenu(R.layout.fragment_transparent);
		sm.setFadeDegree(0f);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.swiptodismiss_offset_left);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){
			@Override
			public void onOpened() {
				if(!sm.isSecondaryMenuShowing()){
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(flag){
				sm.showMenu();
				flag = false;
			}
			// Back is always consumed here, so the default Activity back handling never runs and
			// later presses do nothing.
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

}
