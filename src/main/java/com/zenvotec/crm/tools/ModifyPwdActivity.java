/*
 * Collects the old password and a new one entered twice, checks them locally, then sends a request
 * through ModifyPwdProtocol while a cancellable progress dialog is shown. The reply arrives in
 * ModifyPwdInformer, which closes the dialog. On a successful ack it updates the stored password
 * if one is saved, shows a toast and closes the screen.
 */
package com.zenvotec.crm.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;

//修改登录密码：两次输入的新密码须相同，原密码由服务器校验
public class ModifyPwdActivity extends UniversalUIActivity {
	private EditText mEditOriginal;
	private EditText mEditNew;
	private EditText mEditConfirm;
	private Dialog mProgressDialog;
	/**
	 * The new password as checked in modifyPwd, kept so the informer can store it once the server
	 * accepts the change.
	 */
	private String mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.tools_modify_pwd_activity, R.string.tools_toolsactivity_modify_pwd, 0, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		}, null);
		mEditOriginal = (EditText) findViewById(R.id.edit_original_password);
		mEditNew = (EditText) findViewById(R.id.edit_new_password);
		mEditConfirm = (EditText) findViewById(R.id.edit_confirm_password);
		initBottomButton(R.string.tools_modifypwdactivity_confirm_modify, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				modifyPwd();
			}
		}, 0, null, 0, null, 0, null, 0, null);
	}

	private void modifyPwd() {
		// All three fields are trimmed, so leading and trailing spaces are never part of the
		// password sent.
		String original = mEditOriginal.getText().toString().trim();
		String newPwd = mEditNew.getText().toString().trim();
		String confirm = mEditConfirm.getText().toString().trim();
		// Checks run in order and stop at the first problem: empty old password, empty new
		// password, empty confirmation, then a mismatch. A request is sent only when all of them
		// pass.
		if (original.length() == 0) {
			new WarningView().toast(this, R.string.tools_modifypwdactivity_please_input_original_password);
		} else if (newPwd.length() == 0) {
			new WarningView().toast(this, R.string.tools_modifypwdactivity_please_input_new_password);
		} else if (confirm.length() == 0) {
			new WarningView().toast(this, R.string.tools_modifypwdactivity_please_input_confirm_password);
		} else if (!newPwd.equals(confirm)) {
			new WarningView().toast(this, R.string.tools_modifypwdactivity_input_wrong_password_cue);
		} else {
			mNewPwd = newPwd;
			mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.tools_toolsactivity_modify_pwd));
			mProgressDialog.setCancelable(true);
			// Cancelling the dialog, by the back key or by cancel() in code, fires this listener
			// and stops the request.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ModifyPwdProtocol.getInstance().stopModifyPwd();
				}
			});
			ModifyPwdProtocol.getInstance().startModifyPwd(PrefsSys.getUserName(), original, newPwd, new ModifyPwdInformer());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			// cancel() also fires the cancel listener, so leaving the screen during a request
			// stops it.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private class ModifyPwdInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			if (mProgressDialog != null) {
				// cancel() runs the cancel listener here too, so stopModifyPwd is called after
				// every reply as well.
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// Success needs result 1 and a DnAck whose ack is 1. Result 1 with any other ack shows
			// the failure text, and every other result is passed to WarningView as a code.
			if (result == 1 && obj != null && ((DnAck) obj).getAck() == 1) {
				if (PrefsSys.getPassword().length() > 0) {	//记住了密码时同时更新
					PrefsSys.setPassword(mNewPwd);
				}
				new WarningView().toast(ModifyPwdActivity.this, R.string.tools_modifypwdactivity_modify_password_success);
				finish();
			} else if (result == 1) {
				new WarningView().toast(ModifyPwdActivity.this, R.string.tools_modifypwdactivity_modify_password_fail);
			} else {
				new WarningView().toast(ModifyPwdActivity.this, result, null);
			}
		}
	}
}
