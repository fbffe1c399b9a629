/*
 * Builds a tools and settings menu as four sections of rows, and handles each row tap by opening
 * another screen, flipping a stored on/off setting, or running a login check that looks for a new
 * program version. loadData fills the inherited mDatas with sections 0 to 3 in order, and
 * didSelectRowAtIndexPath branches on those same section and row indices. The version check shows
 * a cancelable progress dialog, starts ManualLoginProtocol with the stored credentials, and
 * ManualLoginCheckInformer closes the dialog and then opens UpdateActivity or shows a toast.
 * Toggle rows write the new state to PrefsSys or UserSettingDB, replace the row's BaseData so the
 * switch icon matches, and refresh the scroll view.
 */
package com.zenvotec.crm.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotec.crm.common.UserSettingDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.login.DnLoginCheckAckProtocol;
import com.zenvotec.crm.login.ManualLoginProtocol;
import com.zenvotec.crm.update.UpdateActivity;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.LinkedList;

public class ToolsActivity extends BaseActivity 
{
	/**
	 * Progress dialog shown while the version check runs; it is cancelled by the result callback
	 * or by onDestroy.
	 */
	private Dialog mUpdateDialog;
	/**
	 * Together with mOffset, this is only written to and read from the saved instance state in
	 * this class.
	 */
	private int mSeq;
	private int mOffset;
	
	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) 
	{
		// Each section and row pair here matches the order rows are added in loadData, so
		// reordering rows there means changing these branches too.
		int position = indexPath.getRow();
	
		if(indexPath.getSection() == 0)
		{
			if(position == 0)
			{
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
			}
			else if(position == 1)
			{
				// When this check fails, only a toast is shown; no dialog appears and no login
				// check starts.
				if(!HardWare.isStorageEnough(20)) //更新空间不足20M
                {
                    new WarningView().toast(this, getResources().getString(R.string.result_updatenospace));
                }
                else
                {				
				    // Kept in a field so the result callback and onDestroy can close it.
				    mUpdateDialog = ProgressDialog.show(ToolsActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.tools_toolsactivity_search_new_version));
				    mUpdateDialog.setCancelable(true);
				    // Cancelling the dialog, for example with the back key, stops the login check
				    // started below.
				    mUpdateDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							ManualLoginProtocol.getInstance_2().stopLoginCheck();
						}
					});
				
				    // Uses the user name and password from PrefsSys; the outcome arrives through
				    // ManualLoginCheckInformer.
				    ManualLoginProtocol.getInstance_2().startLoginCheck(true, PrefsSys.getUserName(), PrefsSys.getPassword(), new ManualLoginCheckInformer());
                }
			}
			else if(position == 2)
			{
				Intent intent = new Intent(this, FlowCountActivity.class);
				startActivity(intent);
			}
		}
		else if(indexPath.getSection() == 1)
		{
			if(position == 0)
			{
				Intent intent = new Intent(this, SatelliteStatusActivity.class);
				startActivity(intent);
			}
		}
		else if(indexPath.getSection() == 2)
		{
			if(position == 0)
			{
				// The base-info update screen opens only once the parse-finished flag is set;
				// until then a toast is shown.
				if((PrefsSys.getIsBaseInfoParserFinish() == false))
				{
					new WarningView().toast(this, "基础信息正在更新中...");
				}
				else 
				{
					Intent intent = new Intent(this, UpdateBaseinfoActivity.class);
					startActivity(intent);
				}
			}
			else if(position == 1)
			{
				Intent intent = new Intent(this, UploadListActivity.class);
				startActivity(intent);
			}
			else if(position == 2)
			{
				if(!(PrefsSys.getIsWebLogin())) //不是用户名密码登陆
				{
					new WarningView().toast(this, getResources().getString(R.string.tools_toolsactivity_modify_pwd_offline_cue));
				}
				else 
				{
					Intent intent = new Intent(this, ModifyPwdActivity.class);
					startActivity(intent);
				}
			}
			else if(position == 3)
			{
				Intent intent = new Intent(this, PrinterSettingActivity.class);
				startActivity(intent);
			}
		}
		else if(indexPath.getSection() == 3)
		{
			if(position == 0)
			{
				// Each tap flips the stored flag and swaps in a row with the opposite switch icon;
				// the refresh at the end of this section redraws it.
				if(PrefsSys.getIsZenvotecCamera())
				{
					mDatas.get(3).set(position, new BaseData(getResources().getString(R.string.tools_toolsactivity_yaxoncamera_setting),"", R.drawable.switch_off, R.layout.base_text_bg_change_item));
					PrefsSys.setIsZenvotecCamera(false);
				}
				else 
				{
					mDatas.get(3).set(position, new BaseData(getResources().getString(R.string.tools_toolsactivity_yaxoncamera_setting),"", R.drawable.switch_on, R.layout.base_text_bg_change_item));
					PrefsSys.setIsZenvotecCamera(true);
				}
				
			}
			//照片永久保存
			else if(position == 1)
			{
				// A missing or empty value counts as "1", the same default loadData uses. On a
				// fresh install, the first tap reads "1", shows the switch off and stores "0". Any
				// other parsed value takes the else branch and stores "1".
				String strReq = UserSettingDB.getInstance().getSetting("IsSavePic");
				if (TextUtils.isEmpty(strReq)) 
				{
					strReq = "1";
				} 
				int reqStatus = GpsUtils.strToInt(strReq);			
				if(reqStatus == 1)
				{
					mDatas.get(3).set(position, new BaseData("照片永久保存","", R.drawable.switch_off, R.layout.base_text_bg_change_item));
					UserSettingDB.getInstance().saveUserSetting("IsSavePic", "0");					
				}
				else
				{
					mDatas.get(3).set(position, new BaseData("照片永久保存","", R.drawable.switch_on, R.layout.base_text_bg_change_item));
					UserSettingDB.getInstance().saveUserSetting("IsSavePic", "1");	
				}
			}
			else if(position == 2)
			{
				//自动清理超过10天的照片
				String strReq = UserSettingDB.getInstance().getSetting("IsAutoClearPic");
				// This setting defaults to "0", so on a fresh install the first tap turns the
				// switch on and stores "1".
				if (TextUtils.isEmpty(strReq)) 
				{
					strReq = "0";
				} 
				int reqStatus = GpsUtils.strToInt(strReq);			
				if(reqStatus == 1)
				{
					mDatas.get(3).set(position, new BaseData("自动清理超过10天的照片","", R.drawable.switch_off, R.layout.base_text_bg_change_item));
					UserSettingDB.getInstance().saveUserSetting("IsAutoClearPic", "0");					
				}
				else
				{
					mDatas.get(3).set(position, new BaseData("自动清理超过10天的照片","", R.drawable.switch_on, R.layout.base_text_bg_change_item));
					UserSettingDB.getInstance().saveUserSetting("IsAutoClearPic", "1");	
				}
			}
			else if(position == 3)
			{
				Intent intent = new Intent(this, CityListActivity.class);
				startActivity(intent);
			}
			// Only section 3 changes mDatas in place, so only this section refreshes. The row that
			// opens a screen refreshes here as well.
			mScrollView.refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The title's left button closes this screen; the last listener argument is null.
		initLayoutAndTitle(getResources().getString(R.string.tools_toolsactivity_more), "", new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v) 
			{	
				ToolsActivity.this.finish();
			}
		}, null);
		
		// Rows must be loaded before the scroll view is given its data source and delegate, so the
		// sections exist when it first asks for them.
		loadData();
		
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Builds all four sections. The initial switch states in section 3 are read from the same
	 * stores, with the same empty-value defaults, as the toggles in didSelectRowAtIndexPath.
	 */
	private void loadData()
	{
		LinkedList<BaseData> seciton0 = new LinkedList<BaseData>();
		seciton0.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_ver_message), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		seciton0.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_program_update), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
	    seciton0.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_flow), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
	    LinkedList<BaseData> seciton1 = new LinkedList<BaseData>();
		seciton1.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_satellite_status), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		LinkedList<BaseData> seciton2 = new LinkedList<BaseData>();
		seciton2.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_baseinfo_update),"", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		seciton2.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_uploadList), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		seciton2.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_modify_pwd), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		seciton2.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_print_setting), "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		LinkedList<BaseData> section3 = new LinkedList<BaseData>();
		// The camera switch row shows switch_on only when the PrefsSys flag is true.
		if(!(PrefsSys.getIsZenvotecCamera()))
		{
			section3.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_yaxoncamera_setting), "", R.drawable.switch_off, R.layout.base_text_bg_change_item));
		}
		else 
		{
			section3.add(new BaseData(getResources().getString(R.string.tools_toolsactivity_yaxoncamera_setting),"", R.drawable.switch_on, R.layout.base_text_bg_change_item));
		}
		String strReq = UserSettingDB.getInstance().getSetting("IsSavePic");
		if (TextUtils.isEmpty(strReq)) //默认照片永久保存
		{
			strReq = "1";
		}
		// This variable is reused for both photo settings; true means the row shows switch_on.
		boolean bIsClearCamera = GpsUtils.strToInt(strReq) == 1 ? true : false;
		if(bIsClearCamera)
		{
			section3.add(new BaseData("照片永久保存", "", R.drawable.switch_on, R.layout.base_text_bg_change_item));
		}
		else
		{
			section3.add(new BaseData("照片永久保存", "", R.drawable.switch_off, R.layout.base_text_bg_change_item));
		}
		
		//自动清理超过十天的照片
		strReq = UserSettingDB.getInstance().getSetting("IsAutoClearPic");
		if (TextUtils.isEmpty(strReq)) //默认不自动清理
		{
			strReq = "0";
		}
		bIsClearCamera = GpsUtils.strToInt(strReq) == 1 ? true : false;
		if(bIsClearCamera)
		{
			section3.add(new BaseData("自动清理超过10天的照片", "", R.drawable.switch_on, R.layout.base_text_bg_change_item));
		}
		else
		{
			section3.add(new BaseData("自动清理超过10天的照片", "", R.drawable.switch_off, R.layout.base_text_bg_change_item));
		}
		
		//百度地图下载
		section3.add(new BaseData("百度地图下载", "", R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
				
		// The order of these adds fixes the section indices 0 to 3 that didSelectRowAtIndexPath
		// tests.
		mDatas.add(seciton0);
		mDatas.add(seciton1);
		mDatas.add(seciton2);
		mDatas.add(section3);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Stored under the keys "seq" and "offset", which onRestoreInstanceState reads back.
		outState.putInt("seq", mSeq);
		outState.putInt("offset", mOffset);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// If a key is absent, getInt returns 0.
		mSeq = savedInstanceState.getInt("seq");
		mOffset = savedInstanceState.getInt("offset");
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Closes a dialog that is still showing when the activity is destroyed and clears the
		// field.
		if(mUpdateDialog != null)
		{
			mUpdateDialog.cancel();
			mUpdateDialog = null;
		}
	}
	
	/**
	 * Receives the result of the manual login check and decides whether an update screen follows.
	 */
	private class ManualLoginCheckInformer implements Informer	
	{
		@Override
		public void informer(int result, AppType appData) throws IOException 
		{
			// The progress dialog is closed first, whatever the result is.
			mUpdateDialog.cancel();
			
			// A result of 1 means the check succeeded, and appData carries the acknowledgement. If
			// it reports more than zero new version nodes, it is passed to UpdateActivity under
			// the "Dn_LoginCheckAck" extra; otherwise a toast says the version is already the
			// latest.
			if(result == 1)
			{
				DnLoginCheckAckProtocol loginCheckAckResult = (DnLoginCheckAckProtocol)appData;
				if(loginCheckAckResult != null && loginCheckAckResult.getNewVersionNodeNum() > 0)
				{
					Intent intent = new Intent(ToolsActivity.this, UpdateActivity.class);
					intent.putExtra("Dn_LoginCheckAck", loginCheckAckResult);
					startActivity(intent);
				}
				else
				{
					new WarningView().toast(ToolsActivity.this, R.string.tools_toolsactivity_latest_ver_cue);
				}
			}
			else 
			{
				// For any other result, the code is given to WarningView, which chooses the
				// message to show.
				new WarningView().toast(ToolsActivity.this, result, null);
			}
		}
	}
}
