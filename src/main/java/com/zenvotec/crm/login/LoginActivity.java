/*
 * Drives the login screen: it checks that a name and password were typed, runs a server version
 * check and then a web login, and on success stores the returned session data in PrefsSys before
 * opening a main screen. A press goes through StartLogin, which branches on network state and on
 * the PrefsSys login-check flag. With the flag false, LoginCheckProtocol reports to
 * LoginCheckInformer, which either opens UpdateActivity or sets the flag and calls startWebLogin;
 * LoginProtocol then reports to LoginInformer. Without network, or on a network failure with the
 * stored credentials, the user may be offered an offline login. The two progress dialog fields
 * also mark requests in flight and are cleared by the informers and onDestroy.
 */
package com.zenvotec.crm.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.MainActivity;
import com.zenvotec.crm.MainNewStyleActivity;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.CrmUtils;
import com.zenvotec.crm.common.DBTable;
import com.zenvotec.crm.common.UserSettingDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.memomanage.MemoDB;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.tools.AboutActivity;
import com.zenvotec.crm.update.UpdateActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.debug.CrashExceptionHandler;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class LoginActivity extends Activity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText mEditName;
	private EditText mEditPassWord;
	/**
	 * Shown while LoginProtocol runs; set in startWebLogin and cancelled by LoginInformer or
	 * onDestroy.
	 */
	private Dialog mLoginProgressDialog;
	/**
	 * Non-null while a LoginCheckProtocol request is pending; startLoginCheck refuses to start a
	 * second check while it is set.
	 */
	private Dialog mLoginCheckProgressDialog;
	private YXOnClickListener mWebLoginBtnListener;
	/**
	 * Remember-password checkbox state; decides in LoginInformer whether the typed password is
	 * kept in PrefsSys after a successful login.
	 */
	private boolean mIsSelect;
	
	/**
	 * Request code used to tell the UpdateActivity result apart in onActivityResult.
	 */
	private static final int UPDATE_ACTIVITY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    CrashExceptionHandler.getInstance().init(CrmApplication.getAppContext());
    	PrefsSys.setIsLoginCheck(false);
	    PrefsSys.setIsWebLogin(false);
	    PrefsSys.setIsOfflineLogin(false);
	    PrefsSys.setIsBaseInfoParserFinish(false);
	    initView();
	    initCtrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The listener must be built before it is attached, so setWebLoginButtonListener runs ahead of
	 * findViewById for the login button.
	 */
	private void initView() {
		setContentView(R.layout.login_activity);
		
		setWebLoginButtonListener();
		findViewById(R.id.login_btn).setOnClickListener(mWebLoginBtnListener);
		findViewById(R.id.version_tv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				intent.setClass(LoginActivity.this, AboutActivity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.b, R.anim.a);
			}
			
		});
	}
	
	private void setWebLoginButtonListener() {
		mWebLoginBtnListener = new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				if (mEditName.getText().toString().trim().length() <= 0 && mEditPassWord.getText().toString().trim().length() <= 0) {
					new WarningView().toast(LoginActivity.this, getResources().getString(R.string.login_loginactivity_input_namepassword));
				} else if (mEditName.getText().toString().trim().length() <= 0) {
					new WarningView().toast(LoginActivity.this, getResources().getString(R.string.login_loginactivity_input_name));
				} else if (mEditPassWord.getText().toString().trim().length() <= 0) {
					new WarningView().toast(LoginActivity.this, getResources().getString(R.string.login_loginactivity_input_password));
				} else {
			        // A stored user name that differs from the typed one means a different
			        // account, so the user must confirm the switch (which wipes that account's
			        // local data) before login proceeds.
			        if (PrefsSys.getUserName().length() != 0 && !mEditName.getText().toString().trim().equals(PrefsSys.getUserName())) {
				        changeUserWebLogin();
			        } else {
					    StartLogin();
			        }
				}
			}
		};
	}
	
	private void initCtrl() {
		mEditName = (EditText) findViewById(R.id.edit_name);
    	mEditPassWord = (EditText) findViewById(R.id.edit_password);
    	// Sets the keyboard to numeric without changing how the field treats its text.
    	mEditPassWord.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		ImageView imageViewSelect = (ImageView) findViewById(R.id.image_select);
    	View mSelectLayout = findViewById(R.id.linearlayout_select);
		
	    mEditName.setText(PrefsSys.getUserName());
		// When a name is stored, the trimmed text of the field is written back, so PrefsSys holds
		// the same value the login comparisons later trim and test against.
		if (PrefsSys.getUserName() != null && PrefsSys.getUserName().length() > 0) {
			PrefsSys.setUserName(mEditName.getText().toString().trim());
		}

		// A non-empty stored password means it was remembered last time, so the checkbox starts
		// ticked and the password is prefilled.
		if (PrefsSys.getPassword() != null && PrefsSys.getPassword().length() > 0) {
			mIsSelect = true;
			imageViewSelect.setImageResource(R.drawable.imageview_multi_sel);
			mEditPassWord.setText(PrefsSys.getPassword());
		} else {
			mIsSelect = false;
			imageViewSelect.setImageResource(R.drawable.imageview_multi_unsel);
		}
		
		mSelectLayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Toggling only flips the flag and the icon; nothing is written to PrefsSys until
				// a web login succeeds.
				mIsSelect = !mIsSelect;
				
				ImageView imageViewSelect = (ImageView) findViewById(R.id.image_select);
				if (mIsSelect) {
					imageViewSelect.setImageResource(R.drawable.imageview_multi_sel);
				} else {
					imageViewSelect.setImageResource(R.drawable.imageview_multi_unsel);
				}
			}
		});
	}

	private void StartLogin() {
		// With no connection the user is sent to the network dialog instead; otherwise the
		// login-check flag picks the step: false means the version check has not passed yet, true
		// means go straight to web login.
		if(!NetWork.isNetWorkConnected()){
			openNetWorkSetting();
		}else{
	        if (!PrefsSys.getIsLoginCheck()) {
	        	startLoginCheck();
	        } else {
	        	startWebLogin();
	        }
		}
	}
	
	private void startLoginCheck() {
		// Returns without doing anything when the simulator flag is set or a check is already
		// pending, so a second press cannot start a duplicate request.
		if (Config.mIsSimulator ||  mLoginCheckProgressDialog != null) {
			return;
		}
		String strName = mEditName.getText().toString().trim();
		WorklogManage.saveWorklog(1, 0, strName, 0);
		mLoginCheckProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.login_loginactivity_isconnecting));
		// The dialog can't be dismissed by the user; Dialog.cancel() still runs the cancel
		// listener, so when LoginCheckInformer or onDestroy cancels it, stopLoginCheck is called
		// too.
		mLoginCheckProgressDialog.setCancelable(false);
		mLoginCheckProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginCheckProtocol.getInstance().stopLoginCheck();
			}
		});
		LoginCheckProtocol.getInstance().startLoginCheck(false, strName, mEditPassWord.getText().toString().trim(), new LoginCheckInformer());
	}

	private void startWebLogin() {
		// Shows the login dialog only when no check dialog is on screen; on the usual path
		// LoginCheckInformer has already cancelled and cleared the check dialog before calling
		// here.
		if (mLoginCheckProgressDialog == null || !mLoginCheckProgressDialog.isShowing()) {
			mLoginProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.login_loginactivity_islogining));
			// Cancelling this dialog by hand, or through LoginInformer or onDestroy calling
			// cancel(), stops the login request through the listener.
			mLoginProgressDialog.setCancelable(true);
			mLoginProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoginProtocol.getInstance().stopLogin();
				}
			});
		}

		String strName = mEditName.getText().toString().trim();
    	WorklogManage.saveWorklog(1, 0, strName + " WebLogin", 0);
    	// The last saved phone status goes out with the login request.
    	JSONArray phoneStatus = RunLogDB.getInstance().getLastPhoneStatusFromDatabase();
		LoginProtocol.getInstance().startLogin(strName, mEditPassWord.getText().toString().trim(), phoneStatus, new LoginInformer());
	}
	
	private void changeUserWebLogin() {
		String mMsgHint = getResources().getString(R.string.login_loginactivity_query_change_username);
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				// Data is wiped before StartLogin so the new account begins with reset timestamps,
				// ids and a cleared login-check flag, which forces a fresh version check.
				changeUserCleanData();
				StartLogin();
			}
		}, mMsgHint);
		dv.show();
	}
	
	private void changeUserCleanData() {
    	// The table clear runs on its own thread and is not awaited, so the PrefsSys resets below
    	// and the following StartLogin go ahead at once.
    	new Thread(new Runnable() {
    		public void run() {
    			DBTable.clearUserDataTable();
    		}
        }).start();
    	
    	PrefsSys.setOldTimeStamp("2000-01-01 00:00:00");
    	PrefsSys.setNewTimeStamp("2000-01-01 00:00:00");
    	PrefsSys.setUserId(0);
    	PrefsSys.setGroupId(0);
    	PrefsSys.setOrgId(0);
    	PrefsSys.setOrgName("");
    	// Photo size goes back to 1280 high by 960 wide.
    	PrefsSys.setPhotoHeight(1280);
    	PrefsSys.setPhotoWidth(960);
    	PrefsSys.setIsChangeUserName(true);
    	PrefsSys.setTodaySendShopNum(0);
    	PrefsSys.setTodayTakePhotoNum(0);
    	PrefsSys.setNoticeTime("");
    	PrefsSys.setUnapproveItemTimestamp("2000-01-01");
    	PrefsSys.setOldNeedApproveNum(0);
    	PrefsSys.setMorningMeetingNum(0);
    	PrefsSys.setHighLevelQuery("");
    	// Clearing this makes the next StartLogin run the version check again.
    	PrefsSys.setIsLoginCheck(false);
	}

	private void openNetWorkSetting() {
		String mMsgHint = getResources().getString(R.string.login_loginactivity_query_opennet);
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				try {
					GpsUtils.gotoSettingWifiActivity(LoginActivity.this);
					new WarningView().toast(LoginActivity.this, R.string.login_loginactivity_please_opennet);
				} catch (Exception e) {
					new WarningView().toast(LoginActivity.this, R.string.login_loginactivity_please_opennet);
				}
			}
		}, new DialogView.CancelListener() {
			@Override
			public void onClick() {
				if (PrefsSys.getUserName().length() > 0 && PrefsSys.getUserId() > 0) {
					String strTodayHasLogin = UserSettingDB.getInstance().getSetting("IsTodayLogin");
					int nTodayLogin = GpsUtils.strToInt(strTodayHasLogin);
					if (nTodayLogin == 1) {
						startOfflineLogin();
					}
				}
			}
		}, mMsgHint);
		dv.show();
		// Called after show(), so the confirm button shows the network-settings text in place of
		// its default label.
		dv.setConfirmBtnText(R.string.login_loginactivity_setnet);
	}
	
	private void startOfflineLogin() {
		String mMsgHint = getResources().getString(R.string.login_loginactivity_query_offline);
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				String strName = mEditName.getText().toString().trim();
				WorklogManage.saveWorklog(1, 0, strName + " 离线登录", 1);
				
				// Offline mode skips the server: it sets the offline flag, records the current
				// time as the login time, saves a phone status entry and opens the main screen for
				// interface style 1 or the new style otherwise; the tab screen is never chosen on
				// this path.
				PrefsSys.setIsOfflineLogin(true);
				PrefsSys.setUpLoginTime(GpsUtils.getDateTime());
				RunLogDB.getInstance().savePhoneStatusToDatabase(true);
				Intent intent = new Intent();
				if(PrefsSys.getInterfaceStyle() == 1) {
					intent.setClass(LoginActivity.this, MainActivity.class); 
				} else {
					intent.setClass(LoginActivity.this, MainNewStyleActivity.class); 
				}
				startActivity(intent);
				finish();
			}
		}, mMsgHint);
		dv.show();
		dv.setConfirmBtnText(R.string.login_loginactivity_offline);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the checkbox flag is saved; the field text is restored by the views themselves.
		outState.putBoolean("isSelect", mIsSelect);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsSelect = savedInstanceState.getBoolean("isSelect");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and exits the whole app, then still passes the key on to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CrmApplication.getApp().exitApp();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Cancelling each dialog fires its cancel listener; both protocols are then stopped
		// explicitly as well, so no informer runs against this destroyed screen.
		if (mLoginProgressDialog != null) {
			mLoginProgressDialog.cancel();
			mLoginProgressDialog = null;
		}
		if (mLoginCheckProgressDialog != null) {
			mLoginCheckProgressDialog.cancel();
			mLoginCheckProgressDialog = null;
		}
	    LoginCheckProtocol.getInstance().stopLoginCheck();
		LoginProtocol.getInstance().stopLogin();
		super.onDestroy();
	}
	
	private class LoginInformer implements Informer {
		@Override
		public void informer(int msg, AppType Obj) throws IOException {
			// Both dialogs are closed first, whatever the result, and the web-login flag is
			// cleared so it becomes true only on a successful acknowledgement.
			if (mLoginCheckProgressDialog != null) {
				mLoginCheckProgressDialog.cancel();
				mLoginCheckProgressDialog = null;
			}
			if (mLoginProgressDialog != null) {
				mLoginProgressDialog.cancel();
				mLoginProgressDialog = null;
			}
			PrefsSys.setIsWebLogin(false);
			// Offline fallback applies only to a network error with no result object when the
			// typed name and password equal the stored ones, e.g. a remembered password and
			// unchanged fields; with an empty stored password the match fails and the error branch
			// runs.
			if (Obj == null && msg == HttpProtocol.NETWORK_ERROR
					&& PrefsSys.getUserName().length() > 0 && PrefsSys.getUserId() > 0 
					&& mEditName.getText().toString().trim().equals(PrefsSys.getUserName())
					&& mEditPassWord.getText().toString().trim().equals(PrefsSys.getPassword())) {
				startOfflineLogin();
			} else if (msg == 1) {
				DnLoginProtocol loginResult = (DnLoginProtocol) Obj;
				// Ack 1 is success; ack 2 clears the user id and the stored and typed password and
				// reports a wrong password; ack 3 clears the user id and shows a toast; any other
				// ack does nothing.
				if (null != loginResult && loginResult.getAck() == 1) {
					PrefsSys.setUserId(loginResult.getUserId());
					PrefsSys.setGroupId(loginResult.getGroupId());
					PrefsSys.setOrgId(loginResult.getOrgId());
					PrefsSys.setOrgName(loginResult.getOrgName());
					PrefsSys.setPersonName(loginResult.getPersonName());
					FileManager.createDir(Constant.CRM_DIR);
					FileManager.changeMod("700", Constant.CRM_DIR);
					FileManager.createDir(Constant.FILE_IMAGE_DIR);
					FileManager.changeMod("700", Constant.FILE_IMAGE_DIR);
					FileManager.createDir(Constant.CHECK_IMAGE_DIR);
					FileManager.changeMod("700", Constant.CHECK_IMAGE_DIR);
					
					// The password is stored only when the checkbox is ticked, otherwise any
					// stored one is erased; the name is always stored.
					if (mIsSelect) {
						PrefsSys.setPassword(mEditPassWord.getText().toString().trim());
					} else {
						PrefsSys.setPassword("");
					}
					PrefsSys.setUserName(mEditName.getText().toString().trim());
					PrefsSys.setIsWebLogin(true);
					UserSettingDB.getInstance().saveUserSetting("IsTodayLogin", "1");
					
					// The server time is passed to both the system-time and the time-difference
					// setters.
					GpsUtils.setSystemTime(loginResult.getCurrentTime());
					GpsUtils.setDifferTime(loginResult.getCurrentTime());
					PrefsSys.setTimecard(GpsUtils.arrayToString(loginResult.getCard(), ","));
					PrefsSys.setBeginTime(loginResult.getBeginTime());
					PrefsSys.setEndTime(loginResult.getEndTime());
					PrefsSys.setUseCache(loginResult.getUseCache());
					PrefsSys.setIsEncrypt(loginResult.getEncrypt());
					PrefsSys.setNewTimeStamp(loginResult.getDataStamp());
					PrefsSys.setInterfaceStyle(loginResult.getInterFaceStyle());
					PrefsSys.setSignPhoto(loginResult.getSignPhoto());
					Config.setEnID(loginResult.getOrgNo());
					List<RightDetail> rightStrs = loginResult.getRight();
					// In demo mode one extra right entry is added before the rights are saved as a
					// JSON array.
					if(Config.mIsDemoMode) {
						RightDetail test = new RightDetail();
						test.setCode("M_YWYJCX");
						test.setTag("业绩查询");
						rightStrs.add(test);
					}
					PrefsSys.setRight(CrmUtils.getRightJsonArray(rightStrs).toString());
					List<MenuGroupDetail> menuGroupDetails = loginResult.getMenuGroup();
					boolean hasMenuGroup = false;
					if(null != menuGroupDetails && menuGroupDetails.size() > 0){
						hasMenuGroup = true;
						PrefsSys.setMenuGroup(CrmUtils.getGroupMenuJsonArray(menuGroupDetails).toString());
					}
					int unReadMemoNum = MemoDB.getInstance().getUnreadMemoCount(); //获取未阅读备忘录数
					PrefsSys.setUnreadMemoNum(unReadMemoNum);
					Intent intent = new Intent();
					// Any non-empty menu group list routes to the tab screen; otherwise interface
					// style 1 picks MainActivity and every other value the new-style screen.
					if(hasMenuGroup) {
						intent.setClass(LoginActivity.this, MainTabActivity.class);
					} else {
						int nInterFaceStyle = PrefsSys.getInterfaceStyle();
						if (nInterFaceStyle == 1) {
							intent.setClass(LoginActivity.this, MainActivity.class);
						} else {
							intent.setClass(LoginActivity.this, MainNewStyleActivity.class);
						}
					}

					if(!GpsUtils.getWorkDate().equals(PrefsSys.getSystemDate())) {
						PrefsSys.setSystemDate(GpsUtils.getWorkDate());
					}
					// The static flag on LoginProtocol decides whether the stored phone status is
					// replaced by one fresh entry and the login time set from the server time.
					if(LoginProtocol.isRunLogSuccess) {
						PrefsSys.setUpLoginTime(loginResult.getCurrentTime());
						RunLogDB.getInstance().clearPhoneStatusFromDatabase();
						RunLogDB.getInstance().savePhoneStatusToDatabase(true);
					}
					startActivity(intent);
					finish();
				} else if (null != loginResult && loginResult.getAck() == 2) {
					PrefsSys.setUserId(0);
			    	PrefsSys.setPassword("");
					mEditPassWord.setText("");
					new WarningView().toast(LoginActivity.this, getResources().getString(R.string.login_loginactivity_password_error));
				} else if (null != loginResult && loginResult.getAck() == 3) {
					PrefsSys.setUserId(0);
					new WarningView().toast(LoginActivity.this, "非工作时间无法登录系统");
				}
			} else {
				// Code 600 also clears the login-check flag, so the next press runs the version
				// check again; every failure clears the user id and shows a toast built from the
				// code.
				if (msg == 600) {
					if (mLoginCheckProgressDialog != null) {
						mLoginCheckProgressDialog.cancel();
						mLoginCheckProgressDialog = null;
					}
					PrefsSys.setIsLoginCheck(false);
				}
				PrefsSys.setUserId(0);
				
				new WarningView().toast(LoginActivity.this, msg, null);
				YXLog.i(TAG, "result" + msg);
			}
		}
	}

	private void autoClearPic(){
		String strIsAutoClear = UserSettingDB.getInstance().getSetting("IsAutoClearPic");
		// Matched photos are deleted only when the IsAutoClearPic setting is exactly "1".
		if(strIsAutoClear.equals("1")){
			PhotoMsgDB.getInstance().deleteMatchPhoto();
		}
    }
	
	private class LoginCheckInformer implements Informer {
		@Override
		public void informer(int msg, AppType Obj) throws IOException {
			if (mLoginCheckProgressDialog != null) {
				mLoginCheckProgressDialog.cancel();
				mLoginCheckProgressDialog = null;
			}
			// The flag is cleared on every result and set again only when the check lets login go
			// on.
			PrefsSys.setIsLoginCheck(false);
			if (msg == 1) {
				autoClearPic();
				DnLoginCheckAckProtocol loginCheckAckResult = (DnLoginCheckAckProtocol) Obj;
				// Versions are compared as strings with String.compareTo, character by character;
				// for example "2.1" counts as newer than an installed "2.0".
				if (null != loginCheckAckResult && loginCheckAckResult.getNewVersionNodeNum() > 0
						&& loginCheckAckResult.getProgramVersion().compareTo(PrefsSys.getVersion()) > 0) { // 版本不一致
					// For an optional update the flag is set ahead, so if the user comes back
					// without updating, the next press skips the check and goes straight to web
					// login.
					if (loginCheckAckResult.getIsMust() != 1) {
						PrefsSys.setIsLoginCheck(true);
					}
					Intent intent = new Intent(LoginActivity.this, UpdateActivity.class);
					intent.putExtra("Dn_LoginCheckAck", loginCheckAckResult);
					startActivityForResult(intent, UPDATE_ACTIVITY);
				} else if (null != loginCheckAckResult) {
					WorklogManage.saveWorklog(1, 0, loginCheckAckResult.getUrlLogin(), 1);
					PrefsSys.setIsLoginCheck(true);
					startWebLogin();
				}

			} else if (msg == 2) {
				String mMsgHint = getResources().getString(R.string.result_errregister);
				new WarningView().toast(LoginActivity.this, msg, mMsgHint);
			} else {
				if (msg == HttpProtocol.NETWORK_ERROR) {
					// On a network error the APN state is switched on a background thread while
					// the toast is shown at once.
					new Thread(new Runnable(){
						public void run(){
							NetWork.switchAPNState(LoginActivity.this);
						}
					}).start();
				}
				new WarningView().toast(LoginActivity.this, msg, null);
			}
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no intent is ignored; only an UpdateActivity result whose WebLogin extra
		// is true goes on to web login, after setting the flag so later presses skip the check.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case UPDATE_ACTIVITY:
			boolean isLogin = data.getExtras().getBoolean("WebLogin", false);
			if (isLogin) {
				PrefsSys.setIsLoginCheck(true);
				startWebLogin();
			}
			break;
		default:
			break;
		}
	}
}
