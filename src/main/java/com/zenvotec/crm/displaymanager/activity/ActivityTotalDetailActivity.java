/*
 * Shows the summary counts for one display agreement. The id and type come from the launching
 * Intent, a loading dialog opens, and UpDisplayTotalQueryProtocol is queried.
 * GetDisplayTotalInformer then fills seven count views, storing each count as that view's Integer
 * tag. The type decides which counts become underlined links, and a click opens
 * ActivityTerminalInfoActivity with a displayPutType code, but only when the tagged count is above
 * zero. mIsDestorying stops a late callback from touching the UI, and onDestroy stops the
 * protocol.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayDetailBean;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayTotalQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;

/**
* 活动总体情况界面
 
*/
public class ActivityTotalDetailActivity extends UniversalUIActivity implements View.OnClickListener{

	/**
	 * Each show method sets both the text and an Integer tag on these views, and onClick reads
	 * only the tag through NumNotZero, so the text and the tag must be updated together.
	 */
	private TextView mTerminalNumTv; //终端覆盖数
	private TextView mJoinNumTv; //已加入数
	private TextView mCancelNumTv; //已取消数
	private TextView mExecuteNumTv; //已执行数
	private TextView mUnexecuteNumTv; //未执行数
	private TextView mPutNumTv; //已投放数
	private TextView mUnputNumTv; //未投放数

	// 投放协议ID
	private int mDisplayId;
	/**
	 * Read from the "displayType" extra; a value below 1 finishes the screen. Values 7 and 8 make
	 * the terminal, joined and cancelled counts clickable in initView, and the value is passed on
	 * to every opened screen.
	 */
	private int mDisplayType;
	
	private Dialog mProgressDialog;
	/**
	 * Set to true by the title back button and by onBackPressed just before finishing, so a query
	 * answer that arrives afterwards updates no views and shows no toast.
	 */
	private boolean mIsDestorying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView branches on mDisplayType, which
		// initData reads.
		initData();
		initView();
		showLoadingDialog(false);
		// The answer comes back through GetDisplayTotalInformer, which closes the dialog opened on
		// the line above.
		UpDisplayTotalQueryProtocol.getInstance().startQuery(mDisplayId,new GetDisplayTotalInformer());
	}

	/**
	 * 初始化控件
	 */
	private void initView() {   
		initLayoutAndTitle(R.layout.activity_total_detail_activity,"总体情况", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDestorying = true;
				finish();
			}
		}, null);
		mTerminalNumTv = (TextView) findViewById(R.id.terminal_num_tv);
		mJoinNumTv = (TextView) findViewById(R.id.join_num_tv);
		mCancelNumTv = (TextView) findViewById(R.id.cancel_num_tv);
		mExecuteNumTv = (TextView) findViewById(R.id.execute_tv);
		mUnexecuteNumTv = (TextView) findViewById(R.id.unexecute_tv);
		mPutNumTv = (TextView) findViewById(R.id.put_tv);
		mUnputNumTv = (TextView) findViewById(R.id.unput_tv);
		
		int blueColor = getResources().getColor(R.color.text_blue);
		// 类型7、8可点击终端/加入/取消数，其余类型可点击未执行/未投放数
		if(mDisplayType == 7 || mDisplayType == 8){
			mTerminalNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTerminalNumTv.setOnClickListener(this);
			mJoinNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mJoinNumTv.setOnClickListener(this);
			mCancelNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mCancelNumTv.setOnClickListener(this);	
			mTerminalNumTv.setTextColor(blueColor);
			mJoinNumTv.setTextColor(blueColor);
			mCancelNumTv.setTextColor(blueColor);
		}else{
			mUnexecuteNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mUnexecuteNumTv.setOnClickListener(this);
			mUnputNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mUnputNumTv.setOnClickListener(this);
			mUnexecuteNumTv.setTextColor(blueColor);
			mUnputNumTv.setTextColor(blueColor);
		}
		
		View searchbtn = findViewById(R.id.search_btn);
		searchbtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent == null){
			new WarningView().toast(this, "数据异常");
			finish();
		}else{		
			// The -1 default marks a missing extra, and an explicit -1 from the caller is rejected
			// the same way.
			mDisplayId = intent.getIntExtra("displayId", -1);
			if(mDisplayId == -1){
				new WarningView().toast(this, "数据异常");
				finish();			
			}else{
				// A default of 0 makes a missing type fail the check below, the same as any value
				// under 1.
				mDisplayType = intent.getIntExtra("displayType",0);
				if(mDisplayType < 1){
					new WarningView().toast(this, "数据异常");
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The search button opens ActivityPeopleDetailActivity with the same id and type and has
		// no count check.
		case R.id.search_btn:
			intent = new Intent(this, ActivityPeopleDetailActivity.class);
			intent.putExtra("displayId", mDisplayId);
			intent.putExtra("displayType", mDisplayType);
			startActivity(intent);
			break;
		case R.id.terminal_num_tv://所有终端
			// Before the query answers, or after it fails, the tag is still null, so NumNotZero
			// returns false and the user sees a zero-count toast instead of a list.
			if (NumNotZero(v)) {
				intent = new Intent(this, ActivityTerminalInfoActivity.class);
				// All five list cases pass personId 0. The displayPutType code differs by case: 1
				// for the terminal count, 2 for joined, 3 for cancelled, 5 for unexecuted and 7
				// for unput.
				intent.putExtra("personId", 0);
				intent.putExtra("displayId", mDisplayId);
				intent.putExtra("displayPutType", 1);
				intent.putExtra("displayType", mDisplayType);
				startActivity(intent);
			} else {
				new WarningView().toast(this, getString(R.string.activity_detail_terminal_num) + " " + 0);
			}
			break;
		case R.id.join_num_tv:
			if (NumNotZero(v)) {
				intent = new Intent(this, ActivityTerminalInfoActivity.class);
				intent.putExtra("personId", 0);
				intent.putExtra("displayId", mDisplayId);
				intent.putExtra("displayPutType", 2);
				intent.putExtra("displayType", mDisplayType);
				startActivity(intent);
			} else {
				new WarningView().toast(this, getString(R.string.activity_detail_join_num) + " " + 0);
			}
			break;
		case R.id.cancel_num_tv:
			if (NumNotZero(v)) {
				intent = new Intent(this,ActivityTerminalInfoActivity.class);
				intent.putExtra("personId", 0);
				intent.putExtra("displayId", mDisplayId);
				intent.putExtra("displayPutType", 3);
				intent.putExtra("displayType", mDisplayType);
				startActivity(intent);
			} else {
				new WarningView().toast(this, getString(R.string.activity_detail_cancel_num) + " " + 0);
			}
			break;
		case R.id.unexecute_tv://未执行
			if (NumNotZero(v)) {
				intent = new Intent(this, ActivityTerminalInfoActivity.class);
				intent.putExtra("personId", 0);
				intent.putExtra("displayId", mDisplayId);
				intent.putExtra("displayPutType", 5);
				intent.putExtra("displayType", mDisplayType);
				startActivity(intent);
			} else {
				new WarningView().toast(this, getString(R.string.activity_detail_unexecute_num) + " " + 0);
			}
			break;
		case R.id.unput_tv://未投放
			if (NumNotZero(v)) {
				intent = new Intent(this, ActivityTerminalInfoActivity.class);
				intent.putExtra("personId", 0);
				intent.putExtra("displayId", mDisplayId);
				intent.putExtra("displayPutType", 7);
				intent.putExtra("displayType", mDisplayType);
				startActivity(intent);
			} else {
				new WarningView().toast(this, getString(R.string.activity_detail_unput_num) + " " + 0);
			}
			break;
		}

	}

	/**
	 * 显示所有终端数
	 * 
	 * @param num
	 */
	private void showTerminalNum(int num) {
		mTerminalNumTv.setText(getString(R.string.activity_detail_terminal_num) + " " + num);
		// The raw count is kept as an Integer tag so that NumNotZero can read it back without
		// parsing the displayed label.
		mTerminalNumTv.setTag(num);
	}
	
	/**
	 * 显示已加入数
	 * 
	 * @param num
	 */
	private void showJoinNum(int num) {
		mJoinNumTv.setText(getString(R.string.activity_detail_join_num) + num);
		mJoinNumTv.setTag(num);
	}
	
	/**
	 * 显示已取消数
	 * 
	 * @param num
	 */
	private void showCancelNum(int num) {
		mCancelNumTv.setText(getString(R.string.activity_detail_cancel_num) + num);
		mCancelNumTv.setTag(num);
	}
	
	/**
	 * 显示已执行数
	 * 
	 * @param num
	 */
	private void showExecuteNum(int num) {
		mExecuteNumTv.setText(getString(R.string.activity_detail_execute_num) + num);
		mExecuteNumTv.setTag(num);
	}

	/**
	 * 显示未执行数
	 * 
	 * @param num
	 */
	private void showUnexecuteNum(int num) {
		mUnexecuteNumTv.setText(getString(R.string.activity_detail_unexecute_num) + num);
		mUnexecuteNumTv.setTag(num);
	}

	/**
	 * 显示已投放数
	 * 
	 * @param num
	 */
	private void showPutNum(int num) {
		mPutNumTv.setText(getString(R.string.activity_detail_put_num) + num);
		mPutNumTv.setTag(num);
	}

	/**
	 * 显示未投放数
	 * 
	 * @param num
	 */
	private void showUnputNum(int num) {
		mUnputNumTv.setText(getString(R.string.activity_detail_unput_num) + num);
		mUnputNumTv.setTag(num);
	}

	/**
	 * Returns true only when the tag is an Integer greater than zero. For example, a tag of 3
	 * gives true, while a tag of 0, a null tag or a non-Integer tag gives false.
	 */
	private boolean NumNotZero(View v) {
		if (v.getTag() instanceof Integer) {
			Integer num = (Integer) v.getTag();
			if (num > 0)
				return true;
		}
		return false;
	}

	/**
	 * Receives the query result; status and payload come from the protocol.
	 */
	private class GetDisplayTotalInformer implements Informer {

		@SuppressWarnings("unchecked")
		@Override
		public void informer(int status, final AppType obj) throws IOException {
			// The dialog is closed first for every status, including when the screen is already
			// finishing.
			cancelLoadingDialog();
			if (!mIsDestorying) {
				// Only status 1 is read as data, and only the first bean of the returned list is
				// shown. Status 2 shows "获取失败", and any other status passes a null message to
				// WarningView.
				if (status == 1) {
					DnArrayAck<DisplayDetailBean> result = (DnArrayAck<DisplayDetailBean>) obj;
					if (result != null) {
						ArrayList<DisplayDetailBean> dataList = result.getData();
						if (dataList != null && dataList.size() > 0) {
							DisplayDetailBean detailBean = dataList.get(0);
							if (detailBean != null) {	
								showTerminalNum(detailBean.getTerminalPutNums());
								showJoinNum(detailBean.getHadAddNums());
								showCancelNum(detailBean.getCancelPutNums());
								showExecuteNum(detailBean.getHadExcuteNums());
								showUnexecuteNum(detailBean.getNotExcuteNums());
								showPutNum(detailBean.getHadPutNums());
								showUnputNum(detailBean.getNotPutNums());
								// Returning here skips the data-error toast below, which is
								// reached only when status 1 comes with a null result, a null or
								// empty list, or a null first bean.
								return;
							}
						}
					}
					new WarningView().toast(ActivityTotalDetailActivity.this,status,"数据异常");
				} else if (status == 2) {
					new WarningView().toast(ActivityTotalDetailActivity.this,status, "获取失败");
				} else {
					new WarningView().toast(ActivityTotalDetailActivity.this,status, null);
				}
			}
		}
	}
	
	
	/**
	 * 显示加载对话框
	 */
	private void showLoadingDialog(boolean isSubmit) {
		// A dialog is created only when none is held, so repeated calls don't stack dialogs.
		// isSubmit picks the submitting text over the loading text, and this screen always passes
		// false.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.please_wait),
					isSubmit ? getResources().getString(R.string.submitting) : getResources()
							.getString(R.string.loading));
			// The user may dismiss the dialog, but the listener does nothing, so the query keeps
			// running and its callback still fills the views.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	/**
	 * 取消加载对话框
	 */
	private void cancelLoadingDialog() {
		// Clearing the field lets the callback and onDestroy both call this method without error,
		// and lets showLoadingDialog build a fresh dialog later.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		cancelLoadingDialog();
		// The dialog is cancelled before the shared protocol instance is stopped and before the
		// superclass teardown.
		UpDisplayTotalQueryProtocol.getInstance().stop();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The flag is set before super so that a callback arriving during teardown is ignored.
		mIsDestorying = true;
		super.onBackPressed();
	}
	
}
