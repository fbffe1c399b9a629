/*
 * Builds a sectioned form screen from a two-level list of row descriptions. Subclasses fill mDatas
 * with one inner list per section, and the table-view callbacks report section and row counts and
 * build one view per row. cellForRowAtIndexPath inflates the row's layout, looks up a fixed set of
 * optional widget ids, and fills whichever ones exist from the BaseData fields. Text watchers and
 * the spinner listener write user edits back into the same BaseData objects, so mDatas also holds
 * the form's current values.
 */
package com.zenvotec.crm.views;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends UniversalUIActivity implements YXTableViewDataSource, YXTableViewDelegate {
	/**
	 * Created in onCreate, so the initLayout methods only pass a real view when they are called
	 * after super.onCreate.
	 */
	protected YXTableView	mScrollView;
	/**
	 * The outer list holds sections and each inner list holds rows; the section and row of a
	 * YXIndexPath are used directly as positions in these lists.
	 */
	protected List<List<BaseData>> mDatas = new LinkedList<List<BaseData>>();
    /**
     * Base padding unit: rows with mMaxnum of 200 or more use it on the left, top and bottom, and
     * other rows use twice it on top and bottom only.
     */
    private int PADDING = GpsUtils.dip2px(6);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mScrollView = new YXTableView(this);
	}
	
	public void initLayoutAndTitle(String cur, String pre, View.OnClickListener left, View.OnClickListener right){
		initLayoutAndTitle(mScrollView, cur, pre, left, right);
	}
	
	public void initLayoutAndTitle(int cur, int pre, View.OnClickListener left, View.OnClickListener right){
		initLayoutAndTitle(mScrollView, cur, pre, left, right);
	}
	
	public void initLayoutNoTitle(){
		initLayoutNoTitle(mScrollView);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the row list reference on destroy; afterwards numberOfRowInSection reports 0 for
		// every section.
		if (mDatas != null){
			mDatas = null;
		}
	}

	public void didSelectRowAtIndexPath(YXIndexPath indexpath) {
	}

	public View viewForHeaderInSection(int section) {
		return null;
	}

	/**
	 * Each section ends with an empty TextView whose only job is its fixed height, leaving a gap
	 * between sections.
	 */
	public View viewForFooterInSection(int section) {
		TextView tv = new TextView(this);
		tv.setHeight(GpsUtils.dip2px(5.3f));
		return tv;
	}

	public int numberOfSectionsInTableView() {
		return mDatas.size();
	}

	public int numberOfRowInSection(int section) {
		// A null list or an out-of-range section gives 0 rows instead of an exception.
		if (mDatas == null || section >= mDatas.size()){
			return 0;
		}
		return mDatas.get(section).size();
	}

	public View cellForRowAtIndexPath(YXIndexPath indexpath) {
		// A new holder and a freshly inflated view are built on every call; nothing is recycled.
		final ViewHolder holder = new ViewHolder();
		final BaseData data = mDatas.get(indexpath.getSection()).get(indexpath.getRow());
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(data.mLayoutid, null);
        // Example: a row with mMaxnum 200 gets PADDING on the left, top and bottom and none on the
        // right, while mMaxnum 50 gets 2×PADDING on top and bottom only.
        if (data.mMaxnum >= 200){
            view.setPadding(PADDING, PADDING, 0, PADDING);
        } else {
            view.setPadding(0, PADDING*2, 0, PADDING*2);
        }
		// Each lookup yields null when the row's layout lacks that id, and every block below
		// checks its widget before using it, so this one method serves all row layouts.
		holder.tx1 = (TextView) view.findViewById(R.id.text_1);
		holder.tx2 = (TextView) view.findViewById(R.id.text_2);
		holder.tx3 = (TextView) view.findViewById(R.id.text_3);
		holder.tx4 = (TextView) view.findViewById(R.id.text_4);
		holder.et = (EditText) view.findViewById(R.id.edit_text);
		holder.et2 = (EditText) view.findViewById(R.id.edit_text_2);
		holder.num = (TextView) view.findViewById(R.id.text_num);
		holder.alternum = (TextView) view.findViewById(R.id.text_alterable_num);
		holder.image = (ImageView) view.findViewById(R.id.image_image);
		holder.spinner = (Spinner) view.findViewById(R.id.spinner_spin);
		
		if (holder.tx1 != null){
            String name = data.mTitle;
            // A title starting with '*' gets a colour span over only that first character, and
            // mColorIdLeft is not applied in that case.
            if (name.length() > 0 && name.charAt(0) == '*'){
                ColorStateList orangeColors = ColorStateList.valueOf(0xffff0000);
                SpannableStringBuilder ss = new SpannableStringBuilder(name);
                ss.setSpan(new TextAppearanceSpan(null, 0, 0, orangeColors, null), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tx1.setText(ss);
            } else {
                holder.tx1.setText(name);
                if (data.mColorIdLeft > 0){
                    holder.tx1.setTextColor(getResources().getColor(data.mColorIdLeft));
                }
            }
		}

		if (holder.tx2 != null){
			// Non-empty content wins over the hint; otherwise the hint is shown as the real text
			// in the gray_background colour, not as an Android hint.
			if (data.mContent != null && data.mContent.length() != 0){
				if(data.mColorId > 0){
					holder.tx2.setTextColor(getResources().getColor(data.mColorId));
				}
				holder.tx2.setText(data.mContent);
			} else if (data.mHint != null && data.mHint.length() > 0) {
				holder.tx2.setText(data.mHint);
				holder.tx2.setTextColor(getResources().getColor(R.color.gray_background));
			}
			// The tag and click listener are set whichever text was chosen, so the listener can
			// read mTag2 from the clicked view.
			holder.tx2.setTag(data.mTag2);
			if (data.mListener != null){
				holder.tx2.setOnClickListener(data.mListener);
			}
		}
		
		if (holder.tx3 != null){
			holder.tx3.setText(data.mContent2);
		}

		if (holder.tx4 != null){
			holder.tx4.setText(data.mContent3);
		}
		
		// An image id of 0 hides the image, but the bitmap check below runs afterwards, so a
		// non-null mBitmap is still shown and replaces any resource image.
		if (data.mImageId != 0 && holder.image != null){
			holder.image.setImageResource(data.mImageId);
			holder.image.setVisibility(View.VISIBLE);
		} else if (holder.image != null){
			holder.image.setVisibility(View.GONE);
		}
		
        if (data.mBitmap != null && holder.image != null) {
            holder.image.setImageBitmap(data.mBitmap);
            holder.image.setVisibility(View.VISIBLE);
        }

		if (holder.et != null){
			holder.et.setEnabled(data.isEditEnable);
			if (data.mInputType > 0){
				holder.et.setInputType(data.mInputType);
			}
			// The text is set before the watcher is attached, so this initial fill does not write
			// back into data.
			if (data.mContent.length() > 0){
				if(data.mColorId > 0){
					holder.et.setTextColor(getResources().getColor(data.mColorId));
				}
				holder.et.setText(data.mContent);
			}
			holder.et.setHint(data.mHint);
			// Example with a counter view: mMaxnum 200 and content "abc" show "3" and "/200", make
			// the field taller and cap input at 200 characters. Without a counter, a positive
			// mMaxnum only caps input, and 0 adds no cap.
			if (holder.alternum != null){
				holder.alternum.setText("" + data.mContent.length());
                if(data.mMaxnum >= 200){
                    holder.et.setHeight(GpsUtils.dip2px(230));
                } else {
                    holder.et.setHeight(GpsUtils.dip2px(80));
                }
				holder.num.setText("/" + data.mMaxnum);
				holder.et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(data.mMaxnum) });
			} else if (data.mMaxnum > 0){
				holder.et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(data.mMaxnum) });
                // Example: 40 or more gives the 80 height, 25 to 39 gives 60, and below 25 keeps
                // the layout's height.
                if (data.mMaxnum >= 40){
                    holder.et.setHeight(GpsUtils.dip2px(80));
                } else if (data.mMaxnum >= 25){
                    holder.et.setHeight(GpsUtils.dip2px(60));
                }
			}
			// Keeps data.mContent equal to the field's text after every edit and refreshes the
			// counter with the new length; temp carries the sequence from onTextChanged to
			// afterTextChanged.
			holder.et.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					int number = s.length();
					data.mContent = temp.toString();
					if (holder.alternum != null){
						holder.alternum.setText("" + number);
					}
				}
			});
		}
		
		// Two-field quantity rows. This runs after the et block, so its 6-character limit and
		// number input type replace any mMaxnum filter or mInputType set above.
		if (holder.et2 != null){
			holder.unit1 = (TextView) view.findViewById(R.id.text_unit_1);
			holder.unit2 = (TextView) view.findViewById(R.id.text_unit_2);
			// Null units fall back to fixed default labels.
			holder.unit1.setText(data.mUnit1 == null ? "件" : data.mUnit1);
			holder.unit2.setText(data.mUnit2 == null ? "瓶" : data.mUnit2);
			holder.et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			holder.et2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			// The second field accepts decimals, the first only whole numbers.
			holder.et2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			holder.et.setInputType(InputType.TYPE_CLASS_NUMBER);
			holder.et2.setText(data.mContent2);
			holder.et2.setHint(data.mHint2);
			// Mirrors the second field into data.mContent2, the same way the first watcher mirrors
			// mContent.
			holder.et2.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					temp = s;
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}
				public void afterTextChanged(Editable s) {
					data.mContent2 = temp.toString();
				}
			});
		}
		
		if (holder.spinner != null){
			String[] str = data.mSpinnerStrs;
			if(str != null && str.length > 0){
	            // Items are set only when mSpinnerStrs is non-empty; otherwise the spinner keeps
	            // whatever adapter its layout gives it.
	            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner, str);
	            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            holder.spinner.setAdapter(mAdapter);
			}
			if (data.mItemListener != null){
				holder.spinner.setOnItemSelectedListener(data.mItemListener);
			} else {
				// Without a caller's listener, the chosen position is stored in mMaxnum, which on
				// spinner rows holds the selected index rather than a length.
				holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						data.mMaxnum = arg2;
					}
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
			if(data.mHint != null && data.mHint.length() > 0){
				holder.spinner.setPrompt(data.mHint);
			}
            // Selects the index kept in mMaxnum, for example 2 selects the third item; this is
            // done after the adapter is set so the position refers to these items.
            holder.spinner.setSelection(data.mMaxnum);
			if (data.bDisabled){
				holder.spinner.setEnabled(false);
			}
		}
		return view;
	}
	
	/**
	 * Holds the widgets found in one row view; a field stays null when the inflated layout has no
	 * view with that id.
	 */
	class ViewHolder {
		TextView tx1;
		TextView tx2;
		TextView tx3;
		TextView tx4;
		TextView unit1;
		TextView unit2;
		EditText et;
		EditText et2;
		TextView num;
		TextView alternum;
		ImageView image;
		Spinner spinner;
	}
}
