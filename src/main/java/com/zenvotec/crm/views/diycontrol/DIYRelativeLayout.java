/*
 * Builds one form row inside a RelativeLayout: a vertically centred label on the left and, for
 * list or photo fields, a control pinned to the right. Callers create the object, may set an id
 * and gravity, then call createCtrl with the field definition, the id source and the current
 * value. They add getDIYRelativeLayout() to their own vertical LinearLayout, because the row
 * carries LinearLayout params. The returned DIYCtrlData is the handle for reading or changing the
 * control later.
 */
package com.zenvotec.crm.views.diycontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.utils.GpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左边标签、右边控件的一行：下拉框(ComboBox/Channel/UCControl)和拍照(Photo/ShopPhoto)
 */
public class DIYRelativeLayout
{
	private RelativeLayout relativeLayout;
	private Context context;
	private int layoutID;

	public DIYRelativeLayout(Context ct)
	{
		context = ct;
		relativeLayout = new RelativeLayout(context);
		// The params are LinearLayout ones, so the row is meant to sit in a LinearLayout parent,
		// filling its width.
		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		relativeLayout.setBackgroundResource(R.color.white);
	}

	public RelativeLayout getDIYRelativeLayout()
	{
		return relativeLayout;
	}

	/**
	 * Sets the id on the row view as well, so the row can be looked up with findViewById.
	 */
	public void setLayoutID(int id)
	{
		layoutID = id;
		relativeLayout.setId(id);
	}

	public int getLayoutID()
	{
		return layoutID;
	}

	public void setGravity(int gravity)
	{
		relativeLayout.setGravity(gravity);
	}

	/**
	 * 创建标签和控件，返回控件；类型不支持时只有标签，返回null
	 */
	public DIYCtrlData createCtrl(DIYFieldInfo itemInfo, DIYCompositeModuleCtrl idInfo, String value)
	{
		// The dimension is read in pixels and passed through px2dip before it is used as a text
		// size.
		int textSize = GpsUtils.px2dip((int) context.getResources().getDimension(R.dimen.text_size_content));
		int textColor = context.getResources().getColor(R.color.text_color);
		int margin = (int) context.getResources().getDimension(R.dimen.margin_content);
		String type = itemInfo.getType();
		String name = itemInfo.getName();

		// 标签, "*"开头(必填)时星号为红色
		DIYCtrlData label = new DIYCtrlData(context, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.r_ww);
		// Label and control share one text size and colour, and the 40 dip minimum height keeps
		// short rows tappable.
		label.setTextColor(textColor);
		label.setTextSize(textSize);
		label.setMinHeight(GpsUtils.dip2px((float) 40));
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setMargins(margin, 0, 0, 0);
		label.setParams();
		// Only the first character is coloured, because the span runs from index 0 to 1; for
		// example "*Name" shows a red star and normal text.
		if (name != null && name.length() > 0 && name.charAt(0) == '*')
		{
			SpannableStringBuilder ss = new SpannableStringBuilder(name);
			ss.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xffff0000), null), 0, 1,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			label.setText(ss);
		}
		else
		{
			label.setText(name);
		}
		// The cast assumes setParams with r_ww has given the label RelativeLayout params;
		// CENTER_VERTICAL centres the label in the row.
		View labelView = (View) label.getCtlObj();
		((RelativeLayout.LayoutParams) labelView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayout.addView(labelView);

		DIYCtrlData diyCtrlData = null;
		// Any other type leaves diyCtrlData null, so the row holds only the label and null is
		// returned.
		if (type.equals("ComboBox") || type.equals("Channel") || type.equals("UCControl"))
		{
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_SPINNER_TYPE, DIYCtrlParamsType.r_ww);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setHint("请选择" + (name == null ? "" : name));
			JSONArray text = new JSONArray();
			int gravity = 0;
			try
			{
				// If the JSON cannot be parsed or has no "item" array, the list stays empty and
				// gravity stays 0; only a stack trace is printed.
				JSONObject paramobj = new JSONObject(itemInfo.getArgs());
				text = paramobj.getJSONArray("item");
				gravity = paramobj.optInt("gravity");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// An element that fails to read leaves its slot null in the array.
			String[] textarray = new String[text.length()];
			for (int j = 0; j < text.length(); j++)
			{
				try
				{
					textarray[j] = text.getString(j);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			diyCtrlData.setTextArray(textarray, gravity);
			// Only a non-empty value is applied, so an empty string leaves the hint showing.
			if (value != null && value.length() > 0)
			{
				diyCtrlData.setText(value);
			}
		}
		else if (type.equals("Photo") || type.equals("ShopPhoto"))
		{
			// 显示已拍照片的说明，点击整行拍照
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.r_ww);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMinHeight(GpsUtils.dip2px((float) 40));
			diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			diyCtrlData.setHint("点击拍照");
			// Unlike the list branch, an empty but non-null value is still set here.
			if (value != null)
			{
				diyCtrlData.setText(value);
			}
		}

		if (diyCtrlData != null)
		{
			// The control takes its id from idInfo.getItemID(), so the caller can find it by that
			// id later.
			diyCtrlData.setCtlID(idInfo.getItemID());
			diyCtrlData.setMargins(margin, 0, margin, 0);
			diyCtrlData.setParams();
			// The control is pinned right and centred; its right margin mirrors the label's left
			// margin of margin_content.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) diyCtrlData.getCtlObj()).getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Disabled fields are still added and shown, but cannot be used.
			if (itemInfo.getDisabled())
			{
				diyCtrlData.setEnabled(false);
			}
			relativeLayout.addView((View) diyCtrlData.getCtlObj());
		}
		return diyCtrlData;
	}
}
