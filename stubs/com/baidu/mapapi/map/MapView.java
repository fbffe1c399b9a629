// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), a renderer that is not rebuilt: a plain view that
// lists the centre and the overlays of its BaiduMap as text.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint();
	private boolean mDestroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty, where the SDK's MapView resumes and pauses its rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mDestroyed = true;
	}

	/**
	 * Ignored, as no controls are drawn.
	 */
	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDestroyed) {
			return;
		}
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(24);
		float y = 30;
		canvas.drawText("地图 " + mMap.getCenter() + " 缩放" + mMap.getZoom(), 10, y, mPaint);
		for (OverlayOptions o : mMap.getOverlays()) {
			y += 30;
			String text;
			if (o instanceof TextOptions) {
				text = ((TextOptions) o).getText() + " @" + ((TextOptions) o).getPosition();
			} else if (o instanceof MarkerOptions) {
				text = "● " + ((MarkerOptions) o).getPosition();
			} else if (o instanceof PolylineOptions) {
				text = "— " + ((PolylineOptions) o).getPoints().size() + "点";
			} else {
				text = o.toString();
			}
			canvas.drawText(text, 10, y, mPaint);
		}
	}
}
