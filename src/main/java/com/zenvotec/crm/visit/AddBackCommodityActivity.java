/*
 * Records goods returned by the current shop during a visit, one commodity at a time. The group
 * list (mFirstNameMap) shows categories and commodities, and the inline child rows come from
 * BackCommodityDB, kept in mSecondNameMap by visible group position. Clicking a category
 * (sort_type 1) inserts or removes its children, taken from mFirstSaveNameMap. Clicking a
 * commodity opens OrderInputDialog, whose page lives in mHolder: initOrderViews builds it,
 * showOrderInfo fills it and saveOrderData reads it back. Every inline edit writes into the shared
 * row ContentValues first, then saves or deletes that row through BackCommodityDB. A price mode of
 * 0 fixes the prices, and a mode of 1 limits them to a range.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXNumInuptPopupWindow;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends the base three-level chooser, which owns mFirstNameMap, mFirstSaveNameMap,
 * mSecondNameMap, mExpandList and mShopId.
 */
public class AddBackCommodityActivity extends CommonThreeListChooseCommodityActivity {
	private ViewHolder mHolder;
	private YXNumInuptPopupWindow mYxPopupWindow;
	/**
	 * Today's date, used as the date picker's start when a row has no product date yet.
	 */
	private Calendar mCalendar;
	/**
	 * Host activity; its mAlreadyReportedActivity.mHaSigned flag locks every inline input.
	 */
	private CheckStoreGroupActivity mCheckStoreGroupActivity;

	/**
	 * Commodity ids in the same order as mAllFirstNameMap, so an index in one list is the same
	 * entry in the other. The dialog's selectIndex comes from indexOf here, which gives -1 for an
	 * id that was filtered out.
	 */
	protected ArrayList<Integer> mFiltedCommodityIds = new ArrayList<Integer>();
	/**
	 * Entries the input dialog pages through, addressed by the dialog's current index.
	 */
	public List<ContentValues> mAllFirstNameMap = new ArrayList<ContentValues>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mCalendar = Calendar.getInstance();
		super.onCreate(savedInstanceState);
		String commodity = SystemCodeDB.getInstance().getSystemCode("ShopLoad_Com");
		// Chooses the base class filter type from the system code: 11 when the code parses to 1,
		// otherwise 9.
		if((GpsUtils.strToInt(commodity)==1)){
			setFilterType(11);
        }else{
        	setFilterType(9);
        }
		
		mExpandAdapter = new NewExpandListViewAdapter(this);
		mExpandList.setAdapter(mExpandAdapter);
		// Returns true so the list's own expand and collapse never run; groupExpandAndCollapse
		// alone decides what happens and keeps expand_status in step.
		mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				groupExpandAndCollapse(groupPosition);
				return true;
			}
		});
		// Opens the first group at start, but only when there is one, because
		// groupExpandAndCollapse reads index 0.
		if(mFirstID.size() > 0){
			groupExpandAndCollapse(0);
		}
		// Assumes this screen is hosted by CheckStoreGroupActivity; any other parent makes the
		// cast fail.
		mCheckStoreGroupActivity = (CheckStoreGroupActivity)getParent();
		
		findViewById(R.id.tv_return_des).setVisibility(View.VISIBLE);
		
		//过滤掉保健酒、健康白酒
		mAllFirstNameMap.clear();
		mFiltedCommodityIds.clear();
		// Builds the dialog list from the full saved list and skips the two excluded names. Each
		// entry must carry a non-null name and id, or the comparison or the unboxing throws.
		for(ContentValues cv: mFirstSaveNameMap){
			if(!cv.getAsString("name").equals("保健酒") && !cv.getAsString("name").equals("健康白酒")){
				mAllFirstNameMap.add(cv);
				int id = cv.getAsInteger("id");
				mFiltedCommodityIds.add(id);
			}
		}
	}
	
	@Override
	public void getThirdDetailInfo() {
		mSecondNameMap.clear();
		for (int i = 0; i < mFirstNameMap.size(); i++) {
			ContentValues cv = mFirstNameMap.get(i);
			int sortType = cv.getAsInteger("sort_type");
			List<ContentValues> listArray = new ArrayList<ContentValues>();
			if (sortType == 1) {
				mSecondNameMap.put(i, listArray);
			} else {
				int commodityId = cv.getAsInteger("id");
				BackCommodityDB.getInstance().getCheckStoreData(mSecondNameMap, i, commodityId, mShopId);
			}
		}
	}

	@Override
	public void getSelfFirstSortName() {
	}
	
	/**
	 * Always returns null, so callers in the base class get no list from this screen.
	 */
	@Override
	public List<ContentValues> readSelfCommodityInfoFromDB() {
		return null;
	}

	/**
	 * Saves the shared in-memory row for a child. The callers pass 1 for a batch edit, 2 for a
	 * date edit and 0 for the rest.
	 */
	public void saveData(int childPosition, int groupPosition, int inputType) {
		ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
		BackCommodityDB.getInstance().saveCheckStoreData(cv, inputType);
	}
	
	/**
	 * Used by the dialog's save path, always with input type 0.
	 */
	public void saveData(ContentValues cv) {
		BackCommodityDB.getInstance().saveCheckStoreData(cv, 0);
	}

	// 定义ExpandableListView的Adapter
	private class NewExpandListViewAdapter extends CommonThreeListChooseCommodityActivity.SecondExpandListViewAdapter {
		/**
		 * Overwritten on every getChildView call, so it only refers to the last child view built.
		 */
		private ChildContainer1 holder = null;
		
		public NewExpandListViewAdapter(Context context) {
			super(context);
		}

		private class ChildContainer1 {
			public LinearLayout addBatchLayout;
			private EditText bigNumEdit;
			private EditText smallNumEdit;
			public EditText batchEdit;
			private TextView bigNumText;
			private TextView smallNumText;
			private EditText smallPriceEdit;
			private EditText bigPriceEdit;
			private TextView bigUnitPriceText;
			private TextView smallUnitPriceText;
			private EditText productDateEdit;
			private EditText backReasonEdit;
			private View backReasonLayout;
			private View hasTermLayout;
		}
		private class GroupContainer1 {
			public TextView tv;
			public ImageView image;
			public RelativeLayout rl_return_bg;
		}
		
		/**
		 * Inflates a new view on every call and ignores convertView. Each set of listeners is
		 * therefore tied to exactly one view and to the positions it captured; reusing views would
		 * pile extra TextWatchers onto the same edits.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(
					R.layout.visit_stock_record_layout, null);
			LinearLayout addBatchLayout = (LinearLayout) view
					.findViewById(R.id.linearlayout_add_batch);
			EditText bigNumEdit = (EditText) view.findViewById(R.id.edit_bignum);
			EditText smallNumEidt = (EditText) view.findViewById(R.id.edit_smallnum);
			EditText batchEdit = (EditText) view.findViewById(R.id.edit_batch);
			TextView bigNumText = (TextView) view.findViewById(R.id.text_unit_big);
			TextView smallNumText = (TextView) view.findViewById(R.id.text_unit_small);
			holder = new ChildContainer1();
			holder.addBatchLayout = addBatchLayout;
			holder.bigNumEdit = bigNumEdit;
			holder.smallNumEdit = smallNumEidt;
			holder.batchEdit = batchEdit;
			holder.bigNumText = bigNumText;
			holder.smallNumText = smallNumText;
			holder.smallPriceEdit = (EditText) view.findViewById(R.id.edit_botprice);
			holder.bigPriceEdit = (EditText) view.findViewById(R.id.edit_boxprice);
			holder.bigUnitPriceText = (TextView) view.findViewById(R.id.text_price_unit_big);
			holder.smallUnitPriceText = (TextView) view.findViewById(R.id.text_price_unit_small);
			holder.productDateEdit = (EditText) view.findViewById(R.id.edit_product_date);
			holder.productDateEdit.setRawInputType(InputType.TYPE_CLASS_DATETIME);
			holder.backReasonLayout = view.findViewById(R.id.layout_back_reason);
			holder.backReasonLayout.setVisibility(View.VISIBLE);
			holder.backReasonEdit = (EditText) view.findViewById(R.id.edit_reason);
			holder.hasTermLayout = view.findViewById(R.id.linearlayout_hasterm);
			view.setTag(holder);

			ContentValues contentValues = (ContentValues) getChild(
					groupPosition, childPosition);
			final int id = contentValues.getAsInteger("commodityid");
			// A hasTerm of 0 hides the term area. The add-batch button shows only on the last
			// child of a commodity whose hasTerm is 1.
			int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(id).getHasTerm();
			if (hasTerm == 0) {
				holder.hasTermLayout.setVisibility(View.GONE);
			}
			if (isLastChild && hasTerm == 1) {
				holder.addBatchLayout.setVisibility(View.VISIBLE);
			} else {
				holder.addBatchLayout.setVisibility(View.GONE);
			}

			String[] units = CommodityDB.getInstance()
					.getUnitsByCommodityID(id);
			// units[0] is the big unit and units[1] the small one. With a single unit, every
			// small-unit field is hidden; with two, for example "box" and "bottle", the price
			// labels read the unit-price text followed by "box" and by "bottle".
			if (units.length == 1) {
				holder.smallNumEdit.setVisibility(View.GONE);
				holder.smallNumText.setVisibility(View.GONE);
				holder.smallPriceEdit.setVisibility(View.GONE);
				holder.smallUnitPriceText.setVisibility(View.GONE);
			} else {
				holder.smallNumEdit.setVisibility(View.VISIBLE);
				holder.smallNumText.setVisibility(View.VISIBLE);
				holder.smallNumEdit.setText(contentValues.getAsString("smallnum"));
				holder.smallNumText.setText(units[1]);
				holder.smallUnitPriceText.setText(getResources().getString(
						R.string.visit_singleprice)
						+ units[1]);
			}
			holder.bigNumText.setText(units[0]);
			holder.bigUnitPriceText.setText(getResources().getString(
					R.string.visit_singleprice)
					+ units[0]);

			// Fields are filled before any watcher is attached, so loading a row never writes back
			// to the database.
			holder.batchEdit.setText(contentValues
					.getAsString("productcode"));
			holder.bigNumEdit.setText(contentValues.getAsString("bignum"));
			holder.smallNumEdit.setText(contentValues.getAsString("smallnum"));
			holder.productDateEdit.setText(contentValues.getAsString("productdate"));
			holder.bigPriceEdit.setText(contentValues.getAsString("bigprice"));
			holder.smallPriceEdit.setText(contentValues.getAsString("smallprice"));
			holder.backReasonEdit.setText(contentValues.getAsString("backreason"));
				
			
			// The batch code is stored in the row and saved with type 1 when it is non-empty.
			// Clearing it deletes the stored row, while the in-memory row stays in the list.
			holder.batchEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("productcode", value);
					if (value != null && value.length() > 0)
					{
						saveData(childPosition, groupPosition, 1);
					} else
					{
						ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
						BackCommodityDB.getInstance().deleteCheckStoreData(cv);
					}
				}
			});
			holder.productDateEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only on ACTION_DOWN and returns true for every event, so the date field
					// never takes focus or opens a keyboard; the picker is the only way to change
					// it.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						String mStrStartDate = mSecondNameMap.get(groupPosition).get(childPosition).getAsString("productdate");
						
						// An empty stored date falls back to today. Otherwise the parsed month has
						// 1 subtracted, because the picker is given a Calendar-style month that
						// counts from 0.
						int year = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.YEAR) : GpsUtils.getDateBytes(mStrStartDate)[0];
						int month = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.MONTH) : GpsUtils.getDateBytes(mStrStartDate)[1] - 1;
						int day = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.DAY_OF_MONTH) : GpsUtils.getDateBytes(mStrStartDate)[2];

						new YXDateView(AddBackCommodityActivity.this, new YXDateView.DateListener() {
							@Override
							public void onDateChange(int year, int month, int day) {
								// Pads month and day to two digits with the "00" pattern, so month
								// 5 and day 7 become "05" and "07" in a year-month-day string.
								String parent = "00";
								DecimalFormat decimal = new DecimalFormat(parent);
								StringBuffer sb = new StringBuffer();
								sb.append(year);
								sb.append("-");
								sb.append(decimal.format(month));
								sb.append("-");
								sb.append(decimal.format(day));
								String str = sb.toString();
								// Keeps the date only when isStartDateBeforeEndDate accepts it
								// against today's date. Otherwise it shows a toast and leaves the
								// row unchanged.
								if (true == GpsUtils.isStartDateBeforeEndDate(str, GpsUtils.getDate()))
								{
									mSecondNameMap.get(groupPosition).get(childPosition).put("productdate", str);
									saveData(childPosition, groupPosition, 2);
									mExpandAdapter.notifyDataSetChanged();
								} else
								{
									new WarningView().toast(AddBackCommodityActivity.this, R.string.visit_error_product_date);
								}
							}
						}, year, month, day);
					}
					return true;
				}
			});
			// Price mode 0 means the prices are fixed. They are shown from the price form and the
			// price edits are locked.
			FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(id, mShopId);
			if(form != null && form.getPriceMode() == 0)
			{
				holder.bigPriceEdit.setText(form.getBigPrice());
				holder.smallPriceEdit.setText(form.getSmallPrice());
				holder.bigPriceEdit.setEnabled(false);
				holder.smallPriceEdit.setEnabled(false);
			}
			holder.bigPriceEdit.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Closes any open keypad before building a new one, so at most one popup
						// exists at a time and onKeyDown only has to close mYxPopupWindow.
						if(mYxPopupWindow != null)
						{
							mYxPopupWindow.dismiss();
							mYxPopupWindow = null;
						}
						buildYXPopupWindow((EditText) v, true, id,groupPosition,childPosition);
					}
					return true;
				}
			});
			holder.smallPriceEdit.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if(mYxPopupWindow != null)
						{
							mYxPopupWindow.dismiss();
							mYxPopupWindow = null;
						}
						buildYXPopupWindow((EditText) v, false, id,groupPosition,childPosition);
					}
					return true;
				}
			});
			// Saves whenever either price is non-empty. Only when both prices are empty is the
			// stored row deleted.
			holder.bigPriceEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("bigprice", value);
					if (value != null && value.length() > 0)
					{
						saveData(childPosition, groupPosition, 0);
					} else
					{
						ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
						String smallPrice = cv.getAsString("smallprice");
						if(smallPrice == null || smallPrice.length() == 0){	//大小单位价格都为空，则删除记录
							BackCommodityDB.getInstance().deleteCheckStoreData(cv);
						}else{
							saveData(childPosition, groupPosition, 0);
						}
					}
				}
			});
			// Mirrors the big-price watcher: the row is deleted only when both prices end up
			// empty.
			holder.smallPriceEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("smallprice", value);
					if (value != null && value.length() > 0)
					{
						saveData(childPosition, groupPosition, 0);
					} else
					{
						ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
						String bigPrice = cv.getAsString("bigprice");
						if(bigPrice == null || bigPrice.length() == 0){	//大小单位价格都为空，则删除记录
							BackCommodityDB.getInstance().deleteCheckStoreData(cv);
						}else{
							saveData(childPosition, groupPosition, 0);
						}
					}
				}
			});
			// The quantities follow the same rule as the prices. The row is saved while either
			// quantity has text and deleted once both are empty.
			holder.bigNumEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("bignum", value);
					if (value != null && value.length() > 0)
					{
						saveData(childPosition, groupPosition, 0);
					} else
					{
						ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
						String smallNum = cv.getAsString("smallnum");
						if(smallNum == null || smallNum.length() == 0){	//大小单位数量都为空，则删除记录
							BackCommodityDB.getInstance().deleteCheckStoreData(cv);
						}else{
							saveData(childPosition, groupPosition, 0);
						}
					}
				}
			});
			holder.smallNumEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("smallnum", value);
					if (value != null && value.length() > 0)
					{
						saveData(childPosition, groupPosition, 0);
					} else
					{
						ContentValues cv = mSecondNameMap.get(groupPosition).get(childPosition);
						String bigNum = cv.getAsString("bignum");
						if(bigNum == null || bigNum.length() == 0){	//大小单位数量都为空，则删除记录
							BackCommodityDB.getInstance().deleteCheckStoreData(cv);
						}else{
							saveData(childPosition, groupPosition, 0);
						}
					}
				}
			});
			// The reason is saved on every change, even when it is empty, and never causes a
			// delete.
			holder.backReasonEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = temp.toString();
					mSecondNameMap.get(groupPosition).get(childPosition).put("backreason", value);
					saveData(childPosition, groupPosition, 0);
				}
			});
			holder.addBatchLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Appends a blank batch row for the same commodity to this group's in-memory
					// list. Nothing is saved until one of its fields is edited. With price mode 0
					// the fixed prices are preset; otherwise they start empty. The new row becomes
					// the last child, so the add button moves onto it.
					ContentValues cv = new ContentValues();
					int id = ((ContentValues) getChild(groupPosition, childPosition)).getAsInteger("commodityid");
					cv.put("commodityid", id);
					cv.put("shopid", mShopId);
					cv.put("productcode", "");
					cv.put("productdate", "");
					cv.put("bignum", "");
					cv.put("smallnum", "");
					
					FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(id, mShopId);
					if(form != null && form.getPriceMode() == 0)
					{
						cv.put("bigprice", form.getBigPrice());
						cv.put("smallprice", form.getSmallPrice());
					}else{
						cv.put("smallprice", "");
						cv.put("bigprice", "");
					}
					cv.put("backreason","");
					mSecondNameMap.get(groupPosition).add(cv);
					mExpandAdapter.notifyDataSetChanged();
				}
			});
			// Once the reported activity is signed, every input in the row is disabled, so the
			// listeners above receive no further edits.
			if(mCheckStoreGroupActivity.mAlreadyReportedActivity.mHaSigned)
			{
				holder.smallPriceEdit.setEnabled(false);
				holder.bigPriceEdit.setEnabled(false);
				holder.productDateEdit.setEnabled(false);
				holder.backReasonEdit.setEnabled(false);
				holder.bigNumEdit.setEnabled(false);
				holder.smallNumEdit.setEnabled(false);
				holder.batchEdit.setEnabled(false);
			}
			
			return view;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return mFirstNameMap.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mFirstNameMap.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupContainer1 holder = null;

			if (convertView == null) {
				System.out.println("SecondExpandListViewAdapter create");
				convertView = mInflater.inflate(
						R.layout.common_expandlistview_first_item, null);
				TextView s = (TextView) convertView
						.findViewById(R.id.text_text);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.image_image);
				holder = new GroupContainer1();
				holder.rl_return_bg = (RelativeLayout) convertView.findViewById(R.id.rl_return_bg);
				holder.tv = s;
				holder.image = image;
				convertView.setTag(holder);
			} else {
				holder = (GroupContainer1) convertView.getTag();
			}

			ContentValues contentValues = (ContentValues) getGroup(groupPosition);
			// The title is the name followed by the scale name when one is present.
			String scale = contentValues.getAsString("scalename");
			String s;
			if(scale == null || scale.length() <= 0){
				s = contentValues.getAsString("name");
			}else{
				s = contentValues.getAsString("name") + scale;
			}
			// A category title gets its commodity count, for example "Name(3)", a 5dp margin, a
			// visible arrow and the header background. A commodity gets a 30dp indent, a hidden
			// arrow and a white background.
			if( contentValues.getAsInteger("sort_type") == 1 ){
				int parentID = contentValues.getAsInteger("id");
				int num = getCommodityNumByParentID(parentID);	//获取该二级目录商品种类数
				s +=  "(" + num + ")";
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.tv.getLayoutParams();
				lp.leftMargin = GpsUtils.dip2px(5);
				holder.tv.setLayoutParams(lp);
				holder.tv.setText(s);
				holder.image.setVisibility(View.VISIBLE);
				holder.rl_return_bg.setBackgroundColor(getResources().getColor(R.color.table_title_bg));
			}else{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.tv.getLayoutParams();
				lp.leftMargin = GpsUtils.dip2px(30);
				holder.tv.setLayoutParams(lp);
				holder.tv.setText(s);
				holder.image.setVisibility(View.INVISIBLE);
				holder.rl_return_bg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			
			// Every group entry must carry expand_status, or the unboxing here throws.
			boolean isExpand = contentValues.getAsBoolean("expand_status");
			if (isExpand) {
				holder.image.setImageResource(R.drawable.imageview_expandlist_collpase);
			} else {
				holder.image
						.setImageResource(R.drawable.imageview_expandlist_expand);
			}
			
			return convertView;
		}
	}
	/**
	 * selectIndex is a position in mFiltedCommodityIds and mAllFirstNameMap; the base dialog
	 * receives the id list so it can page through them.
	 */
	public void showInputDialog(int selectIndex){
		OrderInputDialog dialog = new OrderInputDialog(this, selectIndex, mFiltedCommodityIds);
		dialog.show();
	}
	
	private class OrderInputDialog extends CommonDefineLoadDialog{
		public OrderInputDialog(Context context, int selectIndex, ArrayList<Integer> idList) {
			super(context, selectIndex, idList);
		}

		/**
		 * Each page rebuilds mHolder, so the methods that read mHolder always act on the page
		 * built last.
		 */
		@Override
		public void setLinearlayout(int currentIndex, LinearLayout layout) {
			View v = LayoutInflater.from(getContext())
					.inflate(R.layout.visit_order_record_layout, layout,
							false);
			layout.addView(v);
			initOrderViews(v, currentIndex);
			showOrderInfo(mAllFirstNameMap.get(currentIndex).getAsInteger("id"));
		}
		
		@Override
		public void refreshLinearlayout(int currentIndex) {
			// Re-applies the price lock for the commodity now shown, then reloads its stored
			// values.
			FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(mAllFirstNameMap.get(currentIndex).getAsInteger("id"), mShopId);
			mHolder.bigPriceEdit.setEnabled(!(form != null && form.getPriceMode() == 0));
			mHolder.smallPriceEdit.setEnabled(!(form != null && form.getPriceMode() == 0));
			showOrderInfo(mAllFirstNameMap.get(currentIndex).getAsInteger("id"));
		}

		@Override
		public boolean saveData(int id) {
			// A null result means the price check in saveOrderData failed and has already shown a
			// toast, so the dialog is told nothing was saved.
			if(saveOrderData(id) != null){
				AddBackCommodityActivity.this.saveData(saveOrderData(id));
				return true;
			}
			return false;
		}
	}
	/**
	 * Views of one dialog page; initOrderViews builds it and showOrderInfo and saveOrderData read
	 * it.
	 */
	private class ViewHolder{
		private EditText bigNumEdit;
		private EditText smallNumEdit;
		private TextView bigNumText,smallNumText;
		private EditText bigPriceEdit;
		private EditText smallPriceEdit;
		private TextView bigUnitPriceText;
		private TextView smallUnitPriceText;
		private TextView text_line_cover, text_gift_line;
		private EditText smallNumGiftEdit;
		private TextView smallNumGiftUnit;
		private LinearLayout managerCheckLayout;
		private LinearLayout commodity_cover_layout;
	}
	private void initOrderViews(View v, int pos){
		mHolder = new ViewHolder();
		mHolder.bigNumEdit = (EditText) v.findViewById(R.id.edit_bignum);
		mHolder.smallNumEdit = (EditText) v.findViewById(R.id.edit_smallnum);
		mHolder.bigNumText = (TextView) v.findViewById(R.id.text_unit_big);
		mHolder.smallNumText = (TextView) v.findViewById(R.id.text_unit_small);
		mHolder.smallPriceEdit = (EditText) v.findViewById(R.id.edit_botprice);
		mHolder.bigPriceEdit = (EditText) v.findViewById(R.id.edit_boxprice);
		mHolder.bigUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_big);
		mHolder.smallUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_small);
		mHolder.text_line_cover = (TextView) v.findViewById(R.id.text_line_cover);
		mHolder.text_gift_line = (TextView) v.findViewById(R.id.text_gift_line);
		mHolder.smallNumGiftEdit = (EditText) v.findViewById(R.id.edit_gift_smallnum);
		mHolder.smallNumGiftUnit = (TextView) v.findViewById(R.id.text_gift_unit_small);
		mHolder.managerCheckLayout = (LinearLayout) v.findViewById(R.id.layout_manager_check);
		mHolder.commodity_cover_layout = (LinearLayout) v.findViewById(R.id.commodity_cover_layout);
		// Hides the manager-check and cover sections and shows the gift line.
		mHolder.managerCheckLayout.setVisibility(View.GONE);
		mHolder.commodity_cover_layout.setVisibility(View.GONE);
		mHolder.text_line_cover.setVisibility(View.GONE);
		mHolder.text_gift_line.setVisibility(View.VISIBLE);

		FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(mAllFirstNameMap.get(pos).getAsInteger("id"), mShopId);
		if(form != null && form.getPriceMode() == 0)
		{
			mHolder.bigPriceEdit.setEnabled(false);
			mHolder.smallPriceEdit.setEnabled(false);
		}
	}

	/**
	 * Fills the current page from the stored row for this commodity and shop. Nothing changes when
	 * the commodity has no detail record.
	 */
	private void showOrderInfo(int commodityId){
		FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
		if(commodity != null){
			ContentValues contentValues = new ContentValues();
			BackCommodityDB.getInstance().getCheckStoreData(commodityId, mShopId, contentValues);
			String bigPrice = contentValues.getAsString("bigprice");
			String smallPrice = contentValues.getAsString("smallprice");
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			if(units.length == 1){
				mHolder.smallNumEdit.setVisibility(View.GONE);
				mHolder.smallNumText.setVisibility(View.GONE);
				mHolder.smallPriceEdit.setVisibility(View.GONE);
				mHolder.smallUnitPriceText.setVisibility(View.GONE);
				mHolder.smallNumGiftEdit.setVisibility(View.GONE);
				mHolder.smallNumGiftUnit.setVisibility(View.GONE);
			}else{
				mHolder.smallNumEdit.setVisibility(View.VISIBLE);
				mHolder.smallNumText.setVisibility(View.VISIBLE);
				mHolder.smallPriceEdit.setVisibility(View.VISIBLE);
				mHolder.smallUnitPriceText.setVisibility(View.VISIBLE);
				mHolder.smallNumGiftEdit.setVisibility(View.VISIBLE);
				mHolder.smallNumGiftUnit.setVisibility(View.VISIBLE);
				mHolder.smallNumText.setText(units[1]);
				mHolder.smallUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + units[1]);
				mHolder.smallNumGiftUnit.setText(units[1]);
			}
			mHolder.bigNumText.setText(units[0]);
			mHolder.bigUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + units[0]);
			mHolder.bigNumEdit.setText(contentValues.getAsString("bignum"));
			mHolder.smallNumEdit.setText(contentValues.getAsString("smallnum"));
			mHolder.bigPriceEdit.setText(bigPrice);
			mHolder.smallPriceEdit.setText(smallPrice);
		}
	}

	/**
	 * Builds the row to save from the dialog page, or returns null when a price is out of range.
	 * The range check runs only when a price form exists, both prices are non-empty and the price
	 * mode is 1. Each price must lie between the form's base price (the lower bound) and its limit
	 * price (the upper bound). For example, with bounds "1.00" and "2.00", an input of "2.50" is
	 * rejected with a toast.
	 */
	private ContentValues saveOrderData(int commodityId){
		ContentValues cv = null;
		int bigpricenum;
		int smallpricenum;
		String bigPrice = mHolder.bigPriceEdit.getText().toString();
		String smallPrice = mHolder.smallPriceEdit.getText().toString();
		String bigNum = mHolder.bigNumEdit.getText().toString();
		String smallNum = mHolder.smallNumEdit.getText().toString();
		FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(commodityId, mShopId);
		if(form != null )
		{
			if(!bigPrice.isEmpty() && !smallPrice.isEmpty()){
				if(form.getPriceMode() == 1)
				{
					bigpricenum = (int) GpsUtils.priceStrToLong(bigPrice);
					if(bigpricenum > GpsUtils.priceStrToLong(form.getBigLimitPrice()) || bigpricenum < GpsUtils.priceStrToLong(form.getBigPrice())){
						new WarningView().toast(this, "大单位退货价格必须在" + form.getBigPrice() + "-" + form.getBigLimitPrice() + "之间");
						return cv;
					}
					smallpricenum = (int) GpsUtils.priceStrToLong(smallPrice);
					if(smallpricenum > GpsUtils.priceStrToLong(form.getSmallLimitPrice()) || smallpricenum < GpsUtils.priceStrToLong(form.getSmallPrice())){
						new WarningView().toast(this, "小单位退货价格必须在" + form.getSmallPrice() + "-" + form.getSmallLimitPrice() + "之间");
						return cv;
					}
				}
			}
		}
		// The dialog has no batch, date or reason fields, so these are saved empty, and the row is
		// marked with isstore 1 for the current visit.
		cv = new ContentValues();
		cv.put("commodityid", commodityId);
		cv.put("shopid", mShopId);
		cv.put("visitid", PrefsSys.getVisitId());
		if(bigPrice == null){ bigPrice = "";}
		cv.put("bigprice", bigPrice);
		if(smallPrice == null){ smallPrice = "";}
		cv.put("smallprice", smallPrice);
		
		cv.put("backreason", "");
		
		cv.put("isstore", 1);
		
		cv.put("productcode", "");
		cv.put("productdate", "");
		if (bigNum == null){bigNum = "";}
		cv.put("bignum", bigNum);
		if (smallNum == null){smallNum = "";}
		cv.put("smallnum", smallNum);

		return cv;
	}
	@Override
	protected void groupExpandAndCollapse(int groupPosition) {
		if(mFirstNameMap != null && mFirstNameMap.size() > 0){
				ContentValues cv = mFirstNameMap.get(groupPosition);
				boolean isExpand = mFirstNameMap.get(groupPosition).getAsBoolean("expand_status");
				int type = cv.getAsInteger("sort_type");
				if (isExpand) {
					mFirstNameMap.get(groupPosition).put("expand_status", false);
					if(type == 1 ){
						int parentid = cv.getAsInteger("id");
						for(int i=0; i< mFirstNameMap.size(); i++){
							ContentValues cv1 = mFirstNameMap.get(i);
							int id1 = cv1.getAsInteger("parent_id");
							if(id1 == parentid){
								// Steps the index back after a removal so the entry that moved
								// into slot i is checked too.
								mFirstNameMap.remove(i);
								i--;
							}else{
								if(cv1.getAsBoolean("expand_status")){
									mExpandList.collapseGroup(i);
									
								}else{
									mExpandList.collapseGroup(i);
								}
							}
						}
						// Positions have shifted, so the child rows are rebuilt before the list
						// redraws.
						getThirdDetailInfo();
						mExpandAdapter.notifyDataSetChanged();
						return;
					}else{
						int commodityID = cv.getAsInteger("id");
						int selectIndex = mFiltedCommodityIds.indexOf(commodityID);
						showInputDialog(selectIndex);
						return;
					}
				} else {
					mFirstNameMap.get(groupPosition).put("expand_status", true);
					if(type == 1 ){
						int parentid = cv.getAsInteger("id");
						int count = 0;
						for(int i=0; i< mFirstSaveNameMap.size(); i++){
							ContentValues cv1 = mFirstSaveNameMap.get(i);
							int id1 = cv1.getAsInteger("parent_id");
							if(id1 == parentid){
								// Inserts the children in saved order right after the category.
								// For example, a category at position 2 with three children puts
								// them at positions 3, 4 and 5.
								mFirstNameMap.add(groupPosition+count+1, cv1);
								count++;
								
							}
						}
					}else{
						int commodityID = cv.getAsInteger("id");
						int selectIndex = mFiltedCommodityIds.indexOf(commodityID);
						showInputDialog(selectIndex);
						return;
					}
				}
				getThirdDetailInfo();
				mExpandAdapter.notifyDataSetChanged();
				mExpandList.expandGroup(groupPosition);
			// After any category expands, every sort_type 2 group is marked collapsed and
			// collapsed again, so only category groups stay open.
			for(int i=0; i<mFirstNameMap.size(); i++){
				if(mFirstNameMap.get(i).getAsInteger("sort_type") == 2){
					mFirstNameMap.get(i).put("expand_status", false);
					mExpandList.collapseGroup(i);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open price keypad and consumes the key. Only when no keypad is
		// showing does the base handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mYxPopupWindow != null && mYxPopupWindow.isShowing())
			{
				mYxPopupWindow.dismiss();
				mYxPopupWindow = null;
			}else
				return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}
	private YXNumInuptPopupWindow.NumberListener mNumListener;
	/**
	 * Opens the numeric keypad for one price edit. The listener's setText fires that edit's
	 * TextWatcher, which stores and saves the price in the shared row.
	 */
	private void buildYXPopupWindow(EditText edit,boolean isBigPrice, final int id, final int groupPosition, final int childPosition)
	{
		final EditText eb = edit;
		final boolean b = isBigPrice;
		mNumListener = new YXNumInuptPopupWindow.NumberListener()
		{
			@Override
			public void onDataChanged(String result)
			{
				FormChannelFranchiserCommodity form = BackCommodityDB.getInstance().getPriceMode(id, mShopId);
				// In price mode 1 a value that isFitCondition rejects is dropped, and the edit
				// keeps its old text.
				if(form != null && form.getPriceMode() == 1)
				{
					if(!BackCommodityDB.getInstance().isFitCondition(result, b, form, AddBackCommodityActivity.this))return;
				}
				// An empty result becomes "0.00". Any other result is normalised by converting it
				// to the long price form and back.
				if(result == null || result.length() == 0){
					eb.setText("0.00");
				}else{
					long priceNum = GpsUtils.priceStrToLong(result);
					eb.setText(GpsUtils.longToPriceStr(priceNum));
				}
				
				mExpandAdapter.notifyDataSetChanged();
			}
		};
		mYxPopupWindow = new YXNumInuptPopupWindow(this, mNumListener, HardWare.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		String price;
		if(b){
			price = mSecondNameMap.get(groupPosition).get(childPosition).getAsString("bigprice");
		}else{
			price = mSecondNameMap.get(groupPosition).get(childPosition).getAsString("smallprice");
		}
		// The keypad starts blank when the stored price is empty or not positive. The row must
		// contain the price key, as added batch rows always do, or length() throws.
		if(price.length() == 0 || GpsUtils.strToFloat(price.toString()) <= 0.0f){
			mYxPopupWindow.setInitValue("");
		}else{
			mYxPopupWindow.setInitValue(price);
		}
	}
	
	/**
	 * While a scan is in progress, this only clears the scanning flag. Otherwise, if the host
	 * marked a change, it clears that mark, refreshes the list and opens the dialog for the host's
	 * stock row; an id that is not in mFiltedCommodityIds is logged instead.
	 */
	protected void setModifyChild()
	{
		if(mIsScanning) {
			mIsScanning = false;
		}else{
			CheckStoreGroupActivity activity = (CheckStoreGroupActivity) getParent();
			boolean flag = activity.getIsModity();
			if (flag) {
				activity.setIsModity(false);
				mExpandAdapter.notifyDataSetChanged();
				ContentValues cv = activity.getStockContentValues();
				if (cv != null) {
					int commodityID = cv.getAsInteger("commodityid");
					int selectIndex = mFiltedCommodityIds.indexOf(commodityID);
					if (selectIndex == -1) {
						YXLog.e("AddOrderNewActivity", "Cannot find child item!");
					} else {
						showInputDialog(selectIndex);
					}
				}
			}
		}
	}
	/**
	 * True only when a return-goods signature photo is stored for the current visit.
	 */
	public boolean mIsetStatus() {
		String mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
		if (true == TextUtils.isEmpty(mSignatureId)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
