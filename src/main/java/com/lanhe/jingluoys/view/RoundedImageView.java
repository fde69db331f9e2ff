/*
 * ImageView's normal drawing is clipped to a rounded rectangle the size of the whole view. The
 * corner radius is 6 dp, converted to pixels once in the constructor.
 */
package com.lanhe.jingluoys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：把图片裁成圆角矩形
 */
public class RoundedImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is rebuilt on every draw from the current size, so a resize needs no extra
		// call.
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
