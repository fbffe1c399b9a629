/*
 * An ImageView that turns itself against a given orientation in degrees, either animated over 200
 * ms or at once; the one-argument form always animates.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 随屏幕方向旋转图标的按钮
 */
public class RotateImageView extends ImageView implements Rotatable {
	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		setOrientation(orientation, true);
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		// Only the remainder modulo 360 is used and negated, e.g. 90 and 450 both give -90
		// degrees.
		float degrees = -(orientation % 360);
		if (animation) {
			animate().rotation(degrees).setDuration(200).start();
		} else {
			setRotation(degrees);
		}
	}
}
