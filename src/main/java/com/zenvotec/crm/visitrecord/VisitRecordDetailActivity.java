/*
 * Lists the shops visited on the date given by the VisitDate extra, one row per VisitedShopInfo
 * from VisitedShopDB. The adapter reads mForms by position. Tapping a row opens ShopDetailActivity
 * with that record's shop id as ShopId, so the list order and the mForms order must match.
 */
package com.zenvotec.crm.visitrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.VisitedShopInfo;

import java.util.ArrayList;

public class VisitRecordDetailActivity extends UniversalUIActivity
{

	private ArrayList<VisitedShopInfo> mForms = new ArrayList<VisitedShopInfo>();
	private VisitRecordListAdapter  mAdapter;
	private ListView mListView;
	private String  mVisitDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mVisitDate = this.getIntent().getStringExtra("VisitDate");

		// init title
		initLayoutAndTitle(R.layout.common_listview_activity, mVisitDate + " 拜访记录", "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						VisitRecordDetailActivity.this.finish();
					}
				}, null);

		// Loaded before initView, so the adapter has its rows when it is attached.
		mForms = VisitedShopDB.getInstance().getAllVisitedShopInfo(mVisitDate);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new VisitRecordListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(VisitRecordDetailActivity.this, ShopDetailActivity.class);
				intent.putExtra("ShopId", mForms.get(pos).getShopId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle)
	{
		super.onRestoreInstanceState(icicle);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	class VisitRecordListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// A null list counts as empty.
			return mForms != null ? mForms.size() : 0;
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position, not the record; code that needs the record indexes mForms.
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		private class ViewContainer
		{
			TextView shopName;
			TextView uploadStatus;
			TextView visitTime;
			TextView visitType;
		};

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			// Reuses the row and its ViewContainer when a recycled view is passed in. Otherwise it
			// inflates the two-line layout, looks up the four text views once and stores them as
			// the tag.
			View v = convertView;
			ViewContainer vc;
			if (v == null) {
				v = LayoutInflater.from(VisitRecordDetailActivity.this).inflate(
						R.layout.common_2_line_listview_item, null);
				vc = new ViewContainer();
				// 店头名称
				TextView shopName = (TextView) v.findViewById(R.id.text_two_line_item_1);

				//上传状态
				TextView uploadStatus = (TextView) v.findViewById(R.id.text_two_line_item_4);

				// 拜访时间
				TextView visitTime = (TextView) v.findViewById(R.id.text_two_line_item_5);

				//拜访类型
				TextView visitType = (TextView) v.findViewById(R.id.text_two_line_item_8);

				shopName.setVisibility(View.VISIBLE);
				uploadStatus.setVisibility(View.VISIBLE);
				visitTime.setVisibility(View.VISIBLE);
				visitType.setVisibility(View.VISIBLE);

				vc.shopName = shopName;
				vc.uploadStatus = uploadStatus;
				vc.visitTime = visitTime;
				vc.visitType = visitType;

				v.setTag(vc);
			} else {
				vc = (ViewContainer) v.getTag();
			}

			VisitedShopInfo form = mForms.get(pos);

			// The current name in ShopDB wins. The name saved with the visit is the fallback when
			// ShopDB gives null or an empty name.
			String shopName = ShopDB.getInstance().getShopName(form.getShopId());
			if(TextUtils.isEmpty(shopName)){
				shopName = form.getShopName();
			}
			// Rows are numbered from 1, so position 0 shows "1." before the name.
			vc.shopName.setText((pos + 1) + "." + shopName);

			//上传状态
			if(form.getIsUpload() == 0){
				// Any upload flag other than 0 counts as uploaded.
				vc.uploadStatus.setText("未上传");
			}else{
				vc.uploadStatus.setText("已上传");
			}

			//拜访时间
			vc.visitTime.setText(form.getVisitId());
			// Colour and size are set on every bind, so a recycled row always gets the small gray
			// style.
			vc.visitTime.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
			float textSize = getResources().getDimension(R.dimen.text_size_list_small);
			vc.visitTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			//拜访类型
			if(form.getIsAddVisit() == 1){
				// The added-visit flag is checked first, so a record flagged as both added and
				// temporary shows as an added visit.
				vc.visitType.setText("新增拜访");
			}else if(form.getIsTempVisit() == 1){
				vc.visitType.setText("线外拜访");
			}else{
				vc.visitType.setText("正常拜访");
			}
			vc.visitType.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
			textSize = getResources().getDimension(R.dimen.text_size_list_small);
			vc.visitType.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			return v;
		}
	};

}
