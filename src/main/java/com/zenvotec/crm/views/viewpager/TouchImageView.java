/*
 * Shows an image fitted to the view until a pinch zooms it, then switches to a matrix that this
 * view scales and pans itself. The scale listener and onTouchEvent both edit mMatrix and then call
 * fixTranslation, which clamps the position and pushes the matrix to the view.
 * canScrollHorizontallyFroyo reads the same matrix, so a pager can let the image pan before
 * turning the page.
 */
package com.zenvotec.crm.views.viewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片
 */
public class TouchImageView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, tracked apart from the matrix, which also contains the
	 * fit scale.
	 */
	private float mScale = 1f;
	private float[] mValues = new float[9];
	private PointF mLast = new PointF();
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The total zoom is clamped to 1–4. For example, at mScale 3.5 a detector factor
				// of 1.5 would give 5.25, so newScale is 4 and the applied factor is 4/3.5 ≈ 1.14.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
				factor = newScale / mScale;
				mScale = newScale;
				// Must run before postScale, so the first zoom starts from the fitted image's
				// matrix rather than from identity.
				startMatrix();
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * 放大时改用矩阵显示，以当前的适配显示为起点
	 */
	private void startMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; isInProgress then keeps a pinch from also being
		// applied as a drag.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only when zoomed in; at scale 1, moves only update mLast.
			if (mScale > MIN_SCALE && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTranslation();
			}
			// Updated on every move, so the next step pans by the finger's change since this
			// event.
			mLast.set(event.getX(), event.getY());
			break;
		default:
			break;
		}
		// Always consumes events, so the gesture stays here unless a parent intercepts it.
		return true;
	}

	/**
	 * 图片在该方向上（direction < 0 向左，> 0 向右）还能移动时返回 true
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		// At minimum scale the image never reports that it can pan, so the pager turns pages.
		if (mScale <= MIN_SCALE || getDrawable() == null) {
			return false;
		}
		mMatrix.getValues(mValues);
		float x = mValues[Matrix.MTRANS_X];
		// For example, 500 px of intrinsic width at scale 2 is 1000 px. At x = -200 in a 720 px
		// view, both x < 0 and 800 > 720 hold, so the image can pan both ways.
		float width = getDrawable().getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
		if (direction < 0) {
			return x < 0;
		}
		return x + width > getWidth();
	}

	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d != null) {
			mMatrix.getValues(mValues);
			float width = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
			float height = d.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
			float dx = fix(mValues[Matrix.MTRANS_X], getWidth(), width);
			float dy = fix(mValues[Matrix.MTRANS_Y], getHeight(), height);
			mMatrix.postTranslate(dx, dy);
		}
		// Runs even without a drawable, so the view always shows the latest matrix.
		setImageMatrix(mMatrix);
	}

	/**
	 * Returns the shift that brings trans into range: smaller content stays inside the view, and
	 * larger content must cover it. For example, view 720 and content 1000 give a range of
	 * -280..0, so trans 50 returns -50 and trans -300 returns 20.
	 */
	private static float fix(float trans, float viewSize, float contentSize) {
		float min;
		float max;
		if (contentSize <= viewSize) {
			min = 0;
			max = viewSize - contentSize;
		} else {
			min = viewSize - contentSize;
			max = 0;
		}
		if (trans < min) {
			return min - trans;
		}
		if (trans > max) {
			return max - trans;
		}
		return 0;
	}
}
