/*
 * Memo entry form that runs inside a CommunicationMemoGroupActivity parent. It offers a spinner of
 * memo types taken from the "Memo" user codes and a text field of at most 200 characters. Both
 * buttons go through saveData. "Save" also refreshes the collection activity registered as "test2"
 * and switches the parent to page 1, while "save and add" stays on the form. When the parent is
 * editing an existing memo, refresh loads its type and content, and saveData updates that record
 * instead of inserting a new one.
 */
package com.zenvotec.crm.memomanage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class CommunicationMemoActivity extends BaseActivity{
	private final int MAX_NUM = 200;
	private ArrayList<FormUserCode> mMemoList;//定义一个沟通类型的存储容器
	private String[] mSpinnerStrs;//沟通类型的下拉框取值
	private String mMemoType = "";//沟通类型
	private boolean mIsChangePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutNoTitle();
		// Must come before initInsideButton and loadData, which take the listener fields and would
		// get null otherwise.
		setListener();
		initInsideButton(R.string.save_add, mCommitAndAddListener,0,null, R.string.save, mCommitListener);
		loadData();
        mScrollView.setDataSource(this);
        mScrollView.setDelegate(this);
	}
	
	private void loadData(){
		mMemoList = new ArrayList<FormUserCode>();		
		mMemoList.clear();
		mMemoList.addAll(UserCodeDB.getInstance().getUserCode("Memo"));

		// The names are kept in the same order as mMemoList, so a spinner position maps straight
		// back to mMemoList in onItemSelected.
		mSpinnerStrs = new String[mMemoList.size()];
		for(int i=0;i<mMemoList.size();i++){
			mSpinnerStrs[i] = mMemoList.get(i).getName();
		}		

		LinkedList<BaseData> obj1 = new LinkedList<BaseData>();		
		obj1.add( new BaseData(getResources().getString(R.string.communication_manage_type),
				getResources().getString(R.string.please_select),R.drawable.imageview_arrow,
				R.layout.base_spinner_item, 
				mMemoSelectListener, mSpinnerStrs, 0));
		obj1.add(new BaseData("",R.layout.base_edittext_only_item,MAX_NUM,getResources().getString(R.string.visit_addshopcommunicatonactivity_input_communicate)));
		mDatas.add(obj1);
	}
	
	private void setListener(){
		mCommitListener = new YXOnClickListener() {		
			@Override
			public void onNewClick(View v) {
				mIsChangePage = true;
				saveData();				
			}
		};
		mCommitAndAddListener = new YXOnClickListener() {		
			@Override
			public void onNewClick(View v) {
				mIsChangePage = false;
				saveData();
			}
		};
		mMemoSelectListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// mMemoType stays "" until a selection event fires.
				mMemoType = mMemoList.get(position).getName();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}
	private YXOnClickListener mCommitAndAddListener;
	private YXOnClickListener mCommitListener;
	private AdapterView.OnItemSelectedListener mMemoSelectListener;
	/**
	 * Rebuilds the form from the parent's selected type and content. A type not found among the
	 * spinner names falls back to index 0.
	 */
	protected void refresh(){
		CommunicationMemoGroupActivity activity = ((CommunicationMemoGroupActivity)getParent());
		mDatas.clear();
		String selectitem = activity.getSelectedType();
		int selecdIndex = 0;
		for(int i=0;i<mSpinnerStrs.length;i++){
			if(selectitem.equals(mSpinnerStrs[i])){
				selecdIndex = i;
				break;
			}
		}
		LinkedList<BaseData> obj1 = new LinkedList<BaseData>();		
		obj1.add( new BaseData(getResources().getString(R.string.visit_addshopcommunicatonactivity_communicate_item),
				getResources().getString(R.string.please_select),R.drawable.imageview_arrow,
				R.layout.base_spinner_item,  
				mMemoSelectListener, mSpinnerStrs, selecdIndex));
		obj1.add(new BaseData(activity.getContent(),R.layout.base_edittext_only_item,MAX_NUM,getResources().getString(R.string.visit_addshopcommunicatonactivity_input_communicate)));
		mDatas.add(obj1);
		mScrollView.refresh();
	}
	
	private void clearViewData(){
		mDatas.clear();
		LinkedList<BaseData> obj1 = new LinkedList<BaseData>();		
		obj1.add( new BaseData(getResources().getString(R.string.visit_addshopcommunicatonactivity_communicate_item),
				getResources().getString(R.string.please_select),R.drawable.imageview_arrow,
				R.layout.base_spinner_item, 
				mMemoSelectListener, mSpinnerStrs, 0));
		obj1.add(new BaseData("",R.layout.base_edittext_only_item,MAX_NUM,getResources().getString(R.string.visit_addshopcommunicatonactivity_input_communicate)));
		mDatas.add(obj1);
		mScrollView.refresh();
	}
	
	private void saveData(){		
		// Item 1 of the first group is the text field. Empty content is rejected with a toast and
		// nothing is saved.
		if(mDatas.get(0).get(1).mContent.length() == 0){
			new WarningView().toast(this, getResources().getString(R.string.visit_addshopcommunicatonactivity_please_input_memo));
		}else{
			CommunicationMemoGroupActivity activity = ((CommunicationMemoGroupActivity)getParent());
			CommunicationMemoCollecActivity memoCollecActivity = (CommunicationMemoCollecActivity)activity.getLocalActivityManager().getActivity("test2");
			String content = mDatas.get(0).get(1).mContent;
			CommunicationMemoInfo infoMemo = new CommunicationMemoInfo();
			infoMemo.setType(mMemoType);
			infoMemo.setContent(content);
			// Editing passes the parent's memo id with false; otherwise the memo is saved with
			// true as a new record. The parent's flag is cleared so that the next save inserts.
			if(activity.getIsModity()){// 如果是从沟通备忘记录List中点击进入时（修改操作）
				infoMemo.set_ID(activity.getMemoID());
				CommunicationMemoDB.getInstance().saveData(infoMemo,false);
				activity.setIsModity(false);
			}else {
				CommunicationMemoDB.getInstance().saveData(infoMemo,true);
			}
			// The flag is reset so a later save does not switch pages unless "save" is pressed
			// again.
			if(mIsChangePage){
				memoCollecActivity.refresh();
				activity.comeToPage1();//跳转到备忘录信息收集窗口
				mIsChangePage = false;
			}
			// The form is cleared after every successful save, and the spinner returns to index 0.
			clearViewData();
		}
	}
	
	
	
}
