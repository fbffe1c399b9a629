/*
 * Lets an inspector review and record the check of one shop's registered scheme. onCreate reads
 * the shop and register ids, wires the suggestion box, the pass radio button and the history list,
 * and starts queryHistory, whose informer fills mHistoryList for HistoryAdapter to draw.
 * Submitting sends the ids, a result code and the text, and a confirmed success clears the box and
 * queries the history again. Both requests share one progress dialog, which each informer cancels
 * first.
 */
package com.zenvotec.crm.policycheck;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DbProcessTable;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动巡查：门店活动方案的考核建议（历次考核记录，提交本次考核结果与建议）
 */
public class PolicyCheckSuggestionActivity extends UniversalUIActivity {

	private int mShopId;
	private int mRegisterId;
	private EditText mSuggestionEt;
	private RadioButton mPassRb;
	private HistoryAdapter mAdapter;
	private ArrayList<JSONObject> mHistoryList = new ArrayList<JSONObject>();
	private ProgressDialog mProgressDialog;
	private BaseDbIoProtocol mQueryProtocol;
	private BaseDbIoProtocol mSubmitProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both ids default to 0 when the caller leaves them out, and they are passed unchanged to
		// the query and the submit call.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mRegisterId = getIntent().getIntExtra("RegisterId", 0);
		initLayoutAndTitle(R.layout.check_suggestion_layout, getResources().getString(R.string.activity_checksuggestion), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		mSuggestionEt = (EditText) findViewById(R.id.edit_suggestion);
		mPassRb = (RadioButton) findViewById(R.id.radio_pass);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new HistoryAdapter();
		listView.setAdapter(mAdapter);
		initBottomButton(getResources().getString(R.string.submit), submitListener, "", null, "", null, "", null, "", null);
		queryHistory();
	}

	private void queryHistory() {
		showProgress(R.string.querying);
		mQueryProtocol = new BaseDbIoProtocol(DbProcessTable.M_QUERYCHECKHISTORY, new HistoryInformer());
		mQueryProtocol.startDbBaseProcess(mShopId, mRegisterId);
	}

	private YXOnClickListener submitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			String suggestion = mSuggestionEt.getText().toString().trim();
			// The text is trimmed before the check, so input of only spaces is rejected with a
			// toast and nothing is sent.
			if (TextUtils.isEmpty(suggestion)) {
				new WarningView().toast(PolicyCheckSuggestionActivity.this, "请输入考核建议");
				return;
			}
			showProgress(R.string.submitting);
			mSubmitProtocol = new BaseDbIoProtocol(DbProcessTable.M_CHECKSUGGESTION, new SubmitInformer());
			// The result code is 1 when the pass button is checked and 2 otherwise, and the
			// trimmed suggestion is sent, not the raw text.
			mSubmitProtocol.startDbBaseProcess(mShopId, mRegisterId, mPassRb.isChecked() ? 1 : 2, suggestion);
		}
	};

	/**
	 * A dialog is created only when none is showing, so a second call while one is open keeps the
	 * first message.
	 */
	private void showProgress(int msgId) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(msgId));
		}
	}

	private void cancelProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelProgress();
		if (mQueryProtocol != null) {
			mQueryProtocol.stopDbProcess();
		}
		if (mSubmitProtocol != null) {
			mSubmitProtocol.stopDbProcess();
		}
		super.onDestroy();
	}

	/**
	 * 第一个结果集的行
	 */
	private static JSONArray firstSet(AppType obj) throws JSONException {
		// The reply is a JSON array of result sets: getResult text such as [[{...},{...}]] is
		// parsed, element 0 comes back from optString as the text [{...},{...}] and is parsed
		// again into the rows. An empty outer array gives an empty string, which the second parse
		// rejects with JSONException.
		return new JSONArray(new JSONArray(((DnDbIoProtocol) obj).getResult()).optString(0));
	}

	/**
	 * 考核记录查询结果：[[{"checkTime","personName","result","suggestion"},...]]
	 */
	private class HistoryInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelProgress();
			// A failed ack or an unexpected reply type only shows a toast built from the ack, and
			// the current history stays on screen.
			if (ack != 1 || !(obj instanceof DnDbIoProtocol)) {
				new WarningView().toast(PolicyCheckSuggestionActivity.this, ack, null);
				return;
			}
			// The list is cleared before parsing, so a parse failure leaves it empty or holding
			// only the rows read before the error.
			mHistoryList.clear();
			try {
				JSONArray rows = firstSet(obj);
				for (int i = 0; i < rows.length(); i++) {
					mHistoryList.add(rows.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 考核提交结果：[[{"ack","msg"}]]，ack 为1表示成功
	 */
	private class SubmitInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelProgress();
			if (ack != 1 || !(obj instanceof DnDbIoProtocol)) {
				new WarningView().toast(PolicyCheckSuggestionActivity.this, ack, null);
				return;
			}
			JSONObject result = null;
			try {
				result = firstSet(obj).optJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success needs both a parsed first row and that row's own ack field equal to 1; the
			// transport ack alone is not enough.
			if (result != null && result.optInt("ack") == 1) {
				new WarningView().toast(PolicyCheckSuggestionActivity.this, "提交成功");
				mSuggestionEt.setText("");
				// cancelProgress has already cleared the dialog field, so this query opens a new
				// dialog and reloads the history with the check just submitted.
				queryHistory();
			} else {
				// The server's msg is shown when present, and a missing row or an empty msg falls
				// back to the generic failure text.
				String msg = result == null ? "" : result.optString("msg");
				new WarningView().toast(PolicyCheckSuggestionActivity.this, TextUtils.isEmpty(msg) ? "提交失败" : msg);
			}
		}
	}

	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PolicyCheckSuggestionActivity.this).inflate(R.layout.base_text3_item, parent, false);
			}
			// A result of 1 reads as passed, and any other value, including a missing one read as
			// 0 by optInt, reads as failed.
			JSONObject item = mHistoryList.get(position);
			((TextView) convertView.findViewById(R.id.text_1)).setText(item.optString("checkTime") + "  " + item.optString("personName"));
			((TextView) convertView.findViewById(R.id.text_2)).setText(item.optInt("result") == 1 ? "合格" : "不合格");
			((TextView) convertView.findViewById(R.id.text_3)).setText(item.optString("suggestion"));
			return convertView;
		}
	}
}
