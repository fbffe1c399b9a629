// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a text label to put on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private String mText = "";
	private LatLng mPosition;

	public TextOptions text(String text) {
		mText = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * Colours and size are dropped, as the text is drawn plain.
	 */
	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public String getText() {
		return mText;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
