// Stand-in for the SlidingMenu library's menu view (com.slidingmenu.lib.SlidingMenu, not served), written from its callers.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A menu view that lies behind the activity's content. showMenu opens it and tells the
 * OnOpenedListener; the look (shadow, fade, offset, touch mode) is only kept, not drawn.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Told once the menu is fully open. */
	public interface OnOpenedListener {
		void onOpened();
	}

	private View menu;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private int shadowDrawableRes;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setMenu(View view) {
		removeAllViews();
		menu = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menu;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/** Opens the menu; the listener hears of it once, when it was closed before. */
	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		menuShowing = false;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Only a left menu exists here, so a secondary (right) menu is never showing. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}
}
