/*
 * Builds a rollcall query screen with three filter rows: organization, post and persons. Each row
 * opens a selection screen for a result, and that result updates the chosen ids and the row label.
 * The Query button shows a cancelable progress dialog and sends the person string to
 * RollcallProtocol. If no persons are chosen, it first falls back to every non-frozen person of
 * the current organization. RocallInformer then opens RollcallDetailActivity with the results.
 * setListener must run before loadData because each filter row captures its listener when it is
 * built, and the ids, organization and row labels are kept through the saved instance state.
 */
package com.zenvotec.crm.declaresign;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.memomanage.CommonSelectPersonActivity;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.todaycheck.OrgSelectActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class RollcallActivity extends BaseActivity {

	/**
	 * Filter rows by position: 0 organization, 1 post, 2 person; refreshView and the saved-state
	 * code address them by these indices.
	 */
	private LinkedList<BaseData> filterItems = new LinkedList<BaseData>();

	private Dialog mProgressDialog; // 上面提示对话框
	private View.OnClickListener mQueryButtonListener; // 查询按钮
	private View.OnClickListener mSelOrzListener;
	private View.OnClickListener mSelPersonListener;
	private View.OnClickListener mSelPostListener;
	/**
	 * Starts as the group id from preferences; -1 means no organization is preselected when the
	 * organization screen opens.
	 */
	private int mOrgId;
	private String mOrganization;
	private static final int REQUEST_SEL_PERSON = 1; // 选人员
	private static final int REQUEST_SEL_POST = 2; // 选岗位
	private static final int REQUEST_SEL_ORZ = 3; // 选取组织架构

	private ArrayList<DnRollcallProtocol> mResultInfos; // 点名查询结果信息
	/**
	 * Person ids sent with the query; null or empty means all persons of the organization are used
	 * at query time.
	 */
	private String mPersons;
	private String mPosts;
	private String postName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initLayoutAndTitle(R.string.rollcall_str, R.string.sales_man_status, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		setListener();
		initBottomButton(0, null, 0, null, 0, null, R.string.query, mQueryButtonListener, 0, null);
		loadData();
		// Set after the rows are built; onRestoreInstanceState may later replace it, and keeps
		// this value when the bundle holds none.
		mOrgId = PrefsSys.getGroupId();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPersons = savedInstanceState.getString("mPersons");// 保存人员id
		mPosts = savedInstanceState.getString("mPosts");// 选择岗位id
		mOrganization = savedInstanceState.getString("mOrganization");// 组织id
		mOrgId = savedInstanceState.getInt("mOrgId", mOrgId);
		// Runs after onCreate, so the three rows built by loadData already exist and only their
		// labels are restored.
		filterItems.get(0).mContent = savedInstanceState.getString("item0");
		filterItems.get(1).mContent = savedInstanceState.getString("item1");
		filterItems.get(2).mContent = savedInstanceState.getString("item2");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPersons", mPersons);
		outState.putString("mPosts", mPosts);
		outState.putString("mOrganization", mOrganization);
		outState.putInt("mOrgId", mOrgId);
		outState.putString("item0", filterItems.get(0).mContent);
		outState.putString("item1", filterItems.get(1).mContent);
		outState.putString("item2", filterItems.get(2).mContent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection, or one with no data, leaves every id and label unchanged.
		if (Activity.RESULT_OK == resultCode && data != null) {
			if (REQUEST_SEL_ORZ == requestCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Choosing an organization takes the person list returned by the organization
					// screen. A null or empty value here makes the next query use the whole
					// organization.
					mPersons = bundle.getString("resultPerson");
					mOrgId = bundle.getInt("orgId");
					mOrganization = String.valueOf(mOrgId);
					String orgname = bundle.getString("orgText");
					// 岗位是全部
					refreshView(requestCode, orgname);
				}
			} else if (REQUEST_SEL_POST == requestCode || REQUEST_SEL_PERSON == requestCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Person and post screens both return person and post results, so either
					// choice updates both ids.
					mPersons = bundle.getString("SelectResult");// 人员选择信息
					mPosts = bundle.getString("SelectedPost");// 岗位选择信息
					postName = bundle.getString("SelectedName");
					refreshView(requestCode, postName);
				}
			}
		}
	}

	private void initData() {
		mResultInfos = new ArrayList<DnRollcallProtocol>();
	}

	// 加载数据
	private void loadData() {
		filterItems.add(new BaseData("组织架构:", "全部", "", R.drawable.imageview_arrow, R.layout.base_text_image_item, mSelOrzListener));
		filterItems.add(new BaseData("岗       位:", "全部", "", R.drawable.imageview_arrow, R.layout.base_text_image_item, mSelPostListener));
		filterItems.add(new BaseData("人       员:", "全部", "", R.drawable.imageview_arrow, R.layout.base_text_image_item, mSelPersonListener));
		mDatas.add(filterItems);
	}

	// 控件事件监听
	private void setListener() {
		mQueryButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加进度条
				mProgressDialog = ProgressDialog.show(RollcallActivity.this, getResources().getString(R.string.please_wait),
						getResources().getString(R.string.querying));
				// Cancelling, by back key or by cancel(), calls stopRollcall through the listener
				// below.
				mProgressDialog.setCancelable(true); // 使dialog为可取消的
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RollcallProtocol.getInstance().stopRollcall();
					}
				});
				// 未选择人员时,取该组织架构下的全部人员
				if (mPersons == null || mPersons.equals("")) {
					String result = "";
					String dividTag = ";";
					ArrayList<FormGroupPerson> formGroupPerson =GroupPersonDB.getInstance().getGroupPersonListByGroupId(mOrgId);
					if (formGroupPerson.size() == 0) {
						// cancel() also runs the cancel listener set above, so stopRollcall is
						// called here too.
						mProgressDialog.cancel();
						new WarningView().toast(RollcallActivity.this, "您未选择人员或该组织架构下无人员");
						return;
					}
					
					for(FormGroupPerson person:formGroupPerson){ //跳过冻结人员
				    	if(person.getName().contains("(冻结)")){
				    		continue;
				    	}
				    	
				    	result+=String.valueOf(person.getId())+dividTag;
				    }
					// Stored back, so later queries reuse this list until a selection screen
					// replaces mPersons.
					mPersons = result;
				}
				RollcallProtocol.getInstance().startRocallInfo(mPersons, new RocallInformer());
			}
		};
		mSelOrzListener = new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				// The organization screen only receives a preselected group when one is known.
				if (mOrgId != -1) {
					intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(RollcallActivity.this, OrgSelectActivity.class);
				startActivityForResult(intent, REQUEST_SEL_ORZ);
			}
		};

		mSelPersonListener = new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				// The current choices go to the selection screen so it can open with them; the
				// post screen gets the same kind of extras plus "IsPost".
				if (mPersons != null) {
					intent.putExtra("Participants", mPersons);
				}
				intent.putExtra("Title", "人员选择");
				intent.putExtra("manageperson",true);
				intent.putExtra("mPosts", mPosts);
				intent.putExtra("orgId",mOrgId);
				intent.setClass(RollcallActivity.this,CommonSelectPersonActivity.class);
				startActivityForResult(intent, REQUEST_SEL_PERSON);
			}
		};
		mSelPostListener = new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				if (mPosts != null) {
					intent.putExtra("Participants", mPosts);
				}
				intent.putExtra("Title", "岗位选择");
				intent.putExtra("IsPost", true);
				intent.putExtra("orgId",mOrgId);
				intent.putExtra("manageperson",true);
				intent.setClass(RollcallActivity.this,CommonSelectPersonActivity.class);
				startActivityForResult(intent, REQUEST_SEL_POST);
			}
		};
	}

	/**
	 * An organization change resets the post and person labels to "全部", and a post change resets
	 * the person label. An empty post name shows "全部". Only labels change here; onActivityResult
	 * has already set the ids.
	 */
	private void refreshView(int request, /*有岗位或组织时 组织或岗位名称 人员选择是名字*/String orgname) {
		if (REQUEST_SEL_ORZ == request) {
			filterItems.get(1).mContent = "全部";
			filterItems.get(2).mContent = "全部";
			filterItems.get(0).mContent = orgname;
		} else if (REQUEST_SEL_PERSON == request) {
			filterItems.get(2).mContent = orgname;
		} else if (REQUEST_SEL_POST == request) {
			filterItems.get(2).mContent = "全部";
			filterItems.get(1).mContent = orgname;
			if(orgname==null || orgname.equals("")){
				filterItems.get(1).mContent = "全部";
			}
		}
		// Redraws the list at index 0 so the new labels appear.
		mScrollView.refreshListView(0);
	}

	/**
	 * Handles the rollcall reply. Ack 1 with a non-null list opens the detail screen, and a null
	 * list shows the query-failed toast. Any other ack is passed to WarningView to show.
	 */
	private class RocallInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// 进度条消失
			mProgressDialog.cancel();
			if (ack == 1) {
				RollcallQueryList resultList = (RollcallQueryList) obj;
				if (resultList != null) {
					// Cleared so a repeated query does not append to the previous results.
					mResultInfos.clear();
					mResultInfos.addAll(resultList.getRocallResultList());
					Intent intent = new Intent();
					intent.setClass(RollcallActivity.this, RollcallDetailActivity.class);
					Bundle bundle = new Bundle();
					// RollcallDetailActivity reads the list back under this key.
					bundle.putSerializable("rollcallQuery", mResultInfos);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					new WarningView().toast(RollcallActivity.this, getResources().getString(R.string.rollcall_query_fail_str));
				}
			} else {
				new WarningView().toast(RollcallActivity.this, ack, null);
			}
		}
	}
}
