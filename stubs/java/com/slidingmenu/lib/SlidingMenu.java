// Stand-in for the SlidingMenu library's menu view (com.slidingmenu.lib.SlidingMenu, not served), written from its callers.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A menu view that lies behind the activity's content. showMenu, or a left-to-right drag across the
 * content (TOUCHMODE_FULLSCREEN) or from its left edge (TOUCHMODE_MARGIN), opens it and tells the
 * OnOpenedListener; other touches reach the content. The look (shadow, fade, offset) is only kept,
 * not drawn.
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
	private final int touchSlop;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setMenu(View view) {
		removeView(menu);
		menu = view;
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The activity's content, laid above the menu. */
	public void setContent(View view) {
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Whether the touch, down at (downX, downY), is now a left-to-right drag that opens the menu. */
	private boolean opensMenu(MotionEvent ev) {
		float dx = ev.getX() - downX;
		boolean from = touchModeAbove == TOUCHMODE_FULLSCREEN
				|| touchModeAbove == TOUCHMODE_MARGIN && downX < getWidth() / 10f;
		return mode == LEFT && !menuShowing && from && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	/** Takes the touch from the content once it becomes such a drag. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && opensMenu(ev);
	}

	/** A drag let go past a third of the width opens the menu. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && opensMenu(ev) && ev.getX() - downX > getWidth() / 3f) {
			showMenu();
		}
		return true;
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
		// Unlike the library, which slides the content aside to show the menu, nothing moves here:
		// only the flag and the listener change.
		menuShowing = true;
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		// Only the flag changes; the library would also slide the content back over the menu.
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
