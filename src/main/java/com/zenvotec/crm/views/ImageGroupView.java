/*
 * Shows a row of square thumbnails, one per id, each a fifth of the screen width and loaded
 * through WebImageCache with downsampling to that size. initView stores the url map, size and
 * screen width that onMeasure and onLayout read, so until it runs the view measures to zero and
 * lays out nothing. Children are reused across calls, and each tap reports its index to the
 * caller's ClickListener.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.framework.hardware.HardWare;

import java.util.HashMap;
import java.util.List;

public class ImageGroupView extends ViewGroup {

	public ImageGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private HashMap<String, String> urlMap;
	private int mSize;
	/**
	 * Gap in pixels on each side of a thumbnail.
	 */
	private int margin = 2;
	private int screenWidth;
	public void initView(List<String> listId, HashMap<String, String> map, final ClickListener clickListener){
		screenWidth = HardWare.getScreenWidth();
		urlMap = map;
		mSize = (int) (screenWidth * 0.2);
		// Drops surplus children from the end so the child count matches the list; the remaining
		// children are reused by index and cast to ImageView.
		if(this.getChildCount() > listId.size()){
			removeViews(listId.size(), this.getChildCount()-listId.size());
		}
		for(int i = 0; i < listId.size();i++){
			ImageView imgView;
			if(i+1 > this.getChildCount()){
				imgView = new ImageView(getContext());
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(imgView, new ViewGroup.LayoutParams(mSize, mSize));
			} else{
				imgView = (ImageView) this.getChildAt(i);
				imgView.setLayoutParams(new ViewGroup.LayoutParams(mSize, mSize));
			}
			// Resets to the loading image first, so a reused view does not keep the previous
			// thumbnail while the new one loads.
			imgView.setImageResource(R.drawable.img_loading);
			WebImageCache.getInstance().loadBitmap(imgView, listId.get(i), urlMap.get(listId.get(i)), null,new WebImageCache.BitmapHolder() {
				@Override
				public void decodeImage(BitmapFactory.Options options) {
					if (options.outWidth != 0){
						// Integer division, then the larger ratio wins: a 1000x800 image with
						// mSize 216 gives ratios 3 and 4, so inSampleSize is 4.
						int heightRatio = Math.round(options.outHeight / mSize);
						int widthRatio = Math.round(options.outWidth / mSize);
						options.inSampleSize = heightRatio > widthRatio?heightRatio:widthRatio;
					}
				}
			});
			// Copied into a final local so each listener keeps its own index.
			final int position = i;
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null) {
						clickListener.onClick(position);
					}
				}
			});
		}
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: with screenWidth 1080, width is 864 + 16 = 880 and height is
		// 216 + 4 = 220.
		int width = urlMap != null ? (int) (screenWidth * 0.8) + margin *8 : 0;
		int height = urlMap != null ? (int) (screenWidth * 0.2) + margin * 2 : 0;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean crot, int l, int t, int r, int b) {
		if(urlMap != null){
			int cCount = getChildCount();
			for(int i=0; i < cCount; i++){
				View childView = getChildAt(i);
				// Column is i % 4: for i = 2 and mSize 216, left is 2*2*2 + 2*216 + 2 = 442.
				int cl = i % 4 * 2 * margin + (i % 4) * mSize + margin;
				int ct = (i / 4 + 1) * margin;
				int cr = cl + mSize;
				int cb = ct + mSize;
				childView.layout(cl, ct, cr, cb);
			}
		}
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}
	

	public interface ClickListener{
		public void onClick(int position);
	}
}
