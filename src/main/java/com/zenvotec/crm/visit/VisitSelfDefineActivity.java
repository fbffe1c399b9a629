/*
 * Builds a visit step form at run time from field definitions and a layout read through
 * VisitSchemeDB, connects its controls to a JavaScript engine, and writes the entered values back
 * to the visit tables. onCreate runs in a fixed order: initParam reads the intent, fields, scheme
 * script and channel lists; initView sets the title and save bar; initCompositeCtlID assigns view
 * IDs; createView builds the rows; the step's InitEvent script runs; loadValue fills in stored
 * values. mCompositCtlList and mFieldDefInfoAry are parallel lists, so index i in each describes
 * the same field, and most lookups rely on that. Scripts reach the form through the
 * CallContext.ControlValueDelegate methods near the end, which find controls by identifier. Saving
 * goes through openSaveDialog and saveData, which check required fields, record the submit
 * procedure values and rewrite the step's field records.
 */
package com.zenvotec.crm.visit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.CompetitionDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCode;
import com.zenvotec.crm.basicinfo.FormLayout;
import com.zenvotec.crm.basicinfo.FormLayoutRow;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.javascript.CallContext;
import com.zenvotec.crm.javascript.JSManager;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.shopmanage.ChooseChannelActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXAreaView;
import com.zenvotec.crm.views.YXDateTimeView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.YXTimeView;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.views.diycontrol.DIYCtrlParamsType;
import com.zenvotec.crm.views.diycontrol.DIYCtrlType;
import com.zenvotec.crm.views.diycontrol.DIYFieldInfo;
import com.zenvotec.crm.views.diycontrol.DIYLinearLayout;
import com.zenvotec.crm.views.diycontrol.DIYRelativeLayout;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义拜访界面
 */

public class VisitSelfDefineActivity extends UniversalUIActivity implements CallContext.ControlValueDelegate{
	/**
	 * This is the base for view IDs made at run time. A table cell's ID is base + row*100 +
	 * column, so row 3, column 2 gives 100302, and a table must have fewer than 100 columns. Group
	 * containers use -(base + layout index + 1), and their titles use -(base + layout index).
	 */
	private static final int TABLE_CELL_BASE_ID = 100000;
	/**
	 * Holds one entry per field definition, in the same order as mFieldDefInfoAry. Each entry
	 * carries the view IDs from initCompositeCtlID, the created DIYCtrlData and, for data
	 * controls, the queried rows. The control stays null for types that build no view, so code
	 * reading getObj() has to allow for null.
	 */
	private ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();
	private int mShemeId;
	private int mStepId;
	private int mTabId;
	private int mShopId;
	private boolean mIsSingleTab;
	private boolean mIsSingleStep;
	private VisitStepInfo mVisitStepInfo;
	private ArrayList<VisitFieldInfo> mFieldDefInfoAry;
	private ArrayList<FormCode> mFormCodeList = null;
	private PicSumInfo mPicSum;
    /**
     * Each tab gets a block of 200 view IDs starting at mTabId*200+1, and each field uses 10 of
     * them. Two tabs' ID ranges therefore stay apart only while a tab has at most 20 fields.
     */
    private static final int BASEID = 200;
    //存放频道
    private  ArrayList<String> mChannelnames = new ArrayList<String>();
    /**
     * Holds the channel IDs, index-aligned with mChannelnames; the spinner position is used as an
     * index into both lists. An ID of 0 does not count as a chosen channel, and isControlInput
     * treats it as missing.
     */
    private  ArrayList<Integer> mChannelids = new ArrayList<Integer>();
    private Spinner mChannelSpinner;
    private ArrayAdapter<String> mAdapter;
	//频道相关
	protected int mCurId;
	private String mCurName;
    private static final int SUBACTIVITY_CHOOSE_CHANNAL = 0;
    /**
     * This is the last spinner position accepted as the channel. onActivityResult puts the spinner
     * back on it when the chooser returns no channel.
     */
    private int mChannelIndex;
    //标识talbe内选中的cell
    private SparseBooleanArray mBtnSelMap = new SparseBooleanArray();
    //表格中行列合计标识
	private int[] mHasTotal;
	//表格计算类型
	private int mCalcType = -1;
	//计算关联列
	private int mCalcCol = -1;
	//计算结果所在列
	private int mCalcResultCol = -1;
	//表格各行的ID和名称
	private ArrayList<Integer> mIdAry = new ArrayList<Integer>();
	/**
	 * addTableData fills these lists with one entry per table row, plus a row with ID -1 when the
	 * first column has a total. The row index here is the row part of each cell ID, so the compute
	 * and save code walks these lists to find cells again.
	 */
	private ArrayList<String> mNameAry = new ArrayList<String>();
	//所有拍照控件存储的照片ID;
	private ArrayList<String> mPhotoIdAry = new ArrayList<String>();
	//特殊控件类型标识
	private String mSpecialCtrlCode;
	//是否禁用功能
	private boolean bDisabled;
	//区域选择
	protected int mAreaID;
	//0：拜访  非0：巡检
	private int mIsCheckVisit;
	//JS实例
	private JSManager mJSManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParam();
		initView();
		initCompositeCtlID();
		createView();
		// The init script runs before loadValue. Any control that has a stored value for this
		// visit therefore ends up showing the stored value, and a value set by the script remains
		// only where nothing is stored.
		executeEvent("InitEvent");
		loadValue();
	}

	/**
	 * Reads the launch extras and loads the step, its fields and the scheme script. It has to run
	 * first, because every later step of onCreate reads mVisitStepInfo, mFieldDefInfoAry or
	 * mJSManager.
	 */
	private void initParam() {
		Intent it = getIntent();
		// Missing extras default to 0 or false. A launch without TabId therefore uses tab 0, whose
		// field IDs start at 1.
		mShemeId = it.getIntExtra("SchemeId", 0);		
		mStepId = it.getIntExtra("StepId", 0);
		mTabId = it.getIntExtra("TabId", 0);
		mShopId = it.getIntExtra("ShopId", 0);
		mIsSingleTab = it.getBooleanExtra("IsSingleTab", false);
		mIsSingleStep = it.getBooleanExtra("IsSingleStep", false);	
		bDisabled = it.getBooleanExtra("bDisabled", false);
		mIsCheckVisit = it.getIntExtra("IsCheckVisit", 0);
		mVisitStepInfo = VisitSchemeDB.getInstance().getStepData(mShemeId, mStepId);
		mFieldDefInfoAry = VisitSchemeDB.getInstance().getFieldArrayData(mShemeId, mStepId, mTabId);
		// mPicSum is the photo query key passed to the photo screens. typeShopPhotoClick sets its
		// other item to the tapped field's markId before each launch.
		mPicSum = new PicSumInfo();
		mPicSum.setVisitId(PrefsSys.getVisitId());
		mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
		mPicSum.setStepId(mStepId);
    	// The channel lists are filled here, before any view exists, so the Channel spinner built
    	// later in createView takes its items from them.
    	getChannelName();
    	
    	// This applies only to the visit scheme with this exact name and only when IsCheckVisit is
    	// 0. The script text from the first "if(selectednum==" up to the first F225 condition is
    	// cut out before the engine loads the script. If either marker is missing or they are out
    	// of order, the script is kept whole.
    	VisitSchemeInfo temp = VisitSchemeDB.getInstance().getSelfVisitModuleData(mShemeId);//当巡检时，不用走此处逻辑。
    	if (mIsCheckVisit == 0 && temp.getName().equals("终端拜访")) {
    		String jscode = temp.getJsCode();
    		if (!TextUtils.isEmpty(jscode) && jscode.contains("if(selectednum==")) {
    			int startPos = jscode.indexOf("if(selectednum==");
    			int endPos = jscode.indexOf("if(context.getControlValue(\"F225\")!=\"\"&&context");
    			if (startPos>=0 && endPos>startPos) {
    				jscode = jscode.substring(0, startPos) + jscode.substring(endPos);
    				temp.setJsCode(jscode);
    			}
    		}
		}
    	
    	// The engine is obtained per activity and released in onDestroy. setControlDelegate then
    	// routes script calls such as getControlValue to this instance, so it must be set before
    	// any script runs.
    	mJSManager = JSManager.getInstance(this);
    	mJSManager.init(temp.getJsCode());
    	
    	CallContext.setControlDelegate(this);
    	
		// Step events are a JSON array of FormCode objects. A parse failure leaves mFormCodeList
		// null, so getEventForm returns null and every step event does nothing.
		if (!TextUtils.isEmpty(mVisitStepInfo.getEventCode())) {
			try {
				mFormCodeList = (ArrayList<FormCode>) JSON.parseArray(mVisitStepInfo.getEventCode(), FormCode.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first step event whose type equals eventType exactly. It returns null when there
	 * is no list or no match.
	 */
	private FormCode getEventForm(String eventType) {
		if (mFormCodeList==null || mFormCodeList.size()==0)
			return null;

		FormCode code = null;
		for (int i=0; i < mFormCodeList.size(); i++) {
			if (mFormCodeList.get(i).getType().equals(eventType)) {
				return mFormCodeList.get(i);
			}
		}
		return code;
	}
	
	/**
	 * Runs the matched event's script with no arguments; an event type with no match does nothing.
	 */
	private void executeEvent(String eventType) {
		FormCode form = getEventForm(eventType);
		if (form!=null) {
			mJSManager.runScript(form.getFun(), new String[0]);
		}
	}
	
	/**
	 * Fills each built control from the visit's stored field data through getValue, which turns
	 * District and Channel IDs into display names. Null values and fields without a control are
	 * skipped.
	 */
	private void loadValue() {
		for (int i=0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			String value = getValue(info.getMarkID(), info.getType());
			if (value != null && mCompositCtlList.get(i).getObj()!=null) {
				mCompositCtlList.get(i).getObj().setText(value);
			}	
		}
	}

	/**
	 * In single-tab mode the activity shows its own title, a back action and a save button;
	 * otherwise it gets a bare layout and no save bar. A disabled form gets an empty bottom bar.
	 */
	private void initView() {
		if (mIsSingleTab) {
			initLayoutAndTitle(R.layout.common_selfdefineactivity, mVisitStepInfo.getName(), "", new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					onBackPressed();
				}				
			},null);
			
			if (bDisabled) {
				//为禁用功能时，关闭底部Bar
				initBottomButton(0, null, 0, null, 0, null, 0, null, 0, null);
			} else {
				initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						// If the step defines a FiniEvent, the save button only runs that script.
						// Saving then happens only if the script calls localSave, which takes the
						// same path as openSaveDialog(false).
						FormCode form = getEventForm("FiniEvent");
						if (form == null) {
							openSaveDialog(false);
						} else {
							mJSManager.runScript(form.getFun(), new String[0]);
						}
					}
				},0,null);
			}

		} else {
			initLayoutAndTitle(R.layout.common_selfdefineactivity, "", "",null,null);
		}
	}

	/**
	 * Gives each field three view IDs: layout, item and other control. For example, with mTabId 2
	 * the first field gets 401, 402 and 403, and the second gets 411, 412 and 413. clickListener,
	 * setControlMode, setControlVisible and typeShopPhotoClick later find views or fields by these
	 * IDs, so they must be set before createView.
	 */
	private void initCompositeCtlID() {
		int baseid =  mTabId * BASEID + 1;		
		for (int i = 0; i < mFieldDefInfoAry.size(); ++i){
			VisitFieldInfo modelTypeInfo = mFieldDefInfoAry.get(i);
			DIYCompositeModuleCtrl itemIDInfo = new DIYCompositeModuleCtrl();
			itemIDInfo.setMarkID(modelTypeInfo.getMarkId());
			itemIDInfo.setType(modelTypeInfo.getType());
			itemIDInfo.setLayoutID(baseid);
			itemIDInfo.setItemID(baseid + 1);
			itemIDInfo.setOtherCtrlID(baseid + 2);
			itemIDInfo.setArg(modelTypeInfo.getArgs());
			itemIDInfo.setIdentifier(modelTypeInfo.getIdentifier());
			itemIDInfo.setEventCode(modelTypeInfo.getEventCode());
			baseid += 10;
			mCompositCtlList.add(itemIDInfo);
		}
	}
	
	/**
	 * Builds ComboBox, Channel, UCControl or Photo controls inside a DIYRelativeLayout and adds
	 * them to the given row. Any other type returns without a control, which leaves the entry's
	 * control null. A weight of 0 makes the control span the row; a non-zero weight shares the row
	 * width with its neighbours by weight.
	 */
	private void setRelativeLayoutItem(LinearLayout itemRelativeLayout, int index, int weight){
		DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(index);
		VisitFieldInfo  visitFieldInfo = mFieldDefInfoAry.get(index);
		String type = visitFieldInfo.getType();
		if (type == null || type.length() == 0) {
			return;
		}
		DIYCtrlData diyCtrlData = null;
		DIYFieldInfo itemInfo = new DIYFieldInfo();
		itemInfo.setArgs(visitFieldInfo.getArgs());
		itemInfo.setMarkID(visitFieldInfo.getMarkId());	
		itemInfo.setType(type);
		itemInfo.setSchemeID(mShemeId);
		itemInfo.setStepID(mStepId);
		itemInfo.setDisabled(bDisabled);
		// A required field shows its name with an asterisk prefix. Validation prompts use the name
		// from the field definition, which has no asterisk.
		if (visitFieldInfo.getIsMust() == 1) {
			itemInfo.setName("*" + visitFieldInfo.getName());
		} else {
			itemInfo.setName(visitFieldInfo.getName());
		}
		DIYRelativeLayout diyRelativeLayout;
		if (type.equals("ComboBox")) {
			diyRelativeLayout = new DIYRelativeLayout(this);
			diyRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
			diyCtrlData = diyRelativeLayout.createCtrl(itemInfo, idInfo, null);
			diyRelativeLayout.setLayoutID(idInfo.getLayoutID());
		} else if (type.equals("Channel")) {
			diyRelativeLayout = new DIYRelativeLayout(this);
			diyRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
			// Channel items come from mChannelnames rather than the field's own args, so
			// setItemArgs replaces the args before the control is created.
			setItemArgs(itemInfo, "Channel");
			diyCtrlData = diyRelativeLayout.createCtrl(itemInfo, idInfo, "");
			diyRelativeLayout.setLayoutID(idInfo.getLayoutID());
			setSpinnerListener(diyCtrlData, type);
		} else if (type.equals("UCControl")) {
			diyRelativeLayout = new DIYRelativeLayout(this);
			diyRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
			setItemArgs(itemInfo, "UCControl");
			diyCtrlData = diyRelativeLayout.createCtrl(itemInfo, idInfo, null);
			diyRelativeLayout.setLayoutID(idInfo.getLayoutID());
			setSpinnerListener(diyCtrlData, type);
		} else if (type.equals("Photo")) {
			diyRelativeLayout = new DIYRelativeLayout(this);
			// Taps on a Photo row go through clickListener, which matches the tapped view's ID
			// against each entry's layout ID and then opens the photo screen.
			diyRelativeLayout.getDIYRelativeLayout().setOnClickListener(clickListener);
			diyRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
			String initValue = null;
			diyCtrlData = diyRelativeLayout.createCtrl(itemInfo, idInfo, initValue);
			diyRelativeLayout.setLayoutID(idInfo.getLayoutID());
			if (bDisabled) {
				diyRelativeLayout.getDIYRelativeLayout().setEnabled(false);
			}
		} else {
			return;
		}

		// Only a control that was actually created is recorded on its entry, wired to its script
		// events and added to the row.
		if (diyCtrlData != null) {
			idInfo.setObj(diyCtrlData);
			setListener(diyCtrlData, idInfo);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(   
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (weight != 0) {
				lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weight);
			}
			itemRelativeLayout.addView(diyRelativeLayout.getDIYRelativeLayout(),lps);
		}
	}
	
	/**
	 * Builds the remaining field types in a DIYLinearLayout. Orientation 0 places the label and
	 * control side by side, and 1 stacks them. MultiLine and CheckBox always stack; RadioBox
	 * stacks unless its args give display 0; unknown types add nothing.
	 */
	private void setLinearLayoutItem(LinearLayout itemLinearLayout, int index, int weight){
		DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(index);
		VisitFieldInfo  visitFieldInfo = mFieldDefInfoAry.get(index);
		String type = visitFieldInfo.getType();
		if (type == null || type.length() == 0) {
			return;
		}
		DIYCtrlData diyCtrlData = null;
		DIYFieldInfo itemInfo = new DIYFieldInfo();
		itemInfo.setArgs(visitFieldInfo.getArgs());
		itemInfo.setMarkID(visitFieldInfo.getMarkId());		
		itemInfo.setType(type);
		itemInfo.setSchemeID(mShemeId);
		itemInfo.setStepID(mStepId);
		itemInfo.setDisabled(bDisabled);
		if (visitFieldInfo.getIsMust() == 1) {
			itemInfo.setName("*" + visitFieldInfo.getName());
		} else {
			itemInfo.setName(visitFieldInfo.getName());
		}	
		
		DIYLinearLayout diyLayout = new DIYLinearLayout(this,0);
		diyLayout.setGravity(Gravity.CENTER_VERTICAL);
		diyLayout.setLayoutID(idInfo.getLayoutID());
		if (type.equals("TextBox") || type.equals("Email") || type.equals("Number") || type.equals("Telephone")) {
			//水平布局
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
		} else if (type.equals("Date") || type.equals("DateTime") || type.equals("Time") || type.equals("District")) {
			// Date, time and district rows respond to taps anywhere on the row through
			// clickListener, which opens the matching picker.
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			diyLayout.getDIYLinearLayout().setOnClickListener(clickListener);
		} else if (type.equals("Lable")) {
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
		} else if (type.equals("MultiLine")) {
			//垂直布局
			diyLayout = new DIYLinearLayout(this,1);
			diyLayout.setLayoutID(idInfo.getLayoutID());
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
		} else if (type.equals("CheckBox")) {
			//垂直布局
			diyLayout = new DIYLinearLayout(this,1);
			diyLayout.setLayoutID(idInfo.getLayoutID());
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
		} else if (type.equals("RadioBox")) {
			// Args that are not a JSON object leave display at 1, so the radio group stacks
			// vertically.
			int display = 1;
			try {
				JSONObject paramobj = new JSONObject(itemInfo.getArgs());
				if (paramobj.has("display")) {
					display = paramobj.getInt("display");
				} else {
					display = 1;//默认为垂直布局
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (display == 0) {
				//水平布局
				diyLayout = new DIYLinearLayout(this,0);
			} else {
				//垂直布局
				diyLayout = new DIYLinearLayout(this,1);
			}
			diyLayout.setLayoutID(idInfo.getLayoutID());
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			// Installs the controlMode listener first. setListener runs below, and a RadioGroup
			// keeps only one checked-change listener, so a setOnCheckedChange script event on the
			// same field replaces this one.
			setOnCheckdListner(diyCtrlData, itemInfo.getArgs());
		} else if (type.equals("Line")) {
			diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
		} else {
			return;//不创建控件
		}

		if (diyCtrlData != null) {
			idInfo.setObj(diyCtrlData);
			setListener(diyCtrlData, idInfo);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(   
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (weight != 0) {
				lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weight);
			}
			itemLinearLayout.addView(diyLayout.getDIYLinearLayout(), lps);
		}		
	}
	
	/**
	 * 创建数据控件(数据表为应用程序内非业务数据表)将查询到的数据存放于DIYCompositeModuleCtrl:cvList内
	 * @param index
	 */
	private void setDataControlList(int index){
		// The args are an object with "sql" and an optional "args" array of bind values. The
		// query's rows are stored on the entry, where scripts read them through
		// getDataControlValue, getRowValue and getItemValue. A missing sql or a null cursor leaves
		// the list unset.
		DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(index);
		VisitFieldInfo  visitFieldInfo = mFieldDefInfoAry.get(index);
	
		String sql = null;
		String[] conditions = null;
		try {
			JSONObject paramobj = new JSONObject(visitFieldInfo.getArgs());
			sql = paramobj.optString("sql");

			JSONArray args = paramobj.optJSONArray("args");
			if(args != null && args.length() > 0)
			{
				conditions = new String[args.length()];
				for (int i = 0; i < args.length(); ++i)
				{
					conditions[i] = args.optString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(sql)){
			Cursor cur = DBUtils.getInstance().QueryBySQL(sql,conditions);
			if(cur != null){
				idInfo.setCVList(GpsUtils.getDataFromCur(cur));
			}
		}
	}
	
	/**
	 * 创建控件
	 * @param index
	 * @param weight
	 * @param rowLayout
	 * @param whitecornerLayout
	 * @return 是否创建了界面控件
	 */
	private boolean createControls(int index, int weight, LinearLayout rowLayout, LinearLayout whitecornerLayout){
		// Only LightList and the types that build a row control report true. DataControl and
		// SubmitControl build no view.
		boolean ret = false;
		String type = mFieldDefInfoAry.get(index).getType();
		// A LightList restyles the whole container and draws its table directly in it, not inside
		// the row.
		if (type.equals("LightList")) {
			whitecornerLayout.setBackgroundResource(R.drawable.white_corner_bg);
			addTableData(whitecornerLayout,mFieldDefInfoAry.get(index));
			ret = true;
		} else if (type.equals("DataControl")) {
			//数据库控件，不用创建实际View
			setDataControlList(index);
			ret = false;
		} else if (type.equals("SubmitControl")) {
			//Proc参数保存提交控件，不用创建实际View
			ret = false;
		} else if (type.equals("ComboBox") || type.equals("UCBox") || 
						type.equals("ShopPhoto") || type.equals("Photo") ||
						type.equals("Channel") || type.equals("UCControl")) {
			setRelativeLayoutItem(rowLayout,index, weight);
			ret = true;
		} else  {
			setLinearLayoutItem(rowLayout,index, weight);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 将FormLayout中每行的控件加入到一个水平行布局中
	 * @return 总是返回true
	 */
	private boolean setLayoutView(FormLayout layout,  LinearLayout whitecornerLayout){
		// Each layout row becomes one horizontal line in the container. Its items are matched to
		// field definitions by identifier, and items with no match are skipped. A one-pixel
		// vertical divider follows each placed item except the last listed one, so a skipped last
		// item leaves a trailing divider.
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(   
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		whitecornerLayout.addView(rowLayout,lps);

		List<FormLayoutRow> rowList = layout.getRow();
		int size = rowList.size();
		VisitSchemeInfo temp = VisitSchemeDB.getInstance().getSelfVisitModuleData(mShemeId);
		for (int i = 0; i < size; ++i){
			VisitFieldInfo fieldInfo = null;	
			FormLayoutRow row=rowList.get(i);
			
			int j = 0;
			for (; j < mFieldDefInfoAry.size(); ++j) {
				if (mFieldDefInfoAry.get(j).getIdentifier().equals(row.getIdentifier())) {
					fieldInfo = mFieldDefInfoAry.get(j);
					break;
				}
			}
			if (fieldInfo==null) {
				continue;
			}
			
			// In the named visit scheme with IsCheckVisit 0, a field whose name ends with this
			// suffix gets no control. Its identifier goes into mSpecialCtrlCode, and isInput stops
			// its required checks when it reaches that field.
			if (mIsCheckVisit == 0 && temp.getName().equals("终端拜访") && 
				fieldInfo.getName().endsWith("氛围种数")) {
				//当巡检时，不用走此处逻辑。
				mSpecialCtrlCode = fieldInfo.getIdentifier();
				continue;
			}
			
			createControls(j,row.getWeight(), rowLayout,whitecornerLayout);
			if (i < size - 1) {
				//画竖线
				TextView ctlLine = new TextView(this);
				ctlLine.setWidth(1);
				ctlLine.setBackgroundResource(R.color.frame_color);
				LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(   
				        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				rowLayout.addView(ctlLine,lps1);
			}
		}

		return true;
	}
	
	/**
	 * 创建分组标题行，并返回用于放置该分组内控件的布局(默认隐藏，点击标题展开/收起)
	 */
	private LinearLayout setGroupLayoutView(int index, FormLayout layout,  LinearLayout whitecornerLayout,final Drawable f){
		// Adds a title row and, below it, a hidden vertical container that later layout rows fill.
		// For layout index 3, the title gets ID -100003 and the container gets -100004. The click
		// handler relies on this by looking up the title's ID minus one.
		LinearLayout rowLayout = new LinearLayout(this);
		final LinearLayout groupLayout = new LinearLayout(this);
		groupLayout.setId(-(TABLE_CELL_BASE_ID+1+index));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		groupLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(   
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		whitecornerLayout.addView(rowLayout,lps);
		whitecornerLayout.addView(groupLayout,lps);

		List<FormLayoutRow> rowList = layout.getRow();
		int size = rowList.size();
		for (int i = 0; i < size; ++i){
			VisitFieldInfo fieldInfo = null;	
			FormLayoutRow row=rowList.get(i);
			
			int j = 0;
			for (; j < mFieldDefInfoAry.size(); ++j) {
				if (mFieldDefInfoAry.get(j).getIdentifier().equals(row.getIdentifier())) {
					fieldInfo = mFieldDefInfoAry.get(j);
					break;
				}
			}
			if (fieldInfo==null) {
				continue;
			}

			TextView tv = new TextView(this);
			tv.setId(-(TABLE_CELL_BASE_ID+index));
			tv.setText(fieldInfo.getName());
			tv.setTextColor(getResources().getColor(R.color.text_color));
			tv.setTextSize(GpsUtils.px2dip(getResources().getDimension(R.dimen.text_size_content)));
			tv.setMinHeight(GpsUtils.dip2px(40));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			final Drawable d = getResources().getDrawable(R.drawable.imageview_expandlist_expand);
			d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
			if (f != null) {
				f.setBounds(0, 0, f.getMinimumWidth(),f.getMinimumHeight());
			}
			// f is the done mark passed in from createView and is drawn on the left; the
			// right-hand icon shows the expand state. Without f, the title gets an extra 32 pixels
			// of left margin.
			tv.setCompoundDrawables(f, null, d, null);
			
			LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (f == null) {
				lps1.setMargins((int) getResources().getDimension(R.dimen.margin_content)+32, 0, 0, 0);
			} else {
				lps1.setMargins((int) getResources().getDimension(R.dimen.margin_content), 0, 0, 0);
			}
			rowLayout.addView(tv,lps1);
			
			tv.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					// v.getId()-1 is the group's container ID. Each tap toggles the container's
					// visibility and swaps the right-hand icon between expand and collapse.
					View layout = findViewById(v.getId()-1);
					if (layout != null) {
						if(layout.getVisibility()==View.VISIBLE){
							layout.setVisibility(View.GONE);
							//收起分组，切换为展开图标
							Drawable d = getResources().getDrawable(R.drawable.imageview_expandlist_expand);
							d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
							if (f != null) {
								f.setBounds(0, 0, f.getMinimumWidth(),f.getMinimumHeight());
							}
							((TextView)v).setCompoundDrawables(f, null, d, null);
						}
						else{
							layout.setVisibility(View.VISIBLE);
							//展开分组，切换为收起图标
							Drawable d = getResources().getDrawable(R.drawable.imageview_expandlist_collpase);
							d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
							if (f != null) {
								f.setBounds(0, 0, f.getMinimumWidth(),f.getMinimumHeight());
							}
							((TextView)v).setCompoundDrawables(f, null, d, null);
						}
					}
				}				
			});
			
			if (i < size - 1) {
				TextView ctlLine = new TextView(this);
				ctlLine.setWidth(1);
				ctlLine.setBackgroundResource(R.color.frame_color);
				lps1 = new LinearLayout.LayoutParams(   
				        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				rowLayout.addView(ctlLine,lps1);
			}
		}

		return groupLayout;
	}
	
	/**
	 * Builds the form inside the scroll view's single rounded container. With a layout, rows
	 * follow the layout, and each group title captures the rows that come after it. Without a
	 * layout, each field gets its own row in field order.
	 */
	private void createView() {		
		int margin = GpsUtils.dip2px(8);
		
		ScrollView sv = (ScrollView)findViewById(R.id.sv_view);
		sv.setPadding(margin, margin, margin, margin);
		LinearLayout whitecornerLayout = new LinearLayout(this);
		whitecornerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams whitecornerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		whitecornerParams.setMargins(margin, margin, margin, margin);
		whitecornerLayout.setLayoutParams(whitecornerParams);
		whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
		whitecornerLayout.setPadding(GpsUtils.dip2px(4), GpsUtils.dip2px(4), GpsUtils.dip2px(4), GpsUtils.dip2px(4));
		sv.addView(whitecornerLayout);
		
		ArrayList<FormLayout> layoutList = null;
		// An empty layout string leaves layoutList null, which sends the build down the plain
		// field-order path.
		String layoutStr = mVisitStepInfo.getLayout();
		if (!TextUtils.isEmpty(layoutStr)) 
			layoutList = (ArrayList<FormLayout>) JSON.parseArray(layoutStr, FormLayout.class);

		//记录每个分组下的checkbox，用于判断分组标题是否要添加“勾”
		HashMap<String, String> group = new HashMap<String, String>();
		String curGroupKey = "";
		int index = 0;
		if (layoutList != null && layoutList.size() != 0) {			
			//数据库控件应该先执行，再动态创建ui界面
			for (int i = 0; i < mFieldDefInfoAry.size(); ++i) {
				if (mFieldDefInfoAry.get(i).getType().equals("DataControl")) {
					setDataControlList(i);
				}
			}
			
			String type;
			String markId;
			// The first pass classifies each layout row by the type of its first item. After the
			// first GroupLable, each CheckBox markId is appended to the current group's entry,
			// joined by semicolons. For example, a group keyed F10 with checkboxes F11 and F12
			// maps to "F11;F12". CheckBox rows before any group are not recorded.
			for (int i = 0; i < layoutList.size(); ++i) {
				type = "Lable";	
				markId = "";
				try {
					for (int j = 0; j < mFieldDefInfoAry.size(); ++j) {
						// A layout row with no items throws here; the catch leaves that row
						// treated as a Lable with an empty markId.
						String identifier = layoutList.get(i).getRow().get(0).getIdentifier();
						if (identifier.equals(mFieldDefInfoAry.get(j).getIdentifier())) {
							type = mFieldDefInfoAry.get(j).getType();
							markId = mFieldDefInfoAry.get(j).getMarkId();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (type.equals("GroupLable")) {  //扫面所有的checkbox，存到group里面
					curGroupKey = markId;  //curGroupKey用于保存group的索引，一个group里面可以包含多个checkbox
					index++;
				}
				if (index > 0) {
					if (type.equals("CheckBox")) {
						if (group.containsKey(curGroupKey)) {
							group.put(curGroupKey, group.get(curGroupKey)+ ";"+ markId);
						} else {                          //增加键值对
							group.put(curGroupKey, markId);
						}
					}
				}
			}
			// viewGroup starts as the main container and becomes each group's hidden container
			// once that group's title is built. Every later non-group row then goes into the most
			// recent group.
			LinearLayout viewGroup = whitecornerLayout;
			for (int i = 0; i < layoutList.size(); ++i) {
				type = "Lable";
				markId = "";	
				Drawable f = null;
				try {
					for (int j = 0; j < mFieldDefInfoAry.size(); ++j) {
						String identifier = layoutList.get(i).getRow().get(0).getIdentifier();
						if (identifier.equals(mFieldDefInfoAry.get(j).getIdentifier())) {
							type = mFieldDefInfoAry.get(j).getType();
							markId = mFieldDefInfoAry.get(j).getMarkId();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//需要判断控件类型  DataControl、SubmitControl 不创建ui界面
				if (i!=0 && !type.equals("DataControl") && !type.equals("SubmitControl") && !type.equals("Line") && !mFieldDefInfoAry.get(i-1).getType().equals("Line")) {
					// A one-pixel separator goes before each row except the first row, Line rows,
					// data and submit rows, and rows that follow a Line. The check for the
					// previous row reads mFieldDefInfoAry at position i-1.
					DIYLinearLayout diyLayout = new DIYLinearLayout(this,0);
					DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
					ctlLine.setHeight(1);
					ctlLine.setBackgroundResource(R.color.frame_color);
					ctlLine.setParams();
					ctlLine.setMargins(0, 0, 0, 0);
					
					// In the named scheme, the separator is left empty when the field at position
					// i-1 has a name ending with the special suffix.
					if (mIsCheckVisit==0 &&
						VisitSchemeDB.getInstance()
						.getSelfVisitModuleData(mShemeId).getName().equals("终端拜访")) {
						if (!mFieldDefInfoAry.get(i-1).getName().endsWith("氛围种数")) {
							diyLayout.addCtlItem(ctlLine);
						}
					} else {
						diyLayout.addCtlItem(ctlLine);
					}
					viewGroup.addView(diyLayout.getDIYLinearLayout());
				}
				//判断是否要为分组标题添加一个“勾”
				if (type.equals("GroupLable")) {
					// A group title gets the done mark when getValue finds stored data for any
					// checkbox recorded for that group.
					List<String> list = GpsUtils.stringToList(group.get(markId), ";");
					if (list != null) {
						for (int m = 0; m < list.size(); m++) {
							if (getValue(list.get(m), "CheckBox") != null) {
								f = getResources().getDrawable(R.drawable.finish);
								break;
							}
						}
					}
				}
				if (type.equals("GroupLable")) {
					viewGroup = setGroupLayoutView(i, layoutList.get(i), whitecornerLayout, f);
				} else {
					setLayoutView(layoutList.get(i), viewGroup);		
				}
			}
		} else {
			// Without a layout, fields are placed in definition order with weight 0, so each
			// control spans the container width.
			for (int i = 0; i < mFieldDefInfoAry.size(); ++i) {
				String type = mFieldDefInfoAry.get(i).getType();

				if (i!=0 && !type.equals("DataControl") && !type.equals("SubmitControl") && !type.equals("Line") && !mFieldDefInfoAry.get(i-1).getType().equals("Line")) {
					DIYLinearLayout diyLayout = new DIYLinearLayout(this,0);
					DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
					ctlLine.setHeight(1);
					ctlLine.setMargins(0, 0, 0, 0);
					ctlLine.setBackgroundResource(R.color.frame_color);
					ctlLine.setParams();
					diyLayout.addCtlItem(ctlLine);
					whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				}

				createControls(i, 0, whitecornerLayout, whitecornerLayout);
			}
		}
	}

	/**
	 * Draws a LightList as a grid. The args are a JSON array with one object per column, giving
	 * type, name, args and hasTotal. Row items come from the header column type (area commodities,
	 * user codes or first-level brands) and are appended to mIdAry and mNameAry. Each cell gets ID
	 * 100000+row*100+column, which setComputeBox, saveData and getValue use to find it again.
	 * Stored values are a JSON array of row arrays, read back by position.
	 */
	private void addTableData(LinearLayout layout,VisitFieldInfo visitFieldInfo) {
		try {
			//初始化高度值
			int rowHeight = GpsUtils.dip2px(60);
			int baseId = TABLE_CELL_BASE_ID;
			JSONArray ary = new JSONArray(visitFieldInfo.getArgs());

			String[] type = new String[ary.length()];
			String[] name = new String[ary.length()];
			String[] args = new String[ary.length()];
			// Only one computed column is kept: a later RateBox, ComputeRow or LinkRow column
			// overwrites the calc type and columns set by an earlier one.
			mHasTotal = new int[ary.length()];
			for (int i = 0; i < ary.length(); ++i) {
				JSONObject obj = ary.getJSONObject(i);
				type[i] = obj.optString("type");
				name[i] = obj.optString("name");
				args[i] = obj.optString("args");
				mHasTotal[i] = obj.optInt("hasTotal");
				// The calc types are 1 for RateBox (each row's share of the column sum), 2 for
				// ComputeRow (count times price) and 3 for LinkRow. The "col" arg names the input
				// column whose edits trigger the calculation, and the column itself becomes the
				// result column.
				if (type[i].equals("RateBox")) {
					mCalcType = 1;
					mCalcResultCol = i;
					JSONObject argObj = new JSONObject(args[i]);
					mCalcCol = argObj.optInt("col");
				}else if (type[i].equals("ComputeRow")) {
					mCalcType = 2;
					mCalcResultCol = i;
					JSONObject argObj = new JSONObject(args[i]);
					mCalcCol = argObj.optInt("col");
				}else if (type[i].equals("LinkRow")) {
					mCalcType = 3;
					mCalcResultCol = i;
					JSONObject argObj = new JSONObject(args[i]);
					mCalcCol = argObj.optInt("col");
				}
			}

			LinearLayout titleLayout = new LinearLayout(this);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			titleLayout.setGravity(Gravity.CENTER);
			for (int i = 0; i < type.length; ++i) {
				if (type[i].equals("Commodity")) {//竖表头(第一行)
					AreaCommodityDB.getInstance().getAreaCommodityIdAndName(mIdAry,mNameAry);
				} else if (type[i].equals("UCBox")) {
					// UCBox takes its user-code key from the first column's args, not from column
					// i.
					JSONObject arg = new JSONObject(args[0]);
					String uc = arg.optString("uc");
					UserCodeDB.getInstance().getUserCode(uc,mIdAry,mNameAry);
				} else if (type[i].equals("Brand")) {
					CompetitionDB.getInstance().getFirstBrand(mIdAry, mNameAry); //获取所有品牌信息，而不是竞品
				}

				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.table_title_bg);
				tv.setTextSize(GpsUtils.px2dip((int)getResources().getDimension(R.dimen.text_size_content)));
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setText(name[i]);
				int weight = 2;
				// Name columns and TextBox columns get weight 4, and other columns get 2. These
				// match the body cell weights, so headers line up with their cells.
				if (type[i].equals("Commodity") || type[i].equals("UCBox") || type[i].equals("Brand") || type[i].equals("TextBox")) {
					weight = 4;
				}
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, rowHeight,weight);
				titleLayout.addView(tv, lps);
			}
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(   
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lps.setMargins(5, 5, 5, 0);
			layout.addView(titleLayout, lps);
			// When the first column has hasTotal 1, a total row with ID -1 is appended. It is
			// therefore the last row, and its index equals the number of data rows.
			if ((mHasTotal != null) && (mHasTotal.length > 0) && (mHasTotal[0] == 1)) {
				mIdAry.add(-1);
				mNameAry.add("合计");
			}
			JSONArray tableValue = null;
			JSONArray rowValue = null;

			String value = getValue(visitFieldInfo.getMarkId(),"LightList");
			if ((value != null) && (value.length() > 0)) {
				tableValue = new JSONArray(value);
			}
			for (int i = 0; i < mIdAry.size(); ++i) {
				LinearLayout rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER);

				lps = new LinearLayout.LayoutParams(   
				        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lps.setMargins(5, 0, 5, 0);
				layout.addView(rowLayout, lps);
				rowValue = null;
				// Stored rows are matched by position. Rows beyond the stored array start empty. A
				// stored row shorter than the column count makes getString throw JSONException,
				// and the catch at the end then leaves the table partly built.
				if ((tableValue != null) && (i < tableValue.length())) {
					rowValue = tableValue.getJSONArray(i);
				}
				for (int j = 0; j < type.length; ++j) {
					int ctrlId = TABLE_CELL_BASE_ID + i*100 + j;
					// Each column's text limit is its "maxLen" arg, or 10 when the arg is missing
					// or 0.
					int maxlen = 10;
					if (args[j] != null && args[j].length() > 0){
						JSONObject argObj = new JSONObject(args[j]);
						maxlen =argObj.optInt("maxLen");
						if (maxlen == 0)
							maxlen = 10;
					}
					String typeStr = type[j];
					
					// Total-row cells are plain TextViews with the usual cell ID pattern.
					// setComputeBox writes the column totals into them, and column 0 shows the row
					// name.
					if ((i == (mIdAry.size() - 1)) && mHasTotal[0]==1) {//如果是合计行并且合计列数配置为1(0,表示无合计列，1表示有合计列)
						//合计行
						String str = "";
						if (j == 0)
							str = mNameAry.get(mIdAry.size() - 1);
						
						int weight = 2;
						if ((typeStr.equals("Commodity") || typeStr.equals("UCBox") 
								||typeStr.equals("Brand") || typeStr.equals("TextBox")))
							weight = 4;	
						TextView tv = new TextView(this);
						tv.setId(ctrlId);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setBackgroundResource(R.drawable.table_cell_bg);
						tv.setTextSize(GpsUtils.px2dip((int)getResources().getDimension(R.dimen.text_size_content)));
						tv.setTextColor(getResources().getColor(R.color.text_color));
						tv.setPadding(4, 0, 0, 0);				
						tv.setText(str);
						if(rowValue != null)
							tv.setText(rowValue.getString(j));
						
						LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, rowHeight,weight);
						rowLayout.addView(tv, lps1);
					} else {//此处不是‘合计’行，即主体部分
						if (typeStr.equals("Commodity") || typeStr.equals("UCBox") || typeStr.equals("Brand")) {
							int weight = 4;									
							TextView tv = new TextView(this);
							tv.setId(ctrlId);
							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setBackgroundResource(R.drawable.table_cell_bg);
							tv.setTextSize(GpsUtils.px2dip((int)getResources().getDimension(R.dimen.text_size_content)));
							tv.setTextColor(getResources().getColor(R.color.text_color));
							tv.setText(mNameAry.get(i));
							tv.setPadding(4, 0, 0, 0);
							LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, rowHeight,weight);
							rowLayout.addView(tv, lps1);							
						}else if (typeStr.equals("TextBox")) {
							int weight = 4;
							
							EditText et = new EditText(this);
							et.setId(ctrlId);
							et.setGravity(Gravity.CENTER_VERTICAL);
							et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
							et.setInputType(InputType.TYPE_CLASS_TEXT);
							et.setBackgroundResource(R.drawable.table_cell_bg);
							if(rowValue != null)
								et.setText(rowValue.getString(j));
							
							LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, rowHeight,weight);					
							rowLayout.addView(et, lps1);
						} else if (typeStr.equals("Number")) {
							int weight = 2;
							
							EditText et = new EditText(this);
							et.setId(ctrlId);
							et.setGravity(Gravity.CENTER_VERTICAL);
							et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
							et.setBackgroundResource(R.drawable.table_cell_bg);
							if (rowValue != null) {
								et.setText(rowValue.getString(j));
							}
							// Only the input column named by "col" recalculates on edit. The row
							// index is captured so the calculation knows which row changed.
							if (mCalcCol == j) {
								final int index = i;
								final int hasTotalItem = mHasTotal[0];
								et.addTextChangedListener(new TextWatcher() {
									private CharSequence temp;
									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {
										temp = s;
									}
									
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										
									}

									@Override
									public void afterTextChanged(Editable s) {
										setComputeBox(index, hasTotalItem, temp);
									}
								});

							}
							
							LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, rowHeight,weight);
							rowLayout.addView(et, lps1);
						} else if (typeStr.equals("ToggleButton")) {
							int weight = 2;
							
							LinearLayout itemEvaluate = new LinearLayout(this);
							itemEvaluate.setId(ctrlId);
							itemEvaluate.setOrientation(LinearLayout.VERTICAL);
							itemEvaluate.setGravity(Gravity.CENTER);
							itemEvaluate.setBackgroundResource(R.drawable.table_cell_bg);
							// The image's tag equals the cell ID, so the click handler finds the
							// image through the container's own ID. It then flips both the picture
							// and mBtnSelMap, and the save code reads the map as a yes or no
							// string.
							itemEvaluate.setOnClickListener(new YXOnClickListener(){
								@Override
								public void onNewClick(View v) {
									int id = v.getId();
									ImageView image = (ImageView) v.findViewWithTag(id);
									if (image != null) {
										if (mBtnSelMap.get(id)) {
											image.setBackgroundResource(R.drawable.imageview_multi_unsel);
										} else {
											image.setBackgroundResource(R.drawable.imageview_multi_sel);
										}
									mBtnSelMap.put(id, !mBtnSelMap.get(id));
									}
								}
							});
							
							android.widget.LinearLayout.LayoutParams lpsItemEvaluate = new LinearLayout.LayoutParams(   
									0, rowHeight,weight);
							rowLayout.addView(itemEvaluate, lpsItemEvaluate);
							
							ImageView imageEvaluate = new ImageView(this);
							imageEvaluate.setTag(i*100 + baseId + j);
							// A stored value equal to the yes string starts the cell selected; any
							// other value starts it unselected.
							if ((rowValue!=null) && (rowValue.getString(j).equals("是"))) {
								mBtnSelMap.put(ctrlId, true);
								imageEvaluate.setBackgroundResource(R.drawable.imageview_multi_sel);
							} else {
								mBtnSelMap.put(ctrlId, false);
								imageEvaluate.setBackgroundResource(R.drawable.imageview_multi_unsel);
							}
							
							android.widget.LinearLayout.LayoutParams lpsTxtEvaluate = new LinearLayout.LayoutParams(   
							        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							itemEvaluate.addView(imageEvaluate, lpsTxtEvaluate);
						} else if (typeStr.equals("RateBox") || typeStr.equals("ComputeRow") || typeStr.equals("LinkRow")) {
							//比率计算、金额计算(数量*价格=金额)
							//显示text，自动计算
							int weight = 2;
							
							TextView tv = new TextView(this);
							tv.setId(ctrlId);
							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setBackgroundResource(R.drawable.table_cell_bg);
							tv.setTextSize(GpsUtils.px2dip((int)getResources().getDimension(R.dimen.text_size_content)));
							tv.setTextColor(getResources().getColor(R.color.text_color));
							tv.setPadding(4, 0, 0, 0);				
							if(rowValue != null)
							tv.setText(rowValue.getString(j));
							LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, rowHeight,weight);
							rowLayout.addView(tv, lps1);
						}
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}	
	
	/**
	 * Recalculates after an edit in the input column. count excludes the total row: with 3 data
	 * rows and a total row, the loops cover rows 0 to 2 and the totals go to row 3. Type 1
	 * recomputes the share for every row, while types 2 and 3 update only the edited row.
	 */
	private void setComputeBox(int index, int hasTotalItem,CharSequence temp) {
		int count = mIdAry.size();
		if (hasTotalItem==1) {
			count = mIdAry.size()-1;
		}
		int k;
		if (mCalcType==1) {
			float[] numAry = new float[count];
			float total = 0;
			for (k = 0; k < count; ++k) {
				int calcCtrlId = TABLE_CELL_BASE_ID + k*100 + mCalcCol;
				EditText v = (EditText)findViewById(calcCtrlId);
				if (v != null) {
					String strNum = v.getText().toString();
					if (strNum != null) {
						float num = GpsUtils.strToFloat(strNum);
						numAry[k] = num;
						total += num;
					}
				}
			}
			
			String rate;
			for (k = 0; k < count; ++k) {
				int rateCtrlId = TABLE_CELL_BASE_ID + k*100 + mCalcResultCol;
				TextView tv = (TextView)findViewById(rateCtrlId);
				if (tv != null) {
					// For example, inputs 2, 3 and 5 sum to 10, which gives 20.00%, 30.00% and
					// 50.00%. A zero sum blanks every rate.
					if (total != 0) {
						rate = String.format("%.2f", 100*numAry[k]/total) + "%";
					} else {
						rate = "";
					}
					tv.setText(rate);
				}
			}
		} else if (mCalcType==2) {
			String key = temp.toString();
			if (key != null && key.length() != 0) {
				// The price record is looked up by the row's item ID and this shop; with no record
				// the amount stays 0. The result is the entered count times the parsed big price,
				// formatted back with longToPriceStr.
				FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(mIdAry.get(index), mShopId);
				long price = 0;
				if (form != null) {
					price = GpsUtils.strToInt(key)*GpsUtils.priceStrToLong(form.getBigPrice());
				}
				int priceCtrlId = TABLE_CELL_BASE_ID + index*100 + mCalcResultCol;
				TextView tv = (TextView)findViewById(priceCtrlId);
				if (tv != null) {
					tv.setText(GpsUtils.longToPriceStr(price));
				}
			} else {
				int priceCtrlId = TABLE_CELL_BASE_ID + index*100 + mCalcResultCol;
				TextView tv = (TextView)findViewById(priceCtrlId);
				if (tv != null) {
					tv.setText("");
				}
			}
		} else if (mCalcType==3) {//连带率算子
			String key = temp.toString();
			if (key != null && key.length() != 0) {
				int value = 0;
				// The result is 1 when the entered value parses to 0 and 0 otherwise: for example,
				// "0" gives 1 and "5" gives 0. Clearing the input clears the result.
				if (GpsUtils.strToInt(key)==0) {
					value = 1;
				}			
				int linkCtrlId = TABLE_CELL_BASE_ID + index*100 + mCalcResultCol;
				TextView tv = (TextView)findViewById(linkCtrlId);
				if (tv != null) {
					tv.setText(Integer.toString(value));
				}
			} else {
				int linkCtrlId = TABLE_CELL_BASE_ID + index*100 + mCalcResultCol;
				TextView tv = (TextView)findViewById(linkCtrlId);
				if (tv != null) {
					tv.setText("");
				}
			}
		} 
		
		//需要根据合计标识，计算每个类型控件的合计值
		for (k = 1; k < mHasTotal.length; ++k) {
			if (mHasTotal[k] == 1) {
				float total = 0;
				for (int m = 0; m < count; ++m) {
					int calcCtrlId = TABLE_CELL_BASE_ID + m*100 + k;
					View v = findViewById(calcCtrlId);
					String strNum ="";
					if (v != null) {
						if (v instanceof TextView) {
							strNum = ((TextView)v).getText().toString();
						}
						if (v instanceof EditText) {
							strNum = ((EditText)v).getText().toString();
						}
						
						if (strNum != null) {
							float num = GpsUtils.strToFloat(strNum);
							total += num;
						}
					}
				}
				TextView v = (TextView)findViewById(TABLE_CELL_BASE_ID + count*100 + k);
				if (v != null) {
					v.setText(String.format("%.2f", total));
				}
			}
		}
	}

	/**
	 * Shows the first item of Channel and UCControl spinners as a gray please-select prompt. When
	 * Channel has more than 6 entries, picking the last item opens ChooseChannelActivity instead
	 * of being accepted, and onActivityResult handles the choice. mChannelSpinner is remembered
	 * here for that result.
	 */
	private void setSpinnerListener(final	DIYCtrlData diyCtrlData, final String type)	{
		if (type.equals("Channel")|| type.equals("UCControl")) {
			Spinner spinner =  (Spinner) diyCtrlData.getCtlObj();
			if (type.equals("Channel")) {
				mChannelSpinner = (Spinner) diyCtrlData.getCtlObj();
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					//控制视图返回，如果是第一个，则提示“请选择”
					TextView tv = (TextView) arg1;
					if ((arg2 == 0) && (tv != null) && !(type.equals("ComboBox"))) {               
						tv.setTextColor(getResources().getColor(R.color.gray_background));//当选择第一个item的时候  颜色变为灰色
						tv.setText(getResources().getString(R.string.please_select)); //设置spinner默认显示是“请选择”提示
					}
					if (type.equals("Channel")) {
		                //频道数小于等于6时，直接记录选中的频道
		                if (mChannelnames.size() <= 6)
		                {
		                    mChannelIndex = arg2;
		                    mCurId = mChannelids.get(arg2);
		                    mCurName = mChannelnames.get(arg2);
		                }
		                //频道数大于6时，选中最后一项则弹出频道选择界面
		                else
		                {
		                    if (arg2 == mChannelnames.size() - 1)	{
		                        Intent intent = new Intent();
		                        intent.setClass(VisitSelfDefineActivity.this, ChooseChannelActivity.class);
		                        startActivityForResult(intent, SUBACTIVITY_CHOOSE_CHANNAL);
		                    }
		                    else {
		                        mChannelIndex = arg2;
		                        mCurId = mChannelids.get(arg2);
		                        mCurName = mChannelnames.get(arg2);
		                    }
		                }
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {				
				}					   
			});
		}
	}
	
	/**
	 * 封装用到的对应控件参数
	 * @param itemInfo
	 */
	private void setItemArgs(DIYFieldInfo itemInfo, String type) {
		// Replaces the field's args with an {"item": [...]} list. Channel uses the loaded channel
		// names. UCControl puts the nothing string first, followed by the names for its "uc" code;
		// args without a uc key are left unchanged.
		if (type.equals("Channel")) {
			JSONArray text = new JSONArray();
			JSONObject obj = new JSONObject();
			int size = mChannelnames.size();
			for (int i = 0; i < size; ++i) {
				text.put(mChannelnames.get(i));				
			}
			try {
				obj.put("item", text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			itemInfo.setArgs(obj.toString());
		} else if (type.equals("UCControl")) {
			String args = itemInfo.getArgs();
			JSONObject argobj = new JSONObject();
			try {
				argobj = new JSONObject(args);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String uc = argobj.optString("uc");
			if (uc!=null && uc.length()>0) {
				JSONArray text = new JSONArray();
				text.put(getResources().getString(R.string.nothing)); //添加请选择
				JSONObject obj = new JSONObject();
				String[] textarray = UserCodeDB.getInstance().getUserCodeName(uc);
				int size = textarray.length;
				for (int i = 0; i < size; ++i) {
					text.put(textarray[i]);				
				}
				try {
					obj.put("item", text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				itemInfo.setArgs(obj.toString());
			}
		}
	}

	/**
	 * Parses the field's event code into FormCode entries and attaches one listener for each
	 * entry. Scripts receive the field identifier, together with either the current text or, for
	 * radio groups and spinners, the selected index.
	 */
	private void setListener(final  DIYCtrlData diyCtrlData, DIYCompositeModuleCtrl info) {
		if (TextUtils.isEmpty(info.getEventCode()))
			return;

		ArrayList<FormCode> formCodeList = (ArrayList<FormCode>)JSON.parseArray(info.getEventCode(), FormCode.class);
		if (formCodeList==null || formCodeList.size()==0)
			return;

		for (int i=0; i < formCodeList.size(); ++i) {
			FormCode form = formCodeList.get(i);
			setListener(diyCtrlData, form, info.getIdentifier());
		}
	}

	private void setListener(final  DIYCtrlData diyCtrlData, final FormCode form, final String identifier)	{
		if (form.getType().equals("onClick")) {
			((View)diyCtrlData.getCtlObj()).setOnClickListener(new YXOnClickListener(){
				@Override
				public void onNewClick(View v) {
					mJSManager.runScript(form.getFun(), new String[]{identifier, diyCtrlData.getText()});
				}				
			});
		} else if (form.getType().equals("onLongClick")) {
			((View)diyCtrlData.getCtlObj()).setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					mJSManager.runScript(form.getFun(), new String[]{identifier, diyCtrlData.getText()});
					// Returning false leaves the long press unconsumed, so normal click handling
					// can still follow it.
					return false;
				}	
			});
		} else if (form.getType().equals("addTextChanged")) {
			((TextView)diyCtrlData.getCtlObj()).addTextChangedListener(new TextWatcher(){
				private CharSequence temp;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// temp holds the text last seen in onTextChanged, which runs before
					// afterTextChanged, so the script receives the new text.
					mJSManager.runScript(form.getFun(), new String[]{identifier, temp.toString()});
				}
			});
		} else if (form.getType().equals("setOnCheckedChange")) {
			final RadioGroup radioGroup = (RadioGroup)diyCtrlData.getCtlObj();
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {	
					// Passes the index of the first checked child rather than its view ID.
					for(int i = 0; i < radioGroup.getChildCount(); i++) {
	                    RadioButton radiobutton = (RadioButton) radioGroup.getChildAt(i);
	                    if (radiobutton.isChecked()) {
	                    	mJSManager.runScript(form.getFun(), new String[]{identifier, Integer.toString(i)});
	                    	break;
	                    }
                    }
				}				
			});
		} else if (form.getType().equals("setOnItemSelected")) {
			((Spinner)diyCtrlData.getCtlObj()).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Attaching this replaces any listener set by setSpinnerListener, because a
					// Spinner keeps only one item-selected listener.
					mJSManager.runScript(form.getFun(), new String[]{identifier, Integer.toString(arg2)});
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {	
				}					   
			});
		}
	}

	/**
	 * Reads "controlMode" entries of the form "index;markIds;type". For example, "1;F3,F4;2" means
	 * that when radio child 1 is checked, fields F3 and F4 are hidden, and when another child is
	 * checked they are shown again. Entries that do not split into exactly three parts are
	 * skipped.
	 */
	private void setOnCheckdListner(final DIYCtrlData diyCtrlData,String args) {
		if (args == null || args.length() == 0) {
			return;
		}
		try {
			JSONArray text = new JSONObject(args).optJSONArray("controlMode");
			if (text == null || text.length() == 0) {
				return;
			}
			final ArrayList<Integer> indexList = new ArrayList<Integer>();
			final ArrayList<String> ctrlIdsList = new ArrayList<String>();
			final ArrayList<Integer> typeList = new ArrayList<Integer>();
			String[] ctrolItems;
			View view = (View)diyCtrlData.getCtlObj();
			for (int i = 0; i < text.length(); ++i) {
				ctrolItems = GpsUtils.yxStringSplit((String)text.get(i), ';');
				if (ctrolItems == null || ctrolItems.length != 3) {
					continue;
				}
				indexList.add(GpsUtils.strToInt(ctrolItems[0]));
				ctrlIdsList.add(ctrolItems[1]);
				typeList.add(GpsUtils.strToInt(ctrolItems[2]));
			}
			((RadioGroup)view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < indexList.size(); ++i) {
						if (checkedId == group.getChildAt(indexList.get(i)).getId()) {
							setControlMode(ctrlIdsList.get(i), typeList.get(i), true);
						} else {
							setControlMode(ctrlIdsList.get(i), typeList.get(i), false);
						}
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * markIds are comma-separated. Type 1 disables the field's item view when controlled and
	 * enables it otherwise. Type 2 hides the field's layout when controlled and shows it
	 * otherwise. Other types change nothing.
	 */
	private void setControlMode(String controls, int type, boolean isControl) {
		String strs[] = GpsUtils.yxStringSplit(controls, ',');
		for (int i = 0; i < strs.length; ++i) {
			for (int j = 0; j < mCompositCtlList.size(); ++j) {
				if (mCompositCtlList.get(j).getMarkID().equals(strs[i])){
					if (type == 1) {
						View view = findViewById(mCompositCtlList.get(j).getItemID());
		       			if (view != null) {
		       				setEnable(view, !isControl);
		       	       		break;
		       			}
					} else {
						if (type == 2) {
							int visit;
							if (isControl) {
								visit = View.GONE;
							} else {
								visit = View.VISIBLE;						
							}			
							View layoutView = findViewById(mCompositCtlList.get(j).getLayoutID());
							if (layoutView != null) {
								layoutView.setVisibility(visit);
							}
						}
	    				break;
					}						
				}
			}
		}
	}
	
	/**
	 * The first matching view type wins. For a RadioGroup, each child is also enabled or disabled,
	 * and disabling clears the selection. For a LinearLayout, every child is treated as a CheckBox
	 * and unchecked when disabled.
	 */
	private void setEnable(View view, boolean isEnable) {
		if (view instanceof TextView) {
			((TextView)view).setClickable(isEnable);
			((TextView)view).setEnabled(isEnable);
		} else if (view instanceof Button) {
			((Button)view).setClickable(isEnable);
			((Button)view).setEnabled(isEnable);
		} else if (view instanceof EditText) {
			((EditText)view).setClickable(isEnable);
			((EditText)view).setEnabled(isEnable);
			((EditText)view).setText("");
		} else if (view instanceof Spinner) {
			((Spinner)view).setClickable(isEnable);
			((Spinner)view).setEnabled(isEnable);
		} else if (view instanceof RadioGroup) {
			((RadioGroup)view).setClickable(isEnable);
			((RadioGroup)view).setEnabled(isEnable);
			for (int i = 0; i < ((RadioGroup)view).getChildCount(); ++i) {
				RadioButton item = (RadioButton) ((RadioGroup)view).getChildAt(i);
				item.setClickable(isEnable);
				item.setEnabled(isEnable);
			}
			if (!isEnable) {
				((RadioGroup)view).clearCheck();
			}
			return;
		} else if (view instanceof LinearLayout) {
			((LinearLayout)view).setClickable(isEnable);
			((LinearLayout)view).setEnabled(isEnable);
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
				CheckBox item = (CheckBox) ((ViewGroup)view).getChildAt(i);
				item.setClickable(isEnable);
				item.setEnabled(isEnable);
				if (!isEnable) {
					item.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Reads the stored value for this visit and field. District stores an area ID, which is kept
	 * in mAreaID and shown as the area's full name. Channel stores a channel ID, which is shown as
	 * its name, with the first name used when the ID is not in the list.
	 */
	private String getValue(String markId, String type) {
		String value = VisitSchemeDB.getInstance().getVisitFieldData(PrefsSys.getVisitId(), markId);			
		if (type.equals("District")) {
			mAreaID = GpsUtils.strToInt(value);
			value = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);//将区域ID转换为区域全称
		} else if (type.equals("Channel")) {
			int id = GpsUtils.strToInt(value);
			int index = 0;
			for (int i = 0; i < mChannelids.size(); ++i) {
				if (mChannelids.get(i) == id) {
					index = i;
					break;
				}
			}
			value = mChannelnames.get(index);
		}

		return value;
	}

	 /**
	  * Loads the channel lists. When the visit already has a stored channel that the list lacks,
	  * that channel is inserted at position 1 so the saved value can be shown and selected.
	  */
	 private void getChannelName() {
		 ChannelDB.getInstance().setChannelName(this,mChannelnames,mChannelids);  
         String channel = VisitSchemeDB.getInstance().getVisitFieldData(PrefsSys.getVisitId(), "Channel");
	    if ((channel != null) && (channel.length() > 0)) {
			int curChannelId = GpsUtils.strToInt(channel);
			if (curChannelId != 0) {
				if (mChannelids.contains(curChannelId)) {
					if (mChannelSpinner != null) {
						mChannelSpinner.setSelection(mChannelIndex);
					}
				} else {
					String curChannelName = ChannelDB.getInstance().getChannelName(curChannelId);
					mChannelnames.add(1, curChannelName);
					mChannelids.add(1, curChannelId);
				}
			}
		}
    }
  	
	/**
	 * 保存提交控件配置的存储过程及其参数值
	 * @param args 提交控件参数
	 */
	private boolean saveProc(String args) {
		boolean ret = false;
		StringBuffer sb = new StringBuffer();
		ContentValues cv = new ContentValues();
		String proc = null;
		JSONArray ary = new JSONArray();
		try {
			JSONObject obj = new JSONObject(args);
			proc = obj.optString("proc");
			ary = new JSONArray(obj.optString("param"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (ary.length() > 0) {
			String key;
			for (int i = 0; i < ary.length(); ++i) {
				key = ary.optString(i);
				sb.append(" '");
				// getControlValue returns an empty string for a name that matches no control, so
				// such a parameter becomes ''.
				sb.append(getControlValue(key).replaceAll("'", "''"));
				sb.append("',");
			}
		}
		// The last character is the trailing comma from the loop, and it is dropped here.
		if (sb.toString().length() > 0) {
			String value = sb.substring(0, sb.length()-1);
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("stepid", mVisitStepInfo.getId());
			cv.put("proc", proc);
			cv.put("value", value);
			String whereClause = "visitid =?  and stepid =?  and proc =? ";
			String[] whereArgs = {PrefsSys.getVisitId(),Integer.toString(mVisitStepInfo.getId()),proc};
			if (DBUtils.getInstance().isExistbyCondition("table_work_visitprocrec",whereClause, whereArgs)) {
				DBUtils.getInstance().updateTable("table_work_visitprocrec", cv, whereClause, whereArgs);
			} else {
				DBUtils.getInstance().AddData(cv, "table_work_visitprocrec");
			}
			ret = true;
		}

		return ret;
	}
  	
  	/**
  	 * Returns the args of the first SubmitControl field, or null if the step has none.
  	 */
  	private String getSubmitControl() {
  		String args = null;
  		for (int i = 0; i < mFieldDefInfoAry.size(); ++i) {
  			if (mFieldDefInfoAry.get(i).getType().equals("SubmitControl")) {
  				args = mFieldDefInfoAry.get(i).getArgs();
  				break;
  			}
  		}
  		return args;
  	}
  	
  	/**
  	 * In single-tab mode, required fields are checked first, and a failure stops the save. All
  	 * field records for this visit and step are then deleted before writing, so a field skipped
  	 * below loses any older value. valueType becomes 1 when the step has a submit control.
  	 */
  	protected boolean saveData() {
  		boolean ret = false;
  		int valueType = 0;
  		ContentValues cv = new ContentValues();
  		if (mIsSingleTab) {
  			if (!isInput()) {
  				return false;
  			}
  		}
  		String args = getSubmitControl();
  		if (!TextUtils.isEmpty(args)) {
  			ret = saveProc(args);
  			valueType = 1;
  		}
  		DBUtils.getInstance().DeleteDataByCondition("table_work_visitfieldrec",
  				"stepid",mStepId, 
  				"visitid", PrefsSys.getVisitId());
  		int count = mFieldDefInfoAry.size();
  		for (int i = 0; i < count; ++i){
  			VisitFieldInfo info = mFieldDefInfoAry.get(i);
  			if (info.getType().equals("Lable") || info.getType().equals("Line") ||
  					info.getType().equals("DataControl") || info.getType().equals("SubmitControl")) {
  				continue;
  			}
  			// A field is written when its control has text. Photo, ShopPhoto and LightList fields
  			// are considered even without text.
  			DIYCtrlData et = mCompositCtlList.get(i).getObj();
  			if ((et != null) && (et.getText().length() != 0)  || info.getType().equals("Photo") 
  					|| info.getType().equals("ShopPhoto") || info.getType().equals("LightList")) {
  				cv.put("visitid",PrefsSys.getVisitId());
  				cv.put("stepid", mStepId);
  				cv.put("markid", info.getMarkId());
  				cv.put("type", info.getType());
  				cv.put("valuetype", valueType);

  				//当前控件为时间类型
  				if (info.getType().equals("Time")) {
  					// Time stores the control text with ":00" appended when it has no seconds
  					// yet; empty text is stored empty.
  					cv.put("value", 
  							(et.getText().length()>0 && et.getText().indexOf(':')==et.getText().lastIndexOf(':'))? (et.getText() + ":00") : et.getText() );
  				} else if (info.getType().equals("Date") || info.getType().equals("DateTime") 
  						|| info.getType().equals("Email") || info.getType().equals("MultiLine")
  						|| info.getType().equals("Number") || info.getType().equals("Telephone")
  						|| info.getType().equals("TextBox") || info.getType().equals("ComboBox")
  						|| info.getType().equals("RadioBox") || info.getType().equals("CheckBox")
  						|| info.getType().equals("UCControl")) {
  					//当前控件为文字框、下拉框、日期等类型时
  					cv.put("value", et.getText());
  				} else if (info.getType().equals("Channel")) {
  					//当前控件为频道选择类型时
  					cv.put("value", Integer.toString(mChannelids.get(et.getSelectIndex())));
  				} else if (info.getType().equals("District")) {
  					//当前控件为区域选择类型时
  					cv.put("value", Integer.toString(mAreaID));
  				} else if (info.getType().equals("Photo")) {
  					//当前控件为拍照类型时，存放该控件对应的photoid列表
  					PicSumInfo picSum = new PicSumInfo();
  					picSum.setVisitId(PrefsSys.getVisitId());
  					picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
  					picSum.setStepId(mStepId);
  					picSum.setOtherItem(info.getMarkId());
  					// A Photo field stores {"photoId": "id1;id2"}, listing the photos found for
  					// its markId. With no photos, the field is not written at all.
  					String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
  					if (photoids == null || photoids.length == 0) {
  						continue;//表示不存放value值
  					}
  					JSONObject obj = new JSONObject();
  					try {
  						obj.put("photoId", GpsUtils.arrayToString(photoids, ";"));
  					} catch (JSONException e) {
  						e.printStackTrace();
  					}					
  					cv.put("value", obj.toString());
  				} else if (info.getType().equals("LightList")) {
  					//自定义表格控件触发
  					try {
  						// The LightList value is rebuilt from the cells in the same shape
  						// addTableData reads back: one array per row of mIdAry and one entry per
  						// column, with toggles saved as the yes or no string.
  						JSONArray ary = new JSONArray(info.getArgs());
  						String[] type = new String[ary.length()];
  						String[] name = new String[ary.length()];

  						for (int j = 0; j < ary.length(); ++j) {
  							JSONObject obj = ary.getJSONObject(j);
  							type[j] = obj.optString("type");
  							name[j] = obj.optString("name");
  						}
  						ary = new JSONArray();
  						for (int j = 0; j < mIdAry.size(); ++j) {
  							JSONArray valueAry = new JSONArray();
  							for (int k = 0; k < type.length; ++k) {
  								int id = TABLE_CELL_BASE_ID + j*100 + k;
  								String typeStr = type[k];
  								if ((j == (mIdAry.size() - 1)) && mHasTotal[0]==1) {//如果是合计行，读取合计TextView内值
  									TextView v = (TextView)findViewById(id);
  									if (v != null) {
  										valueAry.put(v.getText().toString());
  									}
  								} else {
  									if (typeStr.equals("Commodity") || typeStr.equals("UCBox")
  											||typeStr.equals("Brand") || typeStr.equals("RateBox") 
  											||typeStr.equals("ComputeRow") || typeStr.equals("LinkRow")) {  //通过textview保存值
  										TextView v = (TextView)findViewById(id);
  										if (v != null) 
  											valueAry.put(v.getText().toString());
  									}else if (typeStr.equals("Number") || typeStr.equals("TextBox")) {
  										EditText v = (EditText)findViewById(id);
  										if (v != null)
  											valueAry.put(v.getText().toString());
  									}else if (typeStr.equals("ToggleButton")) {
  										if (mBtnSelMap.get(id)) {
  											valueAry.put("是");
  										} else {
  											valueAry.put("否");
  										}
  									}
  								}
  							}
  							ary.put(valueAry);
  						}
  						cv.put("value", ary.toString());
  					} catch (JSONException e) {
  						e.printStackTrace();
  					}
  				}
  				DBUtils.getInstance().AddData(cv, "table_work_visitfieldrec");
  			}
  		}
  		// The step is marked with status 1 only in single-tab mode; otherwise its status is left
  		// as it is.
  		if (mIsSingleTab) {
  			//单页保存时更新步骤状态
  			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
  		}
  		ret = true;
  		return ret;
  	}
  	
    /**
     * Returns the value a script sees for a control. CheckBox gives its text array string, Channel
     * the selected channel ID, District mAreaID, Photo the semicolon-joined photo IDs, and
     * LightList the table as JSON. A null entry, a missing control and other types give an empty
     * string.
     */
    private String getValue(DIYCompositeModuleCtrl diyCtrlData)  {
    	if (diyCtrlData == null) {
    		return "";
    	}
    	String ret = "";
    	String ctrlType = diyCtrlData.getType();
    	DIYCtrlData et = diyCtrlData.getObj();
    	if (et == null) {
    		return "";
    	}
		if (ctrlType.equals("CheckBox")) {
			ret = et.getTextArrayString();
		} else if (ctrlType.equals("Lable") || ctrlType.equals("Date") || ctrlType.equals("DateTime") 
				|| ctrlType.equals("Email") || ctrlType.equals("MultiLine")
				|| ctrlType.equals("Number") || ctrlType.equals("Telephone")
				|| ctrlType.equals("TextBox") || ctrlType.equals("ComboBox")
				|| ctrlType.equals("RadioBox") || ctrlType.equals("UCControl")) {
			//当前控件为文字框、下拉框、日期等类型时
			ret = et.getText();
		} else if (ctrlType.equals("Channel")) {
			//当前控件为频道选择类型时
			int channelId = mChannelids.get(et.getSelectIndex());
			ret = Integer.toString(channelId);
		} else if (ctrlType.equals("District")) {
			//当前控件为区域选择类型时
			ret = Integer.toString(mAreaID);
		} else if (ctrlType.equals("Photo")) {
			PicSumInfo picSum = new PicSumInfo();
			picSum.setVisitId(PrefsSys.getVisitId());
			picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
			picSum.setStepId(mStepId);
			picSum.setOtherItem(diyCtrlData.getMarkID());
			String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
			ret = GpsUtils.arrayToString(photoids, ";");
		} else if (ctrlType.equals("LightList")) {
			try {
				JSONArray ary = new JSONArray(diyCtrlData.getArg());
				String[] type = new String[ary.length()];
				String[] name = new String[ary.length()];

				for (int j = 0; j < ary.length(); ++j) {
					JSONObject obj = ary.getJSONObject(j);
					type[j] = obj.optString("type");
					name[j] = obj.optString("name");
				}
				ary = new JSONArray();
				for (int j = 0; j < mIdAry.size(); ++j) {
					JSONArray valueAry = new JSONArray();
					for (int k = 0; k < type.length; ++k) {
						int id = TABLE_CELL_BASE_ID + j*100 + k;
						String typeStr = type[k];
						if ((j == (mIdAry.size() - 1)) && mHasTotal[0]==1) {//如果是合计行，读取合计TextView内值
							TextView v = (TextView)findViewById(id);
							if (v != null) {
								valueAry.put(v.getText().toString());
							}
						} else {
							if (typeStr.equals("Commodity") || typeStr.equals("UCBox")
									||typeStr.equals("Brand") || typeStr.equals("RateBox") 
									||typeStr.equals("ComputeRow") || typeStr.equals("LinkRow")) {  //通过textview保存值
								TextView v = (TextView)findViewById(id);
								if (v != null) 
									valueAry.put(v.getText().toString());
							}else if (typeStr.equals("Number") || typeStr.equals("TextBox")) {
								EditText v = (EditText)findViewById(id);
								if (v != null)
									valueAry.put(v.getText().toString());
							}else if (typeStr.equals("ToggleButton")) {
								if (mBtnSelMap.get(id)) {
									valueAry.put("是");
								} else {
									valueAry.put("否");
								}
							}
						}
					}
					ary.put(valueAry);
				}
				ret = ary.toString();
				return ret;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
    	return ret;
    }
 
  	/**
  	 * 检查是否要保存
  	 * @return
  	 */
  	public  boolean isInput() {
		// Checks required fields in list order and shows a toast for the first missing one.
		// Reaching the field recorded in mSpecialCtrlCode ends the check with success, so required
		// fields after it are not checked.
		boolean ret = true;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			VisitFieldInfo info = mFieldDefInfoAry.get(i);			
			if ((!TextUtils.isEmpty(mSpecialCtrlCode)) && mSpecialCtrlCode.equals(info.getIdentifier())) {
				ret = true;
	  			break;	  			
			}
			
			if (info.getIsMust() == 1) {
				String prompt = isControlInput(info,et);
	  			if (prompt.length() > 0)  {
	  				Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
	  				return false;
	  			}
			} 
  		}
		return ret;
  	}
  	
  	/**
  	 * Returns an empty string when the field is filled; otherwise it returns a prompt built from a
  	 * resource string and the field name. Channel also fails when the selected channel ID is 0,
  	 * District when mAreaID is 0, and Photo when no photo is stored for the field's markId. Other
  	 * types always pass.
  	 */
  	private String isControlInput(VisitFieldInfo info,DIYCtrlData diyCtrlData)  {
  		String type = info.getType();
  		String prompt = "";
  		do  {
  			//是否输入
  			if (type.equals("Time") || type.equals("Date") || type.equals("DateTime") 
  					|| type.equals("Email") || type.equals("MultiLine")
  					|| type.equals("Number") || type.equals("Telephone") || 
  					type.equals("TextBox")) {
  				if (diyCtrlData == null || diyCtrlData.getText().toString().length() == 0) {
  					//提示输入xx
  					prompt = getResources().getString(R.string.please_input) + info.getName();
  				}
  			} else if (type.equals("CheckBox") || type.equals("ComboBox") 
  					|| type.equals("RadioBox") || type.equals("UCControl")) {
  				if (diyCtrlData ==null || diyCtrlData.getText().toString().length() == 0) {
  					//提示请选择xx
  					prompt = getResources().getString(R.string.please_select) + info.getName();
  				}
  			} else if (type.equals("Channel")) {
  				if (diyCtrlData ==null || diyCtrlData.getText().toString().length() == 0  
  						|| mChannelids.get(diyCtrlData.getSelectIndex()) == 0) {
  					//提示请选择xx
  					prompt = getResources().getString(R.string.please_select) + info.getName();
  				}
  			} else if (type.equals("District")) {
  				if (diyCtrlData ==null || diyCtrlData.getText().toString().length() == 0 || 
  						mAreaID == 0 ) {
  					//提示请选择xx
  					prompt = getResources().getString(R.string.please_select) + info.getName();
  				}
  			} else if (type.equals("Photo")) {
  				PicSumInfo picSum = new PicSumInfo();
  				picSum.setVisitId(PrefsSys.getVisitId());
  				picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
  				picSum.setStepId(mStepId);
  				picSum.setOtherItem(info.getMarkId());
  				String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
  				if (photoids == null || photoids.length == 0) {
  					//提示请先拍照
  					prompt = getResources().getString(R.string.visit_visitstepactivity_please_execute_first) + info.getName();
  				}
  			} else {
  				prompt = "";
  			}
  		} while(false);
  		return prompt;
  	}
  	
  	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen channel that is already in the list is simply selected. Otherwise the last
		// entry, the all-channels item, is removed, the chosen channel is appended and the
		// all-channels item is re-added after it. For example, names A to G plus all-channels
		// become A to G, X, all-channels, with X selected at size-2. An ID of 0 restores the
		// previous selection.
		if (data != null) {
			Bundle extras = data.getExtras();
			switch (requestCode) {	
			case SUBACTIVITY_CHOOSE_CHANNAL:	     
				if ((resultCode == Activity.RESULT_OK) && (extras != null)) {
					mCurId = extras.getInt("ChannelId");
					mCurName = extras.getString("ChannelName");
					if (mCurId == 0) {//如果没有选择东西，spinner还原
				        mChannelSpinner.setSelection(mChannelIndex);                
					} else {//选择了频道，把更多频道替换
				        if (mChannelids.contains(mCurId)) {
				        	mChannelSpinner.setSelection(mChannelids.indexOf(mCurId));
				        } else {
				        	mChannelnames.remove(mChannelnames.size() - 1);
				        	mChannelnames.add(mCurName);
				        	mChannelnames.add(getResources().getString(R.string.all_channels)); 
				        	mChannelids.remove(mChannelids.size() - 1);
				        	mChannelids.add(mCurId);
				        	mChannelids.add(0);
				        	mAdapter = new ArrayAdapter<String>(this,R.layout.common_spinner,mChannelnames);
				        	mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        	mChannelSpinner.setAdapter(mAdapter);  
				        	mChannelSpinner.setPromptId(R.string.please_select_channel);
				        	mChannelSpinner.setSelection(mChannelids.size() - 2, true); 
				         }
					}
				}
				break;			
			}
		}
	}
  	
	/**
	 * Finds the tapped field by walking the same ID sequence as initCompositeCtlID until it
	 * reaches the tapped layout ID. The args give "count", "least" and "subType"; a count of 0, or
	 * no args, shows a toast instead of opening a screen. A count of 1 opens the single-photo
	 * screen, where a step that must be fully executed raises the minimum to 1. Larger counts open
	 * the multi-photo screen.
	 */
	private void typeShopPhotoClick(DIYCompositeModuleCtrl info) {
		String args; 
  		int count = 0;
  		int leastcount = 0;
  		int subtype = 0;
        
		int id = info.getLayoutID();
		int baseid =  mTabId * BASEID + 1;				
  		VisitFieldInfo  modelTypeInfo = null;
		for (int i = 0; i < mFieldDefInfoAry.size(); ++i) {
			modelTypeInfo = mFieldDefInfoAry.get(i);
			if (id == baseid) {
				break;
			}
			baseid += 10;
		}

  		args = modelTypeInfo.getArgs();
  		
  		if ((args != null) && (args.length() != 0)) {
  			try {
  				JSONObject obj = new JSONObject(args);
  				count = obj.optInt("count");
  				leastcount = obj.optInt("least");//最少拍照张数
  				subtype = obj.optInt("subType");
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			if (count==0) {
				new WarningView().toast(VisitSelfDefineActivity.this,"无需拍照");
			} else {
	  			//通知拍照
	  			Intent intent = new Intent();
	  			mPicSum.setOtherItem(modelTypeInfo.getMarkId());
	  			intent.putExtra("PicSum", mPicSum);
	  			intent.putExtra("MaxNum", count);
	  			intent.putExtra("MinNum", leastcount);
	  			intent.putExtra("subType", subtype);
	  			intent.putExtra("bTitleRightBtn", getIntent().getBooleanExtra("bTitleRightBtn", false));//用于控制拍照界面titlebar右侧按钮
	  			if (count==1) {
	  				//执行要求为必须全部执行时，最少拍照张数等于拍照张数
		  			if (mVisitStepInfo.getExecClaim() == CommonVisitConfig.ExecClaimType.MUST_ALLEXEC.ordinal()) {
		  				intent.putExtra("MinNum", count);
		  			}
		  			intent.setClass(VisitSelfDefineActivity.this, SinglePhotoActivity.class);
	  			} else if (count>1) {
	  				intent.setClass(VisitSelfDefineActivity.this, MultiPhotoActivity.class);
	  			}
	  			startActivity(intent);
			}
  		} else {
  			new WarningView().toast(VisitSelfDefineActivity.this,"无需拍照");
  		}
	}
	
	/**
	 * showDialog true comes from the back key: after the confirm dialog, the activity closes
	 * without saving. With showDialog false, a single-step visit asks first using the end-visit
	 * text and then saves; otherwise it saves at once. The activity closes only after a confirmed
	 * back or a successful save.
	 */
	private void openSaveDialog(boolean showDialog)	{
		if (showDialog == true || mIsSingleStep) {
			String hint;
			if (mIsSingleStep) {
				hint = getResources().getString(R.string.visit_query_endvisit); //close visit
				hint += SystemCodeDB.getInstance().getVisitTag();
			} else {
				hint = getResources().getString(R.string.visit_query_close_window);				
			}
			new DialogView(this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					if (showDialog == true) {
						finish();
					} else {
						if (saveData()) {
			   				finish();
						}
					}
				}				
			}, hint).show();			
		} else {
			if (saveData()) {
				finish();
			}
		}
	}
	
	/**
	 * A disabled form closes immediately; otherwise the confirm dialog runs with showDialog true.
	 */
	@Override
	public void  onBackPressed() {
		//如果为禁用功能时，直接finish，不用提示
		if (bDisabled) {
			finish();
		} else {
			openSaveDialog(true);
		}
	}
	
	/**
	 * Runs on every resume, so thumbnails catch up after a photo screen returns. For each Photo
	 * field with a non-zero count, it shows the first stored photo and records that photo's ID in
	 * mPhotoIdAry, or shows the take-photo image when there is none.
	 */
	protected void refreshPhoto(){
		mPhotoIdAry.clear();
		//刷新拍照View
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCtrlData et = mCompositCtlList.get(i).getObj();  //刷新照片控件
			if (mFieldDefInfoAry.get(i).getType().equals("Photo")) {
				//获取拍照张数
				String args = mFieldDefInfoAry.get(i).getArgs();
				int photocount = 0;
				if (args != null && args.length() > 0) {
					try {
						JSONObject obj = new JSONObject(args);					
						photocount = obj.optInt("count");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				//photocount只要不为0即可
				if (photocount != 0) {
					PicSumInfo picSum = new PicSumInfo();
					picSum.setVisitId(PrefsSys.getVisitId());
					picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
					picSum.setStepId(mStepId);
					picSum.setOtherItem(mFieldDefInfoAry.get(i).getMarkId());
					String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);//要求没有删除的照片
					if (photoids.length > 0) {
						String id = photoids[0];
						mPhotoIdAry.add(id);
						Bitmap bm = PhotoUtil.getInstance().getBitmap(id);//从内存中加载拍照缩略图
						((ImageView)et.getCtlObj()).setImageBitmap(bm);
					} else {
						((ImageView)et.getCtlObj()).setImageResource(R.drawable.imageview_take_pic);
					}
				}
			}
		}
	}
	
	@Override
    protected void  onDestroy()  {
    	super.onDestroy();
		
		// Releases the script engine, then removes each shown photo ID from PhotoUtil's lock list,
		// except empty IDs and "-1".
		mJSManager.exit();
    	int size = mPhotoIdAry.size();
    	String photoId;
    	for (int i = 0; i < size; ++i) {
    		photoId = mPhotoIdAry.get(i);
    		if (!TextUtils.isEmpty(photoId) && !photoId.equals("-1")) {
    			PhotoUtil.getInstance().removeId2LockList(photoId);
    		}
        }
    }
    
    @Override
    protected void onResume() {
		super.onResume();
      	//刷新拍照View(从多拍下来的时候，得刷新拍照控件)
        refreshPhoto();
	}

    @Override
   	protected void onSaveInstanceState(Bundle outState) {
   		// Saves the channel selection, the area ID and the channel lists, which may have been
   		// extended. onRestoreInstanceState puts them back, replacing the lists loaded during
   		// onCreate.
   		super.onSaveInstanceState(outState);
   		outState.putInt("mCurId", mCurId);
   		outState.putInt("curIndex", mChannelIndex);
   		outState.putString("mCurName", mCurName);
   		outState.putInt("mAreaID", mAreaID);
   		outState.putIntegerArrayList("mChannelids", mChannelids);
   		outState.putStringArrayList("mChannelnames", mChannelnames);
   	}

       @Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) {
   		super.onRestoreInstanceState(savedInstanceState);
   		mCurId = savedInstanceState.getInt("mCurId");
   		mChannelIndex =  savedInstanceState.getInt("curIndex");
   		mCurName = savedInstanceState.getString("mCurName");
   		mAreaID = savedInstanceState.getInt("mAreaID");
   		mChannelids = savedInstanceState.getIntegerArrayList("mChannelids");
   		mChannelnames = savedInstanceState.getStringArrayList("mChannelnames");
   	}
       
    @Override
	public void setControlValue(String identifier, String value) {
		// Sets the text of the first control whose identifier matches. Unknown identifiers and
		// fields without a control are ignored.
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				if (mCompositCtlList.get(i).getObj()!=null) {
					mCompositCtlList.get(i).getObj().setText(value);
				}	
				break;
			}	
		}
	}


	@Override
	public String getControlValue(String identifier) {		
		// Returns getValue for the first matching control, or an empty string when nothing
		// matches.
		String value = "";
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				value = getValue(mCompositCtlList.get(i));
				break;
			}	
		}
		return value;
	}
	
	@Override
	public void warningView(String message)
	{
		new WarningView().toast(VisitSelfDefineActivity.this, message);
	}
	
	
	@Override
	public void setControlEnable(String identifier, int enable) {
		// enable 1 disables the control and any other value enables it, so the argument works as a
		// disable flag. Disabling also clears input as setEnable does for that view type.
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				View view = (View) (info.getObj().getCtlObj());
				if(view!=null){
					if(enable == 1){
						setEnable(view,false);
					}else{
						setEnable(view,true);
					}
				}
				break;
			}	
		}
	}

	@Override
	public boolean getControlEnable(String identifier) {
		// Reports whether the matching control's view is enabled, and returns false when no
		// identifier matches.
		boolean enable = false;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				View view = (View) (info.getObj().getCtlObj());
				if(view!=null){
					enable = view.isEnabled();
				}
				break;
			}	
		}
		return enable;
	}
	@Override
	public void setControlVisible(String identifier, int visible) {
		// visible 1 hides the field's whole layout and any other value shows it, which mirrors
		// setControlEnable.
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				if(visible == 1){
					View layoutView = findViewById(info.getLayoutID());
					if (layoutView != null) {
						layoutView.setVisibility(View.GONE);
					}
				}
				else{
					View layoutView = findViewById(info.getLayoutID());
					if (layoutView != null) {
						layoutView.setVisibility(View.VISIBLE);
					}
				}
				break;
			}	
		}
		
	}

	@Override
	public boolean getControlVisible(String identifier) {
		// Uses isShown, so a field inside a collapsed group reports false even when its own layout
		// is visible.
		boolean visible = false;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				View layoutView = findViewById(info.getLayoutID());
				if (layoutView != null) {
					visible = layoutView.isShown();
				}
				break;
			}	
		}
		return visible;
	}

	@Override
	public void setControlDate(String identifier, int type) {
		// Finds the field by identifier and opens a picker for it. Type 3 opens a time picker that
		// writes HH:mm:00. Any other type opens a date picker that writes yyyy-MM-dd, with type
		// passed on to YXDateView. An empty control starts from the current time or date.
		int i = 0;
		for (i = 0; i < mFieldDefInfoAry.size(); ++i) {
			VisitFieldInfo info = mFieldDefInfoAry.get(i);
			if (identifier.equals(info.getIdentifier()))  {
				break;
			}
		}
		final DIYCtrlData diyInfo = mCompositCtlList.get(i).getObj();
		if (type ==3) {
			String time = diyInfo.getText();
			if (time==null || time.length()==0) {
				time = GpsUtils.getDTime();
			}
			String[] timearray = GpsUtils.stringToArray(time, ":");
			new YXTimeView(this, new YXTimeView.TimeListener() {
				@Override
				public void onTimeChange(int hour, int minute) {
					String str = String.format("%02d:%02d:00", hour, minute);
					diyInfo.setText(str);					
				}
			},GpsUtils.strToInt(timearray[0]), GpsUtils.strToInt(timearray[1]));
		} else {
			String date = diyInfo.getText();
			if (date==null || date.length()==0) {
				date = GpsUtils.getDate();
			}
			// getCurDateBytes yields year, month and day, and the picker receives the month minus
			// one.
			int[] dateAry = GpsUtils.getCurDateBytes(date);
			new YXDateView(this, new YXDateView.DateListener() {
				@Override
				public void onDateChange(int year, int month, int day) {
					String temp = String.format("%04d-%02d-%02d", year, month, day);					
					diyInfo.setText(temp);
				}
			}, dateAry[0], dateAry[1]-1, dateAry[2], type).show();
		}
	}
	
	/**
	 * Shared by date, time, district and photo rows. It finds every entry whose layout ID equals
	 * the tapped view's ID and opens the picker or photo screen for that entry's type.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		int id = v.getId();
    		for (int i = 0; i < mCompositCtlList.size(); ++i) {
    			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
    			if (info.getLayoutID() == id) {
    				String type = info.getType();
    				if (type.equals("Time")) {
    					typeTimeClick(info, i);
    				} else if (type.equals("Date")) {
    					typeDateClick(info, i);
    				} else if (type.equals("DateTime")) {
    					typeDateTimeClick(info, i);
    				} else if (type.equals("District")) {
    					typeCountyClick(info);
    				} else if (type.equals("Photo")) {
    					typeShopPhotoClick(info);
    				}
    			}
    		}
    	}
    	
    	// Starts the picker at the control's date, or today if the control is empty. When the
    	// field has args, the chosen date goes through setTimeArea's checks; otherwise it is
    	// written directly.
    	private void typeDateClick(final DIYCompositeModuleCtrl info, final int position){
			String date = info.getObj().getText();
			if (date==null || date.length()==0) {
				date = GpsUtils.getDate();
			}
			int[] dateAry = GpsUtils.getCurDateBytes(date);
			new YXDateView(VisitSelfDefineActivity.this, new YXDateView.DateListener() {
				@Override
				public void onDateChange(int year, int month, int day) {
					String temp = String.format("%04d-%02d-%02d", year, month, day);					
					if (!TextUtils.isEmpty(info.getArg())) {
						setTimeArea(info,position,temp,false,GpsUtils.getDate());
					} else {
						info.getObj().setText(temp);
					}
				}
			}, dateAry[0], dateAry[1]-1, dateAry[2], 0).show();
    	}
    	
    	// Times carry ":00" seconds. When the field has args, setTimeArea compares the chosen time
    	// against GpsUtils.getDTime().
    	private void typeTimeClick(final DIYCompositeModuleCtrl info, final int position){
    		String time = info.getObj().getText();
			if (time==null || time.length()==0) {
				time = GpsUtils.getDTime();
			}
			String[] timearray = GpsUtils.stringToArray(time, ":");
			new YXTimeView(VisitSelfDefineActivity.this, new YXTimeView.TimeListener() {
				@Override
				public void onTimeChange(int hour, int minute) {
					String str = String.format("%02d:%02d:00", hour, minute);
					if (!TextUtils.isEmpty(info.getArg())) {
						setTimeArea(info,position,str,false,GpsUtils.getDTime());
					} else {
						info.getObj().setText(str);					
					}
				}
			},GpsUtils.strToInt(timearray[0]), GpsUtils.strToInt(timearray[1]));
    	}
    	
    	// The control shows only minutes, so ":00" is appended before parsing; empty text starts
    	// from the current date and time. Without args, the picked value is cut to 16 characters,
    	// which drops the seconds.
    	private void typeDateTimeClick(final DIYCompositeModuleCtrl info, final int i){
    		String strEndTime = info.getObj().getText();
			if (strEndTime !=null && strEndTime.length() > 0) {
				strEndTime = strEndTime + ":00";
			}
			
			int year;
			int month;
			int day;
			int hour;
			int minute;
			
			if (strEndTime ==null || strEndTime.length() == 0) {
				year = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[0];
			} else {
				year = GpsUtils.getDateTimeBytes(strEndTime)[0];
			}
			if (strEndTime ==null || strEndTime.length() == 0) {
				month = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[1] - 1;
			} else {
				month = GpsUtils.getDateTimeBytes(strEndTime)[1] -1;
			}
			if (strEndTime ==null || strEndTime.length() == 0) {
				day = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[2];
			} else {
				day = GpsUtils.getDateTimeBytes(strEndTime)[2];
			}
			if (strEndTime ==null || strEndTime.length() == 0) {
				hour = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[3];
			} else {
				hour = GpsUtils.getDateTimeBytes(strEndTime)[3];
			}
			if (strEndTime ==null || strEndTime.length() == 0) {
				minute = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[4];
			} else {
				minute = GpsUtils.getDateTimeBytes(strEndTime)[4];
			}
			new YXDateTimeView(VisitSelfDefineActivity.this,new YXDateTimeView.DateTimeListener(){
				@Override
				public void onDateTimeChange(int year, int month, int day,
						int hour, int minute) {
					String str = String.format("%04d-%02d-%02d %02d:%02d:00", year, month, day,hour,minute);	
					
					if (!TextUtils.isEmpty(info.getArg())) {
						setTimeArea(info,i,str,true,GpsUtils.getDateTime());
					} else {
						info.getObj().setText(str.substring(0, 16));
					}
				}
			},year,month, day,hour,minute);
    	}
    	
    	// The args give "limit", checked against the current time, and "relatedOper", checked
    	// against another field whose markId equals "relatedId". All checks are plain string
    	// comparisons, so both sides must share the same format. With bNeedCut, the last three
    	// characters (the ":00" seconds) are first dropped from the chosen and current values.
    	private void setTimeArea(DIYCompositeModuleCtrl info,int position,String selectTime,boolean bNeedCut,String curentTime ) {
			String relatedStr = "";
			String relateName ="";
			String curentName = mFieldDefInfoAry.get(position).getName();
			int limit = 0;
			int relatedOper = 0;
			int relatedId = 0;
			String temSelectTime = selectTime;
			String temCurentTime = curentTime;
			try {
				JSONObject obj = new JSONObject(info.getArg());
				limit = obj.optInt("limit");
				relatedOper = obj.optInt("relatedOper");
				relatedId = obj.optInt("relatedId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//需要截取时，去掉末尾的秒再比较
			if (bNeedCut && selectTime != null && selectTime.length() >= 3 && 
					curentTime != null && curentTime.length() >= 3) {
				temSelectTime = selectTime.substring(0, selectTime.length() - 3);
				temCurentTime = curentTime.substring(0, curentTime.length() - 3);
				selectTime = selectTime.substring(0, selectTime.length() - 3);
			}
			//查找关联控件的值
			int count = mFieldDefInfoAry.size();
			// Every field with the related markId is visited, and the last match wins; no match
			// leaves the related text and name empty.
			for (int i = 0; i < count; ++i) {
				VisitFieldInfo item = mFieldDefInfoAry.get(i);
				if(item.getMarkId().equals(String.valueOf(relatedId))){
					DIYCtrlData  et = mCompositCtlList.get(i).getObj();  
					relatedStr = et.getText();
					relateName = item.getName() ;
				}		
			}
			// limit values 1 to 4 require the chosen time to be later than, later than or equal
			// to, earlier than, or earlier than or equal to now. A failure shows a toast, clears
			// the control and returns before the related check.
			if(limit == 1) {
				//选择的时间须大于当前时间
				if (temSelectTime.compareTo(temCurentTime) <= 0) {
					new WarningView().toast(VisitSelfDefineActivity.this, "请选择大于当前的时间");
					info.getObj().setText(""); 
					return ;
				}
			}else if(limit ==2 ){
				//选择的时间须大于等于当前时间
				if (temSelectTime.compareTo(temCurentTime) < 0) { 
					new WarningView().toast(VisitSelfDefineActivity.this, "请选择大于等于当前的时间");
					info.getObj().setText(""); 
					return ;
				}
			}
			else if(limit ==3 ){
				//选择的时间须小于当前时间
				if (temSelectTime.compareTo(temCurentTime) >= 0) { 
					new WarningView().toast(VisitSelfDefineActivity.this, "请选择小于当前的时间");
					info.getObj().setText("");  
					return ;
				}  
			}
			else if(limit ==4 ){
				//选择的时间须小于等于当前时间
				if (temSelectTime.compareTo(temCurentTime) > 0) { 
					new WarningView().toast(VisitSelfDefineActivity.this, "请选择小于等于当前的时间");
					info.getObj().setText("");
					return ;					
				} 
			}
			//关联日期对比限制
			if ((relatedOper == 1)) {
				//关联日期对比限制   大于
				if (!TextUtils.isEmpty(relatedStr)) {					
					// relatedOper values 1 to 4 require greater than, not less than, less than and
					// not greater than the related value. A failed check clears the control. When
					// the related field is empty, operators 1 and 2 show a prompt but still set
					// the value, while 3 and 4 set it silently.
					if (selectTime.compareTo(relatedStr) <= 0) { 
						new WarningView().toast(VisitSelfDefineActivity.this, curentName + "要大于" + relateName);
						info.getObj().setText("");
					}else {
						setTimeValue(info.getObj(),selectTime,bNeedCut);
					}
				} else {
					new WarningView().toast(VisitSelfDefineActivity.this, "请输入" + relateName);
					setTimeValue(info.getObj(),selectTime,bNeedCut);
				}				
			}else if ((relatedOper == 2)) {
				//关联日期对比限制   大于等于
				if (!TextUtils.isEmpty(relatedStr)) {					
					if (selectTime.compareTo(relatedStr) < 0) { 
						new WarningView().toast(VisitSelfDefineActivity.this, curentName + "不能小于" + relateName);
						info.getObj().setText("");
					}else {
						setTimeValue(info.getObj(),selectTime,bNeedCut);
					}
				} else {
					new WarningView().toast(VisitSelfDefineActivity.this, "请输入" + relateName);
					setTimeValue(info.getObj(),selectTime,bNeedCut);
				}				
			}else if ((relatedOper == 3)) {
				//关联日期对比限制   小于
				if (!TextUtils.isEmpty(relatedStr)) {					
					if (selectTime.compareTo(relatedStr) >= 0) { 
						new WarningView().toast(VisitSelfDefineActivity.this, curentName + "要小于" + relateName);
						info.getObj().setText("");
					} else {
						setTimeValue(info.getObj(),selectTime,bNeedCut);
					}
				} else {
					setTimeValue(info.getObj(),selectTime,bNeedCut);
				}				
			}else if ((relatedOper == 4)) {
				//关联日期对比限制   小于等于
				if (!TextUtils.isEmpty(relatedStr)) {					
					if (selectTime.compareTo(relatedStr) > 0) { 
						new WarningView().toast(VisitSelfDefineActivity.this, curentName + "不能大于" + relateName);
						info.getObj().setText("");
					}else {
						setTimeValue(info.getObj(),selectTime,bNeedCut);
					}
				} else {
					setTimeValue(info.getObj(),selectTime,bNeedCut);
				}				
			} else {
				setTimeValue(info.getObj(),selectTime,bNeedCut);
			}
		}
		// With bNeedCut, only the first 16 characters are kept, so a date-time with seconds keeps
		// up to the minutes; shorter values are written unchanged.
		private void setTimeValue(DIYCtrlData objCtrlData,String  value,boolean bNeedCut) {
			//需要截取时只保留到分钟
			if (bNeedCut && value != null && value.length() >= 16) {
				objCtrlData.setText(value.substring(0, 16));
			} else {
				objCtrlData.setText(value);
			}
		}
    	
    	// Opens the area picker at the current mAreaID. A non-zero pick updates mAreaID and shows
    	// the area's full name. A zero ID writes the picker's text and keeps the old mAreaID.
    	private void typeCountyClick(final DIYCompositeModuleCtrl info){
    		new YXAreaView(VisitSelfDefineActivity.this, new YXAreaView.AreaListener() {
				@Override
				public void onDateChange(String areaStr,int areaId) {
					if (areaId != 0) {
						mAreaID = areaId;
						areaStr = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
					}
					info.getObj().setText(areaStr);
				}
			},mAreaID, false);
    	}
    };

	@Override
	public ArrayList<ContentValues>  getDbRecord(String sql, String[] args) {
		// Lets scripts run a query with bind args and get every row as ContentValues; an empty
		// query or a null cursor gives null.
		if (!TextUtils.isEmpty(sql)) {
			Cursor cur = DBUtils.getInstance().QueryBySQL(sql, args);
			if (cur != null) {
				return GpsUtils.getDataFromCur(cur);
			}
		}
		
		return null;
	}

	@Override
	public ArrayList<ContentValues> getDataControlValue(String identifier) {
		// Returns the rows stored for a data control. It returns null when the identifier matches
		// nothing or no query ran for that control.
		ArrayList<ContentValues> cvList = null;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				cvList =  info.getCVList();
				break;
			}	
		}
		
		return cvList;
	}
	
	@Override
	public ContentValues getRowValue(String identifier, int row) {
		ContentValues values = null;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				// row indexes the stored list directly, so it must be within the list's row count.
				values =  info.getCVList().get(row);
				break;
			}	
		}

		return values;
	}

	@Override
	public String getItemValue(String identifier, int row, String colName) {
		String value = null;
		for (int i = 0; i < mCompositCtlList.size(); ++i) {
			DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
			if (identifier.equals(info.getIdentifier())) {
				// colName is read from that row with getAsString, which gives null for a missing
				// column.
				ContentValues values = info.getCVList().get(row);
				value = values.getAsString(colName);
				break;
			}	
		}
		
		return value;
	}

	
	@Override
	public int getCurrentVisitShopId() {
		
		// This is the shop ID from the launch intent, or 0 when none was passed.
		return  mShopId;
	}


	@Override
	public void localSave() {
		// Scripts call this to save through openSaveDialog(false): a single-step visit asks for
		// confirmation first, and other visits save and close at once.
		openSaveDialog(false);		
	}
}
