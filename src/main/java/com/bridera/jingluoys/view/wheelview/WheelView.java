/*
 * A pixel offset from touch drags and Scroller flings is passed to doScroll. Each full row height
 * of offset there becomes a change of currentItem through setCurrentItem, and setCurrentItem
 * notifies the listeners. When motion ends, justify() snaps the leftover offset to the nearest
 * row. computeScroll feeds fling positions into the same doScroll path. The adapter supplies the
 * counts and the text, and with cycling on, indexes wrap around instead of stopping at the ends.
 */
package com.bridera.jingluoys.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动选择一项，选中项显示在中间一行，右边跟着标签（年、月、日）
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素） */
	public int TEXT_SIZE;
	/** 每行在文字高度之外再加的高度（像素） */
	public int ADDITIONAL_ITEM_HEIGHT;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	// 拖动中偏离当前项的距离，向下为正
	private int scrollingOffset;
	private float lastTouchY;
	private boolean isDragging;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	/**
	 * This is the last Scroller y seen by computeScroll; flings start from 0, so each frame
	 * scrolls by the difference.
	 */
	private int lastScrollY;
	private final int minFlingVelocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TEXT_SIZE = (int) (20 * density);
		ADDITIONAL_ITEM_HEIGHT = (int) (15 * density);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据比原来少时（如31天换成30天），当前项落到最后一项
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// A partial drag is dropped, and layout is requested because the new adapter may report a
		// different maximum length.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第index项；循环滚轮越界时绕回，不循环的越界则不变
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo makes negatives wrap, e.g. -1 with 12 items gives ((-1 % 12) + 12)
			// % 12 = 11.
			index = ((index % count) + count) % count;
		}
		// Listeners fire only on a real change, after the new index is stored, and they iterate
		// over a copy so a listener may add listeners during the call.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	/** 第index项的文字；循环时绕回，不循环的越界项为空 */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		// The width holds at least two digit widths plus one more, plus 1.5 label widths; e.g. a
		// maximum length of 4 reserves five '0' widths.
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		float width = itemPaint.measureText("0") * (maxLength + 1);
		if (label != null) {
			width += itemPaint.measureText(label) * 1.5f;
		}
		int desiredWidth = (int) width + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		float centerY = getHeight() / 2f;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		float textX = (getWidth() - labelWidth) / 2f;
		// The baseline moves by half of ascent plus descent so that the glyphs are centred
		// vertically on each row's y.
		float baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2f;

		// 中间选中行的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// Drawing runs one row past the visible five on each side (i from -3 to 3), so rows
		// sliding in during a drag are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The bold paint is used only while the centre row is less than half a row away from
			// the middle.
			boolean selected = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
			canvas.drawText(text, textX, y + baseline, selected ? valuePaint : itemPaint);
		}
		if (label != null) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			// The label starts half the current text's width right of the text centre, plus a
			// quarter of the text size; alignment is restored afterwards because valuePaint also
			// draws the centre row.
			canvas.drawText(label, textX + itemPaint.measureText(getItemText(currentItem) == null ? "" : getItemText(currentItem)) / 2f + TEXT_SIZE / 4f,
					centerY + baseline, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling so the wheel follows the finger.
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				isDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDragging) {
					int delta = (int) (event.getY() - lastTouchY);
					if (delta != 0) {
						lastTouchY += delta;
						doScroll(delta);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityY = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// Only a real lift faster than the system fling threshold starts a fling; a slow
				// lift or a cancel snaps to the nearest row.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocityY) > minFlingVelocity) {
					lastScrollY = 0;
					// Without cycling the fling range is the height of all rows, and with cycling
					// it is practically unbounded; in both cases doScroll still stops at the ends.
					int max = isCyclic ? Integer.MAX_VALUE / 2 : getItemsCount() * getItemHeight();
					scroller.fling(0, 0, 0, velocityY, 0, 0, -max, max);
					postInvalidateOnAnimation();
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	/**
	 * 把内容移动delta像素：每移过一行，当前项随之变化（向下拖显示前面的项）
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, e.g. offset 95 with 35 px rows gives 2 steps,
		// moving to currentItem - 2 with 25 px left over.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (!isCyclic) {
			// 到头后不能再拖
			if (pos <= 0) {
				// At the first item the steps stop at currentItem, and the offset is capped at
				// that many rows, which also ends any fling.
				pos = 0;
				steps = currentItem;
				if (scrollingOffset > steps * itemHeight) {
					scrollingOffset = steps * itemHeight;
					scroller.forceFinished(true);
				}
			} else if (pos >= count - 1) {
				// At the last item the steps are zero or negative, and the offset is held at no
				// less than that many rows.
				pos = count - 1;
				steps = currentItem - pos;
				if (scrollingOffset < steps * itemHeight) {
					scrollingOffset = steps * itemHeight;
					scroller.forceFinished(true);
				}
			}
		}
		// The part used up by whole steps is removed, leaving less than one row of offset around
		// the new item.
		scrollingOffset -= steps * itemHeight;
		if (steps != 0) {
			setCurrentItem(pos);
		}
		invalidate();
	}

	/** 松手后停在最近的一项上 */
	private void justify() {
		int itemHeight = getItemHeight();
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			// Beyond half a row the wheel scrolls the rest of the way, e.g. offset 20 with 35 px
			// rows adds 15 and moves to the previous item.
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}
}
