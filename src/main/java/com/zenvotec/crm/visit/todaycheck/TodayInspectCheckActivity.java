/*
 * Lists the shops that already have a checked visit and opens each one's recorded visit steps
 * read-only. onResume rebuilds mShopList by pairing checked-visit records from VisitedShopDB with
 * inspection shop forms from InspectCheckShopDB, and the inner adapter draws that list. Tapping a
 * row looks up the row's scheme: when none is found a toast is shown, otherwise VisitStepActivity
 * opens with the visit, shop and scheme ids. The title's right button opens InpectCheckTabActivity
 * with the right code this screen was started with.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitStepActivity;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.VisitedShopInfo;

import java.util.ArrayList;

public class TodayInspectCheckActivity extends UniversalUIActivity {

	/**
	 * Rebuilt on every onResume and read by position in both the adapter and the click handler, so
	 * it must match what the ListView shows.
	 */
	private ArrayList<VisitShopQueryForm> mShopList = new ArrayList<VisitShopQueryForm>(); //检核门店列表
	
	private LinearLayout mLinearlayout_smile;  //已拜访门店为空的时候显示提示信息
	private TextView mTextHint;  //提示信息
	
	private ListView mListview;   //检核门店列表
	
	private shopListAdapter mAdapter; //listView适配器
	private String mRightCode; //权限编码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitle();
		initCtrl();
		// Assigned after initTitle but still in time, because the right-button listener reads
		// mRightCode only when it is clicked.
		mRightCode = getIntent().getStringExtra("RightCode");
	}
	
	private void initTitle() {
		initLayoutAndTitle(R.layout.common_listview_activity,
				getResources().getString(
						R.string.activity_today_inspectcheck), getResources()
						.getString(R.string.activity_today_check),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						mIntent.putExtra("RightCode", mRightCode);
						mIntent.setClass(TodayInspectCheckActivity.this,
								InpectCheckTabActivity.class);
						startActivity(mIntent);
					}
				});
	}
	
	private void initCtrl() {
		mLinearlayout_smile = (LinearLayout)findViewById(R.id.linearlayout_smile);
		mTextHint = (TextView)findViewById(R.id.text_no_record_hint);
		mListview = (ListView)findViewById(R.id.listview);
		
		mAdapter = new shopListAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mShopList directly, which holds because getCount returns
				// that list's size.
				VisitShopQueryForm mShopInfo = mShopList.get(position);
				VisitSchemeInfo schemeInfo = VisitSchemeDB.
						getInstance().getSelfVisitModuleData(mShopInfo.getSchemeId());
				// A null scheme from the local scheme store means an online visit, which this
				// screen cannot open, so only a toast is shown.
				if (schemeInfo == null) {
					//该任务为在线拜访功能
					WarningView mWarningView = new WarningView();
					mWarningView.toast(TodayInspectCheckActivity.this, "该本门店执行的是在线拜访功能,请在\"门店拜访记录\"模块里查看");
				} else {
					//该任务为拜访功能，进入执行权限
					Intent mIntent = new Intent();
					mIntent.putExtra("RelatedVisitId", mShopInfo.getVisitId());
					mIntent.putExtra("IsCheckVisit", 1);
					mIntent.putExtra("ShopId", mShopInfo.getShopId());
					mIntent.putExtra("RelatedSchemeId", mShopInfo.getSchemeId());
					mIntent.putExtra("bDisabled", true);//所有权限设置为不可以更改
					// The right code passed on comes from the scheme, not from the code this
					// screen received.
					mIntent.putExtra("RightCode", schemeInfo.getRightCode());//启用设置功能任务的权限
					mIntent.setClass(TodayInspectCheckActivity.this,
							VisitStepActivity.class);
					startActivity(mIntent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so that repeated resumes, such as coming back from the check screen, do
		// not append rows twice.
		mShopList.clear();
		ArrayList<VisitedShopInfo> mVisitedShopList = new ArrayList<VisitedShopInfo>(); //这是已拜访门店信息列表
		VisitedShopDB.getInstance().getCheckedShopList(mVisitedShopList);
		ArrayList<VisitShopQueryForm> mTempShopList = InspectCheckShopDB.getInstance().getInspectCheckShopList();//检核门店列表
		
		// For each checked-visit record, the first form with the same shop id and a visit id equal
		// to the record's related visit id is kept, and rows follow the order of the visited list.
		// Example: records (shop 5, visit 9) and (shop 7, visit 2) against forms (shop 5, visit 9)
		// and (shop 7, visit 3) keep only the first form. A form matching two records is added
		// twice.
		for (int j = 0; j < mVisitedShopList.size(); j++) {
			for (VisitShopQueryForm mShopInfo : mTempShopList) {
				if (mShopInfo.getShopId() == mVisitedShopList.get(j).getShopId()
						&& mShopInfo.getVisitId() == mVisitedShopList.get(j).getRelatedVisitId()) {
					mShopList.add(mShopInfo);
					break; //前提唯一性
				}
			}
		}
		if (mShopList == null || mShopList.size() == 0) {
			mLinearlayout_smile.setVisibility(View.VISIBLE);
			mTextHint.setText("友情提示：还没有检核门店，请点击右上角“检核”");
		} else {
			mLinearlayout_smile.setVisibility(View.GONE);
		}
		// Makes the ListView call getCount and getView again for the rebuilt list.
		mAdapter.notifyDataSetChanged();
	}

	private class shopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShopList == null ? 0 : mShopList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from mShopList in getView and the click handler, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView shopNameTxt;	// 门店名
			TextView typeTxt;	//type
			TextView addressTxt;	// 门店地址
			TextView personNameTxt;//拜访人员名称
			TextView visitTimeTxt;	//拜访时间
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder shopHolder;

			// Only new rows are inflated and their five text views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(TodayInspectCheckActivity.this).inflate(
						R.layout.common_3_line_listview_item_image, null);

				shopHolder = new ViewHolder();
				shopHolder.shopNameTxt = (TextView) convertView
						.findViewById(R.id.text_two_line_item_1);
				shopHolder.typeTxt = (TextView)convertView.findViewById(R.id.text_two_line_item_4);
				shopHolder.addressTxt = (TextView) convertView
						.findViewById(R.id.text_two_line_item_5);
				shopHolder.personNameTxt = (TextView)convertView.findViewById(R.id.text_two_line_item_8);
				shopHolder.visitTimeTxt = (TextView) convertView
						.findViewById(R.id.text_two_line_item_9);
				convertView.setTag(shopHolder);
			} else {
				shopHolder = (ViewHolder) convertView.getTag();
			}
			VisitShopQueryForm mShopInfo = mShopList.get(position);
			shopHolder.shopNameTxt.setText(mShopInfo.getShopName());
			String mType = "";
			int inspectType = mShopInfo.getCheckType();
			// Check types 0 to 3 each pick one of four labels; any other value leaves the type
			// text empty.
			if (inspectType == 0) {
				mType = "终端检核";
			} else if (inspectType == 1) {
				mType = "人员检核";
			} else if (inspectType == 2) {
				mType = "活动检核";
			} else if (inspectType == 3) {
				mType = "周边检核";
			}
			shopHolder.typeTxt.setText(mType);
			String mAddress = mShopInfo.getShopAddress();
		
			shopHolder.addressTxt.setText(mAddress);
			// The visiting person's name is looked up by id each time a row is bound.
			String mName = GroupPersonDB.getInstance().getPersonById(mShopInfo.getVisitPersonId()).getName();
			
			shopHolder.personNameTxt.setText(mName);
			Resources mRes = getResources();
			int mColor = mRes.getColor(R.drawable.list_item_texview_gray_color);
			float mSize = mRes.getDimension(R.dimen.text_size_titlebtn);
			// Colour and size are set again on every bind, on recycled rows too.
			shopHolder.addressTxt.setTextColor(mColor);
			shopHolder.addressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mSize);

			String mStartTime = mShopInfo.getStartTime();
			// Only start times longer than 15 characters are shown, with the last three characters
			// cut off, so a 19-character value shows its first 16. Other rows hide the view, which
			// also clears a time left over on a recycled row.
			if (mStartTime.length() > 15) {	// 有拜访时间
				shopHolder.visitTimeTxt.setVisibility(View.VISIBLE);
				mStartTime = mStartTime.substring(0, mStartTime.length() - 3) ;// 到分钟

				shopHolder.visitTimeTxt.setText("拜访时间:" + mStartTime);
				shopHolder.visitTimeTxt.setTextColor(mColor);
				shopHolder.visitTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mSize);
			} else {
				shopHolder.visitTimeTxt.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
}
