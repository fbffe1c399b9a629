/*
 * Collects a start date, an end date and a reason from the user-code list "Thing", checks them,
 * and posts one record through the shared UpAttendanceReportAddProtocol while a cancellable
 * progress dialog is shown. Dates are kept as yyyy-MM-dd strings that only the picker callback
 * writes and that are read back when the picker reopens. SubmitInformer closes the dialog and
 * decides from the reply's own ack whether the submit succeeded.
 */
package com.zenvotec.crm.declareaffair;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事由登记页，作为本地Activity "test1" 嵌在AffairDeclareGroupActivity中；
 * 提交成功后刷新 "test2" 已申报列表并切换到该页
 */
public class AffairActivity extends UniversalUIActivity {
	private TextView mStartDateTex; // 开始日期
	private TextView mEndDateTex; // 结束日期
	private Spinner mReasonSpinner; // 事由
	private EditText mRemarkEdit; // 事项说明
	/**
	 * Empty means not chosen yet; the setters turn null into empty so the length checks never meet
	 * null.
	 */
	private String mStrStartDate = "";
	private String mStrEndDate = "";
	/**
	 * Spinner positions index straight into this list, so its order must stay the same as the
	 * names given to the adapter.
	 */
	private ArrayList<FormUserCode> mThingCode; // 事由代码
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.declareaffair_affair_activity, 0, 0, null, null);
		initView();
	}

	private void initView() {
		mStartDateTex = (TextView) findViewById(R.id.text_start_date);
		mEndDateTex = (TextView) findViewById(R.id.text_end_date);
		mReasonSpinner = (Spinner) findViewById(R.id.spinner_reason);
		mRemarkEdit = (EditText) findViewById(R.id.edit_remark);
		// The list is taken before clearInstance is called on the shared UserCodeDB, and this page
		// keeps using it afterwards.
		mThingCode = UserCodeDB.getInstance().getUserCode("Thing");
		UserCodeDB.getInstance().clearInstance();
		// names[i] mirrors mThingCode[i], which lets submit map the selected position back to a
		// code ID.
		String[] names = new String[mThingCode.size()];
		for (int i = 0; i < mThingCode.size(); i++) {
			names[i] = mThingCode.get(i).getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.common_spinner, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mReasonSpinner.setAdapter(adapter);
		mStartDateTex.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				selectDate(true);
			}
		});
		mEndDateTex.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				selectDate(false);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				submit();
			}
		});
	}

	/** 选择开始或结束日期，未选过时从今天开始 */
	private void selectDate(final boolean isStart) {
		// A blank date opens the picker on today; otherwise GpsUtils.getDateBytes splits the
		// stored string into year, month and day, and the month is lowered by one to Calendar's
		// 0-based months, so a stored month of 3 opens as 2.
		String date = isStart ? mStrStartDate : mStrEndDate;
		Calendar calendar = Calendar.getInstance();
		int year = (date.length() == 0) ? calendar.get(Calendar.YEAR) : GpsUtils.getDateBytes(date)[0];
		int month = (date.length() == 0) ? calendar.get(Calendar.MONTH) : GpsUtils.getDateBytes(date)[1] - 1;
		int day = (date.length() == 0) ? calendar.get(Calendar.DAY_OF_MONTH) : GpsUtils.getDateBytes(date)[2];
		new YXDateView(this, new YXDateView.DateListener() {
			public void onDateChange(int year, int month, int day) {
				// Month and day are zero-padded to two digits, e.g. 3 and 9 become 03 and 09,
				// which keeps the fixed width that the string comparison in submit depends on.
				DecimalFormat decimal = new DecimalFormat("00");
				String newDate = year + "-" + decimal.format(month) + "-" + decimal.format(day);
				if (isStart) {
					setmStrStartDate(newDate);
					mStartDateTex.setText(newDate);
				} else {
					setmStrEndDate(newDate);
					mEndDateTex.setText(newDate);
				}
			}
		}, year, month, day);
	}

	/** 检查并提交事由 */
	private void submit() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast;
		// nothing is sent until all pass.
		if (mStrStartDate.length() == 0) {
			new WarningView().toast(this, getResources().getString(R.string.declare_please_input_start_date_interval));
			return;
		}
		if (mStrEndDate.length() == 0) {
			new WarningView().toast(this, getResources().getString(R.string.declare_please_input_end_date_interval));
			return;
		}
		// 日期格式为yyyy-MM-dd，按字符串比较即按日期先后比较
		if (mStrEndDate.compareTo(mStrStartDate) < 0) {
			new WarningView().toast(this, getResources().getString(R.string.declare_please_input_date_err_interval));
			return;
		}
		// Nothing selected, as with an empty code list, gives a negative position, so this range
		// check also guards the get below.
		int position = mReasonSpinner.getSelectedItemPosition();
		if (position < 0 || position >= mThingCode.size()) {
			new WarningView().toast(this, getResources().getString(R.string.declareaffair_affairactivity_please_select_affair));
			return;
		}
		// A JSONException is only printed, so the request still goes out with whatever fields were
		// put before it.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("beginTime", mStrStartDate);
			jsonObj.put("endTime", mStrEndDate);
			jsonObj.put("type", 1); // 1为事由
			jsonObj.put("reason", mThingCode.get(position).getId());
			jsonObj.put("remark", mRemarkEdit.getText().toString());
			jsonObj.put("upTime", GpsUtils.getDateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cancelling the dialog stops the shared add request; stopAddAffair also drops the
		// singleton, so the next submit gets a new instance.
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
				getResources().getString(R.string.submitting_request));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				UpAttendanceReportAddProtocol.getInstance().stopAddAffair();
			}
		});
		UpAttendanceReportAddProtocol.getInstance().startAddAffair(jsonObj, new SubmitInformer());
	}

	/**
	 * Handles the add reply. An informer code other than 1 goes to WarningView as an error code;
	 * with code 1 the DnAck's own ack decides between success and the overlap message.
	 */
	private class SubmitInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (ack == 1) {
				DnAck result = (DnAck) obj;
				if (result.getAck() == 1) {
					new WarningView().toast(AffairActivity.this,
							getResources().getString(R.string.declareaffair_affairactivity_affair_submit_success));
					mRemarkEdit.setText("");
					// The parent must be AffairDeclareGroupActivity with a local activity "test2"
					// of the list type; otherwise the casts throw ClassCastException, or refresh
					// throws NullPointerException when the page is missing.
					AffairDeclareGroupActivity activity = (AffairDeclareGroupActivity) getParent();
					AlreadyDeclareAffairActivity listActivity = (AlreadyDeclareAffairActivity) activity
							.getLocalActivityManager().getActivity("test2");
					listActivity.refresh();
					activity.comeToPage1();
				} else {
					// 服务器拒收与已申报事由时间重叠的申报
					new WarningView().toast(AffairActivity.this,
							getResources().getString(R.string.declareaffair_affairactivity_affair_time_overlap));
				}
			} else {
				new WarningView().toast(AffairActivity.this, ack, null);
			}
		}
	}

	public String getmStrStartDate() {
		return mStrStartDate;
	}

	/**
	 * Null is stored as empty so submit and selectDate can call length() without a null check.
	 */
	public void setmStrStartDate(String strStartDate) {
		this.mStrStartDate = strStartDate == null ? "" : strStartDate;
	}

	public String getmStrEndDate() {
		return mStrEndDate;
	}

	public void setmStrEndDate(String strEndDate) {
		this.mStrEndDate = strEndDate == null ? "" : strEndDate;
	}

	public TextView getmStartDateTex() {
		return mStartDateTex;
	}

	public TextView getmEndDateTex() {
		return mEndDateTex;
	}
}
