/*
 * Shows one shop's material campaign rows for a visit step, in one of two modes chosen by the
 * "ModelName" extra: the campaign cases the shop can apply for, or the shop's existing
 * applications. initParam reads the extras and loads the mode's list, onCreate builds the screen,
 * and initCtrl wires the adapter and the row-click checks. onResume reloads the list through
 * resetAdapter, so changes made in a started screen appear on return. The adapter, the click
 * handler and the logout button listener all index the same list field by row position, so they
 * must keep reading the same list.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinedShopMaterialListActivity extends UniversalUIActivity {

	/**
	 * Value of the "ModelName" extra that selects the case list; the click handler then opens
	 * DefinedShopMaterialPutinActivity.
	 */
	public static final String MATERIALCASES = "materialcases";
	/**
	 * Value of the "ModelName" extra that selects the application list; the click handler then
	 * opens DefinedShopMaterialManageActivity.
	 */
	public static final String MATERIALDETAILS = "materialdetails";
	/**
	 * Request code used when the logout screen is started, so onActivityResult can recognise its
	 * reply.
	 */
	private static final int REQUEST_LOGOUT = 101;
	/**
	 * Rows for the cases mode; the DB call is handed this list object rather than returning a new
	 * one, so the field keeps the same instance.
	 */
	private List<FormDefinedMaterialCase> mShopMaterialCases = new ArrayList<FormDefinedMaterialCase>();
	/**
	 * Rows for the applications mode; each load replaces this field with the list the DB returns.
	 */
	private List<FormDefinedShopMaterial> mShopMaterialDetails = new ArrayList<FormDefinedShopMaterial>();
	private MyAdapter mAdapter;
	private int mShopId;
	private int mSchemeId;
	private int mStepId;
	private VisitStepInfo mVisitStepInfo;
	private String mRightCode;
	private String mModelName;
	private int mRelatedVisitId;
	private LinearLayout mSmileLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParam();
		// The title comes from mVisitStepInfo, so initParam must run first; the back action only
		// finishes this screen.
		initLayoutAndTitle(R.layout.common_listview_activity, mVisitStepInfo.getName(), "", new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);	
		// Runs after the layout is set because it looks up views in it.
		initCtrl();
	}
	
	/**
	 * Reads the intent extras and loads the data; missing int extras default to 0, and a null or
	 * unknown ModelName loads no list.
	 */
	private void initParam(){
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mSchemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);	
		mRightCode = getIntent().getStringExtra("RightCode");
		mModelName = getIntent().getStringExtra("ModelName");
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		if (mModelName != null) {
			if (mModelName.equals(MATERIALCASES)) {
				DefinedMaterialCaseDB.getInstance().getFixedMaterialCaseList(mShopMaterialCases, mShopId);
			} else if (mModelName.equals(MATERIALDETAILS)) {
				mShopMaterialDetails = DefinedShopMaterialDB.getInstance().getDefinedShopMaterial(mShopId);
			}
		}
		// Loaded after the lists, but it must exist before onCreate builds the title.
		mVisitStepInfo = VisitSchemeDB.getInstance().getStepData(mSchemeId, mStepId);
	}
	
	private void initCtrl(){
		// The empty-state view is chosen once here from the lists loaded by initParam;
		// resetAdapter only refreshes the adapter.
		ListView listView = (ListView)findViewById(R.id.listview);
		
		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);
		
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		
		boolean hasData = true;
		if (mModelName != null) {
			if (mModelName.equals(MATERIALCASES)) {
				if (mShopMaterialCases == null || mShopMaterialCases.size() == 0) {
					hasData = false;
				} 
			} else if (mModelName.equals(MATERIALDETAILS)) {
				if (mShopMaterialDetails == null || mShopMaterialDetails.size() == 0) {
					hasData = false;
				}
			}
		}
		if (!hasData) {
			mSmileLayout.setVisibility(View.VISIBLE);
		} else {
			mSmileLayout.setVisibility(View.GONE);
		}

		// Each tap runs the checks for the current mode in order, shows a toast and returns at the
		// first one that fails, and starts the next screen only when all pass.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("SchemeId", mSchemeId);
				intent.putExtra("StepId", mStepId);
				if (mModelName != null) {
					if (mModelName.equals(MATERIALCASES)) {
						FormDefinedMaterialCase itemInfo = mShopMaterialCases.get(position);
						// 离点已用完的方案不可申请
						if (itemInfo.getPutMode() == 1 && itemInfo.getLeavePoint() <= 0) {
							Toast.makeText(DefinedShopMaterialListActivity.this, R.string.visit_definedshopmateriallistactivity_nolevelpoint, Toast.LENGTH_SHORT).show();
							return;
						}
						if (itemInfo.getPutMode() == 2 && itemInfo.getPutPoint() >= itemInfo.getTotalPoint()) {
							Toast.makeText(DefinedShopMaterialListActivity.this, R.string.visit_definedshopmateriallistactivity_nolevelpoint, Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Only the first "endDate" entry in the case's JSON form is checked; the
						// loop stops there either way. An empty value never blocks, and a parse
						// error is printed and the remaining checks run as if no end date were
						// set.
						String defined = itemInfo.getDefined();
						try {
							JSONArray totalArray = new JSONArray(defined);	
							int size = totalArray.length();
							for (int i=0; i<size; i++) {
								JSONObject formobj = totalArray.getJSONObject(i);
								if(formobj.optString("markId").equals("endDate")) {
									String endDate = formobj.optString("value");
									// A plain string comparison: the case is blocked when today's
									// date string sorts after the stored end date.
									if (endDate.length() > 0 && GpsUtils.getDate().compareTo(endDate) > 0) {
										Toast.makeText(DefinedShopMaterialListActivity.this, "该方案已过期", Toast.LENGTH_SHORT).show();
										return;
									} else {
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 2: 方案已暂停
						if (itemInfo.getState() == 2) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "该方案已暂停,无法执行申请操作", Toast.LENGTH_SHORT).show();
							return;
						}
					
						// The DB is asked for the put-shop status of this shop and case; status 1
						// blocks a second application.
						int putShopStatus = DefinedShopMaterialDB.getInstance().getMaterialPutShopStatus(mShopId, itemInfo.getCaseId());
						// 投放门店如果已经审批通过，则不可再次申请
						if (putShopStatus == 1) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "此活动已审批通过,不可以重新进行申请操作", Toast.LENGTH_SHORT).show();
							return;
						}
						// The whole case object and its id go to the put-in screen.
						intent.putExtra("MaterialCase", itemInfo);
						intent.putExtra("MaterialCaseId", itemInfo.getCaseId());
						intent.setClass(DefinedShopMaterialListActivity.this, DefinedShopMaterialPutinActivity.class);
					} else if (mModelName.equals(MATERIALDETAILS)) {
						FormDefinedShopMaterial	itemInfo = mShopMaterialDetails.get(position);
						// 方案开始或者结束时间判断
						if (!GpsUtils.isStartDateBeforeEndDate(itemInfo.getBeginDate(), GpsUtils.getDate())) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动方案尚未开始", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!GpsUtils.isStartDateBeforeEndDate(GpsUtils.getDate(), itemInfo.getEndDate())) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动方案已过期", Toast.LENGTH_SHORT).show();
							return;
						}
						// Approval state 0 and 2 block execution, and execution states 3 and 4
						// block it too, each with its own message.
						if (itemInfo.getState() == 0) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动登记待审核", Toast.LENGTH_SHORT).show();
							return;
						}
						if (itemInfo.getState() == 2) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动登记审批驳回, 请重新申请", Toast.LENGTH_SHORT).show();
							return;
						}
						// 方案的执行状态
						int execStatus = itemInfo.getExecState();
						if (execStatus == 3) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动方案已中止", Toast.LENGTH_SHORT).show();
							return;
						}
						if (execStatus == 4) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "活动方案已注销", Toast.LENGTH_SHORT).show();
							return;
						}
						int caseId = itemInfo.getCaseId();
						// The parent case is read from the DB so that a paused case (state 2) also
						// blocks its applications; this relies on getMaterialCase returning a case
						// for the id.
						FormDefinedMaterialCase action = DefinedMaterialCaseDB.getInstance().getMaterialCase(caseId);
						if (action.getState() == 2) {
							Toast.makeText(DefinedShopMaterialListActivity.this, "该方案已暂停,无法执行", Toast.LENGTH_SHORT).show();
							return;
						}
						// The manage screen gets the application id, the case id and the case's
						// raw JSON form, plus the right code and related visit id from this
						// screen's intent.
						intent.putExtra("ApplyId", itemInfo.getId());
						intent.putExtra("MaterialCaseId", action.getCaseId());
						intent.putExtra("MaterialDetail", action.getDefined());
						intent.putExtra("RightCode", mRightCode);
						intent.putExtra("RelatedVisitId", mRelatedVisitId);
						intent.setClass(DefinedShopMaterialListActivity.this, DefinedShopMaterialManageActivity.class);
					}
				}
				startActivity(intent);
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resetAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter is only notified here; the list itself is reloaded by onResume, which runs
		// after a result is delivered.
		if (requestCode == REQUEST_LOGOUT && resultCode == RESULT_OK) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shared by the logout button of every application row; the button's tag holds the row
	 * position set in getView. Deregistered rows (execState 4) show the stored logout reason in a
	 * dialog, pending, rejected or suspended rows get a toast, and any other row opens the logout
	 * screen for a result.
	 */
	private View.OnClickListener LogoutListener = new YXOnClickListener(){
		@Override
		public void onNewClick(View v) {
			if(v instanceof Button){
				int position = (Integer) v.getTag();	
				FormDefinedShopMaterial itemInfo = mShopMaterialDetails.get(position);
				if (itemInfo.getExecState() == 4) {
					DialogView dialog = new DialogView(DefinedShopMaterialListActivity.this, new DialogView.ConfirmListener() {
						@Override
						public void onClick() {
							
						}
					}, itemInfo.getLogoutReason());
					dialog.show();
				} else if (itemInfo.getState() == 0) {
					Toast.makeText(DefinedShopMaterialListActivity.this, "活动登记待审核,无法执行注销操作", Toast.LENGTH_SHORT).show();
				} else if (itemInfo.getState() == 2) {
					Toast.makeText(DefinedShopMaterialListActivity.this, "活动登记已驳回,无法执行注销操作", Toast.LENGTH_SHORT).show();
				} else if (itemInfo.getExecState() == 3) {
					Toast.makeText(DefinedShopMaterialListActivity.this, "活动登记已中止,无法执行注销操作", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("Label", "请输入注销原因");
					intent.putExtra("Item", itemInfo);
					intent.setClass(DefinedShopMaterialListActivity.this, DefinedMaterailLogoutActivity.class);
					startActivityForResult(intent, REQUEST_LOGOUT);
				}
			}
		}
	};
	
	/**
	 * Reloads the current mode's list from the DB and redraws; called from onResume, so it also
	 * runs right after onCreate.
	 */
	private void resetAdapter() {
		mModelName = getIntent().getStringExtra("ModelName");
		if (mModelName != null) {
			if (mModelName.equals(MATERIALCASES)) {
				mShopMaterialCases.clear();
				DefinedMaterialCaseDB.getInstance().getFixedMaterialCaseList(mShopMaterialCases, mShopId);
			} else if (mModelName.equals(MATERIALDETAILS)) {
				mShopMaterialDetails.clear();
				// clear() empties the old list before the field is pointed at the new one the DB
				// returns.
				mShopMaterialDetails = DefinedShopMaterialDB.getInstance().getDefinedShopMaterial(mShopId);
				// Expired applications are pruned only here, so the click handler and the logout
				// listener see the same pruned positions as the adapter.
				removeOutDateData();
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes each application whose end date string sorts before today's date string; the
	 * iterator's remove avoids a ConcurrentModificationException during the loop.
	 */
	private void removeOutDateData() {
		for (Iterator<FormDefinedShopMaterial> iter = mShopMaterialDetails.iterator(); iter.hasNext();) {
		    FormDefinedShopMaterial information = iter.next();
		    if (information.getEndDate().compareTo(GpsUtils.getDate()) < 0) {
		    	iter.remove();
		    }
		}
	}
	
	/**
	 * Serves rows from whichever list mModelName selects; with a null or unknown mode the list is
	 * empty.
	 */
	protected class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (mModelName != null) {
				if (mModelName.equals(MATERIALCASES)) {
					return mShopMaterialCases.size();
				} else if (mModelName.equals(MATERIALDETAILS)) {
					return mShopMaterialDetails.size();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mModelName != null) {
				if (mModelName.equals(MATERIALCASES)) {
					return mShopMaterialCases.get(position);
				} else if (mModelName.equals(MATERIALDETAILS)) {
					return mShopMaterialDetails.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are stable only while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when there is no view to reuse; a reused row keeps its
			// Container in the view tag.
			LayoutInflater mInflater = LayoutInflater.from(DefinedShopMaterialListActivity.this);
			
			Container axxcView;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.define_shop_material_layout, null);
				axxcView = new Container();
				
				axxcView.nameTv = (TextView)convertView.findViewById(R.id.text_name_tv);				
				axxcView.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
				axxcView.stateTv = (TextView)convertView.findViewById(R.id.text_status_tv);
				axxcView.projectNameTv = (TextView)convertView.findViewById(R.id.project_name_tv);
				axxcView.projectCodeTv = (TextView)convertView.findViewById(R.id.project_code_tv);
				axxcView.serialNumberTv = (TextView)convertView.findViewById(R.id.serial_number_tv);
				axxcView.materialNameTv = (TextView)convertView.findViewById(R.id.material_name_tv);
				axxcView.logoutBtn = (Button)convertView.findViewById(R.id.logout_btn);
				// The button's layout text is saved once at inflate time so a reused row that
				// showed "view reason" can get its first label back.
				axxcView.logoutText = axxcView.logoutBtn.getText();
				
				convertView.setTag(axxcView);
			}else{
				axxcView = (Container)convertView.getTag();
			}
			
			if (mModelName != null) {
				if (mModelName.equals(MATERIALCASES)) {
					FormDefinedMaterialCase itemInfo = mShopMaterialCases.get(position);
					String point;
					// putMode为1时显示离点/总离点，否则显示已投放点数
					if (itemInfo.getPutMode() == 1) {
						// Example: putMode 1 with leavePoint 3 and totalPoint 10 shows "[3/10] "
						// before the name; any other mode shows only the put points, such as "[4]
						// ".
						point = "[" + itemInfo.getLeavePoint() + "/" + itemInfo.getTotalPoint() + "] ";
					} else {
						point = "[" + itemInfo.getPutPoint() + "] ";
					}
					String name = "";
					String beginDate = "";
					String endDate = "";
					String defined = itemInfo.getDefined();
					String code = "";
					String projectName = "";
					String applyNo = "";
					
					// Fields missing from the JSON form stay empty, and a parse error leaves
					// whatever was read before it.
					try {
						JSONArray totalArray = new JSONArray(defined);	
						int size = totalArray.length();
						for (int i=0; i<size; i++) {
							JSONObject formobj = totalArray.getJSONObject(i);
							String markId = formobj.optString("markId");
							if(markId.equals("name")){
								name = formobj.optString("value");
							} else if(markId.equals("beginDate")) {
								beginDate = formobj.optString("value");
							} else if(markId.equals("endDate")) {
								endDate = formobj.optString("value");
							} else if(markId.equals("projectCode")) {
								code = formobj.optString("value");
							} else if(markId.equals("projectName")) {
								projectName = formobj.optString("value");
							} else if(markId.equals("applyNo")) {
								applyNo = formobj.optString("value");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					axxcView.nameTv.setText(point + name);
					axxcView.timeTv.setText("执行时间：" + beginDate + "~" + endDate);
					String state = "自动审核";
					// approveMode 0 shows manual review, and every other value shows automatic
					// review.
					if (itemInfo.getApproveMode() == 0) {
						state = "手动审核";
					}
					axxcView.stateTv.setText(state);
					axxcView.projectCodeTv.setText("项目编码: " + code);
					axxcView.projectNameTv.setText("项目名称: " + projectName);
					axxcView.serialNumberTv.setText("申请流程号: " + applyNo);
				} else if (mModelName.equals(MATERIALDETAILS)) {
					FormDefinedShopMaterial itemInfo = mShopMaterialDetails.get(position);
					axxcView.nameTv.setText(itemInfo.getName());
					
					axxcView.timeTv.setText("执行时间: " + itemInfo.getBeginDate() + " ~ " + itemInfo.getEndDate());
					// Color follows approval state: 1 green, 2 red, anything else gray; execution
					// state 3 or 4 then turns it red. Example: state 1 with execState 3 shows
					// "审核通过 (已中止)" in red.
					int color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.text_color);
					int state = itemInfo.getState();
					String stateStr = "待审核";
					if (state == 1) {
						stateStr = "审核通过";
						color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.green);
					} else if (state == 2) {
						stateStr = "审核驳回";
						color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.red);
					} else {
						color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.gray);
					}
					String statusStr = "执行中";
					// 执行状态：0-未执行，3-中止，4-注销，其余为执行中
					int status = itemInfo.getExecState();
					if (status == 0) {
						statusStr = "未执行";
					} else if (status == 3) {
						statusStr = "已中止";
						color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.red);
					} else if (status == 4) {
						statusStr = "已注销";
						color = DefinedShopMaterialListActivity.this.getResources().getColor(R.color.red);
					}
					axxcView.stateTv.setText(stateStr + " (" + statusStr + ')');
					axxcView.stateTv.setTextColor(color);
					
					String code = "";
					String projectName = "";
					String applyNo = "";
					int caseId = itemInfo.getCaseId();
					// The project fields come from the parent case's JSON form looked up by
					// caseId, not from the application itself.
					String defined = DefinedMaterialCaseDB.getInstance().getMaterialCase(caseId).getDefined();
					if (!TextUtils.isEmpty(defined)) {
						try {
							JSONArray defineArray = new JSONArray(defined);
							int size = defineArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject formobj = defineArray.getJSONObject(i);
								String markId = formobj.optString("markId");
								if(markId.equals("projectCode")) {
									code = formobj.optString("value");
								} else if(markId.equals("projectName")) {
									projectName = formobj.optString("value");
								} else if(markId.equals("applyNo")) {
									applyNo = formobj.optString("value");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 项目编码,项目名称,申请流程号
					axxcView.projectCodeTv.setText("项目编码: " + code);
					axxcView.projectNameTv.setText("项目名称: " + projectName);
					axxcView.serialNumberTv.setText("申请流程号: " + applyNo);
					// 投放品名称
					String materialDetail = "";
					// Example: type "A" with second type "B" gives "A-B"; only "A" gives "A-";
					// only "B" gives "B".
					if (!TextUtils.isEmpty(itemInfo.getMaterialType())) {
						materialDetail += itemInfo.getMaterialType() + '-';
					}
					if (!TextUtils.isEmpty(itemInfo.getSecondMaterialType())) {
						materialDetail += itemInfo.getSecondMaterialType();
					}
					// Set to visible here and again for the logout button below, since a recycled
					// row may come from the other mode's layout state.
					axxcView.materialNameTv.setVisibility(View.VISIBLE);
					axxcView.materialNameTv.setText(materialDetail);
					axxcView.materialNameTv.setTextColor(DefinedShopMaterialListActivity.this.getResources()
							.getColor(R.color.text_blue));
					// 显示注销按钮
					axxcView.logoutBtn.setVisibility(View.VISIBLE);
					// The position tag is how LogoutListener finds this row's application.
					axxcView.logoutBtn.setTag(position);
					axxcView.logoutBtn.setOnClickListener(LogoutListener);
					
					// Deregistered rows (execState 4) relabel the button to show the logout
					// reason; other rows restore the saved label.
					if (status == 4) {
						axxcView.logoutBtn.setText("查看注销原因");
					} else {
						axxcView.logoutBtn.setText(axxcView.logoutText);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * View holder stored in each row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		private class Container{
			private TextView nameTv;
			private TextView timeTv;
			private TextView stateTv;
			private TextView projectNameTv;
			private TextView projectCodeTv;
			private TextView serialNumberTv;
			private TextView materialNameTv;
			private Button logoutBtn;
			private CharSequence logoutText;
		}
	}
}
