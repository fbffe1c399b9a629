/*
 * Collects a cancellation reason for a FormDefinedShopMaterial passed in the Item extra and
 * submits it through MaterailLogoutProtocol. saveData validates the input, shows a cancellable
 * progress dialog and starts the request. LogoutInformer receives the outcome, saving the item
 * locally and returning RESULT_OK only when the reply's ack is 1.
 */
package com.zenvotec.crm.visit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policy.DnPolicyApplyProtocol;
import com.zenvotec.crm.views.CommonContentInputActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.definedmaterail.MaterailLogoutProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;

public class DefinedMaterailLogoutActivity extends CommonContentInputActivity 
{
	private FormDefinedShopMaterial mItem;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mItem = (FormDefinedShopMaterial) getIntent().getSerializableExtra("Item");
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mProgressDialog != null)
		{
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	public void saveData() 
	{
		String result = mContentEdt.getText().toString().trim();
		// Blank or whitespace-only input shows a prompt to enter a reason and sends nothing.
		if(result == null || result.length() == 0)
		{
			new WarningView().toast(DefinedMaterailLogoutActivity.this, 0, "请输入注销原因！");
			return;
		}
		else
		{
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString( R.string.submitting));
			// Cancelling the dialog stops the pending logout request.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					MaterailLogoutProtocol.getInstance().stopLogout();
				}
			});
			// The item is changed before the request, so after a failure or cancel, mItem in
			// memory still carries the reason and exec state 4.
			mItem.setLogoutReason(result);
			mItem.setExecState(4);
			MaterailLogoutProtocol.getInstance().startLogout(mItem, new LogoutInformer());
		}
	}
	
	private class LogoutInformer implements Informer
	{
		@Override
		public void informer(int result, AppType obj) throws IOException 
		{
			mProgressDialog.cancel();
			// Result 1 means a reply arrived and its ack decides success; on failure, an empty
			// message falls back to a default text, and any other result is shown by its code.
			if(result == 1)
			{
				DnPolicyApplyProtocol mResult =(DnPolicyApplyProtocol)obj;
				if(mResult.getAck() == 1)
				{
					new WarningView().toast(DefinedMaterailLogoutActivity.this, "活动注销成功");
					// The updated item is persisted only after acknowledgement, then RESULT_OK is
					// reported to the caller.
					DefinedShopMaterialDB.getInstance().saveShopMaterail(mItem);
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					String msg = mResult.getMsg();
					if(TextUtils.isEmpty(msg))
					{
						msg = "活动注销失败";
					}
					new WarningView().toast(DefinedMaterailLogoutActivity.this, msg);
				}
			}
			else
			{
				new WarningView().toast(DefinedMaterailLogoutActivity.this, result, null);
			}
		}
	}
}
