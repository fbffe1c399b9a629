/*
 * Builds one row of a form as a LinearLayout whose child widgets are made from a field description
 * (type name, label text, JSON argument string, disabled flag) and an initial value. createCtrl
 * reads the type, decides which controls to build and passes each through addCtlItem, which
 * records it in ctlList and attaches its view to the row. A row therefore holds an optional label
 * followed by one main control, or by up to four controls for the commodity types. ctlList keeps
 * every added control in insertion order, and the caller gets back the main control.
 */
package com.zenvotec.crm.views.diycontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYLinearLayout
{
	/**
	 * Container that receives every child view; its orientation is set in the constructor but can
	 * be switched to vertical later by createCtrl.
	 */
	private LinearLayout linearLayout;
	private LinearLayout.LayoutParams lp;
	private Context context;
	private int layoutID;
	/**
	 * Records every DIYCtrlData passed to addCtlItem in the order added, including labels and the
	 * extra unit and input controls, not only the control createCtrl returns.
	 */
	private ArrayList<DIYCtrlData> ctlList = null;
	
	/**
	 * The row fills its parent in both directions and centres children vertically; orientation is
	 * taken as given.
	 */
	public DIYLinearLayout(Context ct, int orientation)
	{
		context = ct;
		ctlList = new ArrayList<DIYCtrlData>();
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(orientation);
		lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(lp);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public LinearLayout getDIYLinearLayout()
	{
		return linearLayout;
	}
	
	/**
	 * Returns the same params object that was applied to the row, so later edits to it act on the
	 * row's own layout params.
	 */
	public LinearLayout.LayoutParams getLayoutParams()
	{
		return lp;
	}
	
	/**
	 * Appends to ctlList before looking at the type, so an item with an unlisted type stays in the
	 * list even though no view is attached.
	 */
	public void addCtlItem(DIYCtrlData item)
	{
		ctlList.add(item);
		switch(item.getCtlType())
		{
			case CTL_TEXTVIEW_TYPE:
				linearLayout.addView((TextView)item.getCtlObj());
				break;
			case CTL_BUTTON_TYPE:
				linearLayout.addView((Button)item.getCtlObj());
				break;
			case CTL_RADIOBUTTON_TYPE:
				linearLayout.addView((RadioButton)item.getCtlObj());
				break;
			case CTL_CHECKBOX_TYPE:
				linearLayout.addView((CheckBox)item.getCtlObj());
				break;
			case CTL_EDITTEXT_TYPE:
				linearLayout.addView((EditText)item.getCtlObj());
				break;
			case CTL_RADIOGROUP_TYPE:
				linearLayout.addView((RadioGroup)item.getCtlObj());
				break;
			case CTL_SPINNER_TYPE:
				linearLayout.addView((Spinner)item.getCtlObj());
				break;
			case CTL_CHECKGROUP_TYPE:
				linearLayout.addView((ViewGroup)item.getCtlObj());
				break;
			case CTL_IMAGEVIEW_TYPE:
				linearLayout.addView((ImageView)item.getCtlObj());
				break;
			// Unlisted control types get no view in the row.
			default:
				
				break;
		}
	}

	/**
	 * Keeps the id in a field and also applies it as the row's view id; getLayoutID returns 0
	 * until this is called.
	 */
	public void setLayoutID(int id)
	{
		layoutID = id;
		linearLayout.setId(id);
	}
	
	public int getLayoutID()
	{
		return layoutID;
	}
	
	public void setBackground(int resId)
	{
		linearLayout.setBackgroundResource(resId);
	}
	
	public void setGravity(int gravity)
	{
		linearLayout.setGravity(gravity);
	}
	
	/**
	 *	获取控件列表
	 */
	public ArrayList<DIYCtrlData> getCtlList()
	{
		// Returns the live field rather than a copy, so a caller's changes show up here.
		return ctlList;
	}
	
	/**
	 * Precondition: itemInfo's type must be non-null, because it is compared with equals before
	 * any null check. Returns the row's main control, the label alone for type "Lable", or null
	 * when the type matches no branch. Example: name "Price", type "CommodityPrice", no priceNum
	 * in args: the label, the big box, the unit text, the small box and the small unit go into
	 * ctlList in that order, which makes five entries.
	 */
	public DIYCtrlData createCtrl(DIYFieldInfo itemInfo, DIYCompositeModuleCtrl idInfo, String value)
	{
		DIYCtrlData diyCtrlData,LeftLableCtrl;
		
		// Every call resets the row background to white, whatever setBackground set before.
		setBackground(R.color.white);
		int ctrlId = idInfo.getItemID();
		// The content text size is read in pixels from resources and passed through
		// GpsUtils.px2dip before use, and every control in the row receives this same value.
		int textSize = GpsUtils.px2dip((int) context.getResources().getDimension(R.dimen.text_size_content));
		int textColor = context.getResources().getColor(R.color.text_color);
		int margin = (int) context.getResources().getDimension(R.dimen.margin_content);
		String type = itemInfo.getType();
		//标签
		String name = itemInfo.getName();
		//创建label
		if (name != null && name.trim().length() > 0)
		{
			// A label is made only when the name has non-blank text, so a name of spaces gives a
			// row with no label.
			LeftLableCtrl = new DIYCtrlData(context, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_ww);
			ColorStateList orangeColors = ColorStateList.valueOf(0xffff0000);
			LeftLableCtrl.setTextColor(textColor);
			
			if (name != null && name.trim().length() > 0 )
			{
				// A leading '*' gets a colour span over index 0 to 1 only. Example: "*Phone"
				// colours just the '*', and "Phone" follows in the normal label colour.
				if ( name.charAt(0) == '*')
				{
					SpannableStringBuilder ss = new SpannableStringBuilder(itemInfo.getName());
				     ss.setSpan(new TextAppearanceSpan(null, 0, 0, orangeColors, null), 0, 1,
				             Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					LeftLableCtrl.setText(ss);
				}
				else
					LeftLableCtrl.setText(itemInfo.getName());				
			}

			LeftLableCtrl.setMinHeight(GpsUtils.dip2px((float) 40));
			LeftLableCtrl.setTextSize(textSize);
			LeftLableCtrl.setGravity(Gravity.CENTER_VERTICAL);
			LeftLableCtrl.setMargins(margin, 0, 0, 0);

			LeftLableCtrl.setParams();
			addCtlItem(LeftLableCtrl);
			// Type "Lable" returns right after the label is added and takes the field's ctrlId.
			// With a blank name no label exists, no later branch matches "Lable" and the method
			// returns null.
			if(type.equals("Lable"))
			{
				//label不走下面流程直接返回
				LeftLableCtrl.setCtlID(ctrlId);
				LeftLableCtrl.setParams();
				return LeftLableCtrl;
			}
		}
		
		// Remains null for any type no branch below accepts, and the closing block then adds
		// nothing.
		diyCtrlData = null;
		
		//文本输入框
		if (type.equals("TextBox") || type.equals("Email") || type.equals("Number") || type.equals("Telephone") 
				|| type.equals("MultiLine") || type.equals("gpsstate"))
		{
			// The six text-style types share one EditText; only Email, Number and Telephone get a
			// distinct input type below.
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_EDITTEXT_TYPE, DIYCtrlParamsType.l_fw);
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(0, 0, 0, 0);
			diyCtrlData.setParams();

			diyCtrlData.setHint(context.getResources().getString(R.string.please_input));

			// MultiLine is left without right alignment at first. Args that are present still set
			// gravity below for every type here, MultiLine included.
			if(!type.equals("MultiLine"))
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			if (type.equals("Email"))
			{
				diyCtrlData.setInputType(3);
			}
			else if (type.equals("Number"))
			{
				diyCtrlData.setInputType(1);
			}
			else if (type.equals("Telephone"))
			{
				diyCtrlData.setInputType(2);
			}
			
			// optInt yields 0 for a missing key, and a parse failure also leaves both values at 0.
			// Example: args {"gravity":1} give left alignment and maxLen 0.
			if(itemInfo.getArgs() != null && itemInfo.getArgs().length() > 0)
			{
				int maxlen = 0;
				int gravity = 0;
				try
				{
					//解析Json对象
					JSONObject paramobj = new JSONObject(itemInfo.getArgs());
					maxlen = paramobj.optInt("maxLen");
					gravity = paramobj.optInt("gravity");
				}catch (Exception e)
				{
					//异常
					e.printStackTrace();
				}

				// 设置输入框长度
				diyCtrlData.setMaxLength(maxlen);
				if (gravity == 0)
				{
					diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
				else
				{
					diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
			}
			
			// An empty value leaves the hint visible.
			if(value != null && value.length() > 0)
				diyCtrlData.setText(value);
			if(itemInfo.getDisabled())
				diyCtrlData.setEnabled(false);
		}
		 //日期时间选择
		else if (type.equals("Date") || type.equals("DateTime") || type.equals("Time") || type.equals("District") 
				|| type.equals("ShopPhoto"))
		{
			// Date, time, district and photo fields are shown as a read-only TextView, not an
			// EditText.
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw); 
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(0, margin, margin, margin);
			diyCtrlData.setParams();
			
			//设置控件宽度并显示值
			int maxlen = 0;
			int gravity = 0;
			if(itemInfo.getArgs() != null && itemInfo.getArgs().length() > 0)
			{
				try
				{
					JSONObject paramobj = new JSONObject(itemInfo.getArgs());
					// maxLen is read with getInt, which throws when the key is missing. The catch
					// then skips the gravity read as well, so args {"gravity":1} without maxLen
					// leave gravity at 0 and the text right-aligned.
					maxlen = paramobj.getInt("maxLen");
					gravity = paramobj.optInt("gravity");
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				diyCtrlData.setMaxLength(maxlen);
			}
			if(value != null && value.length() > 0)
			{
				// Time values keep only their first five characters. Example: "12:30:45" becomes
				// "12:30", and "9:05" is shown as it is.
				if(type.equals("Time"))
				{
					if ( value.length() > 5 )
						diyCtrlData.setText(value.substring(0,5));
					else
						diyCtrlData.setText(value);
				}
				else
					diyCtrlData.setText(value);
			}
			
			// Unlike the text branch, this alignment is applied even when there are no args, so
			// gravity 0 gives right alignment.
			if (gravity == 0)
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			else
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		}
		else if (type.equals("ComboBox"))
		{
			// The hint is built from the raw name, so a leading '*' on the label also shows in
			// "请选择*…".
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_SPINNER_TYPE, DIYCtrlParamsType.l_fw); 
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(0, 0, margin, 0);
			diyCtrlData.setHint("请选择" + itemInfo.getName());
			diyCtrlData.setParams();
			
			int gravity = 0;
			// Starts as an empty array, so a parse failure or a missing "item" key gives a spinner
			// with no entries. Because gravity is read after "item", a missing "item" also leaves
			// gravity at 0.
			JSONArray text = new JSONArray();
			try
			{
				JSONObject paramobj = new JSONObject(itemInfo.getArgs());
				text = paramobj.getJSONArray("item");
				gravity = paramobj.optInt("gravity");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// An entry whose getString fails stays null in the array handed to setTextArray.
			String[] textarray = new String[text.length()];
			for (int j = 0; j < text.length(); j++)
			{
				try
				{
					textarray[j] = text.getString(j);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			diyCtrlData.setTextArray(textarray, gravity);
			
			// The value is applied after setTextArray, once the options are already in place.
			if(value != null && value.length() > 0)
			{
				diyCtrlData.setText(value);
			}
		}
		else if (type.equals("CheckBox"))
		{
			// The group is created as a CTL_CHECKGROUP_TYPE and cast to LinearLayout below, so
			// getCtlObj must return a LinearLayout for this type.
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_CHECKGROUP_TYPE, DIYCtrlParamsType.l_fw); 
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(margin, 0, margin, 0);
			diyCtrlData.setParams();
			
			DIYCtrlData checkbox;
			JSONArray text = new JSONArray();
			// display: 0 lays the boxes out horizontally, 2 does the same and also stacks the
			// whole row vertically, and any other value (default 1) lays them out vertically.
			int display = 1;
			String checkedAry = "", lockedAry = "";
			try
			{
				JSONObject paramobj = new JSONObject(itemInfo.getArgs());
				text = paramobj.getJSONArray("item");
				if(paramobj.has("display"))
				{
					display = paramobj.getInt("display");
				}
				else
				{
					display = 1;
				}
				checkedAry = paramobj.optString("checked");
				lockedAry = paramobj.optString("locked");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			if(display == 0)
			{
				//复选框横向排列
				((LinearLayout)diyCtrlData.getCtlObj()).setOrientation(LinearLayout.HORIZONTAL);
			}
			else if(display == 2)
			{
				//复选框横向混合排列
				((LinearLayout)diyCtrlData.getCtlObj()).setOrientation(LinearLayout.HORIZONTAL);
				// Switching the outer row to vertical puts the label above the horizontal group
				// instead of beside it.
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			}
			else
			{
				//复选框纵向排列
				((LinearLayout)diyCtrlData.getCtlObj()).setOrientation(LinearLayout.VERTICAL);
			}
			for (int j = 0; j < text.length(); j++)
			{
				checkbox = new DIYCtrlData(context, DIYCtrlType.CTL_CHECKBOX_TYPE, DIYCtrlParamsType.l_fw);
				checkbox.setTextSize(textSize);
				checkbox.setTextColor(textColor);
				checkbox.setMargins(margin, 0, margin, 0);
				// In both horizontal modes each box gets weight 1.0, so they share the group's
				// width equally.
				if(display == 0 || display == 2)
				{
					checkbox.setWeights((float)1.0);
				}
				checkbox.setParams();
				try
				{
					checkbox.setText(text.getString(j));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				diyCtrlData.addView(checkbox);
			}
			// 设为init时的值
			diyCtrlData.setText(value);
			// value is applied before the per-index states from args, so the checked and locked
			// lists are set after it.
			try
			{
				// checked and locked are '&'-separated option texts matched exactly against each
				// item. Example: items ["A","B","C"], checked "A&C", locked "B" give checked
				// states true/false/true and enabled states true/false/true.
				String checks[] = GpsUtils.yxStringSplit(checkedAry, '&');
				String disables[] = GpsUtils.yxStringSplit(lockedAry, '&');
				for (int j = 0; j < text.length(); j++)
				{
					boolean state = false, enable = true;
					if(checks != null)
					{
						for(int p = 0; p < checks.length; p++)
						{
							if(text.getString(j).equals(checks[p]))
							{
								state = true;
							}
						}
					}
					
					if(disables != null)
					{
						for(int q = 0; q < disables.length; q++)
						{
							if(text.getString(j).equals(disables[q]))
							{
								enable = false;
							}
						}
					}
					// The state is addressed by index j, which matches the order in which the
					// boxes were added above.
					diyCtrlData.setCheckBoxState(j, state, enable);
					if(itemInfo.getDisabled())
					{
						diyCtrlData.setEnabled(false);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (type.equals("RadioBox"))
		{
			// Margins are not set here because they depend on display and are chosen below, before
			// setParams.
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_RADIOGROUP_TYPE, DIYCtrlParamsType.l_fw); 
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);

			DIYCtrlData radiobutton;
			JSONArray text = new JSONArray();
			int display = 1;
			// Stays -1 when args have no "default" key; setCheckedItem receives it only when value
			// is empty.
			int curChecked = -1;
			try
			{
				JSONObject paramobj = new JSONObject(itemInfo.getArgs());
				text = paramobj.getJSONArray("item");
				if(paramobj.has("display"))
					display = paramobj.getInt("display");
				else
					display = 1;
				if(paramobj.has("default"))
					curChecked = paramobj.getInt("default");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			if(display == 0)
			{
				//单选框横向排列
				((RadioGroup)diyCtrlData.getCtlObj()).setOrientation(RadioGroup.HORIZONTAL);
				diyCtrlData.setMargins(0, 0, margin, 0);
			}
			else if(display == 2)
			{
				//单选框横向混合排列
				((RadioGroup)diyCtrlData.getCtlObj()).setOrientation(RadioGroup.HORIZONTAL);
				// As in the CheckBox branch, display 2 turns the outer row vertical so the label
				// sits above the buttons.
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				diyCtrlData.setMargins(margin, 0, margin, 0);
			}
			else
			{
				//单选框纵向排列
				((RadioGroup)diyCtrlData.getCtlObj()).setOrientation(RadioGroup.VERTICAL);
				diyCtrlData.setMargins(margin, 0, margin, 0);
			}
			// setParams is called only after the display-specific margins above have been chosen.
			diyCtrlData.setParams();
			for (int j = 0; j < text.length(); j++)
			{
				radiobutton = new DIYCtrlData(context, DIYCtrlType.CTL_RADIOBUTTON_TYPE, DIYCtrlParamsType.l_ww);
				radiobutton.setTextSize(textSize);
				if(itemInfo.getDisabled())
					radiobutton.setTextColor(context.getResources().getColor(R.color.gray));
				else
					radiobutton.setTextColor(textColor);
				// Button ids run upward from otherCtrlID. Example: otherCtrlID 500 with three
				// items gives 500, 501 and 502, so the next field's ids must not overlap that
				// range.
				radiobutton.setCtlID(idInfo.getOtherCtrlID()+j);
				if(display == 0 || display == 2)
				{
					radiobutton.setWeights((float)1.0);
				}
				radiobutton.setMargins(margin, 0, margin, 0);
				radiobutton.setParams();
				try
				{
					radiobutton.setText(text.getString(j));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				diyCtrlData.addView(radiobutton);
			}
			// A non-empty value takes precedence over the "default" index from args.
			if(value != null && value.length() > 0)
				diyCtrlData.setText(value);
			else
				diyCtrlData.setCheckedItem(curChecked);
			if(itemInfo.getDisabled())
				diyCtrlData.setEnabled(false);
		}
		else if(type.equals("Line"))
		{
			// The divider is a full-width TextView with no text, drawn only by its height and
			// background colour.
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
			diyCtrlData.setCtlID(ctrlId);
			int rgb[] = new int[3];
			// dip stays 1 only when args are absent. Args that lack "dip" make optInt return 0,
			// giving a zero height.
			int dip = 1;
			if (itemInfo.getArgs() != null && itemInfo.getArgs().length() > 0)
			{
				try
				{
					//解析Json对象
					JSONObject paramobj = new JSONObject(itemInfo.getArgs());
					rgb[0] = paramobj.optInt("r");
					rgb[1] = paramobj.optInt("g");
					rgb[2] = paramobj.optInt("b");
					dip = paramobj.optInt("dip");
				}catch (Exception e)
				{
					//异常
					e.printStackTrace();
				}
			}
			
			diyCtrlData.setHeight(GpsUtils.dip2px(dip));
			diyCtrlData.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			
			diyCtrlData.setParams();
		}
		else if (type.equals("CommodityPrice"))
		{
			int maxlen = 0;
			int gravity = 0;
			int num = 0;
			// Both price inputs stay disabled unless args hold "enable": 1, and that includes
			// having no args at all.
			boolean enable = false;
			if (itemInfo.getArgs() != null && itemInfo.getArgs().length() > 0)
			{
				try
				{
					//解析Json对象
					JSONObject paramobj = new JSONObject(itemInfo.getArgs());
					maxlen = paramobj.optInt("maxLen");
					gravity = paramobj.optInt("gravity");
					num = paramobj.optInt("priceNum");
					int valueEnable = paramobj.optInt("enable");
					if ( valueEnable == 1 )
						enable = true;
					else
						enable = false;
				}catch (Exception e)
				{
					//异常
					e.printStackTrace();
				}
			}
			//创建大输入框
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_EDITTEXT_TYPE, DIYCtrlParamsType.l_ww);
			// The main input takes the field's ctrlId, while the unit text and the optional small
			// pair take otherCtrlID, otherCtrlID+1 and otherCtrlID+2.
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(0, 0, 0, 0);
			diyCtrlData.setEnabled(enable);
			diyCtrlData.setParams();
			
			// The closing block later sets a white background on this control, after the dropdown
			// drawable set here.
			diyCtrlData.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dropdown_normal));
			diyCtrlData.setHint(context.getResources().getString(R.string.please_input));
			diyCtrlData.setInputType(4);
			diyCtrlData.setMaxLength( maxlen );
			if( gravity == 0)
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			else
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			// This branch adds its controls itself so the order comes out as main box, unit, small
			// box, small unit. The closing block skips this type for that reason.
			addCtlItem( diyCtrlData );
			
			//单位显示
			DIYCtrlData diyCtrlUnits = new DIYCtrlData(context,DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_ww);
			diyCtrlUnits.setTextSize(textSize);
			// The unit TextView gets no text here; the controls' ids are how other code can reach
			// them.
			diyCtrlUnits.setCtlID(idInfo.getOtherCtrlID());
			diyCtrlUnits.setTextColor(textColor);
			diyCtrlUnits.setMargins(0, 0, 0, 0);
			diyCtrlUnits.setParams();
			diyCtrlUnits.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			addCtlItem(diyCtrlUnits);
			
			// priceNum defaults to 0, so the second input and unit are added unless args set
			// priceNum to exactly 1.
			if ( num != 1 )
			{
				//创建小输入框
				DIYCtrlData diyCtrlmallprice = new DIYCtrlData(context, DIYCtrlType.CTL_EDITTEXT_TYPE, DIYCtrlParamsType.l_ww);
				diyCtrlmallprice.setCtlID(idInfo.getOtherCtrlID() + 1);
				diyCtrlmallprice.setTextSize(textSize);
				diyCtrlmallprice.setTextColor(textColor);
				diyCtrlmallprice.setEnabled(enable);
				diyCtrlmallprice.setMargins(margin, 0, 0, 0);
				diyCtrlmallprice.setParams();
				diyCtrlmallprice.setHint(context.getResources().getString(R.string.please_input));
	
				diyCtrlmallprice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dropdown_normal));
				diyCtrlmallprice.setInputType(4);
				diyCtrlmallprice.setMaxLength( maxlen );
				if( gravity == 0)
				{
					diyCtrlmallprice.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
				else
				{
					diyCtrlmallprice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				diyCtrlmallprice.setBackgroundResource(R.color.white);
				addCtlItem( diyCtrlmallprice );
				
				//小单位显示
				DIYCtrlData diyCtrlsmallUnitsobj = new DIYCtrlData(context,DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_ww);
				diyCtrlsmallUnitsobj.setCtlID(idInfo.getOtherCtrlID() + 2);
				diyCtrlsmallUnitsobj.setTextSize(textSize);
				diyCtrlsmallUnitsobj.setTextColor(textColor);
				diyCtrlsmallUnitsobj.setMargins(0, 0, 0, 0);
				diyCtrlsmallUnitsobj.setParams();
				diyCtrlsmallUnitsobj.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				addCtlItem(diyCtrlsmallUnitsobj);
			}
		}
		else if (type.equals("CommodityNum"))
		{
			// Same layout as CommodityPrice, but nothing here disables the inputs, and inputType
			// picks the keyboard instead.
			int maxlen = 0;
			int gravity = 0;
			int num = 0;
			int inputType = 0;
			
			if (itemInfo.getArgs() != null && itemInfo.getArgs().length() > 0)
			{
				try
				{
					//解析Json对象
					JSONObject paramobj = new JSONObject(itemInfo.getArgs());
					maxlen = paramobj.optInt("maxLen");
					gravity = paramobj.optInt("gravity");
					num = paramobj.optInt("num");
					inputType = paramobj.optInt("inputType");
				}catch (Exception e)
				{
					//异常
					e.printStackTrace();
				}
			}
			
			//创建大输入框
			diyCtrlData = new DIYCtrlData(context, DIYCtrlType.CTL_EDITTEXT_TYPE, DIYCtrlParamsType.l_ww);
			diyCtrlData.setCtlID(ctrlId);
			diyCtrlData.setTextSize(textSize);
			diyCtrlData.setTextColor(textColor);
			diyCtrlData.setMargins(0, 0, 0, 0);
			diyCtrlData.setParams();

			diyCtrlData.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dropdown_normal));
			diyCtrlData.setHint(context.getResources().getString(R.string.please_input));
			// Args "inputType": 1 select input type 4; any other value, or none, selects 1.
			if ( inputType == 1)
				diyCtrlData.setInputType(4);
			else
				diyCtrlData.setInputType(1);
				
			diyCtrlData.setMaxLength( maxlen );
			if( gravity == 0)
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			else
			{
				diyCtrlData.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			addCtlItem(diyCtrlData);
			
			//单位显示
			DIYCtrlData diyCtrlUnits = new DIYCtrlData(context,
						DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_ww);
			diyCtrlUnits.setTextSize(textSize);
			diyCtrlUnits.setCtlID(idInfo.getOtherCtrlID());
			diyCtrlUnits.setTextColor(textColor);
			diyCtrlUnits.setMargins(0, 0, 0, 0);
			diyCtrlUnits.setParams();
			diyCtrlUnits.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			addCtlItem(diyCtrlUnits);
			
			// num defaults to 0, so the small input and unit are added unless args set num to 1.
			if ( num != 1 )
			{
				//创建小输入框
				DIYCtrlData diyCtrlsmallNumobj = new DIYCtrlData(context,
						DIYCtrlType.CTL_EDITTEXT_TYPE, DIYCtrlParamsType.l_ww);
				// Uses the same otherCtrlID offsets +1 and +2 as the price branch.
				diyCtrlsmallNumobj.setCtlID(idInfo.getOtherCtrlID()+1);
				diyCtrlsmallNumobj.setTextSize(textSize);
				diyCtrlsmallNumobj.setTextColor(textColor);
				diyCtrlsmallNumobj.setMargins(margin, 0, 0, 0);
				diyCtrlsmallNumobj.setParams();

				if ( inputType == 1)
					diyCtrlsmallNumobj.setInputType(4);
				else
					diyCtrlsmallNumobj.setInputType(1);
				diyCtrlsmallNumobj.setMaxLength(maxlen);
				diyCtrlsmallNumobj.setHint(context.getResources().getString(R.string.please_input));
				diyCtrlsmallNumobj.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dropdown_normal));
				diyCtrlsmallNumobj.setInputType(4);
				if( gravity == 0)
				{
					diyCtrlsmallNumobj.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
				else
				{
					diyCtrlsmallNumobj.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				diyCtrlsmallNumobj.setBackgroundResource(R.color.white);
				addCtlItem( diyCtrlsmallNumobj );

				//小单位显示
				DIYCtrlData diyCtrlsmallUnitsobj = new DIYCtrlData(context,
						DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_ww);
				diyCtrlsmallUnitsobj.setCtlID(idInfo.getOtherCtrlID()+2);
				diyCtrlsmallUnitsobj.setTextSize(textSize);
				diyCtrlsmallUnitsobj.setTextColor(textColor);
				diyCtrlsmallUnitsobj.setMargins(0, 0, 0, 0);
				diyCtrlsmallUnitsobj.setParams();
				diyCtrlsmallUnitsobj.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				addCtlItem(diyCtrlsmallUnitsobj);
			}
		}
		
		// Reached only when a branch built a control. Unknown types skip it, though a label may
		// already be in the row.
		if (diyCtrlData != null)
		{
			// MultiLine and Line keep their own backgrounds; for Line that is the colour from r, g
			// and b.
			if (!type.equals("MultiLine") && !type.equals("Line"))
			{
				diyCtrlData.setBackgroundResource(R.color.white);
			}
			// The commodity branches have already added their main control, and adding it here
			// again would put it in the row and in ctlList twice.
			if (!type.equals("CommodityPrice") && !type.equals("CommodityNum"))
			{
				addCtlItem(diyCtrlData);
			}
		}
		
		// For the commodity types this is the main input only; the unit and small controls are
		// reachable through getCtlList or their ids.
		return diyCtrlData;
	}

}
