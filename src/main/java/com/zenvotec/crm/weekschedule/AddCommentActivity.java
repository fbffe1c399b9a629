/*
 * Lets the user write a comment on a form item (operation type 1) or a reply to an existing
 * comment (type 2), and sends it to the server. The item, operation type and list index arrive in
 * the launching Intent. loadData builds the list rows that the inherited mScrollView shows from
 * mDatas. On submit, a confirm dialog writes the edited text into the item, shows a progress
 * dialog and starts UpCommonetProtocol. SendCommnetInformer then closes the dialog and, on
 * success, returns the updated item and index to the caller.
 */
package com.zenvotec.crm.weekschedule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**互动点评添加详情*/
public class AddCommentActivity extends BaseActivity{
	/**
	 * Echoed back unchanged in the result Intent so the caller can find which item to replace.
	 */
	private int mIndex;
	/**
	 * 1 edits the comment content, 2 edits the reply; it defaults to 1 when the extra is absent.
	 */
	private int mOperType;
	private FormComment mCommentItem;
	private Dialog mProgressDialog;
	        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mOperType = getIntent().getIntExtra("OperType", 1);
		mIndex = getIntent().getIntExtra("Index", 0);
		this.mCommentItem = (FormComment) getIntent().getSerializableExtra("CommentItem");
		// Without a CommentItem extra, nothing is laid out or loaded.
		if (mCommentItem != null) {
			initLayoutAndTitle("互动点评", null, leftListener, null);
			
			// The submit button appears only while there is no reply yet; once a reply exists the
			// screen is read-only.
			if (mCommentItem.getReplyContent().length() == 0) {
				initBottomButton(R.string.submit, submitListener, 0, null,0, null, 0, null, 0, null);
			}		
			loadData();
			mScrollView.setDataSource(this);
			mScrollView.setDelegate(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Prevents a progress dialog from outliving the activity if it is destroyed mid-request.
		if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
    
	@Override
	public void onBackPressed() {
		openQueryFinish();
	}
	
	private void openQueryFinish() {
		// The discard confirmation is asked only while no reply exists; otherwise the screen just
		// closes.
		if (mCommentItem.getReplyContent().length() == 0) {
			String mMsgHint = "确定要放弃点评信息？";
			new DialogView(AddCommentActivity.this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					finish();
				}
			}, mMsgHint).show();
		} else {
			finish();
		}
	}
	
	private View.OnClickListener leftListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			openQueryFinish();
		}
	};
	
	private View.OnClickListener submitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Row 1 of group 0 is the edit field added by loadData, so its mContent holds the
			// typed text.
			String content = mDatas.get(0).get(1).mContent;
			if (content == null || content.length() == 0) {
				new WarningView().toast(AddCommentActivity.this, "点评或回复内容不能为空");
				return;
			} else {
				openQuerySubmit();
			}
		}
	};
	
	private void openQuerySubmit() {
		String mMsgHint = "确定要提交点评信息？";
		new DialogView(AddCommentActivity.this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				// The dialog can be cancelled by the user, and cancelling stops the running
				// comment request.
				mProgressDialog = ProgressDialog.show(AddCommentActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.submitting_request));
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								UpCommonetProtocol.getInstance().stopCommentProtocol();
							}
						});
				String content = mDatas.get(0).get(1).mContent;
				// Type 1 stores the text as the comment, anything else as the reply, matching how
				// loadData chose the title.
				if (mOperType == 1) {
					mCommentItem.setContent(content);
				} else {
					mCommentItem.setReplyContent(content);
				}
				UpCommonetProtocol.getInstance().startSendComment(mOperType, mCommentItem, new SendCommnetInformer());
				
			}
		}, mMsgHint).show();
	}
    
    private void loadData() {
    	String title = "点评内容";
    	if (mOperType == 2) {
    		title = "回复内容";
    	}
    	LinkedList<BaseData> obj1 = new LinkedList<BaseData>();
    	obj1.add(new BaseData(title, null, R.layout.base_text_item));
    	// The edit row allows 100 characters, judging by the other arguments, and shows the
    	// please_input hint.
    	obj1.add(new BaseData("", R.layout.base_edittext_only_item, 100, getResources().getString(R.string.please_input)));
    	mDatas.add(obj1);
    	// An existing reply is shown in the edit row and locked, so the reply itself, not the
    	// comment, is displayed.
    	if (mCommentItem.getReplyContent().length() > 0) {
    		obj1.get(1).mContent = mCommentItem.getReplyContent();
    		obj1.get(1).isEditEnable = false;
    	}
    	
    	// In reply mode a second group shows the original comment text for reference.
    	if (mOperType == 2) {
    		LinkedList<BaseData> obj2 = new LinkedList<BaseData>();
        	obj2.add(new BaseData("点评内容", mCommentItem.getContent(), 0,R.layout.base_text_item));
        	mDatas.add(obj2);
    	}
    }

    private class SendCommnetInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The progress dialog is closed before any branch, so it closes on failure as well.
			mProgressDialog.cancel();
			if (ack == 1) {
				DnAckWithId mResult = (DnAckWithId)obj;
				
				// A transport ack of 1 can still carry a server ack other than 1, which is
				// reported as a failure toast.
				if(mResult.getAck() == 1){
					new WarningView().toast(AddCommentActivity.this, getResources().getString(R.string.submit_success));
					
					// A new comment takes its server id and the current time; a reply only records
					// its time.
					if (mOperType == 1) {
						mCommentItem.setId(mResult.getId());
						mCommentItem.setTime(GpsUtils.getDateTime());
					} else {
						mCommentItem.setReplyTime(GpsUtils.getDateTime());
					}
					Intent resultIntent = new Intent();
					resultIntent.putExtra("FormComment", mCommentItem);
					resultIntent.putExtra("Index", mIndex);
				    setResult(RESULT_OK, resultIntent);
					finish();						
				} else {
					new WarningView().toast(AddCommentActivity.this, getResources().getString(R.string.fail));
				}
			} else {
				// Non-1 transport acks are passed to WarningView to pick the message.
				new WarningView().toast(AddCommentActivity.this, ack,null);
			}
		}
    	
    }
}
