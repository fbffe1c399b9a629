/*
 * Edits a JSON array of shop contacts passed in through the intent and hands it back, serialized,
 * as the activity result. initParam reads the array, the modify flag and the target index.
 * loadData builds four editable rows in mDatas, filled from the entry at the target index when
 * modifying. The two save buttons check the input through fillObj, then either overwrite that
 * entry or append a new one. Back and plain save return the array through setResultData. The row
 * order (0 name, 1 job, 2 mobile, 3 tel) is relied on by fillObj, both listeners and the
 * saved-state handlers.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 添加门店联系人
 *
 */
public class AddLinkManActivity extends BaseActivity
{
	private YXOnClickListener									mCommitListener;
	private YXOnClickListener									mCommitAndAddListener;
	/**
	 * Starts as an empty array, so appending still works when no "LinkManArray" extra is given or
	 * it fails to parse.
	 */
	public JSONArray											mLinkmanArray = new JSONArray();
	/**
	 * While true, a save overwrites the element at mCurIndex instead of appending; the listeners
	 * clear it after the first overwrite.
	 */
	private boolean												mIsModify;
	private int													mCurIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before loadData, which reads mIsModify, mCurIndex and mLinkmanArray.
		initParam();
		//初始化标题
		initLayoutAndTitle(R.string.shopmanage_addlinkmanactivity_addlinkman, R.string.back,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Back still returns RESULT_OK with the array, so contacts already stored
						// by save-and-add are kept.
						setResultData();
					}
				}, null);
		
		// Creates the two listeners; it must precede initInsideButton, which receives them.
		setListener();
		
		initInsideButton(R.string.save_add, mCommitAndAddListener, 0, null, R.string.save, mCommitListener);
		
		loadData();
		
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	/**
	 * 
	 * 初始化传参
	 */
	private void initParam()
	{
		String linkman = this.getIntent().getStringExtra("LinkManArray");
		if(linkman != null && linkman.length() > 0)
		{
			try
			{
				// On a parse error the array stays empty.
				mLinkmanArray = new JSONArray(linkman);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		mIsModify = this.getIntent().getBooleanExtra("IsModify", false);
		// Defaults to index 0 when the caller passes none.
		mCurIndex = this.getIntent().getIntExtra("CurIndex", 0);
	}
	
	/**
	 * 
	 * 初始化数据
	 */
	private void loadData()
	{
		String name = "";
		String mobile = "";
		String tel = "";
		String job = "";
		if(mIsModify)
		{
			// In modify mode the array must hold an object at mCurIndex.
			JSONObject obj = mLinkmanArray.optJSONObject(mCurIndex);
			name = obj.optString("name");
			mobile = obj.optString("mobile");
			tel = obj.optString("tel");
			job = obj.optString("job");
		}
		// Rows are added in a fixed order, and the other methods find each field only by its
		// position in this list.
		LinkedList<BaseData> items = new LinkedList<BaseData>();
		items.add(new BaseData(getResources().getString(R.string.name), name, getResources().getString(R.string.please_input),0, R.layout.base_edittext_item,0,10));
		items.add(new BaseData(getResources().getString(R.string.job), job, getResources().getString(R.string.please_can_choose_input),0, R.layout.base_edittext_item,0,10));
		items.add(new BaseData(getResources().getString(R.string.linkmobile), mobile, getResources().getString(R.string.please_input),0, R.layout.base_edittext_item,InputType.TYPE_CLASS_PHONE,15));
		items.add(new BaseData(getResources().getString(R.string.linktel), tel, getResources().getString(R.string.please_input),0, R.layout.base_edittext_item,InputType.TYPE_CLASS_PHONE,15));
		mDatas.add(items);
	}
	
	/**
	 * Returns the whole array under the same key it was read from, then closes the activity.
	 */
	protected void setResultData()
	{
		Bundle resultBundle = new Bundle();
		Intent resultIntent = new Intent();	
		resultBundle.putString("LinkManArray", mLinkmanArray.toString());
		resultIntent.putExtras(resultBundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Returns null after showing a toast when the input is invalid, and callers then keep the
	 * screen open.
	 */
	private JSONObject fillObj()
	{
		JSONObject obj = null;
		// Name is required, plus at least one of mobile or tel; e.g. name "Li", mobile "", tel
		// "123" passes, while mobile "" with tel "" fails.
		if(mDatas.get(0).get(0).mContent.length() == 0)
		{
			// 请输入联系人姓名
			new WarningView().toast(this, R.string.shopmanage_addlinkmanactivity_input_name);
		}
		else if(mDatas.get(0).get(2).mContent.length() == 0 && mDatas.get(0).get(3).mContent.length() == 0)
		{
			// 请输入联系人手机或电话    
			new WarningView().toast(this, R.string.shopmanage_addlinkmanactivity_input_linkmobile); 
		}
		else
		{
			obj = new JSONObject();
			try
			{
				obj.put("name", mDatas.get(0).get(0).mContent);
				obj.put("job", mDatas.get(0).get(1).mContent);
				obj.put("mobile", mDatas.get(0).get(2).mContent);
				obj.put("tel", mDatas.get(0).get(3).mContent);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * 
	 * 实例化保存按钮的监听器
	 */
	private void setListener()
	{
		mCommitListener = new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{
				if(mIsModify)
				{
					JSONObject obj = fillObj();
					if(obj != null)
					{
						try
						{
							// JSONArray.put with an index replaces the element at mCurIndex rather
							// than adding one.
							mLinkmanArray.put(mCurIndex, obj);
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						// Cleared so that a later save on this screen appends instead of
						// overwriting the same entry.
						mIsModify = false;
						setResultData();
					}
				}
				else
				{
					JSONObject obj = fillObj();
					if(obj != null)
					{
						mLinkmanArray.put(obj);
						setResultData();
					}
				}
			}				
		};
		
		mCommitAndAddListener = new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{
				if(mIsModify)
				{
					JSONObject obj = fillObj();
					if(obj != null)
					{
						try
						{
							mLinkmanArray.put(mCurIndex, obj);
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						mIsModify = false;
						// Empties all four rows and redraws, leaving the screen open for the next
						// contact.
						mDatas.get(0).get(0).mContent = "";
						mDatas.get(0).get(1).mContent = "";
						mDatas.get(0).get(2).mContent = "";
						mDatas.get(0).get(3).mContent = "";
						mScrollView.refresh();
					}
				}
				else
				{
					JSONObject obj = fillObj();
					if(obj != null)
					{
						mLinkmanArray.put(obj);
						mDatas.get(0).get(0).mContent = "";
						mDatas.get(0).get(1).mContent = "";
						mDatas.get(0).get(2).mContent = "";
						mDatas.get(0).get(3).mContent = "";
						mScrollView.refresh();
					}
				}
			}				
		};
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the typed text across recreation; the keys pair with those read back in
		// onRestoreInstanceState.
		outState.putString("mName", mDatas.get(0).get(0).mContent);
		outState.putString("mPosition", mDatas.get(0).get(1).mContent);
		outState.putString("mMobile", mDatas.get(0).get(2).mContent);
		outState.putString("mTel", mDatas.get(0).get(3).mContent);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Works because onCreate has already rebuilt the rows through loadData before the system
		// calls this method.
		mDatas.get(0).get(0).mContent = savedInstanceState.getString("mName");
		mDatas.get(0).get(1).mContent = savedInstanceState.getString("mPosition");
		mDatas.get(0).get(2).mContent = savedInstanceState.getString("mMobile");
		mDatas.get(0).get(3).mContent = savedInstanceState.getString("mTel");
	}
}
