/*
 * Wraps one form control built at runtime: the constructor picks a concrete view from DIYCtrlType,
 * the setters record layout and text styling and apply whatever suits that view, and
 * getText/setText convert the control's state to and from a string. Radio groups and check groups
 * hold child DIYCtrlData objects in mChildList, added through addView, and their value comes from
 * the children's checked state. Layout params are applied only when setParams runs, after margins,
 * weight and height are set. Spinners keep their options in mTextArray, so positions and texts can
 * be mapped in both directions.
 */
package com.zenvotec.crm.views.diycontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一个自定义控件：按类型创建的视图，以及它的布局参数和取值/赋值
 */
public class DIYCtrlData {
	private Context mContext;
	private DIYCtrlType mCtlType;
	/**
	 * Decides in setParams between RelativeLayout params for r_ww and LinearLayout params
	 * otherwise, so the view must be added to a parent of the matching kind.
	 */
	private DIYCtrlParamsType mParamsType;
	private View mCtlObj;
	/**
	 * Children of a radio group or check group in the order added; the indexes used by
	 * getSelectIndex, setCheckedItem and setCheckBoxState follow this order.
	 */
	private ArrayList<DIYCtrlData> mChildList = new ArrayList<DIYCtrlData>();
	/**
	 * Spinner option texts, empty until setTextArray is called; getText and setText map positions
	 * through this array.
	 */
	private String[] mTextArray = new String[0];
	private int mLeftMargin, mTopMargin, mRightMargin, mBottomMargin;
	private float mWeight;
	private int mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Kept so the spinner adapter can style its shown item; 0 in either field means keep the
	 * layout's default.
	 */
	private int mTextSize;
	private int mTextColor;
	private int mSpinnerGravity;

	public DIYCtrlData(Context context, DIYCtrlType ctlType, DIYCtrlParamsType paramsType) {
		mContext = context;
		mCtlType = ctlType;
		mParamsType = paramsType;
		switch (ctlType) {
		case CTL_BUTTON_TYPE:
			mCtlObj = new Button(context);
			break;
		case CTL_RADIOBUTTON_TYPE:
			mCtlObj = new RadioButton(context);
			break;
		case CTL_CHECKBOX_TYPE:
			mCtlObj = new CheckBox(context);
			break;
		case CTL_EDITTEXT_TYPE:
			mCtlObj = new EditText(context);
			break;
		case CTL_RADIOGROUP_TYPE:
			mCtlObj = new RadioGroup(context);
			break;
		case CTL_SPINNER_TYPE:
			mCtlObj = new Spinner(context);
			break;
		case CTL_CHECKGROUP_TYPE:
			mCtlObj = new LinearLayout(context);
			break;
		case CTL_IMAGEVIEW_TYPE:
			mCtlObj = new ImageView(context);
			break;
		default:
			// Every other type becomes a TextView, which the default branches of getText and
			// setText depend on.
			mCtlObj = new TextView(context);
			break;
		}
	}

	public DIYCtrlType getCtlType() {
		return mCtlType;
	}

	public Object getCtlObj() {
		return mCtlObj;
	}

	public void setCtlID(int id) {
		mCtlObj.setId(id);
	}

	public void setMargins(int left, int top, int right, int bottom) {
		mLeftMargin = left;
		mTopMargin = top;
		mRightMargin = right;
		mBottomMargin = bottom;
	}

	public void setWeights(float weight) {
		mWeight = weight;
	}

	public void setHeight(int height) {
		mHeight = height;
		// Before setParams has run there are no params, so the height is only stored and used
		// later.
		if (mCtlObj.getLayoutParams() != null) {
			setParams();
		}
	}

	/**
	 * 按参数类型、边距、权重和高度设置布局参数；有权重时宽度按权重分配
	 */
	public void setParams() {
		ViewGroup.MarginLayoutParams lp;
		if (mParamsType == DIYCtrlParamsType.r_ww) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mHeight);
		} else {
			int width = (mParamsType == DIYCtrlParamsType.l_fw) ? LinearLayout.LayoutParams.FILL_PARENT
					: LinearLayout.LayoutParams.WRAP_CONTENT;
			// A positive weight sets width 0 so the LinearLayout splits the space by weight; two
			// controls of weight 1 each get half the row. Without weight, l_fw fills the width and
			// other types wrap.
			if (mWeight > 0) {
				width = 0;
			}
			lp = new LinearLayout.LayoutParams(width, mHeight, mWeight);
		}
		lp.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
		mCtlObj.setLayoutParams(lp);
	}

	public void setTextSize(int size) {
		mTextSize = size;
		// Button, EditText, CheckBox and RadioButton are TextView subclasses, so they take this
		// style; spinners, groups and images only store the value.
		if (mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setTextSize(size);
		}
	}

	public void setTextColor(int color) {
		mTextColor = color;
		if (mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setTextColor(color);
		}
	}

	public void setMinHeight(int height) {
		if (mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setMinHeight(height);
		}
	}

	public void setGravity(int gravity) {
		// RadioGroup extends LinearLayout, so both group types take gravity through the second
		// branch.
		if (mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setGravity(gravity);
		} else if (mCtlObj instanceof LinearLayout) {
			((LinearLayout) mCtlObj).setGravity(gravity);
		}
	}

	public void setHint(String hint) {
		if (mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setHint(hint);
		} else if (mCtlObj instanceof Spinner) {
			((Spinner) mCtlObj).setPrompt(hint);
		}
	}

	public void setMaxLength(int maxLength) {
		// A maxLength of 0 or less leaves the length unlimited; a positive one replaces any
		// filters already set.
		if (maxLength > 0 && mCtlObj instanceof TextView) {
			((TextView) mCtlObj).setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
	}

	/**
	 * 1:整数 2:电话 3:邮箱 4:小数
	 */
	public void setInputType(int type) {
		if (!(mCtlObj instanceof TextView)) {
			return;
		}
		// Any type number other than 1 to 4, for example 0, leaves plain text input.
		int inputType = InputType.TYPE_CLASS_TEXT;
		if (type == 1) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		} else if (type == 2) {
			inputType = InputType.TYPE_CLASS_PHONE;
		} else if (type == 3) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (type == 4) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		((TextView) mCtlObj).setInputType(inputType);
	}

	public void setEnabled(boolean enabled) {
		mCtlObj.setEnabled(enabled);
		// Also applied to every child, so disabling a group disables each of its radio buttons or
		// check boxes.
		for (int i = 0; i < mChildList.size(); i++) {
			mChildList.get(i).setEnabled(enabled);
		}
	}

	public void setBackgroundColor(int color) {
		mCtlObj.setBackgroundColor(color);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		mCtlObj.setBackgroundDrawable(drawable);
	}

	public void setBackgroundResource(int resId) {
		mCtlObj.setBackgroundResource(resId);
	}

	/**
	 * 单选框组、复选框组加入子控件
	 */
	public void addView(DIYCtrlData child) {
		// The cast to ViewGroup means only group types can take children; each child's view is
		// appended after the previous one.
		mChildList.add(child);
		((ViewGroup) mCtlObj).addView(child.mCtlObj);
	}

	/**
	 * 下拉框的选项；gravity 0:选中项靠右 其它:靠左
	 */
	public void setTextArray(String[] textArray, int gravity) {
		mTextArray = textArray;
		mSpinnerGravity = (gravity == 0) ? (Gravity.CENTER_VERTICAL | Gravity.RIGHT)
				: (Gravity.CENTER_VERTICAL | Gravity.LEFT);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, textArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Styles only the closed spinner's shown item; dropdown rows use the standard
				// dropdown layout without this styling.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(mSpinnerGravity);
				if (mTextSize > 0) {
					tv.setTextSize(mTextSize);
				}
				if (mTextColor != 0) {
					tv.setTextColor(mTextColor);
				}
				return tv;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) mCtlObj).setAdapter(adapter);
	}

	public int getSelectIndex() {
		// Returns -1 for any other type, and for a radio group with no child checked.
		if (mCtlType == DIYCtrlType.CTL_SPINNER_TYPE) {
			return ((Spinner) mCtlObj).getSelectedItemPosition();
		} else if (mCtlType == DIYCtrlType.CTL_RADIOGROUP_TYPE) {
			for (int i = 0; i < mChildList.size(); i++) {
				// The first checked child in list order is returned.
				if (((CompoundButton) mChildList.get(i).mCtlObj).isChecked()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 单选框组选中第index项，index不在范围内时全部不选
	 */
	public void setCheckedItem(int index) {
		RadioGroup group = (RadioGroup) mCtlObj;
		if (index >= 0 && index < mChildList.size()) {
			// group.check selects by the child's view id, and setChecked also marks the button
			// itself as checked.
			group.check(mChildList.get(index).mCtlObj.getId());
			((CompoundButton) mChildList.get(index).mCtlObj).setChecked(true);
		} else {
			group.clearCheck();
		}
	}

	public void setCheckBoxState(int index, boolean checked, boolean enabled) {
		// An index outside the child list is ignored.
		if (index >= 0 && index < mChildList.size()) {
			CompoundButton box = (CompoundButton) mChildList.get(index).mCtlObj;
			box.setChecked(checked);
			box.setEnabled(enabled);
		}
	}

	/**
	 * 复选框组中选中项的文字
	 */
	public JSONArray getTextArray() {
		JSONArray array = new JSONArray();
		if (mCtlType == DIYCtrlType.CTL_CHECKGROUP_TYPE) {
			for (int i = 0; i < mChildList.size(); i++) {
				CompoundButton box = (CompoundButton) mChildList.get(i).mCtlObj;
				if (box.isChecked()) {
					// Collects the labels of checked boxes in child order, for example ["A","C"].
					array.put(box.getText().toString());
				}
			}
		}
		return array;
	}

	public String getTextArrayString() {
		return getTextArray().toString();
	}

	/**
	 * 控件的值：文本控件为文字，下拉框为选中项，单选框组为选中项文字，复选框组为选中项的json数组(无选中时为空串)
	 */
	public String getText() {
		switch (mCtlType) {
		case CTL_SPINNER_TYPE:
			int pos = ((Spinner) mCtlObj).getSelectedItemPosition();
			// A position outside mTextArray, such as -1 when there are no options, yields an empty
			// string.
			return (pos >= 0 && pos < mTextArray.length) ? mTextArray[pos] : "";
		case CTL_RADIOGROUP_TYPE:
			int index = getSelectIndex();
			// Returns the checked child's label through that child's own getText.
			return index >= 0 ? mChildList.get(index).getText() : "";
		case CTL_CHECKGROUP_TYPE:
			JSONArray array = getTextArray();
			// No checked box gives "" rather than "[]".
			return array.length() > 0 ? array.toString() : "";
		case CTL_IMAGEVIEW_TYPE:
			return "";
		default:
			return ((TextView) mCtlObj).getText().toString();
		}
	}

	/**
	 * 按控件类型赋值：下拉框和单选框组选中文字相同的项，复选框组选中值(json数组或"&"分隔)中列出的项
	 */
	public void setText(CharSequence value) {
		// null becomes "" for matching, but the default branch still passes the original value to
		// the view.
		String text = (value == null) ? "" : value.toString();
		switch (mCtlType) {
		case CTL_SPINNER_TYPE:
			for (int i = 0; i < mTextArray.length; i++) {
				// The first exact match is selected; with no match the current selection stays.
				if (mTextArray[i].equals(text)) {
					((Spinner) mCtlObj).setSelection(i);
					break;
				}
			}
			break;
		case CTL_RADIOGROUP_TYPE:
			for (int i = 0; i < mChildList.size(); i++) {
				if (mChildList.get(i).getText().equals(text)) {
					// Matches by child label; with no match the current check stays.
					setCheckedItem(i);
					break;
				}
			}
			break;
		case CTL_CHECKGROUP_TYPE:
			ArrayList<String> checked = new ArrayList<String>();
			try {
				// Tries a JSON array such as ["A","B"] first; text that does not parse as one,
				// such as "A&B", is split on "&" instead.
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					checked.add(array.getString(i));
				}
			} catch (JSONException e) {
				for (String s : text.split("&")) {
					checked.add(s);
				}
			}
			for (int i = 0; i < mChildList.size(); i++) {
				CompoundButton box = (CompoundButton) mChildList.get(i).mCtlObj;
				// Every box is set, so a box whose label is not listed is unchecked rather than
				// left as it was.
				box.setChecked(checked.contains(box.getText().toString()));
			}
			break;
		case CTL_IMAGEVIEW_TYPE:
			// Images have no text value, so setting one does nothing.
			break;
		default:
			((TextView) mCtlObj).setText(value);
			break;
		}
	}
}
