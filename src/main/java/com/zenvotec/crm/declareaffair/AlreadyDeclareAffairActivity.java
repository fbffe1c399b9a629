/*
 * Queries declared records of type 1 through the shared UpAttendanceReportQueryProtocol and lists
 * them, turning reason IDs into names from the user-code list "Thing" and states into text.
 * mAffairList is the single data list: QueryInformer replaces its contents, the adapter reads it,
 * and the click handler passes the chosen row on. An empty list hides the list view and shows a
 * placeholder layout instead.
 */
package com.zenvotec.crm.declareaffair;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 已申报事由列表页，作为本地Activity "test2" 嵌在AffairDeclareGroupActivity中；点击一条打开AffairDetailActivity
 */
public class AlreadyDeclareAffairActivity extends UniversalUIActivity {
	private ListView mListView;
	private LinearLayout mSmileLayout;
	private AffairAdapter mAdapter;
	/**
	 * Filled in place and never reassigned, so the adapter and the click listener always read the
	 * same list object.
	 */
	private ArrayList<DnAttendanceReportQueryProtocol> mAffairList = new ArrayList<DnAttendanceReportQueryProtocol>();
	private ArrayList<FormUserCode> mThingCode; // 事由代码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.common_listview_activity, 0, 0, null, null);
		// Taken before clearInstance on the shared UserCodeDB and kept for the whole page for name
		// lookups.
		mThingCode = UserCodeDB.getInstance().getUserCode("Thing");
		UserCodeDB.getInstance().clearInstance();
		mListView = (ListView) findViewById(R.id.listview);
		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);
		mAdapter = new AffairAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlreadyDeclareAffairActivity.this, AffairDetailActivity.class);
				// The row goes in as a Serializable extra under "affairdetail", which is why
				// DnAttendanceReportQueryProtocol implements Serializable.
				intent.putExtra("affairdetail", mAffairList.get(position));
				startActivity(intent);
			}
		});
		refresh();
	}

	/** 重新查询已申报的事由 */
	public void refresh() {
		// Also called by AffairActivity after a successful submit; each call starts a new request
		// on the shared protocol with a new QueryInformer.
		UpAttendanceReportQueryProtocol.getInstance().startQueryAffair(1, new QueryInformer());
	}

	private void setSmileLayoutVisible() {
		if (mAffairList.size() == 0) {
			mSmileLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mSmileLayout.setVisibility(View.GONE);
		}
	}

	private class QueryInformer implements Informer {
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Code 1 replaces the whole list, so repeated refreshes never duplicate rows; code 2
			// gets its own query-failed message, and any other code goes to WarningView as an
			// error code.
			if (ack == 1) {
				mAffairList.clear();
				// The unchecked cast relies on the query parser's result type; its data is never
				// null, because the parser puts in an empty list when the array fails to parse.
				mAffairList.addAll(((DnArrayAck<DnAttendanceReportQueryProtocol>) obj).getData());
				mAdapter.notifyDataSetChanged();
				setSmileLayoutVisible();
			} else if (ack == 2) {
				new WarningView().toast(AlreadyDeclareAffairActivity.this,
						getResources().getString(R.string.declareaffair_alreadydeclareaffairactivity_affair_query_fail));
			} else {
				new WarningView().toast(AlreadyDeclareAffairActivity.this, ack, null);
			}
		}
	}

	/**
	 * Linear search over the codes; an ID with no matching code shows an empty name, e.g. reason 7
	 * with no code 7 gives "".
	 */
	private String getReasonName(int reason) {
		for (FormUserCode code : mThingCode) {
			if (code.getId() == reason) {
				return code.getName();
			}
		}
		return "";
	}

	/**
	 * Only 2 and 3 have their own text; 1, 0 and any unexpected value all show as not yet
	 * verified.
	 */
	private String getStateString(int state) {
		if (state == 2) {
			return getResources().getString(R.string.declare_approve_state_verified);
		} else if (state == 3) {
			return getResources().getString(R.string.declare_approve_state_reject);
		}
		return getResources().getString(R.string.declare_approve_state_isnot_verified);
	}

	private class AffairAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAffairList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAffairList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ViewHolder in the tag, and every text and visibility is set on
		 * each call, so no text from an earlier row is left behind.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(AlreadyDeclareAffairActivity.this).inflate(R.layout.common_1_line_listview_item, null);
				holder = new ViewHolder();
				holder.leftText = (TextView) v.findViewById(R.id.text_one_line_item_1);
				holder.leftText2 = (TextView) v.findViewById(R.id.text_one_line_item_2);
				holder.rightText = (TextView) v.findViewById(R.id.text_one_line_item_3);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			DnAttendanceReportQueryProtocol affair = mAffairList.get(position);
			holder.leftText.setText(affair.getBeginTime() + " ~ " + affair.getEndTime());
			holder.leftText2.setVisibility(View.VISIBLE);
			holder.leftText2.setText(getReasonName(affair.getReason()));
			holder.rightText.setVisibility(View.VISIBLE);
			holder.rightText.setText(getStateString(affair.getState()));
			return v;
		}

		class ViewHolder {
			TextView leftText;
			TextView leftText2;
			TextView rightText;
		}
	}

	/**
	 * Cancels any pending query and clears the singleton, so the next page that uses the query
	 * creates a new instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpAttendanceReportQueryProtocol.getInstance().stopQueryAffair();
	}
}
