/*
 * The bitmap is drawn at its own pixel size in the middle of the view. The crop box is kept in
 * bitmap coordinates, so drawing adds the bitmap's view offset while getCropImage cuts with the
 * box as it is. Until setDrawable is called, nothing is drawn and touches are ignored.
 */
package com.bridera.jingluoys.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 头像裁剪：图片居中显示，上面一个固定大小的裁剪框，拖动裁剪框选取要保留的部分
 */
public class CropImageView extends View {

	private Bitmap bitmap;
	// 裁剪框，图片上的像素坐标
	private final Rect cropRect = new Rect();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadowPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(0x99000000);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置要裁剪的图片和裁剪框大小（dp，超出图片时取图片的大小），裁剪框放在图片正中
	 */
	public void setDrawable(Bitmap bitmap, int cropWidth, int cropHeight) {
		this.bitmap = bitmap;
		float density = getResources().getDisplayMetrics().density;
		// Sizes in dp are converted and capped by the bitmap, e.g. 200 dp at density 2 is 400 px,
		// cut to 300 on a bitmap 300 pixels wide.
		int w = Math.min((int) (cropWidth * density), bitmap.getWidth());
		int h = Math.min((int) (cropHeight * density), bitmap.getHeight());
		int left = (bitmap.getWidth() - w) / 2;
		int top = (bitmap.getHeight() - h) / 2;
		cropRect.set(left, top, left + w, top + h);
		invalidate();
	}

	/**
	 * 裁剪框内的图片
	 */
	public Bitmap getCropImage() {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
	}

	// 图片在视图中的左上角
	private float offsetX() {
		// The offset is negative when the bitmap is larger than the view, which then lets it spill
		// past both edges equally.
		return (getWidth() - bitmap.getWidth()) / 2f;
	}

	private float offsetY() {
		return (getHeight() - bitmap.getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		float x = offsetX(), y = offsetY();
		canvas.drawBitmap(bitmap, x, y, bitmapPaint);
		// l, t, r and b are the box edges in view coordinates; the four shadow bands above, below,
		// left and right of the box cover the rest of the view without overlapping.
		float l = x + cropRect.left, t = y + cropRect.top, r = x + cropRect.right, b = y + cropRect.bottom;
		// 裁剪框外面压暗
		canvas.drawRect(0, 0, getWidth(), t, shadowPaint);
		canvas.drawRect(0, b, getWidth(), getHeight(), shadowPaint);
		canvas.drawRect(0, t, l, b, shadowPaint);
		canvas.drawRect(r, t, getWidth(), b, shadowPaint);
		canvas.drawRect(l, t, r, b, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the whole-pixel part of each move is applied, while lastX still jumps to
				// the exact position, so fractions are dropped.
				int dx = (int) (event.getX() - lastX);
				int dy = (int) (event.getY() - lastY);
				// 裁剪框不出图片
				dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
				dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
				// After clamping the box stops at the bitmap edge, e.g. with left at 10 a drag of
				// -30 moves it only -10.
				cropRect.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				break;
		}
		return true;
	}
}
