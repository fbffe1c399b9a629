/*
 * Shows an editable form for one visit step, here a marketing activity's material check at a shop,
 * and saves what the user enters. onCreate reads the intent extras and the step's control
 * definitions, then gives each control view IDs. It builds one row per control, and after that
 * builds the SKU list. Starting values come from two JSON arrays of {markId, value} objects: the
 * activity detail passed in the intent (getValue) and the record saved earlier (getInputItem).
 * Photo rows open the single or multi photo screens and are redrawn in onResume, and the order
 * button opens an order screen whose returned SKU list replaces mSkuList. Saving checks photo
 * minimums and the exception reason, stores a JSON array of {markId, value, type} and sets the
 * step status to 1.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FranchiserCommodityDB;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.views.diycontrol.DIYCtrlParamsType;
import com.zenvotec.crm.views.diycontrol.DIYCtrlType;
import com.zenvotec.crm.views.diycontrol.DIYFieldInfo;
import com.zenvotec.crm.views.diycontrol.DIYLinearLayout;
import com.zenvotec.crm.views.diycontrol.DIYRelativeLayout;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinedShopMaterialManageActivity extends UniversalUIActivity{
	
	private int mShemeId; // 方案ID
	private int mStepId; // 步骤ID
	private int mTabId; // Tab栏ID
	private int mApplyId; // ApplyId 定单号
	private int mShopId; // 网点ID
	private int mCaseId; // 营销活动ID
	private String mSchemeName; // 方案名
	private String mMaterialDetail; //营销活动动态信息
	private String mRightCode; // 权限码
	
	private ScrollView mSv;
	
	/**
	 * Only the element at index 0 is read, for its args.
	 */
	private ArrayList<VisitFieldInfo> mFieldDefInfo;
	/**
	 * Parallel to mCompositCtlList: entry i in both lists describes the same control, and
	 * createCtrols, saveData, refreshPhoto and typeShopPhotoClick all depend on that index match.
	 */
	private List<DefineControl> mDefinedControl = new ArrayList<DefineControl>();         //自定义Tab完整控件
	/**
	 * Holds one entry per definition, including rows that are never drawn; getObj stays null for
	 * skipped rows and for the order button.
	 */
	ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();

	/**
	 * Built by getSkuList, replaced in place by onActivityResult and turned into the order string
	 * by getOrderResult.
	 */
	private ArrayList<AdviceOrderInfo> mSkuList; // 行商品列表

	
	private VisitStepInfo mVisitStepInfo;                //存储步骤
	/**
	 * Set only when createCtrols draws an "order" control, from the saved record; getSkuList
	 * parses it for quantities.
	 */
	private String mOrderData;
	
	/**
	 * Request code that onActivityResult matches to accept the returned SKU list.
	 */
	private final int SIMPLE_ORDER_ACTIVITY = 101;  //下单界面
	
	/**
	 * Base photo query shared by the photo click handler; its other item is set to the clicked
	 * control's markId before each launch.
	 */
	private PicSumInfo mPicSum; //拍照
	/**
	 * IDs of the photos currently shown, one per photo control; onDestroy removes them from
	 * PhotoUtil's lock list.
	 */
	private ArrayList<String> mPhotoIdAry = new ArrayList<String>();
	
	private int mRelatedVisitId;	//关联ID
	
	/** 创建 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The order matters: initParam fills mVisitStepInfo and mDefinedControl, which initView
		// and initCompositeCtlID need, and createCtrols sets mOrderData, which getSkuList reads.
		initParam();
		initView();
		
		initCompositeCtlID(); //初始化控件ID
		createCtrols();
		
		mPicSum = new PicSumInfo();
		mPicSum.setVisitId(PrefsSys.getVisitId());
		mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
		mPicSum.setStepId(mStepId);
		mPicSum.setObjId(mApplyId);
		
		getSkuList();
	}
	
	private void initParam() {
		// Missing int extras default to 0 and missing string extras are null.
		mShemeId = getIntent().getIntExtra("SchemeId", 0); //方案ID
		mStepId = getIntent().getIntExtra("StepId", 0); //步骤ID
		mTabId = getIntent().getIntExtra("TabId", 0); //选项卡
		mApplyId = getIntent().getIntExtra("ApplyId", 0); //OrderId
		mCaseId = getIntent().getIntExtra("MaterialCaseId", 0); //营销活动ID
		mShopId = getIntent().getIntExtra("ShopId", 0); //网点Id
		
		mRightCode = getIntent().getStringExtra("RightCode"); // 权限码
		mMaterialDetail = getIntent().getStringExtra("MaterialDetail"); //营销活动明细
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		
		// This scheme name is later compared with "终端拜访" and "在线拜访" to hide or relabel rows.
		mSchemeName = VisitSchemeDB.getInstance().getSelfVisitModuleData(mShemeId).getName(); 
		mVisitStepInfo = VisitSchemeDB.getInstance().getStepData(mShemeId, mStepId); //从数据库取出步骤信息
		// The tab's control definitions come from the args of its first field definition, as a
		// JSON array. When those args are empty, mDefinedControl stays empty.
		mFieldDefInfo = VisitSchemeDB.getInstance().getFieldArrayData(mShemeId, mStepId, mTabId);
		
		// 自定义控件信息
		String args = mFieldDefInfo.get(0).getArgs();
		if (args != null && args.length() > 0) {
			mDefinedControl = JSON.parseArray(args, DefineControl.class); // 返回JavaBean的List集合
		}
	}
	
	private void initView() {
		// 标题栏设置
		initLayoutAndTitle(R.layout.common_selfdefineactivity, mVisitStepInfo.getName(), getResources().getString(R.string.save), new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{
				exitDialog();
			}
		}, new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{	
				if (saveData()) {
					new WarningView().toast(DefinedShopMaterialManageActivity.this,
							"数据保存成功");
					finish();
				}
			}
		});
		
		mSv = (ScrollView) findViewById(R.id.sv_view);
	}
	
	/**
	 * Gives control i layout ID baseid+2i and item ID baseid+2i+1, where baseid is mTabId*200+1,
	 * plus another ID of (mTabId+1)*10000+2i. Example: with mTabId 3, control 0 gets 601/602/40000
	 * and control 1 gets 603/604/40002. typeShopPhotoClick uses the same formula to map a clicked
	 * layout ID back to its control.
	 */
	private void initCompositeCtlID() {
		// 控件初始化
		int baseid = mTabId * 200 + 1; // 基于Tab的基本控件ID
		int otherCtlId = (mTabId + 1) * 10000; // 基于部门的其它控件ID
		for (int i = 0; i < mDefinedControl.size(); i++) {
			DefineControl modelTypeInfo = mDefinedControl.get(i);

			DIYCompositeModuleCtrl itemIDInfo = new DIYCompositeModuleCtrl();
			itemIDInfo.setType(modelTypeInfo.getType());
			itemIDInfo.setLayoutID(baseid++);
			itemIDInfo.setItemID(baseid++);
			itemIDInfo.setOtherCtrlID(otherCtlId);
			otherCtlId = otherCtlId + 2;
			mCompositCtlList.add(itemIDInfo);
		}
	}
	
	// 创建自定义控件，包括标题、输入框
	private void createCtrols() {
		// 建立当前布局对象
		LinearLayout wholeLayout = new LinearLayout(this);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams wholeParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		wholeLayout.setLayoutParams(wholeParams);

		LinearLayout whitecornerLayout = new LinearLayout(this);
		whitecornerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams whitecornerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		whitecornerParams.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(10),
				GpsUtils.dip2px(10));
		whitecornerLayout.setLayoutParams(whitecornerParams);
		whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
		whitecornerLayout.setPadding(GpsUtils.dip2px(2), GpsUtils.dip2px(5), GpsUtils.dip2px(2),
				GpsUtils.dip2px(5)); // 填充(设置矩形边框和单元格的间距)

		wholeLayout.addView(whitecornerLayout);
		
		DIYRelativeLayout relativeLayout = null;
		
		// 创建自定义控件并显示数据
		for (int i = 0; i < mDefinedControl.size(); i++) {
			DIYLinearLayout diyLayout = new DIYLinearLayout(this,
					LinearLayout.HORIZONTAL);
			DefineControl definedFieldInfo = mDefinedControl.get(i);
			DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(i);
			diyLayout.setGravity(Gravity.CENTER_VERTICAL);
			String type = definedFieldInfo.getType();
			DIYFieldInfo itemInfo = new DIYFieldInfo();
			itemInfo.setArgs(definedFieldInfo.getArgs());
			String markId = definedFieldInfo.getMarkId();
			itemInfo.setMarkID(markId);
			String nameStr = definedFieldInfo.getName();
			
			// With no related visit on those two schemes, the sku, exceptionPhoto and isValid rows
			// are hidden and the exception row is labelled "备注"; hidden rows keep a null control
			// object, so saveData skips them.
			if (mRelatedVisitId == 0 &&
				(mSchemeName.equals("终端拜访") || mSchemeName.equals("在线拜访"))) {
				if (markId.equals("sku") || 	//这些项不显示
					markId.equals("exceptionPhoto") || 
					markId.equals("isValid")) {
					continue;
				} else if (markId.equals("exception")) {
					nameStr = "备注";
				} 
			}
			itemInfo.setName(nameStr);
			itemInfo.setType(type);
			itemInfo.setSchemeID(mShemeId);
			itemInfo.setStepID(mStepId);
			
			// The name is set before this check, but a row with no type is never drawn.
			if (type == null || type.length() == 0) {
				continue;
			}
			
			diyLayout.setLayoutID(idInfo.getLayoutID());
			
			DIYCtrlData diyCtrlData = null;
			
			// TextBox takes its value from the activity detail, while the other types below read
			// the saved record through getInputItem.
			if (type.equals("TextBox")) {
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo,
						getValue(markId));
			} else if (type.equals("CheckBox")) {
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				
				// The option list comes from the activity detail and must be a non-empty JSON
				// array; a length of 2 or less treats "" and "[]" as nothing to show. Example:
				// ["A","B"] becomes args {"item":["A","B"]}, and the saved record supplies which
				// options are ticked.
				String value = getValue(markId);
				if (value == null || value.length() <= 2) {
					continue;
				}
				
				JSONObject args = new JSONObject();
				try {
					JSONArray array = new JSONArray(value);
					if (array == null || array.length() == 0) {
						continue;
					}
					args.put("item", array);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				itemInfo.setArgs(args.toString());
				String result = getInputItem(markId, type);
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo,
						result);
			} else if (type.equals("MultiLine")) {
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				diyLayout.setLayoutID(idInfo.getLayoutID());
				String value = getInputItem(markId, type);
				
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo,
						value); 
			} else if (type.equals("RadioBox") ) {
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				String value = getInputItem(markId, type);
				
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, value);
			} else if (type.equals("Photo")) { // 拍照
				// Photo rows have no starting value; refreshPhoto fills in the image later. The
				// click listener finds the row by comparing the view's ID with the layout ID set
				// here.
				String value = null;
				relativeLayout = new DIYRelativeLayout(this);
				relativeLayout.getDIYRelativeLayout().setOnClickListener(clickListener);
				relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
				diyCtrlData = relativeLayout.createCtrl(itemInfo, idInfo, value);
				relativeLayout.setLayoutID(idInfo.getLayoutID());
			} else if (markId.equals("order")) { // 特殊处理
				mOrderData = getInputItem(markId, type);
				YXLog.i(" Order ", mOrderData);
				Button orderBtn = new Button(this);
				orderBtn.setText(definedFieldInfo.getName());
				orderBtn.setTextColor(getResources().getColor(R.color.white));
				orderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_size_content));
				orderBtn.setBackgroundResource(R.drawable.green_corner_bg);
				orderBtn.setOnClickListener(orderOnClickListener);
				
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lps.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(0), GpsUtils.dip2px(10), GpsUtils.dip2px(0)); // 填充(设置矩形边框和单元格的间距)
				whitecornerLayout.addView(orderBtn, lps);
				
				diyLayout = new DIYLinearLayout(this,LinearLayout.HORIZONTAL);
				DIYCtrlData ctlLine = new DIYCtrlData(this,DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
				ctlLine.setHeight(1);
				ctlLine.setBackgroundResource(R.color.frame_color);
				ctlLine.setMargins(0, GpsUtils.dip2px(5), 0, GpsUtils.dip2px(5));
				ctlLine.setParams();
				diyLayout.addCtlItem(ctlLine);
				
				whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				continue;
			} else {
				continue;
			}
			
			if (diyCtrlData != null) {
				diyCtrlData.setHint(getResources().getString(R.string.please_input));
				// Stored under the same index i, which is how saveData and refreshPhoto find the
				// widget for definition i.
				mCompositCtlList.get(i).setObj(diyCtrlData);
				
				if (type.equals("Photo")) {
					whitecornerLayout.addView(relativeLayout.getDIYRelativeLayout());
				} else {
					whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				}
				
				// Compares against the last definition, not the last drawn row, so a divider can
				// still follow the last visible row when later definitions are skipped.
				if (i != mDefinedControl.size() - 1) { //最后一个输入控件无分割线
					// 终端拜访、在线拜访无关联时，异常项后不显示分割线
					if (mRelatedVisitId == 0 && 
							(mSchemeName.equals("终端拜访") || mSchemeName.equals("在线拜访"))) {
						if (markId.equals("exception")) {
							continue;
						}
					}
					diyLayout = new DIYLinearLayout(this,LinearLayout.HORIZONTAL);
					DIYCtrlData ctlLine = new DIYCtrlData(this,DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
					ctlLine.setHeight(1);
					ctlLine.setBackgroundResource(R.color.frame_color);
					ctlLine.setMargins(0, GpsUtils.dip2px(5), 0, GpsUtils.dip2px(5));
					ctlLine.setParams();
					diyLayout.addCtlItem(ctlLine);
					whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				}
			}
		}
		// Added only once, after every row is built, inside the scroll view from R.id.sv_view.
		mSv.addView(wholeLayout);
	}
	
	/**
	 * 获取SKU
	 */
	private void getSkuList() {
		mSkuList = new ArrayList<AdviceOrderInfo>();
		String skuStr = getValue("sku");
		String skuIdStr = getValue("skuId");
		// 为空则不执行
		if (TextUtils.isEmpty(skuStr)) {
			return ;
		}
		try {
			JSONArray skuArr = new JSONArray(skuStr);
			// If skuId is empty this throws JSONException and the list stays empty; a failure
			// partway through keeps the entries already added.
			JSONArray skuIdArr = new JSONArray(skuIdStr);
			// 获取下单商品列表
			String[] strs = GpsUtils.yxStringSplit(mOrderData, ';');
			for (int i = 0; i < skuArr.length(); i++) {
				AdviceOrderInfo info = new AdviceOrderInfo();
				info.setCommodityName(String.valueOf(skuArr.get(i)));
				
				String skuId = String.valueOf(skuIdArr.get(i));
				info.setCommodityid(Integer.valueOf(skuId));
				int franchiser = FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(mShopId, info.getCommodityid());
				info.setFranchiser(franchiser);
				// 为下单商品的数量赋值
				if (strs != null) {
					for (int j = 0; j < strs.length; j++) {
						String[] item = GpsUtils.yxStringSplit(strs[j], ',');
						if (item != null && item.length > 6 &&
								Integer.valueOf(skuId) == GpsUtils.strToInt(item[0])) {
							info.setBignum(item[1]);
							info.setSmallnum(item[2]);
							info.setBigGiftNum(item[5]);
							info.setSmallGiftNum(item[6]);
							info.setbSelect(true);
						} 
					}
				}
				mSkuList.add(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value of the first entry in the activity detail whose markId matches, or "" when
	 * the detail is empty (also shown as a toast on every call), when the markId is null, when
	 * there is no match or when the JSON is invalid.
	 */
	private String getValue(String markId) {
		String value = "";
		if (TextUtils.isEmpty(mMaterialDetail)) {
			new WarningView().toast(DefinedShopMaterialManageActivity.this, "活动方案基础信息异常");
			return "";
		}
		
		if (markId == null) {
			return ""; 
		}
		try {
			JSONArray mDefinedValues = new JSONArray(mMaterialDetail);
			int size = mDefinedValues.length();

			for (int i = 0; i < size; i++) {
				JSONObject item = mDefinedValues.getJSONObject(i);
				
				String itemMarkId = item.optString("markId");
				if (markId.equals(itemMarkId)) {
					value = item.optString("value");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Treats a missing, empty or "[]" sku value as no SKUs; this choice decides both the order
	 * button's target screen and which order string saveOrder writes.
	 */
	private boolean bHaveSku() {
		boolean bResult = true;
		String sku = getValue("sku");
		if (sku == null || sku.length() <= 2) {
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * For each Photo control with a non-zero "count" in its args, returns false with a toast when
	 * fewer than "least" photos are stored for its markId; this is the same check saveData runs.
	 */
	private boolean isCanTakeOrder()
	{
		String args = null;
		int count = mDefinedControl.size();
		for (int i=0; i<count; i++) {
			DefineControl info = mDefinedControl.get(i);
			if (info.getType().equals("Photo"))
			{
				args = info.getArgs();
				YXLog.i("Field", info.getName() + " : " + args);
				int photocount = 0;
				int leastcount = 0;
				if (args != null && args.length() > 0) {
					JSONObject obj;
					try {
						obj = new JSONObject(args);
						photocount = obj.optInt("count");
						leastcount = obj.optInt("least");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (photocount != 0)
				{
					PicSumInfo picSum = new PicSumInfo();
					picSum.setVisitId(PrefsSys.getVisitId());
					picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
					picSum.setStepId(mStepId);
					picSum.setObjId(mApplyId);
					picSum.setOtherItem(info.getMarkId());
					String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
					if (photoids.length < leastcount)
					{
						new WarningView().toast(this, "请至少执行"+info.getName()+"拍照"+leastcount+"张");
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 保存数据
	 */
	private boolean saveData() {
		int count = mDefinedControl.size();
		JSONArray controlValues = new JSONArray();
		
		boolean isNeedReason = false;	//是否需要异常原因
		String reason = null;	//异常原因
		
		// 遍历每个控件
		for (int i = 0; i < count; i++) {
			DefineControl info = mDefinedControl.get(i);
			String markId = info.getMarkId();
			
			// Handled before the Lable and null checks because the order button row has no control
			// object.
			if (markId.equals("order")) {
				saveOrder(controlValues, info); //保存下单信息
			}
			
			if ("Lable".equals(info.getType())) {
				continue;
			}

			DIYCtrlData ctrlData = mCompositCtlList.get(i).getObj();
			
			if(ctrlData == null) {
				continue;
			}
			
			String value = "";
			
			// CheckBox单独处理：未选择则跳过，否则保存选择的文字数组
			if (info.getType().equals("CheckBox")) { 
				// An empty selection is left out of the result instead of being saved as "[]".
				if (ctrlData.getTextArray().length() == 0) {
					continue;
				}
				value = ctrlData.getTextArray().toString();
			} else if (info.getType().equals("Time")) {
				if (ctrlData.getText().length() > 0) {
					// Adds seconds, e.g. "09:30" becomes "09:30:00"; empty text stays empty.
					value = ctrlData.getText() + ":00";
				} else
					value = ctrlData.getText();
			} else if(info.getType().equals("TextBox") || info.getType().equals("RadioBox") || info.getType().equals("MultiLine")) {
				if (info.getType().equals("RadioBox") && markId.equals("isValid")) {
					value = ctrlData.getText();
					// An isValid answer of "异常" or "中止" requires a non-empty exception text,
					// checked after the loop.
					if (value.equals("异常") || value.equals("中止")) {
						isNeedReason = true;
					}
				} 
				
				if (markId.equals("exception")){
					// Captured before the empty-text skip below, so an empty reason still counts
					// as missing.
					reason = ctrlData.getText();
				}
				if (ctrlData.getText().toString().length() == 0) { //内容为空则跳过
					continue;
				}
				value = ctrlData.getText();
			} else if (info.getType().equals("Photo")) {
				String args = info.getArgs();
				int photocount = 0;
				int leastcount = 0;
				if (args != null && args.length() > 0) {
					JSONObject obj;
					try {
						obj = new JSONObject(args);
						photocount = obj.optInt("count");
						leastcount = obj.optInt("least");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (photocount == 0) {
					continue;
				}
				PicSumInfo picSum = new PicSumInfo();
				picSum.setVisitId(PrefsSys.getVisitId());
				picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
				picSum.setStepId(mStepId);
				picSum.setObjId(mApplyId);
				picSum.setOtherItem(info.getMarkId());
				String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
				// Photos are matched by visit, photo type, step, apply ID and markId, the same
				// fields used when the photo screen was opened. The stored value is e.g.
				// {"photoId":"a;b"}.
				if (photoids.length < leastcount) {
					new WarningView().toast(this, "请至少执行“" + info.getName() + "”" + "拍照" + leastcount + "张");
					return false;
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("photoId", GpsUtils.arrayToString(photoids, ";"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				value = obj.toString();
			}
			
			JSONObject markIdValue = new JSONObject();
			try {
				markIdValue.put("markId", markId);
				markIdValue.put("value", value);
				markIdValue.put("type", info.getType());
				controlValues.put(markIdValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (isNeedReason && TextUtils.isEmpty(reason)) {
			new WarningView().toast(this, "请填写异常原因");
			return false;
		}
			
		// Stored by apply, shop and case ID; getInputItem reads the saved record back by visit ID
		// and apply ID.
		DefinedCheckMaterialDB.getInstance().saveDefinedCheckMaterial(mApplyId, mShopId, mCaseId, controlValues.toString());
		
		// Marks this visit step with status 1.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId,1);	
		return true;
	}
	
	/**
	 * 保存下单信息
	 * @param controlValues
	 * @param info
	 */
	private void saveOrder(JSONArray controlValues, DefineControl info) {
		JSONObject markIdValue = new JSONObject();
		try {
			markIdValue.put("markId", info.getMarkId());
		    // 有SKU时使用SKU下单结果，否则使用下单明细
			if (bHaveSku()) {
				markIdValue.put("value", getOrderResult());
			} else {
				markIdValue.put("value", getOrderValue());
			}
			markIdValue.put("type", info.getType());
			controlValues.put(markIdValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从下单明细中获取下单数据
	 * @return (商品id,大件数,小件数,大件单价,小件单价,赠品数,赠品数,配送商id;)
	 */
	private String getOrderValue()
	{
		String commodityResult = "";
		
		//取出下单数据信息
		ArrayList<AdviceOrderInfo> all_infoAry = AdviceOrderDB.getInstance().getAdviceOrderInfos(mShopId);
		if(all_infoAry.size() != 0) {
			ArrayList<Integer> all_commodityIds = new ArrayList<Integer>();
			ArrayList<Integer> commodityIds = new ArrayList<Integer>();
			for (AdviceOrderInfo info : all_infoAry) {
				all_commodityIds.add(info.getCommodityid());
			}
			
			//去除重复id
			for (Integer item : all_commodityIds) {
				if (!commodityIds.contains(item)) {
					commodityIds.add(item);
				}
			}
			
			for (int id : commodityIds) {
				AdviceOrderInfo commodityInfo = getCommodityInfo(id, 0, all_infoAry);
				AdviceOrderInfo giftInfo = getCommodityInfo(id, 2, all_infoAry);
				
				String bigPrice = commodityInfo.getBigprice();
				String smallPrice = commodityInfo.getSmallprice();
				
				//没有普通商品时，取赠品的价格
				if (commodityInfo.getCommodityid() == 0) {
					bigPrice = giftInfo.getBigprice();
					smallPrice = giftInfo.getSmallprice();
				}
				String commodiyStr = getCommodityResult(id, bigPrice, smallPrice, commodityInfo);
								
				int franchiser = giftInfo.getFranchiser();
				//没有赠品时，取商品的经销商id
				if (giftInfo.getCommodityid() == 0) {
					franchiser = commodityInfo.getFranchiser();
				}
				
				String giftStr = getGiftResult(giftInfo, franchiser);
				commodityResult += commodiyStr + giftStr + ";";
			}
			return commodityResult;
		}
	
		return commodityResult;
	}

	/**
	 * 获取指定商品和类别的下单信息
	 * @param commodityId
	 * @param commodityType 商品类别(0:普通商品，2:赠品商品)
	 * @param all_infoAry
	 * @return 商品信息，未找到时返回空信息
	 */
	private AdviceOrderInfo getCommodityInfo(int commodityId, int commodityType, ArrayList<AdviceOrderInfo> all_infoAry) {
		AdviceOrderInfo resultInfo = new AdviceOrderInfo();
		for (AdviceOrderInfo info : all_infoAry) {
			if (info.getCommodityid() == commodityId && info.getCommodityType() == commodityType) {
				resultInfo = info;
				break;
			}
		}
		return resultInfo;
	}
	
	/**
	 * Writes five fields and a trailing comma so that getGiftResult's text can be appended
	 * directly.
	 */
	private String getCommodityResult(int commodityId, String bigPrice,
			String smallPrice, AdviceOrderInfo resultInfo) {
		String dividTag = ",";

		String bigNum = resultInfo.getBignum();
		String smallNum = resultInfo.getSmallnum();

		StringBuffer sb = new StringBuffer();
		sb.append(commodityId);
		sb.append(dividTag);
		sb.append(bigNum);
		sb.append(dividTag);
		sb.append(smallNum);
		sb.append(dividTag);
		sb.append(bigPrice);
		sb.append(dividTag);
		sb.append(smallPrice);
		sb.append(dividTag);

		return sb.toString();
	}
	
	/**
	 * Writes three fields with no trailing separator; getOrderValue adds the ';'.
	 */
	private String getGiftResult(AdviceOrderInfo resultInfo, int franchiser) {
		String dividTag = ",";

		String giftBigNum = resultInfo.getBignum();
		String giftSmallNum = resultInfo.getSmallnum();

		StringBuffer sb2 = new StringBuffer();
		sb2.append(giftBigNum);
		sb2.append(dividTag);
		sb2.append(giftSmallNum);
		sb2.append(dividTag);
		sb2.append(franchiser);
		
		return sb2.toString();
	}
	
	/**
	 * 获取SKU下单结果
	 * @return 
	 * (格式： 商品1id,商品1大包装数量，商品1小包装数量，商品1大包装单价，商品1小包装单价，赠品1大包装数量，赠品1小包装数量，经销商Id；
	 *        商品2id,商品2大包装数量，商品2小包装数量，商品2大包装单价，商品2小包装单价，赠品2大包装数量，赠品2小包装数量，经销商Id；
	 *        ...)
	 */
	private String getOrderResult() {
		String result = "";
		for (AdviceOrderInfo info : mSkuList) {
			// 判断商品数量是否为空
			if (TextUtils.isEmpty(info.getBigGiftNum()) && 
					TextUtils.isEmpty(info.getSmallGiftNum()) &&
					TextUtils.isEmpty(info.getBignum()) && 
					TextUtils.isEmpty(info.getSmallnum())) {
				continue;
			}
			
			result += getOrderResultStr(info);
		}
		return result;
	}
	
	/**
	 * 获取单个sku的描述
	 * @param info SKU
	 * @return 格式同商品
	 */
	private String getOrderResultStr(AdviceOrderInfo info) {
		String dividTag = ","; // 格式
		StringBuffer sb = new StringBuffer();
		
		sb.append(info.getCommodityid());
		sb.append(dividTag);
		sb.append(info.getBignum());
		sb.append(dividTag);
		sb.append(info.getSmallnum());
		sb.append(dividTag);
		sb.append(info.getBigprice());
		sb.append(dividTag);
		sb.append(info.getSmallprice());
		sb.append(dividTag);
		sb.append(info.getBigGiftNum());
		sb.append(dividTag);
		sb.append(info.getSmallGiftNum());
		sb.append(dividTag);
		// The franchiser is looked up again for this shop and commodity instead of using the value
		// stored on the SKU.
		int franchiser = FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(mShopId, info.getCommodityid());
		sb.append(franchiser);
		sb.append(";");
		return sb.toString();
	}
	
	/**
	 * 设置拍出的照片
	 */
	private void refreshPhoto()
	{
		mPhotoIdAry.clear();
		for (int i=0; i<mCompositCtlList.size(); i++)
		{
			DIYCtrlData ctrlData = mCompositCtlList.get(i).getObj();
			if(ctrlData != null)
			{
				if (mDefinedControl.get(i).getType().equals("Photo"))
				{
					String args = mDefinedControl.get(i).getArgs();
					int photocount = 0;
					if (args != null && args.length() > 0) {
						JSONObject obj;
						try {
							obj = new JSONObject(args);
							photocount = obj.optInt("count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (photocount != 0)
					{
						PicSumInfo picSum = new PicSumInfo();
						picSum.setVisitId(PrefsSys.getVisitId());
						picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
						picSum.setStepId(mStepId);
						picSum.setObjId(mApplyId);
						picSum.setOtherItem(mDefinedControl.get(i).getMarkId());
						String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
						
						//单拍
						if (photoids.length > 0)
						{
							String id = photoids[0];
							mPhotoIdAry.add(id);
							Bitmap bm = PhotoUtil.getInstance().getBitmap(id);
							((ImageView)ctrlData.getCtlObj()).setImageBitmap(bm);
						}
						else
						{
							((ImageView)ctrlData.getCtlObj()).setImageResource(R.drawable.imageview_take_pic);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the saved record for the current visit and apply ID from the database on every call,
	 * and returns the value of the first entry with a matching markId; it returns "" when there is
	 * no record or no match, or when the JSON is invalid.
	 */
	private String getInputItem(String markId, String type) {
		String value = "";
		String savedValue = DefinedCheckMaterialDB.getInstance().getDefinedCheckMaterial(PrefsSys.getVisitId(), mApplyId);
		
		if (savedValue == null) {
			return value;
		}
		
		if (savedValue.length() == 0) {
			return value;
		}
		
		YXLog.v("Check", savedValue);
		try {
			JSONArray valueAry = new JSONArray(savedValue);
			for (int i=0; i<valueAry.length(); i++) {
				JSONObject item = valueAry.getJSONObject(i);
				String itemMarkId = item.optString("markId");
				if (markId.equals(itemMarkId)) {
					value = item.optString("value");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	//强制退出提示
	private void exitDialog()
	{
		// Confirming closes the screen without saving.
		String mMsgHint = "退出后将不保存数据,请确认是否退出？";
		new DialogView(this, new DialogView.ConfirmListener()
		{
			@Override
			public void onClick()
			{
				finish();
			}
		}, mMsgHint).show();
	}
	
	//拍照控件点击响应
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		// The clicked view's ID is the layout ID set in createCtrols, so it picks out the matching
		// photo control.
		public void onClick(View v)
		{
			int id = v.getId();
			for(int i = 0; i < mCompositCtlList.size(); i++)
			{
				DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
				if(info.getLayoutID() == id && info.getType().equals("Photo"))
				{
					typeShopPhotoClick(info);
				}
			}
			
		}

		// Walks the definitions from baseid in steps of 2 to find the clicked one. Example: with
		// mTabId 3, layout 605 is the third definition (601, 603, 605). Args with count 1 open
		// SinglePhotoActivity, where MUST_ALLEXEC raises MinNum to 1, and a count above 1 opens
		// MultiPhotoActivity. Setting the markId on mPicSum is what lets refreshPhoto and saveData
		// find these photos again.
		private void typeShopPhotoClick(DIYCompositeModuleCtrl info) {
			
			int id = info.getLayoutID();
			int baseid = mTabId * 200 + 1;
			DefineControl modelTypeInfo = null;
			
			for (int i=0; i<mDefinedControl.size(); i++) {
				modelTypeInfo = mDefinedControl.get(i);

				if (id == baseid) {
					break;
				}
				baseid = baseid + 2;
			}
			
			String args = modelTypeInfo.getArgs();
			int count = 0;
			int leastcount = 0;
			int subtype = 0;
			if (args == null || args.length() == 0) {
				new WarningView().toast(DefinedShopMaterialManageActivity.this, "无需拍照");
				return;
			}
			
			try {
				JSONObject obj = new JSONObject(args);
				count = obj.optInt("count");
				leastcount = obj.optInt("least");
				subtype = obj.optInt("subType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (count == 0) {
				new WarningView().toast(DefinedShopMaterialManageActivity.this, "无需拍照");
				return;
			}
			else
			{
				Intent intent = new Intent();
				
				mPicSum.setOtherItem(modelTypeInfo.getMarkId());
				intent.putExtra("PicSum", mPicSum);
				intent.putExtra("MaxNum", count);
				intent.putExtra("MinNum", leastcount);
				intent.putExtra("subType", subtype) ;
				
				if (count == 1)
				{
					if (mVisitStepInfo.getExecClaim() == CommonVisitConfig.ExecClaimType.MUST_ALLEXEC.ordinal())
					{
						intent.putExtra("MinNum", count);
					}
					intent.setClass(DefinedShopMaterialManageActivity.this, SinglePhotoActivity.class);
				}
				else if(count > 1)
					intent.setClass(DefinedShopMaterialManageActivity.this, MultiPhotoActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Shops that can order open SimpleOrderTabActivity with mSkuList when there are SKUs, with the
	 * result handled in onActivityResult; otherwise CheckStoreGroupActivity opens with type 9, and
	 * getOrderValue later reads that shop's entries from AdviceOrderDB.
	 */
	private YXOnClickListener orderOnClickListener = new YXOnClickListener()
	{
		
		@Override
		public void onNewClick(View v)
		{
			if (FranchiserDB.getInstance().isCanOrder(mShopId))
			{
        		if (bHaveSku()) { // 是否下单为SKU 
        			Intent intent = new Intent();
        			intent.putExtra("SkuList", mSkuList);
					intent.setClass(DefinedShopMaterialManageActivity.this, SimpleOrderTabActivity.class);
					startActivityForResult(intent, SIMPLE_ORDER_ACTIVITY);
        		} else {
        			Intent intent = new Intent();
    				intent.putExtra("Type", 9);
    				intent.putExtra("ShopId", mShopId);
    				intent.setClass(DefinedShopMaterialManageActivity.this, CheckStoreGroupActivity.class);
				    startActivity(intent);
        		}
			}
			else
				new WarningView().toast(DefinedShopMaterialManageActivity.this, getResources().getString(R.string.ordermanage_shopinquiryactivity_cannot_find_agency_to_order));
		}
	};

	// 返回键时提示退出
	public void onBackPressed()
	{
		// Back always goes through the confirmation dialog.
		exitDialog();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Redraws photo rows each time the screen returns from a photo screen.
		refreshPhoto(); 
	}
	
	protected void onDestroy() {
		super.onDestroy();
		int size = mPhotoIdAry.size();
		for (int i = 0; i < size; ++i) {
			String photoId = mPhotoIdAry.get(i);
			// Empty IDs and "-1" are not passed on.
			if (!TextUtils.isEmpty(photoId) && !photoId.equals("-1")) {
				PhotoUtil.getInstance().removeId2LockList(mPhotoIdAry.get(i));
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replaces the list's contents in place; a null extra keeps the current SKUs.
		if (requestCode == SIMPLE_ORDER_ACTIVITY && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<AdviceOrderInfo> orderSkuList = (ArrayList<AdviceOrderInfo>) data.getSerializableExtra("SkuList");
			if (orderSkuList != null) {
				mSkuList.clear();
				mSkuList.addAll(orderSkuList);
			}
		}
	}
}
