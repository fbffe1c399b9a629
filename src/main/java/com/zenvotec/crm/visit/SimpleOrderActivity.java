/*
 * Registration tab of the simple order screen. It lists the commodities shared by the parent
 * SimpleOrderTabActivity, shows each as selected or unselected, and opens an edit dialog when a
 * row is tapped. The dialog edits the big, small, gift big and gift small quantities of the item
 * at mIndex. Its left and right buttons step through the list and save the current entries before
 * moving. Saving writes the four strings into the shared AdviceOrderInfo objects, so the parent
 * returns the edits without any copying. It must run inside SimpleOrderTabActivity, because init
 * casts getParent().
 */
package com.zenvotec.crm.visit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;

/**
 * 简版终端下单清单界面
 */
public class SimpleOrderActivity extends Activity
{
	private OrderAdapter mAdapter;
	private ListView mListView;
	/**
	 * The same list object as the parent's mSkuList; edits made here are what the parent sends
	 * back as its result.
	 */
	private ArrayList<AdviceOrderInfo> mSkuList;
	/**
	 * Index of the item shown in the dialog, shared by showEditDailog and the dialog's previous
	 * and next buttons.
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_activity);
		
		init();
	}
	
	private void init()
	{
		// Precondition: this activity is embedded by SimpleOrderTabActivity, otherwise this cast
		// fails.
		SimpleOrderTabActivity activity = (SimpleOrderTabActivity) getParent();
		mSkuList = activity.mSkuList;
		mAdapter = new OrderAdapter();
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id)
			{
				showEditDailog(position);
			}
		});
	}
	
	public void showEditDailog(int position)
	{
		// Set before the dialog is built, because its constructor loads the item at mIndex.
		mIndex = position;
		OrderEditDialog dialog = new OrderEditDialog(this);
		dialog.show();
	}
	
	/**
	 * Called by the parent when the registration tab is shown, so selection icons reflect edits
	 * made elsewhere; it is a no-op before init.
	 */
	public void notifyDataList()
	{
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		((SimpleOrderTabActivity)getParent()).activityFinish();
	}
	
	private class OrderAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mSkuList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mSkuList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			ViewHolder holder;
			AdviceOrderInfo info = (AdviceOrderInfo) getItem(position);
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SimpleOrderActivity.this)
						.inflate(R.layout.participants_item_layout, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.selectIv = (ImageView) convertView.findViewById(R.id.select_iv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTv.setText(info.getCommodityName());
			// An item counts as selected once any of its four quantities is non-empty; see
			// saveData.
			if(info.isbSelect())
			{
				holder.selectIv.setImageResource(R.drawable.imageview_multi_sel);
			}
			else
			{
				holder.selectIv.setImageResource(R.drawable.imageview_multi_unsel);
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			private TextView nameTv;
			private ImageView selectIv;
		}
	}
	
	private class OrderEditDialog extends Dialog
	{
		private LayoutInflater mInflater;
		private EditText mBigNumEdit;
		private EditText mSmallNumEdit;
		private EditText mGiftBigNumEdit;
		private EditText mGiftSmallEdit;
		private TextView mTextTitle;
		private LinearLayout mLayout;
		
		public OrderEditDialog(Context context)
		{
			super(context);
			// Builds the view and loads the item at mIndex straight away, so mIndex must be valid
			// before construction.
			initDialog();
		}
		
		private void initDialog()
		{
			mInflater = LayoutInflater.from(SimpleOrderActivity.this);
			View v = mInflater.inflate(R.layout.common_definedialog_layout,  null);
	    	
	    	ImageView Btn_left = (ImageView)v.findViewById(R.id.common_btn_left);
	    	ImageView Btn_right = (ImageView)v.findViewById(R.id.common_btn_right);
	    	mTextTitle = (TextView) v.findViewById(R.id.text_commontitle);
	    	mLayout = (LinearLayout) v.findViewById(R.id.layout);
	    	
	    	// addView relies on mInflater, mTextTitle and mLayout, which are assigned just above.
	    	addView();
	    	// Android requires window features to be requested before setContentView, which
	    	// follows below.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	
	    	setContentView(v);
	    	
	    	Btn_left.setOnClickListener(new YXOnClickListener()
			{
				
				@Override
				public void onNewClick(View v) {
					// At the first item nothing is saved here; the entries stay in the fields
					// until another move or dismiss saves them.
					if(mIndex == 0)
					{
						new WarningView().toast(SimpleOrderActivity.this, "已经是第一个了");
					}
					else
					{
						// Saving must happen before mIndex changes, or the entries would be
						// written to the neighbouring item.
						saveData();
						mIndex--;
						addView();
					}
				}
			});
	    	
	    	Btn_right.setOnClickListener(new YXOnClickListener()
			{
				
				@Override
				public void onNewClick(View v) {
					// Last index is size minus 1; for a list of 4, mIndex 3 shows the toast
					// instead of moving.
					if(mIndex == mSkuList.size() - 1)
					{
						new WarningView().toast(SimpleOrderActivity.this, "已经是最后一个了");
					}
					else
					{
						saveData();
						mIndex++;
						addView();
					}
				}
			});
		}
		
		public void addView()
		{
			// The previous item's form is removed, so only one set of edit fields exists, and the
			// fields below are bound again on each call.
			mLayout.removeAllViews();
			View v = mInflater.inflate(R.layout.visit_order_record_layout, null);
			// Only the quantity and gift sections of the shared order-record layout are used;
			// cover, first order row and manager check are hidden.
			v.findViewById(R.id.commodity_cover_layout).setVisibility(View.GONE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
			
			v.findViewById(R.id.order_layout1).setVisibility(View.GONE);
			v.findViewById(R.id.order_line2).setVisibility(View.GONE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
			v.findViewById(R.id.layout_manager_check).setVisibility(View.GONE);
			v.findViewById(R.id.text_gift_line).setVisibility(View.VISIBLE);
			v.findViewById(R.id.order_giftlayout).setVisibility(View.VISIBLE);
			mLayout.addView(v);
			// These fields must be bound to the newly added view before loadData, since saveData
			// reads whichever views they last point to.
			mBigNumEdit = (EditText) v.findViewById(R.id.edit_bignum);
			mSmallNumEdit = (EditText) v.findViewById(R.id.edit_smallnum);
			mGiftBigNumEdit = (EditText) v.findViewById(R.id.edit_gift_bignum);
			mGiftSmallEdit = (EditText) v.findViewById(R.id.edit_gift_smallnum);
			loadData();
		}
		
		private void loadData()
		{
			AdviceOrderInfo info = mSkuList.get(mIndex);
			mTextTitle.setText(info.getCommodityName());
			mBigNumEdit.setText(info.getBignum());
			mSmallNumEdit.setText(info.getSmallnum());
			mGiftBigNumEdit.setText(info.getBigGiftNum());
			mGiftSmallEdit.setText(info.getSmallGiftNum());
		}
		
		private void saveData()
		{
			AdviceOrderInfo info = mSkuList.get(mIndex);
			String num = mBigNumEdit.getText().toString();
			String smallNum = mSmallNumEdit.getText().toString();
			String giftNum = mGiftBigNumEdit.getText().toString();
			String smallGiftNum = mGiftSmallEdit.getText().toString();
			// Example: big "", small "", gift big "2", gift small "" gives selected; all four
			// empty gives unselected.
			if(TextUtils.isEmpty(num) && TextUtils.isEmpty(smallNum) &&
					TextUtils.isEmpty(giftNum) && TextUtils.isEmpty(smallGiftNum))
			{
				info.setbSelect(false);
			}
			else
			{
				info.setbSelect(true);
			}
			
			// Values are stored as the typed strings, including empty ones, with no number
			// parsing.
			info.setBignum(num);
			info.setSmallnum(smallNum);
			info.setBigGiftNum(giftNum);
			info.setSmallGiftNum(smallGiftNum);
			
			// Refreshes the list so the selection icon of the saved item updates.
			mAdapter.notifyDataSetChanged();
		}
		
		@Override 
		public void dismiss() {
			// However the dialog closes, the current item's entries are saved first.
			saveData();
			super.dismiss(); 
		}
	}

}
