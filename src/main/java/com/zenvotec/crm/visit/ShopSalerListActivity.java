/*
 * Shows the promoters of one shop for one visit step. They are read from the local ShopSalerDB,
 * and when none are stored they are downloaded through UpQueryShopSalerProtocol, saved and read
 * again. onCreate takes the scheme, step and shop ids from the Intent, loads the step's first
 * field definition and its exec claim, then builds the list. Tapping a row opens
 * ShopSalerDetailActivity. isCanClose gates leaving: it compares the work count from
 * ShopSalerRecordDB with the list size and the exec claim, and it marks the step done in
 * VisitSchemeDB when the rule is met.
 */
package com.zenvotec.crm.visit;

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

import com.zenvotec.crm.basicinfo.FormShopSaler;
import com.zenvotec.crm.basicinfo.ShopSalerDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopSalerListActivity extends UniversalUIActivity
{

	/**
	 * Only the first field definition of this scheme step; it is handed unchanged to every detail
	 * screen.
	 */
	private VisitFieldInfo mVisitFieldInfo;
	/**
	 * When true, a back press that passes the close check asks to end the whole visit instead of
	 * simply returning.
	 */
	private boolean mIsSingleStep;
	private int mStepId;
	private int mShopId;
	/**
	 * Exec claim of the step: 1 needs at least one recorded promoter and 2 needs a record for
	 * every promoter; any other value sets no minimum.
	 */
	private int mExecType;
	/**
	 * Replaced by each database read; the adapter always reads through this field, so reassigning
	 * it and notifying the adapter refreshes the rows.
	 */
	private ArrayList<FormShopSaler> mShopSalerList = new ArrayList<FormShopSaler>();
	private MyAdapter mAdapter;
	/**
	 * Empty-state layout; its visibility is decided once in initCtrl from the list as loaded in
	 * onCreate.
	 */
	private LinearLayout mSmileLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);

		ArrayList<VisitFieldInfo> fieldarrays = VisitSchemeDB.getInstance()
				.getFieldArrayData(schemeId, mStepId, 0);
		// Assumes the step defines at least one field; an empty result would throw here.
		mVisitFieldInfo = fieldarrays.get(0);

		mShopSalerList = ShopSalerDB.getInstance().getInfo(mShopId);
		mExecType = VisitSchemeDB.getInstance().getStepData(schemeId, mStepId)
				.getExecClaim();
		// 若本地无数据，则联网下载
		if (null == mShopSalerList || 0 == mShopSalerList.size())
			UpQueryShopSalerProtocol.getInstance().startQuery(mShopId,
					new QueryResultInform());

		// The title back button goes through onBackPressed, so the same close checks apply to both
		// ways out.
		initLayoutAndTitle(R.layout.common_listview_activity,
				R.string.visit_shopsalerlistactivity_saler, 0,
				new YXOnClickListener() {

					@Override
					public void onNewClick(View v) {
						onBackPressed();
					}
				}, null);
		initCtrl();

	}

	private void initCtrl()
	{
		ListView topview = (ListView) findViewById(R.id.listview);
		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);
		mAdapter = new MyAdapter();
		topview.setAdapter(mAdapter);
		topview.setOnItemClickListener(itemClickListener);

		if (null != mShopSalerList && 0 != mShopSalerList.size())
			mSmileLayout.setVisibility(View.GONE);
		else
			mSmileLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed()
	{
		// The close check runs first, and it may update the step status even when the activity
		// then stays open behind the end-visit dialog.
		if (isCanClose())
		{
			if (!mIsSingleStep)
				super.onBackPressed();
			else
				openQueryEndVisitDialog();
		}
	}

	private boolean isCanClose()
	{
		boolean isclose = true;
		// Number of promoter work records as ShopSalerRecordDB reports it, compared below with the
		// list size.
		int count = ShopSalerRecordDB.getInstance().getSalerWorkCount();

		// Branches are tried in order and the first match decides. Example: with 3 promoters and
		// exec claim 2, a count of 2 shows a toast and blocks closing, while a count of 3 falls
		// through to the last branch and marks the step done.
		if (mShopSalerList.size() == 0)
		{
			// 无促销员,可退出
			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(),
					mStepId, 1);
		} else if (count == 0 && mExecType == 1 && mShopSalerList.size() > 0)
		{
			new WarningView().toast(this,
					"请至少完成一条促销员管理列表记录");
			isclose = false;
		} else if (count < mShopSalerList.size() && mExecType == 2)
		{
			new WarningView().toast(this,
					"请完成所有促销员管理列表记录");
			isclose = false;
		} else if (count > 0)
			// 管理数量为0时,不算完成
			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(),
					mStepId, 1);
		return isclose;
	}

	private void openQueryEndVisitDialog()
	{
		// The prompt text is the resource string followed by the visit tag label from
		// SystemCodeDB.
		String hint = getResources().getString(R.string.visit_query_endvisit);
		hint += SystemCodeDB.getInstance().getVisitTag();
		new DialogView(this, new DialogView.ConfirmListener()
		{

			@Override
			public void onClick()
			{
				// Confirming ends the activity directly rather than through super.onBackPressed.
				finish();
			}
		}, hint).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent = new Intent();
			intent.putExtra("VisitFieldInfo", mVisitFieldInfo);
			// The promoter is put as a Serializable, so the cast needs FormShopSaler to be
			// serializable or it throws when a row is tapped.
			intent.putExtra("FormShopSaler", (Serializable) mShopSalerList.get(position));
			intent.putExtra("ShopId", mShopId);
			intent.setClass(ShopSalerListActivity.this,
					ShopSalerDetailActivity.class);
			startActivity(intent);

		}

	};

	/**
	 * Rows are read straight from mShopSalerList by position, never through getItem.
	 */
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mShopSalerList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// View holder pattern: the three text views are looked up once per inflated row and
			// reused when Android recycles it.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(ShopSalerListActivity.this)
						.inflate(R.layout.common_2_line_listview_item, null);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_3);
				// Made visible only at inflation; recycled rows keep that state.
				holder.tx2.setVisibility(View.VISIBLE);
				holder.tx3 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_5);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tx1.setText(mShopSalerList.get(position).getName());
			// The promoter's type code is shown as its name from the SalerType user code table.
			holder.tx2.setText(UserCodeDB.getInstance().getUserCodeNameById(
					"SalerType", mShopSalerList.get(position).getType()));
			holder.tx2.setTextColor(getResources().getColor(R.color.gray));
			// The work-time label and the value are joined into one string.
			holder.tx3.setText(getResources().getString(
					R.string.visit_shopsalerlistactivity_worktime)
					+ mShopSalerList.get(position).getWorkTime());

			return convertView;
		}

		class ViewHolder
		{
			TextView tx1;
			TextView tx2;
			TextView tx3;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list itself is not saved; onRestoreInstanceState reads it again from ShopSalerDB
		// using the saved shop id.
		outState.putInt("ShopId", mShopId);
		outState.putBoolean("IsSingleStep", mIsSingleStep);
		outState.putSerializable("VisitFieldInfo", mVisitFieldInfo);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mShopId = savedInstanceState.getInt("ShopId");
		mIsSingleStep = savedInstanceState.getBoolean("IsSingleStep");
		mVisitFieldInfo = (VisitFieldInfo) savedInstanceState
				.getSerializable("VisitFieldInfo");
		// On a new instance the list already comes from onCreate, so it is read again only if it
		// is still empty.
		if (null == mShopSalerList || 0 == mShopSalerList.size())
			mShopSalerList = ShopSalerDB.getInstance().getInfo(mShopId);
	}

	private class QueryResultInform implements Informer
	{

		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			// An ack of 1 means success; any other code is passed to WarningView, which chooses
			// the message.
			if (1 == ack)
			{
				UpQueryShopSalerProtocol.DnShopSalerArray queryResult = (UpQueryShopSalerProtocol.DnShopSalerArray) obj;
				if (null != queryResult)
				{
					List<FormShopSaler> queryList = queryResult
							.getShopSalerList();
					// An empty download leaves the database, the list and the adapter untouched.
					if (queryList.size() > 0)
					{
						// The download is saved first and the list is then read back for this
						// shop, so the screen shows what the database holds.
						ShopSalerDB.getInstance().saveShopSalerToDatabase(
								queryList);
						// 重新读取本终端的促销员信息
						mShopSalerList = ShopSalerDB.getInstance().getInfo(
								mShopId);
						mAdapter.notifyDataSetChanged();
					}
				} else
				{
					// Reached when a successful reply carries no result: the user is warned that
					// the shop has no promoters, with the shop tag label appended.
					if (null == queryResult)
					{
						String hint = getResources()
								.getString(
										R.string.visit_shopsalerlistactivity_nosaler)
								+ SystemCodeDB.getInstance().getShopTag();
						new WarningView().toast(
								ShopSalerListActivity.this, hint);
					}
				}
			} else
			{
				new WarningView()
						.toast(ShopSalerListActivity.this, ack, null);
			}

		}

	}

}
