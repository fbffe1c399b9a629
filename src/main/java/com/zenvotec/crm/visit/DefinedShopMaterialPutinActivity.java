/*
 * Builds a form for one material-case put-in step of a visit and submits it as a policy-apply
 * request. initParam loads the step's field definitions and the case, and it must run first
 * because initView needs mVisitStepInfo and the later steps need mDefinedControl.
 * initCompositeCtlID then fills mCompositCtlList with one ID entry per definition, and
 * createCtrols builds a row for each one, matching them by list index. On confirm, saveData reads
 * every control back into mFormItem and a FormPolicyApply and sends the request. ApplyInformer
 * then replaces the local put-in records for this shop and case with one record per apply id that
 * the server returns.
 */
package com.zenvotec.crm.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.policy.DnPolicyApplyProtocol;
import com.zenvotec.crm.policy.FormPolicyApply;
import com.zenvotec.crm.policy.UpPolicyApplyProtocol;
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
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinedShopMaterialPutinActivity extends UniversalUIActivity{

	/**
	 * Holds one entry per DefineControl, at the same index as mDefinedControl. refreshPhoto and
	 * the click listener match entries to definitions by that index, and saveData skips entries
	 * whose getObj() is still null because no control was created for them.
	 */
	ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();
	
	/**
	 * These IDs fall back to 0 when the intent lacks the extra.
	 */
	private int mShemeId;
	private int mStepId;
	private int mTabId;
	private int mCaseId;
	private int mShopId;
	private Dialog mProgressDialog;
	private List<DefineControl> mDefinedControl;
	private VisitStepInfo mVisitStepInfo;	
	private ScrollView mSv;
	/**
	 * Rebuilt on every saveData call, as an array of {markId, value, type} objects that becomes
	 * mFormItem's defined JSON.
	 */
	private JSONArray mControlValues;
	private FormDefinedMaterialCase mMaterialCase;
	private PicSumInfo mPicSum;
	private ArrayList<VisitFieldInfo> mFieldDefInfo;
	/**
	 * Ids of the photos now shown as thumbnails. refreshPhoto refills it, and onDestroy passes
	 * each id to removeId2LockList.
	 */
	private ArrayList<String> mPhotoIdAry = new ArrayList<String>();
	/**
	 * The case's materialType value, split by the "^" separator pattern. Index 0 is used as the
	 * main material type and the rest as second-level types, so a length above 2 means there are
	 * at least two second-level types to choose between.
	 */
	private String[] mTypeArray = null;
    /**
     * Built in saveData and then read by getDefineValue, bTypeSelected and ApplyInformer, so it
     * must be set before any of them runs.
     */
    private FormDefinedShopMaterial mFormItem;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initParam();
		initView();
		initCompositeCtlID();
        createCtrols();
        
        // Shared photo query template; typeShopPhotoClick sets its otherItem to the clicked
        // field's markId before passing it to a photo activity.
        mPicSum = new PicSumInfo();
        mPicSum.setVisitId(PrefsSys.getVisitId());
        mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
        mPicSum.setStepId(mStepId);
        mPicSum.setObjId(mCaseId);
	}
	
	private void initParam() {
		mShemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mTabId = getIntent().getIntExtra("TabId", 0);
		mCaseId = getIntent().getIntExtra("MaterialCaseId", 0);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		
		mMaterialCase = (FormDefinedMaterialCase) getIntent().getSerializableExtra("MaterialCase");
		mVisitStepInfo = VisitSchemeDB.getInstance().getStepData(mShemeId, mStepId);
		mFieldDefInfo = VisitSchemeDB.getInstance().getFieldArrayData(mShemeId, mStepId, mTabId);
		// Only the first field definition is read; its args hold the JSON array of DefineControl
		// that fastjson parses below, so at least one definition must exist.
		String args = mFieldDefInfo.get(0).getArgs();
		
		mDefinedControl = JSON.parseArray(args, DefineControl.class);  
		// getValue reads mMaterialCase, which is why the case is loaded above first; when the case
		// is missing getValue returns null and mTypeArray stays null.
		String typeValue = getValue("materialType", "TextBox");
		if(!TextUtils.isEmpty(typeValue)){
			mTypeArray = GpsUtils.stringToArray(typeValue, "\\^");
		}
	}
	
	/**
	 * Sets the layout and title; the left button closes the screen and the right one asks for
	 * confirmation before saving.
	 */
	private void initView() {
		initLayoutAndTitle(R.layout.common_selfdefineactivity, mVisitStepInfo.getName(), 
				getResources().getString(R.string.query_projectreportlist_activity_apply),          
		        new YXOnClickListener() {
                    @Override
                    public void onNewClick(View v) {
                         finish();
                    }
                },
				new YXOnClickListener() {
                    @Override
                    public void onNewClick(View v) {
                         openSaveDialog();
                    }
                });
		
		mSv = (ScrollView)findViewById(R.id.sv_view);
	}
	
	// 初始化布局ID 和 数据ID
    private void initCompositeCtlID(){

    	// Each control takes two consecutive IDs (layout, then item), and other-control IDs step
    	// by 2. For tab 1: layouts 201, 203, 205…, items 202, 204…, other IDs 20000, 20002….
    	// typeShopPhotoClick recomputes this same sequence to find a control from its layout ID,
    	// so both must change together.
    	int baseid = mTabId*200 + 1;
		int otherCtlId = (mTabId + 1)*10000;
        for(int i = 0; i < mDefinedControl.size(); i++){

			DefineControl modelTypeInfo = mDefinedControl.get(i);
            DIYCompositeModuleCtrl itemIDInfo = new DIYCompositeModuleCtrl();
            itemIDInfo.setType(modelTypeInfo.getType());
            itemIDInfo.setLayoutID(baseid++);
            itemIDInfo.setItemID(baseid++);
			itemIDInfo.setOtherCtrlID(otherCtlId);
            
            otherCtlId +=2;
            mCompositCtlList.add(itemIDInfo);
        }
    }
    
    //创建控件
    private void createCtrols(){

    	// 总的布局
        LinearLayout wholeLayout = new LinearLayout(this);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wholeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wholeLayout.setLayoutParams(wholeParams); 

        // 白色圆角头标布局 
        LinearLayout whitecornerLayout = new LinearLayout(this);
        whitecornerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams whitecornerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        whitecornerParams.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(10));  
        whitecornerLayout.setLayoutParams(whitecornerParams); 
        whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
        whitecornerLayout.setPadding(GpsUtils.dip2px(2), GpsUtils.dip2px(5), GpsUtils.dip2px(2), GpsUtils.dip2px(5));
        wholeLayout.addView(whitecornerLayout); 
        
        // Kept outside the loop so the Photo branch and the addView call after it use the same
        // relative layout.
        DIYRelativeLayout diyRL = null;
        for(int i = 0; i < mDefinedControl.size(); i++){
            
            // Mode 0 is used for single-value rows; the CheckBox and multi-type branches replace
            // it with mode 1.
            DIYLinearLayout diyLL = new DIYLinearLayout(this, 0); 
            DefineControl definedFieldInfo = mDefinedControl.get(i);
            DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(i);
            diyLL.setGravity(Gravity.CENTER_VERTICAL);

            String type = definedFieldInfo.getType();
            DIYFieldInfo itemInfo = new DIYFieldInfo();
			itemInfo.setArgs(definedFieldInfo.getArgs());
			itemInfo.setMarkID(definedFieldInfo.getMarkId());
			itemInfo.setName(definedFieldInfo.getName());
            itemInfo.setType(type);
            itemInfo.setSchemeID(mShemeId);
            itemInfo.setStepID(mStepId);
			String markId = definedFieldInfo.getMarkId();
            // A definition with no type gets no row, and its mCompositCtlList entry keeps no
            // control object.
            if(type == null)
            	continue;
			if(type.length() == 0)
            	continue;
			
			
			diyLL.setLayoutID(idInfo.getLayoutID());
			
			DIYCtrlData ctl = null;
			if(type.equals("TextBox")){
				// With at least two second-level types, the TextBox is shown as a checkbox list
				// instead. Its items are mTypeArray[1..]. "checked" holds every second type
				// already put in for this shop and case, and "locked" holds those with state 1 and
				// execState below 3, each followed by "&". For records X (state 1, exec 2) and Y
				// (state 0): checked "X&Y&", locked "X&".
				if(markId.equals("materialType") && ((mTypeArray != null) && (mTypeArray.length > 2))){//多类型物料单次活动生成多个投放申请。
					diyLL = new DIYLinearLayout(this, 1);
					JSONObject args = new JSONObject();
					try {
						JSONArray array = new JSONArray();						
						for(int typeIndex = 1; typeIndex < mTypeArray.length; typeIndex++){
							array.put(typeIndex-1, mTypeArray[typeIndex]);
						}						
						args.put("item", array);
						String typeStr = "";
						String lockStr = "";
						String materailType;
						List<FormDefinedShopMaterial> list = DefinedShopMaterialDB.getInstance().
								getPutInRecord(mShopId, mCaseId);
						for(int j = 0; j < list.size(); j++){
							FormDefinedShopMaterial item = list.get(j);
							materailType = item.getSecondMaterialType();
							typeStr += materailType;
							typeStr += "&";
							if((item.getState() == 1) && (item.getExecState() < 3)){
								lockStr += materailType;
								lockStr += "&";
							}				
						}					
						args.put("checked", typeStr);
						args.put("locked", lockStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					itemInfo.setArgs(args.toString());
					// Appends the main type on its own line under the field name.
					String nameStr = itemInfo.getName() + "\n\n     " + mTypeArray[0];
					itemInfo.setName(nameStr);
					itemInfo.setType("CheckBox");
					ctl = diyLL.createCtrl(itemInfo, idInfo, null);
				}else{
					String valueStr;
					// Single-type cases show the formatted text from getMaterialType instead of
					// the stored value.
					if(markId.equals("materialType")){
						valueStr = getMaterialType();
					}else{
						valueStr = getValue(markId, type);
					}
					ctl = diyLL.createCtrl(itemInfo, idInfo, valueStr);
					// canEdit 0 disables the field, and saveData later leaves such TextBoxes out
					// of the submission.
					if(definedFieldInfo.getCanEdit() == 0){
						EditText control = (EditText) ctl.getCtlObj();
						control.setEnabled(false);
					}					
				}
			}else if(type.equals("CheckBox")){
				diyLL = new DIYLinearLayout(this, 1);
				// The stored value must be a JSON array string; if parsing fails, args is sent
				// with no "item" key.
				String value = getValue(markId, type);
				JSONObject args = new JSONObject();
                try {
					JSONArray array = new JSONArray(value);						
					args.put("item", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                itemInfo.setArgs(args.toString());
                ctl = diyLL.createCtrl(itemInfo, idInfo, null);
			}else if(type.equals("Photo")){
				String value = null;
				// Photo rows are clickable; clickListener maps the clicked layout ID back to this
				// control.
				diyRL = new DIYRelativeLayout(this);
				diyRL.getDIYRelativeLayout().setOnClickListener(clickListener);
				diyRL.setGravity(Gravity.CENTER_VERTICAL);
                ctl = diyRL.createCtrl(itemInfo, idInfo, value);
                diyRL.setLayoutID(idInfo.getLayoutID());
			}else{
				continue;
			}
			
            if(ctl == null)
            	continue;
            
    		ctl.setHint(getResources().getString(R.string.please_input));
            // Stored by index so saveData and refreshPhoto can read the control back.
            mCompositCtlList.get(i).setObj(ctl);
            if(type.equals("Photo")){
            	whitecornerLayout.addView(diyRL.getDIYRelativeLayout());
            }else{
            	whitecornerLayout.addView(diyLL.getDIYLinearLayout()); 
            }

            // Adds a 1-pixel separator after every row except the last definition's.
            if(i != (mDefinedControl.size()-1)){
                diyLL  = new DIYLinearLayout(this, 0);
                DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
                ctlLine.setHeight(1);
				ctlLine.setBackgroundResource(R.color.frame_color);
				ctlLine.setMargins(0, GpsUtils.dip2px(5), 0, GpsUtils.dip2px(5));
                ctlLine.setParams();
                diyLL.addCtlItem(ctlLine);
                whitecornerLayout.addView(diyLL.getDIYLinearLayout()); 
            }
        } 
        mSv.addView(wholeLayout);       
    }
    
    // 读取显示的值
  	private String getValue(String markId, String type) {
  		JSONArray mDefinedValues = null;
  		String value = "";
  		
  		if((markId == null) || (mMaterialCase == null))
  			return null;
  		
           //自定义字段数据 
  		try{
               mDefinedValues = new JSONArray(mMaterialCase.getDefined());
  		}
  		catch(JSONException e){
  			e.printStackTrace();
  		}
           
           if (mDefinedValues != null){
               int size = mDefinedValues.length();
               for (int i = 0; i < size; i++){
               	try{
                   JSONObject item = mDefinedValues.getJSONObject(i);
                   String itemMarkId = item.optString("markId");
                   if (markId.equals(itemMarkId)) {
                   	//时间
                   	if (markId.endsWith("beginDate")){ 
                   		value = item.optString("value");
                   		//开始日期不得早于当前日期
                   		if(value.compareTo(GpsUtils.getDate())<0){
                   			value = GpsUtils.getDate();
                   		}
                   		break;
                   	} else {
                   		value = item.optString("value");
                   		break;
                   	}
                   }
               	}
               	catch(JSONException e){
                   e.printStackTrace();
               	}
               }
           }
           else value = "";
           
           return value;
  	}
  	
  	//收集自定义数据并提交投放申请
	private void saveData() throws JSONException {	
		mControlValues = new JSONArray();
		mFormItem = new FormDefinedShopMaterial();
			
		//原始数据
	    if(mMaterialCase != null){
	    	JSONArray definedValues  = new JSONArray(mMaterialCase.getDefined()); 
	    	int size = definedValues.length();
	    	
	    	//获取输入数据
	    	int count = mDefinedControl.size();
	    	for(int i = 0; i < count; i++){
	    		
	    		DefineControl info = mDefinedControl.get(i);
				DIYCtrlData et = mCompositCtlList.get(i).getObj();
				
				if(et != null){
					// The name is copied before the Lable check, so it is captured whatever type
					// the name control has.
					if(info.getMarkId().equals("name")) {
						mFormItem.setName(et.getText());
					}
					// Lable rows are display-only and add no entry.
					if(info.getType().equals("Lable")){
						continue;
					}
					String markId = info.getMarkId();
					String value = "";	
					String type = info.getType();
					
					//多选
					if(info.getType().equals("CheckBox")){
						// An empty selection adds no entry for this checkbox.
						if(et.getTextArray().length() == 0)
							continue;
						value = et.getTextArray().toString();
					}
					else if(info.getType().equals("Time")){
						if(et.getText().length() > 0){
							// Time values get ":00" appended for seconds; an empty time is kept
							// empty.
							value = et.getText() + ":00";
						}else{
							value = et.getText();
						}
					}
					else if(info.getType().equals("TextBox")){
						// The begin date is taken from the case, not from the control, and raised
						// to today if earlier. It goes only to mFormItem; the entry's value stays
						// "".
						if (info.getMarkId().equals("beginDate")) {
							String beginDate = null;
							for(int j = 0; j < size; j++){
								JSONObject item = definedValues.getJSONObject(j);	
								String itemMarkId = item.optString("markId");
								if(itemMarkId.equals("beginDate")){
									beginDate = item.optString("value");
									break;
								}
							}
							if((beginDate == null) || (beginDate.compareTo(GpsUtils.getDate()) < 0)){
								beginDate = GpsUtils.getDate();
							}
							mFormItem.setBeginDate(beginDate);
						}
						else if(info.getMarkId().equals("endDate") && (mMaterialCase != null)){
		                    String endDate = null;   
		                     
		                    for(int j = 0; j < size; j++){
		                        JSONObject item = definedValues.getJSONObject(j);
		                        String itemMarkId = item.optString("markId");
								if(itemMarkId.equals("endDate")){
		                        	endDate = item.optString("value");
		                        	break;
		                        }
		                    }
		                    if(endDate != null){
		                    	value = endDate;
		            		}else{
		            			value = GpsUtils.getDate();
		            		}
			                mFormItem.setEndDate(value);
						}
			            else if(info.getMarkId().equals("materialType") && (mMaterialCase != null)){
			            	// Setting canEdit to 1 on the shared definition keeps the canEdit
			            	// check below from dropping the material type entry.
			            	info.setCanEdit(1);	
							value = et.getTextArray().toString();
							}						
						else if(et.getText().toString().length() == 0){
							continue;
						}						
						else{
							value = et.getText();
						}
						
						// Read-only TextBoxes are left out of the submitted values.
						if(info.getCanEdit() == 0){
							continue;
						}						
					}
					else if(info.getType().equals("Photo")){
						PicSumInfo picSum = new PicSumInfo();
						picSum.setVisitId(PrefsSys.getVisitId());
						picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
						picSum.setStepId(mStepId);
						picSum.setOtherItem(info.getMarkId());
						picSum.setObjId(mCaseId);
						// Counts the stored photos for this visit, step, field markId and case.
						String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
						
						int leastcount = 0;
						try {
							String args = info.getArgs();
							JSONObject obj = new JSONObject(args);
							leastcount = obj.optInt("least");								
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Too few photos stops the whole save with a warning, and no request is
						// sent.
						if(leastcount > photoids.length){
							new WarningView().toast(this, "请完成拍照步骤");
							return;
						}
						
						JSONObject obj = new JSONObject();
						// Stored as {"photoId": "id1;id2"}, which getDefineValue reads back for
						// farPhoto and nearPhoto.
						obj.put("photoId", GpsUtils.arrayToString(photoids, ";"));		
						value = obj.toString();												
					}
					
					JSONObject markIdValue = new JSONObject();
					markIdValue.put("markId", markId);
					markIdValue.put("value", value);
					markIdValue.put("type", type);			
					mControlValues.put(markIdValue);
				}
			}
	    	mFormItem.setCaseId(mMaterialCase.getCaseId());
	    	mFormItem.setDefined(mControlValues.toString());
	    	mFormItem.setFlag(1);
	    	mFormItem.setId(0);		//提交前id为0，由服务器分配
	    	mFormItem.setShopId(mShopId);
	    	// State 1 when the case's approve mode is 1, otherwise 0.
	    	mFormItem.setState(mMaterialCase.getApproveMode() == 1 ? 1 : 0);
	    	
	    	FormPolicyApply formApply = new FormPolicyApply();
	    	formApply.setCaseId(mFormItem.getCaseId());
	    	formApply.setShopId(mFormItem.getShopId());
	    	formApply.setStartDate(mFormItem.getBeginDate());
	    	formApply.setEndDate(mFormItem.getEndDate());
	    	// getDefineValue parses mFormItem's defined JSON, so setDefined above must come first.
	    	formApply.setSku(getDefineValue("sku"));
	    	formApply.setFarPhoto(getDefineValue("farPhoto"));
	    	formApply.setNearPhoto(getDefineValue("nearPhoto"));
	    	// In multi-type mode at least one type must be checked; otherwise nothing is sent.
	    	if(!bTypeSelected()){
	    		new WarningView().toast(this, "请勾选活动类型");
	    		return;
	    	}
	    	
	    	formApply.setSecondMaterialType(getDefineValue("materialType"));
	    	if((mTypeArray != null) && (mTypeArray.length > 0)){
	    		formApply.setMaterialType(mTypeArray[0]);
	    	}

	    	// Cancelling the progress dialog stops the request; ApplyInformer handles the result.
	    	mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), "正在提交方案投放申请...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UpPolicyApplyProtocol.getInstance().stopApply();
				}
			});
			UpPolicyApplyProtocol.getInstance().startPolicyApply(formApply, new ApplyInformer());
	    }
	}
	
	/**
	 * Returns "" when the markId is absent, unknown or fails to parse. Only the first matching
	 * entry is read. For sku, ["a","b"] becomes "a;b;" with a trailing separator. For
	 * materialType, ["X","Y"] becomes "X^Y". When that array is empty and mTypeArray has exactly
	 * two entries, the one second type is used. For the photo fields it returns the photoId
	 * string.
	 */
	private String getDefineValue(String markId){
		String resultStr = "";
		try{
			JSONObject item;
			JSONArray definedValues = new JSONArray(mFormItem.getDefined());
			int size = definedValues.length();
			for(int j = 0; j < size; j++){
                item = definedValues.getJSONObject(j);
                String itemMarkId = item.optString("markId");
				if(itemMarkId.equals(markId)){
					String valueStr = item.optString("value");
					if(itemMarkId.equals("sku")){
						JSONArray skuArray = new JSONArray(valueStr);
						StringBuffer sb = new StringBuffer();
						if(skuArray != null){
							for(int i = 0; i < skuArray.length(); i++){
								sb.append(skuArray.get(i));
								sb.append(";");			
			    			}
							resultStr = sb.toString();
			    	}
			    }else if(itemMarkId.equals("materialType")){
			    	if((mTypeArray != null) && (mTypeArray.length > 0)){
				    	JSONArray typeArray = new JSONArray(valueStr);
				    	StringBuffer sb = new StringBuffer();
				    	if((typeArray != null) && (typeArray.length() > 0)){
					    	for(int i = 0; i < typeArray.length(); i++){
					    		sb.append(typeArray.get(i));
					    		sb.append("^");	
					    	}
				    	}else{
				    		if(mTypeArray.length == 2){
				    			sb.append(mTypeArray[1]);
				    			sb.append("^");
				    		}
				    	}
				    	if(sb.length() > 0){
				    		resultStr = sb.substring(0, sb.length() - 1);
				    	}
			    	}
				}else if(itemMarkId.equals("farPhoto") || itemMarkId.equals("nearPhoto")){
					resultStr = new JSONObject(valueStr).getString("photoId");
				}
			break;
		}
	}
	}catch(JSONException e){
	        e.printStackTrace();
	}
		
	return resultStr;
	}
	
	/**
	 * Only checked in multi-type mode. It returns false just when the materialType entry holds an
	 * empty array, and true when the entry is missing or fails to parse.
	 */
	private boolean bTypeSelected(){
		boolean bResult = true;
		if((mTypeArray != null) && (mTypeArray.length > 2)){
			try{
				JSONObject item;
				JSONArray definedValues = new JSONArray(mFormItem.getDefined());
				int size = definedValues.length();
				for(int j = 0; j < size; j++){
	                item = definedValues.getJSONObject(j);
	                String itemMarkId = item.optString("markId");
					if(itemMarkId.equals("materialType")){
						String valueStr = item.optString("value");
				    	JSONArray typeArray = new JSONArray(valueStr);
				    	if(typeArray.length() == 0){
				    		bResult = false;	//未选择物料类型
				    	}
				    	break;
					}	    
				}
			}catch(JSONException e){
		        e.printStackTrace();
			}			
		}
		return bResult;
	}
  	
  	/**
  	 * Runs on every resume, so thumbnails update after returning from a photo activity. Each Photo
  	 * field whose args "count" is non-zero shows its first stored photo, or the take-picture image
  	 * when none exists.
  	 */
  	private void refreshPhoto(){
  		mPhotoIdAry.clear();
  		for(int i = 0; i < mCompositCtlList.size(); i++){
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			//如果存在照片的话，则进行显示
			if("Photo".equals(mDefinedControl.get(i).getType())){
				String args = mDefinedControl.get(i).getArgs();
				int photocount = 0;
				
				if((args != null) && (args.length() > 0)){
					try{
						JSONObject obj = new JSONObject(args);
						photocount = obj.optInt("count");								
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				if(photocount != 0){
					PicSumInfo picSum = new PicSumInfo();
					picSum.setVisitId(PrefsSys.getVisitId());
					picSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
					picSum.setStepId(mStepId);
					picSum.setOtherItem(mDefinedControl.get(i).getMarkId());
					picSum.setObjId(mCaseId);
						
					String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSum);
					if(photoids.length > 0){
						String id = photoids[0];
						// Recorded so onDestroy can release the lock on this id.
						mPhotoIdAry.add(id);
						Bitmap bm = PhotoUtil.getInstance().getBitmap(id);
						((ImageView)et.getCtlObj()).setImageBitmap(bm);
					}else{
						((ImageView)et.getCtlObj()).setImageResource(R.drawable.imageview_take_pic);
					}
				}
			}
  		}
  	}
  	
  	/**
  	 * Finds every entry whose layout ID matches the clicked view and opens photo capture for Photo
  	 * entries.
  	 */
  	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			int id = v.getId();
			
			for(int i = 0; i < mCompositCtlList.size(); i++) {
				DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
				if(info.getLayoutID() == id) {
					if(info.getType().equals("Photo")) {
						typeShopPhotoClick(info);
					}
				}
			}
		}
		
		// Walks the layout ID sequence from initCompositeCtlID to find the definition. If nothing
		// matches, the last definition is used.
		private void typeShopPhotoClick(DIYCompositeModuleCtrl info) {
			int id = info.getLayoutID(); 	
			int baseid = mTabId*200 + 1;
			
			// 按布局ID定位对应的控件定义
			DefineControl modelTypeInfo = null;
			for(int i = 0; i < mDefinedControl.size(); i++){
				modelTypeInfo = mDefinedControl.get(i);
				if(id == baseid){
					break;
				}
				baseid += 2;
			}
			
			int count = 0;
			int leastcount = 0;
			int subtype = 0;
			String args = modelTypeInfo.getArgs();
			// A Photo field without args shows a no-photo-needed message.
			if((args == null) || (args.length() == 0)){
				new WarningView().toast(DefinedShopMaterialPutinActivity.this, "无需拍照");
				return;
			}
			
		
			try{
				JSONObject obj = new JSONObject(args);
				count = obj.optInt("count");	
				leastcount = obj.optInt("least");
				subtype = obj.optInt("subType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(count == 0) {
				new WarningView().toast(DefinedShopMaterialPutinActivity.this, "无需拍照");
			} else {
				Intent intent = new Intent();
				mPicSum.setOtherItem(modelTypeInfo.getMarkId());
				intent.putExtra("PicSum", mPicSum);
				intent.putExtra("MaxNum", count);
				intent.putExtra("MinNum", leastcount);
				intent.putExtra("subType", subtype);
				// With count 1, the single-photo screen is used, and its minimum is raised to 1
				// when the step must be fully executed. A larger count opens the multi-photo
				// screen.
				if(count == 1) {
					if(mVisitStepInfo.getExecClaim() == CommonVisitConfig.ExecClaimType.MUST_ALLEXEC.ordinal()) {//必须执行
						intent.putExtra("MinNum", count);
					}
					intent.setClass(DefinedShopMaterialPutinActivity.this, SinglePhotoActivity.class);
				} else if(count > 1){
					intent.setClass(DefinedShopMaterialPutinActivity.this, MultiPhotoActivity.class);
				}
				startActivity(intent);
			}
		}
  	};
  	
  	// 保存对话框
	private void openSaveDialog(){
        String hint = "确认申请该活动方案?";
        new DialogView(this,  new DialogView.ConfirmListener() { 
            @Override
            public void onClick() {
            	try {
            		saveData();
        		} catch(Exception e){
        			e.printStackTrace();
        		}
            }  
        }, hint).show(); 	
	}
	
	/**
	 * Example: ["A","B","C"] gives "A\nB,C", ["A","B"] gives "A-B" and ["A"] gives "A-". A null
	 * array gives "".
	 */
	private String getMaterialType(){
		String materialType = "";
		String dividTag = "-";
		if(mTypeArray != null){
			if(mTypeArray.length > 2){
				dividTag = "\n";
			}
			if(mTypeArray.length > 0){
				for(int i = 0; i < mTypeArray.length; i++){
					if(i == 0){
						materialType = mTypeArray[0] + dividTag;
					}else{
						materialType += mTypeArray[i];
						if(i != mTypeArray.length - 1){
							materialType += ",";
						}
					}
				} 
				return materialType;
			}
		}	
		return materialType;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshPhoto();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the lock on each displayed photo id, skipping empty ids and "-1".
		int size = mPhotoIdAry.size();
		for (int i = 0; i < size; i++) {
			String photoId = mPhotoIdAry.get(i);
			if(!TextUtils.isEmpty(photoId)&&!photoId.equals("-1")){
				PhotoUtil.getInstance().removeId2LockList(photoId);
			}
		}
	}
	
	/**
	 * Receives the submission result; the progress dialog is closed first in every case.
	 */
	private class ApplyInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			if (result == 1) {
				DnPolicyApplyProtocol mResult = (DnPolicyApplyProtocol)obj;
				if (mResult != null) {
					int ack = mResult.getAck();
					// The put-in count is read before the old records are deleted, so it tells
					// whether this case had any put-in for the shop before this one.
					if (ack == 1){
						//更新数据库
						int count = DefinedShopMaterialDB.getInstance().getMaterialPutCount(
								mShopId, mCaseId);
						//删除原有记录
						DefinedShopMaterialDB.getInstance().delShopMaterailCase(mShopId, mCaseId);
						
						//保存新的服务器返回的数据记录
						if((mTypeArray != null) && (mTypeArray.length > 0)){
							mFormItem.setMaterialType(mTypeArray[0]);
						}
						// applyId is a "|"-separated list of "secondType&id" items; "X&11|Y&12"
						// saves two records reusing mFormItem, with second type X and id 11, then
						// Y and id 12.
						String[] applyIds = GpsUtils.yxStringSplit(mResult.getApplyId(), '|');
			    		if(applyIds != null){
			    			for(int i = 0; i < applyIds.length; i++){
			    				String[] item = GpsUtils.yxStringSplit(applyIds[i], '&');
			    				if((item != null) && (item.length > 1)){
			    					mFormItem.setSecondMaterialType(item[0]);
			    					mFormItem.setId(GpsUtils.strToInt(item[1]));
			    					DefinedShopMaterialDB.getInstance().saveShopMaterail(mFormItem);
			    				}
			    			}
			    		}						
						//修改执行结果
						VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
						
						// The level point is added only when there was no earlier put-in.
						if(count == 0){
							//加分
							DefinedMaterialCaseDB.getInstance().setMaterialCaseLevelPoint(mCaseId);
						}
						
						//返回
						new WarningView().toast(DefinedShopMaterialPutinActivity.this, "方案投放申请提交成功");
						
						finish();
					}else if(ack == 2){
						new WarningView().toast(DefinedShopMaterialPutinActivity.this, "该方案无剩余可分配点数");
					}else if(ack == 3){
						new WarningView().toast(DefinedShopMaterialPutinActivity.this, "门店不在活动方案的有效范围内");
					}else{
						// Other ack codes show the server message when present, otherwise a
						// generic failure message.
						String msg = "方案投放申请失败";
                		if(!TextUtils.isEmpty(mResult.getMsg())){
                			msg = mResult.getMsg();
                		}
						new WarningView().toast(DefinedShopMaterialPutinActivity.this, msg);	
					}
				}else{
					new WarningView().toast(DefinedShopMaterialPutinActivity.this, "方案投放申请失败");
				}
			} else {
				// A non-success result shows a toast built from the result code.
				new WarningView().toast(DefinedShopMaterialPutinActivity.this, result, null);
			}
		}
	}
}
