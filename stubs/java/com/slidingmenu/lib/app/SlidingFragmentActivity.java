// Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app, not served), written from its callers.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A support-v4 FragmentActivity with a SlidingMenu: the behind view set by setBehindContentView
 * is the menu that showMenu opens, and the content set in onCreate lies above it in the menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Unlike the library, which throws when no behind view was set in onCreate, nothing is
		// checked here.
		ViewGroup frame = (ViewGroup) findViewById(android.R.id.content);
		View content = frame.getChildAt(0);
		frame.removeView(content);
		slidingMenu.setContent(content);
		frame.addView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
