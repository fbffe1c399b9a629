/*
 * Collects a visit log's highlight, problem and remark text, stores it locally through VistLogDb,
 * then uploads it with UpVisitLogProtocol while a cancelable progress dialog is shown. It runs as
 * a child page inside VistLogTabActivity, reached through getParent(). After a save it refreshes
 * the list page registered there under "test2" and switches to page 1. refreshView loads an
 * existing log into the fields, and resultInfo receives the upload outcome.
 */
package com.zenvotec.crm.visit.log;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visitrecord.UpVisitLogProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;

public class AddVisitLogActivity extends UniversalUIActivity {
	private EditText mHighlightEdit,mProblemEdit,mRemarkEdit;
	/**
	 * The log being edited. initView creates a blank one, and refreshView may replace it with a
	 * log picked from the list, so a later save overwrites that object's fields.
	 */
	private VistLogInfo mLogInfo;
	private Dialog mProgressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.add_vist_log_layout,0,0,null,null);
		initView();
	}

	private void initView() {
		mLogInfo = new VistLogInfo();
		mHighlightEdit = (EditText) findViewById(R.id.highlight_edit);
		mProblemEdit = (EditText) findViewById(R.id.problem_edit);
		mRemarkEdit = (EditText) findViewById(R.id.remark_edit);
		findViewById(R.id.save_btn).setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				saveData();
			}
		});
	}
	
	private void saveData(){
		String hightLightStr = mHighlightEdit.getText().toString();
		String problemStr = mProblemEdit.getText().toString();
		String remarkStr = mRemarkEdit.getText().toString();
		// Saving goes ahead when at least one of the three fields has text; only all three empty
		// is rejected.
		if(TextUtils.isEmpty(hightLightStr)&&TextUtils.isEmpty(problemStr)&&TextUtils.isEmpty(remarkStr)){
			new WarningView().toast(this, "请填写拜访日志");
			return;
		}
		mLogInfo.setHighlight(hightLightStr);
		mLogInfo.setProblem(problemStr);
		mLogInfo.setRemark(remarkStr);
		mLogInfo.setUserId(PrefsSys.getUserId());
		// The date is reset to today on every save, and VistLogDb keys rows by user and date, so
		// each save writes today's row for this user.
		mLogInfo.setDate(GpsUtils.getDate());
		mLogInfo.setCommitTime(GpsUtils.getDateTime());
		
		// The dialog is shown before the local write. Cancelling it only stops the upload; the row
		// written at the next steps stays in the database.
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), 
				getResources().getString(R.string.submitting_request));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				UpVisitLogProtocol.getInstance().stopUpLogInfo();
			}
		});
		VistLogDb.getInstance().saveData(mLogInfo);
		UpVisitLogProtocol.getInstance().startUpVisitLog(mLogInfo, new resultInfo());
		// The cast assumes this activity is hosted by VistLogTabActivity. "test2" must match the
		// id that activity used to start VistLogDetailActivity.
		VistLogTabActivity activity = (VistLogTabActivity) getParent();
		VistLogDetailActivity detailActivity = (VistLogDetailActivity) (activity).getLocalActivityManager().getActivity("test2");
		detailActivity.refresh();
		activity.comeToPage1();
	}
	
	public void refreshView(VistLogInfo logInfo){
		mLogInfo = logInfo;
		if(mLogInfo!=null){
			// 早于今天的日志只读
			if(GpsUtils.getDate().compareTo(logInfo.getDate())>0){
				mHighlightEdit.setEnabled(false);
				mProblemEdit.setEnabled(false);
				mRemarkEdit.setEnabled(false);
				findViewById(R.id.save_btn).setVisibility(View.INVISIBLE);
			}else{
				mHighlightEdit.setEnabled(true);
				mProblemEdit.setEnabled(true);
				mRemarkEdit.setEnabled(true);
				findViewById(R.id.save_btn).setVisibility(View.VISIBLE);
			}
			mHighlightEdit.setText(mLogInfo.getHighlight());
			mProblemEdit.setText(mLogInfo.getProblem());
			mRemarkEdit.setText(mLogInfo.getRemark());
		}
	}
	
    /**
     * Upload callback. ack 1 means a reply arrived, and the reply's own ack of 1 means it was
     * accepted. Other cases show the server message or a toast built from the ack code.
     */
    private class resultInfo implements Informer {
        public void informer(int ack, AppType obj) throws IOException {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            if( 1 == ack ) {
                final DnAckWithId result = (DnAckWithId)obj;
                if( 1 == result.getAck() ) {
					// Writes the same object again; the user/date row already exists, so this is
					// an update.
					VistLogDb.getInstance().saveData(mLogInfo);
                	new WarningView().toast(AddVisitLogActivity.this, getResources().getString(R.string.submit_success));
                }else{
                	new WarningView().toast(AddVisitLogActivity.this, result.getMsg());
                }
            }else{
            	new WarningView().toast(AddVisitLogActivity.this, ack, null);
            }

        }
    }
}
