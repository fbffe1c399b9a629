/*
 * Mutable record describing one form row for BaseActivity's table: the layout to inflate plus the
 * texts, image, colours, limits, listeners and spinner items that cellForRowAtIndexPath copies
 * into that layout. Each constructor sets only some fields and leaves the rest at Java defaults
 * (null, 0, false), except isEditEnable, which starts true. Edits in the row's fields are written
 * back into mContent and mContent2, and spinner selection into mMaxnum, so the object also carries
 * the user's input.
 */
package com.zenvotec.crm.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

public class BaseData {
	
	/**
	 * Layout resource inflated for this row; every constructor except the no-argument one sets it.
	 */
	public int mLayoutid;
	/**标题*/
	public String mTitle;
	/**输入内容和下拉框的选项*/
	public String mContent;
	/**
	 * Shown in text_3, and used as the second edit field's text in two-field rows.
	 */
	public String mContent2;
	/**
	 * Shown in text_4.
	 */
	public String mContent3;
	public int mImageId;
	public Bitmap mBitmap;
	/**
	 * Has more than one meaning: the maximum input length for edit rows (200 or more also selects
	 * the tall padding and height), and the selected item index for spinner rows.
	 */
	public int mMaxnum;
	public String mHint;
	public String mHint2;
	/**
	 * When true, the row's spinner is disabled; edit fields use isEditEnable instead.
	 */
	public boolean bDisabled;
	public String[] mSpinnerStrs;
	public AdapterView.OnItemSelectedListener mItemListener;
	/**
	 * Colour resource for the content text, applied only when greater than 0.
	 */
	public int mColorId;
	public int mColorIdLeft;
	public View.OnClickListener mListener;
    public Object mTag2;
	public boolean isEditEnable = true;
	public String mUnit1;
	public String mUnit2;
	/**
	 * Android InputType flags for the edit field; 0 keeps the layout's own type.
	 */
	public int mInputType;
	public BaseData(String title, Bitmap bitmap, int layoutid) {
		super();
		this.mTitle = title;
		this.mBitmap = bitmap;
		this.mLayoutid = layoutid;
	}
	
	public BaseData(){
		super();
	}
	
	public BaseData(String title, String content, int imageId, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = imageId;
		this.mLayoutid = layoutid;
	}
	
	public BaseData(String content, int layoutid, int maxnum, String hint) {
		super();
		this.mContent = content;
		this.mHint = hint;
		this.mLayoutid = layoutid;
		this.mMaxnum = maxnum;
	}

	public BaseData(String content, int layoutid, int maxnum, String hint, boolean isEnable) {
		super();
		this.mContent = content;
		this.mHint = hint;
		this.mLayoutid = layoutid;
		this.mMaxnum = maxnum;
		this.isEditEnable = isEnable;
	}
	
	public BaseData(String title, String content, int imageId, int colorId, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = imageId;
		this.mLayoutid = layoutid;
		this.mColorId= colorId;
	}
	
	/**
	 * leftColorId colours the title and RightcolorId colours the content.
	 */
	public BaseData(String title, String content, int imageId, int leftColorId, int RightcolorId, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = imageId;
		this.mLayoutid = layoutid;
		this.mColorId= RightcolorId;
		this.mColorIdLeft = leftColorId;
	}
	
	/**
	 * select is stored in mMaxnum and becomes the spinner's initial position.
	 */
	public BaseData(String title, String hint, int imageId, int layoutid,
			AdapterView.OnItemSelectedListener mItemListener, String[] str, int select) {
		super();
		this.mTitle = title;
		this.mHint = hint;
		this.mImageId = imageId;
		this.mLayoutid = layoutid;
		this.mItemListener = mItemListener;
		this.mSpinnerStrs = str;
		this.mMaxnum = select;
	}
	
	public BaseData(String title, String content, int imageId, String bContent, int layoutid, String unit1, String unit2) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = imageId;
		this.mLayoutid = layoutid;
		this.mContent2 = bContent;
		this.mUnit1 = unit1;
		this.mUnit2 = unit2;
	}
	
	public BaseData(String title, String content, Bitmap bitmap, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mBitmap = bitmap;
		this.mLayoutid = layoutid;
	}
	
	public BaseData(String title, String content, View.OnClickListener listener, Object tag2, String content2, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mListener = listener;
		this.mTag2 = tag2;
		this.mContent2 = content2;
		this.mLayoutid = layoutid;
	}
	
	public BaseData(String title, String content, String content2, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mContent2 = content2;
		this.mLayoutid = layoutid;
	}
	
	/**
	 * The third string goes into mContent3, so it appears in text_4, not text_3.
	 */
	public BaseData(String title, String content, String content2, int imageid, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mContent3 = content2;
		this.mImageId = imageid;
		this.mLayoutid = layoutid;
	}
	
	public BaseData(String title, String content, String hint, int image, int layoutid, int inputType, int maxnum) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = image;
		this.mHint = hint;
		this.mLayoutid = layoutid;
		this.mInputType = inputType;
		this.mMaxnum = maxnum;
	}
	
	public BaseData(String title, String content, String hint, int image, int layoutid, int inputType, int maxnum, int textColorId) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = image;
		this.mHint = hint;
		this.mLayoutid = layoutid;
		this.mInputType = inputType;
		this.mMaxnum = maxnum;
		this.mColorId = textColorId;
	}
	
	public BaseData(String title, String content, String hint, int image, int layoutid, View.OnClickListener listener) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = image;
		this.mLayoutid = layoutid;
		this.mListener = listener;
		this.mHint = hint;
	}
	
	public BaseData(String title, String content, String content2, Bitmap bitmap, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mContent3 = content2;
		this.mBitmap = bitmap;
		this.mLayoutid = layoutid;
	}
	
	/**
	 * remark fills the second edit field's text and bdm fills its hint.
	 */
	public BaseData(String title, String content, String hint, String remark, String bdm, String unit1, String unit2, int resid, int layoutid) {
		super();
		this.mTitle = title;
		this.mContent = content;
		this.mImageId = resid;
		this.mHint = hint;
		this.mLayoutid = layoutid;
		this.mContent2 = remark;
		this.mHint2 = bdm;
		this.mUnit1 = unit1;
		this.mUnit2 = unit2;
	}
}
