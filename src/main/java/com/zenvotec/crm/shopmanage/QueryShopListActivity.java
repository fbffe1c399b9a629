/*
 * Shows the locally stored shops in a searchable list and lets the user open a shop for editing or
 * a follow-up entry screen, or unlink or delete it from a long-press dialog. onCreate loads every
 * shop from ShopDB into mAllShopArrays and copies it into mCurShopArrays, the list the adapter
 * actually draws. refreshList rebuilds mCurShopArrays from mAllShopArrays on each keyword change.
 * A long press opens LongClickDialog: option 2 starts the edit screen, and options 0 and 1 go
 * through deleteShop. deleteShop sends a request whose DeleteShopInformer callback later updates
 * the database and the list, reading the mIndex, mShopId and mDialogView values that the dialog's
 * confirm handler stored.
 */
package com.zenvotec.crm.shopmanage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.gm.backcommodityquery.BackChangeCommodityGroupActivity;
import com.zenvotec.crm.gm.devicemaintain.GMDeviceMaintainActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.RadioDialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryShopListActivity extends UniversalUIActivity {
	/*查询到的所有的门店*/
	private ArrayList<FormShop> mAllShopArrays;
	/*当前的所有的门店*/
	private ArrayList<FormShop> mCurShopArrays;
    private ListView mListView;
    private String mRightCode;
    private boolean mIsBackCommodity;
    private boolean mIsChangeCommodity;
    private boolean bShowTitle;
    /**
     * Public static flag read only by refreshShopInfo; while false, that method does nothing.
     */
    public static boolean mIsRefresh = false;
    private AlreadyReportedAdapter mAdapter;
    private LongClickDialog mDialogView;
    private String[] mRadioButtonStr = {"不是我负责的","已关门/停业","已转让/更名/搬迁"};
	private String[] mOperatorNotice = {"(解除关联)", "(删除档案)", "(修改档案)"};
	/**
	 * Id and list position of the shop picked in the long-press dialog, kept so DeleteShopInformer
	 * can update the right row when the reply arrives.
	 */
	private int mShopId;
	private int mIndex;
	private Dialog mProgressDialog;
	/**
	 * Callback of the request in flight; cancelling the progress dialog nulls it, so a late reply
	 * finds itself no longer current and is ignored.
	 */
	private DeleteShopInformer mDeleteInformer;
	private String mTitle;
	
	private static final int MODIFY_SHOP_TAG = 1001;//修改门店请求码
    
    /**
     * 创建页面的入口函数，主要用来初始化界面资源
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initPara();
		
		String modify = "";
		// When the ShowTitle extra is false, the title is left empty; it defaults to true.
		if(bShowTitle){
			modify = SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.manage) ;
		}
		initLayoutAndTitle(R.layout.common_listview3_activity, 
				modify, "", 
				new YXOnClickListener() {
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		
		mAllShopArrays = ShopDB.getInstance().getAllShopInfo();
		// Shallow clone, so both lists hold the same FormShop objects but can be filtered or
		// cleared independently.
		mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
		
		new WarningView().toast(QueryShopListActivity.this, "已加载门店 " + mAllShopArrays.size() + "家");
		
		initCtrl();
		
	}
    
	/**刷新门店**/
	public void refreshShopInfo(){
		if(mIsRefresh){
			mCurShopArrays.clear();
			mAllShopArrays = ShopDB.getInstance().getAllShopInfo();
			
			// Clears and refills the existing list object instead of assigning a new one, then
			// tells the adapter to redraw.
			mCurShopArrays.addAll( (ArrayList<FormShop>) mAllShopArrays.clone() );
			
			if (mAdapter != null) {

				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void refreshData(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * 获取传递进来的参数
     */
    private void initPara() {  
    	mRightCode          = getIntent().getStringExtra("RightCode");
        mIsBackCommodity    = getIntent().getBooleanExtra("BackCommodity", false);
        mIsChangeCommodity  = getIntent().getBooleanExtra("ChangeCommodity", false);
        bShowTitle = getIntent().getBooleanExtra("ShowTitle", true);
        mTitle = getIntent().getStringExtra("Title");
    }
	
    /**
     * 初始化页面控件以及设定点击触发事件
     */
	private void initCtrl() {	
		mListView = (ListView)findViewById(R.id.listview);	
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(deleteShopListener);
		final EditText edit = (EditText) findViewById(R.id.edit_key);
		String hint = SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_keyword_search);
		edit.setHint(hint);
		final Button btnClear = (Button) findViewById(R.id.button_clearedit);
		// onTextChanged stores the new text in temp, and afterTextChanged filters with it, so each
		// edit re-runs refreshList on the full text.
		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = temp.toString();
				refreshList(key);
				if (key.length() == 0)
					btnClear.setVisibility(View.GONE);
				else
					btnClear.setVisibility(View.VISIBLE);
			}
		});
		mAdapter = new AlreadyReportedAdapter();
		mListView.setAdapter(mAdapter);	
		
		btnClear.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				btnClear.setVisibility(View.GONE);
				refreshList("");
				// Clearing the text also fires the watcher, which filters with the empty key a
				// second time.
				edit.setText("");
			}
		});

		Button btnHighLever = (Button) findViewById(R.id.button_highlevel);
		btnHighLever.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QueryShopListActivity.this,
						HighLevelQueryShopActivity.class);
				startActivity(intent);
			}
		});
		
		// The advanced query button is shown only when at least one saved query scheme exists.
		if(ShopQuerySchemeDB.getInstance().getShopQuerySchemeData().size() > 0){
			btnHighLever.setVisibility(View.VISIBLE);
		}
	}
	
	private AdapterView.OnItemLongClickListener deleteShopListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int index, long id) {
			int status = mCurShopArrays.get(index).getStatus();
			// Status 1 or 2 marks a shop already sent for deletion; such rows get only a toast,
			// and no dialog opens.
			if (status == 1 || status == 2) {
				new WarningView().toast(QueryShopListActivity.this,
						"门店已删除，等待中心审核");
				return true;
			} else {
				String mShopName = mCurShopArrays.get(index).getCustomerName();
				mDialogView = new LongClickDialog(
						QueryShopListActivity.this, new RadioDialogView.ConfirmListener() {

							@Override
							public void onClick() {
								// The dialog index selects both the reason text sent to the server
								// and the action: 2 opens the edit screen, 0 and 1 start a delete
								// request.
								String reason = mRadioButtonStr[mDialogView
										.getSelectViewIndex()];
								mIndex = index;
								mShopId = mCurShopArrays.get(index).getId();
								if (mDialogView.getSelectViewIndex() == 2) {
									/**修改门店*/
									Intent intent = new Intent();
									intent.putExtra("ShopId", mCurShopArrays.get(mIndex).getId());
									intent.putExtra("IsModify", true);

									if(!TextUtils.isEmpty(mTitle) && mTitle.equals("终端档案管理")){
										intent.putExtra("Title", mTitle);
									}
									intent.setClass(QueryShopListActivity.this, OperShopGroupActivity.class);
					            	// Started for a result so onActivityResult reloads the list
					            	// after a successful edit.
					            	startActivityForResult(intent,MODIFY_SHOP_TAG);
								} else
									deleteShop(mShopId, reason);
							}
						}, new RadioDialogView.CancelListener() {

							@Override
							public void onClick() {
							}
						}, "请选择对[" + mShopName + "]的操作项", 0);
				mDialogView.show();
				return true;
			}
		}
	};
	
	/**
	 * The progress dialog can be cancelled; cancelling drops the current informer so that reply is
	 * discarded.
	 */
	private void deleteShop(int shopId, String reason) {
		mProgressDialog = ProgressDialog.show(
				QueryShopListActivity.this,
				getResources().getString(R.string.please_wait),
				getResources().getString(R.string.submitting_request));
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mDeleteInformer = null;
						AddNewShopProtocol.getInstance().stopLogin();
					}
				});
		
		// Maps dialog index to the server operation code: index 0 (not mine, unlink) sends 2,
		// index 1 (closed, delete record) sends 1, and any other index leaves 0.
		int operType = 0;
		switch (mDialogView.getSelectViewIndex()) {
		case 0:
			operType = 2;
			break;
		case 1:
			operType = 1;
			break;
		}
		mDeleteInformer = new DeleteShopInformer();
		DeleteShopProtocol.getInstance().startDeleteShop(shopId, reason, operType, mDeleteInformer);
	}
	
	/**
	 * An empty key restores the whole list. Otherwise the key is split on ';' and a shop is kept
	 * if it matches any part. For example "ab;超市" keeps shops whose name, address or code initials
	 * contain AB, plus shops whose text contains 超市.
	 */
	protected void refreshList(String key) {
		// Reassigns mCurShopArrays to a fresh clone rather than refilling it; the adapter reads
		// the field on each call, so it sees the new list.
		if (key.length() == 0)
			mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
		else {
			mCurShopArrays.clear();
			String[] keys = GpsUtils.yxStringSplit(key, ';');
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == null || keys[i].length() == 0)
					continue;
				/*是否是首字母搜索*/
				boolean isSZM = false;
				/*判断是否是首字母缩写*/
				if((keys[i].getBytes()[0]>=97 && keys[i].getBytes()[0]<=122)
						|| (keys[i].getBytes()[0]>=65 && keys[i].getBytes()[0]<=90)){
					isSZM = true;
				}
				for (int j = 0; j < mAllShopArrays.size(); j++) {
					boolean isAdd = false;
					if(!isSZM){
						if ((mAllShopArrays.get(j).getCustomerAddress() != null && mAllShopArrays
								.get(j).getCustomerAddress().contains(keys[i]))
								|| (mAllShopArrays.get(j).getCustomerName() != null && mAllShopArrays
										.get(j).getCustomerName().contains(keys[i]))
								|| (mAllShopArrays.get(j).getCustomerCode() != null && mAllShopArrays
										.get(j).getCustomerCode().contains(keys[i]))) {
							
							isAdd = true;
						}
					}
					else{
						boolean isShopNameContain = isContainSZM(keys[i],mAllShopArrays.get(j).getCustomerName());
						boolean isAddressContain = isContainSZM(keys[i],mAllShopArrays.get(j).getCustomerAddress());
						boolean isShopCodeContain= isContainSZM(keys[i],mAllShopArrays.get(j).getCustomerCode());
						if(isShopNameContain || isAddressContain || isShopCodeContain){
							
							isAdd = true;
						}
					}
					if (isAdd) {
						// A shop matched by several key parts is added only once; this is checked
						// by id with a linear scan of the rows collected so far.
						boolean canAdd = true;
						for (int k = 0; k < mCurShopArrays.size(); k++) {
							if (mCurShopArrays.get(k).getId() == mAllShopArrays
									.get(j).getId()) {
								canAdd = false;
								break;
							}
						}
						if (canAdd)
							mCurShopArrays.add(mAllShopArrays.get(j));
					}
				}
			}
		}
		new WarningView().toast(QueryShopListActivity.this, "已加载门店 " + mCurShopArrays.size() + "家");
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 是否包含拼音首字母
	 */
	private boolean isContainSZM(String key,String searchStr){
		boolean isContain = false;
		if(key!=null && searchStr!=null){
			String pingyin = GpsUtils.GB2PinyinSzmStr(searchStr);
			String[] keyWordStr = key.split(" ");
			for(int k=0;k<keyWordStr.length;k++){
				if(keyWordStr[k].trim().length()==0)
					continue;
				if(pingyin.contains(keyWordStr[k].toUpperCase()) || pingyin.contains(keyWordStr[k])){
					isContain = true;
				}else{
					// One missing word fails the whole key, so the loop stops at the first miss.
					isContain = false;
					break;
				}
			}
		}
		return isContain;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same pending-deletion guard as the long press: no navigation for status 1 or 2.
			int status = mCurShopArrays.get(position).getStatus();
			if (status == 1 || status == 2) {
				new WarningView().toast(QueryShopListActivity.this,
						"该门店处于删除待审核状态");
				return;
			} else {

				Intent intent = new Intent();
				intent.putExtra("ShopId", mCurShopArrays.get(position).getId());

				/** 设备报修 */
				if ("M_GM_SBWX".equals(mRightCode)) {
					intent.putExtra("ShopName", mCurShopArrays
							.get(position).getCustomerName());
					intent.setClass(QueryShopListActivity.this,
							GMDeviceMaintainActivity.class);
					startActivity(intent);
				}
				/** 退货异常信息录入 */
				else if (mIsBackCommodity) {
					intent.putExtra("Type", 1);
					intent.setClass(QueryShopListActivity.this,
							BackChangeCommodityGroupActivity.class);
					startActivity(intent);
				}
				/** 换货异常信息录入 */
				else if (mIsChangeCommodity) {
					intent.putExtra("Type", 2);
					intent.setClass(QueryShopListActivity.this,
							BackChangeCommodityGroupActivity.class);
					startActivity(intent);
				}/*点击门店跳转到修改页面*/
				else{
					intent.putExtra("IsModify", true);

					if(!TextUtils.isEmpty(mTitle) && mTitle.equals("终端档案管理")){
						intent.putExtra("Title", mTitle);
					}
					intent.setClass(QueryShopListActivity.this, OperShopGroupActivity.class);
	            	startActivityForResult(intent,MODIFY_SHOP_TAG);
				}
			}
		}
	};
    
 	/**
 	 * Draws mCurShopArrays and reuses row views through a ViewHolder stored as the view tag;
 	 * getItem returns null, so callers index the list directly.
 	 */
 	private class AlreadyReportedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCurShopArrays.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FormShop info = mCurShopArrays.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(QueryShopListActivity.this);
				convertView = inflater.inflate(
						R.layout.shop_list_item_layout, parent, false);
				holder = new ViewHolder();
				holder.shopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
				holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
				holder.hasIconIv = (TextView) convertView.findViewById(R.id.photo_tv);
				holder.statusTv = (TextView) convertView.findViewById(R.id.gps_stauts_tv);
				holder.mainManTv = (TextView) convertView.findViewById(R.id.main_man_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/**门店名称*/
			String customerName = info.getCustomerName();
			// A renamed or duplicate shop gets the "(重名)" suffix, which is then coloured red.
			if(info.getRenameFlag() == 1 ){
				customerName += "(重名)";
			}
			holder.shopNameTv.setText(customerName);
			
			/**撞名 标注(重名)为红色*/
			if(info.getRenameFlag() == 1){
				String subStr = holder.shopNameTv.getText().toString();
				SpannableStringBuilder spannable = new SpannableStringBuilder(subStr);
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red));
				// The red span covers the last four characters, the suffix length. For example
				// "ABC(重名)" has length 7, so the span runs from 3 to 7.
				spannable.setSpan(span, (subStr.length()-"(重名)".length()) , subStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.shopNameTv.setText(spannable);
			}
			
			String address = info.getCustomerAddress();
			holder.addressTv.setText(address);
			
			// The location state comes from getS(): 1 shows GPS, 2 shows cell-tower, and any other
			// value shows unlocated in red.
			int status = info.getS();
			String stutusStr = "未定位";
			if(status == 1){
				stutusStr = "GPS定位";
			}else if(status == 2){
				stutusStr = "基站定位";
			}
			
			if(stutusStr.equals("未定位")){
				holder.statusTv.setTextColor(getResources().getColor(R.color.red));
			}else{
				holder.statusTv.setTextColor(getResources().getColor(R.color.text_color));
			}
			
			String tracking = getTrackingValue(info);
			holder.statusTv.setText(stutusStr + tracking);
			if(info.getIsMainMan() == 1){
				holder.mainManTv.setText("");
			}else{
				holder.mainManTv.setText("");
			}
			/**门店照片*/
			if(TextUtils.isEmpty(info.getPhotoId())){
				holder.hasIconIv.setTextColor(getResources().getColor(R.color.red));
				holder.hasIconIv.setText("无店头照");
			}else{
				holder.hasIconIv.setText("");
				holder.hasIconIv.setTextColor(getResources().getColor(R.color.text_color));
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView shopNameTv;
			TextView addressTv;
			TextView hasIconIv;
			TextView statusTv;
			TextView mainManTv;
		}
	}
 	/**
 	 * Builds the suffix after the location text. Status 3 gives the pending-review mark. Otherwise
 	 * the code scans the JSON array in getDefined() for the object whose markId is "item4" and
 	 * shows the follow mark when its value is "是" and status is 0. Malformed JSON is only printed
 	 * and leaves no mark.
 	 */
 	private String getTrackingValue(FormShop info){
 		String statu = "";
 		if(info.getStatus() == 3){
 			 statu = " (待审核) ";
 		}else{
 			String value = "";
 			String defined = info.getDefined();
 			if(!TextUtils.isEmpty(defined)){
 				try {
 					JSONArray ary = new JSONArray(defined);
 					JSONObject obj = null;
 					for(int i=0; i<ary.length(); i++){
 						obj = ary.getJSONObject(i);
 						if(obj.optString("markId").equals("item4")){
 							value = obj.optString("value");
 							break;
 						}
 						
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			
 			 
 			 if (!TextUtils.isEmpty(value) && value.equals("是") && info.getStatus() == 0) {
 				 statu = " (跟) ";
 			 }
 		}
 		}
 		return statu;
 	}
 	
 	/**
	 * 长按门店时的操作项选择窗体
	 */
	class LongClickDialog extends RadioDialogView {

		/**
		 * Radio buttons keyed by option index 0–2, so setLinearlayout can check the preselected
		 * one.
		 */
		private SparseArray<RadioButton> mRadioButton = new SparseArray<RadioButton>();
		private RadioGroup mRadioGroup;

		public LongClickDialog(Context context, RadioDialogView.ConfirmListener listener,
				RadioDialogView.CancelListener cancelListener, String text, int selectIndex) {
			super(context, listener, cancelListener, text,selectIndex);
			mRadioGroup = new RadioGroup(context);

			// Each button's text is the reason plus the action notice, and getSelectViewIndex
			// relies on this exact concatenation to recover the index.
			for (int i = 0; i < 3; i++) {
				RadioButton mRadio = new RadioButton(context);
				mRadio.setText(mRadioButtonStr[i] + mOperatorNotice[i]);
				mRadio.setTextColor(context.getResources().getColor(R.color.black));
		        mRadio.setTextSize(GpsUtils.px2dip((int) getResources().getDimension(R.dimen.text_size_list_small)));
				mRadioButton.put(i, mRadio);
				mRadioGroup.addView(mRadio);
			}
		}


		@Override
		public void setLinearlayout(int currentIndex, LinearLayout layout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(mRadioGroup, params);
			// currentIndex must be 0, 1 or 2; the SparseArray has no other keys and would return
			// null.
			mRadioButton.get(currentIndex).setChecked(true);
		}

		/**
		 * 获取选中的按钮的文本
		 */
		public String getSelectViewText() {
			RadioButton selectButton = (RadioButton) findViewById(mRadioGroup
					.getCheckedRadioButtonId());
			return selectButton.getText().toString();
		}
		
		/**
		 * Recovers the chosen index by comparing the checked button's text with each reason and
		 * notice pair; returns -1 if none matches.
		 */
		public int getSelectViewIndex(){
			for(int i=0;i<mRadioButtonStr.length;i++){
				if(getSelectViewText().equals(mRadioButtonStr[i] + mOperatorNotice[i])){
					return i;
				}
			}
			
			return -1;
		}
	}
	
	private class DeleteShopInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			// Ignores replies from cancelled or replaced requests; only the informer created by
			// the latest deleteShop passes.
			if (this != mDeleteInformer)
				return;
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// A result of 1 means a reply arrived; the ack inside it then decides: 1 is success, 3
			// shows the server's message, and anything else is a generic failure.
			if (result == 1) {
				String mShopName = mCurShopArrays.get(mIndex).getCustomerName();
				if (obj == null) {
					new WarningView().toast(QueryShopListActivity.this,
							"门店[" + mShopName + "]删除失败");
					
				} else {
					DnDefinedShopProtocol dnResult = (DnDefinedShopProtocol) obj;
					if (dnResult.getAck() == 1) {
						ContentValues cv = new ContentValues();
						// Reads the dialog's current selection again to decide the local update,
						// so it must still match the option sent in deleteShop.
						switch (mDialogView.getSelectViewIndex()) {
						case 0:
							ShopDB.getInstance().deleteShopData(mShopId);
							// Unlinking removes the local record and the visible row; a delete
							// instead marks the row with status 2, so it shows as pending and is
							// blocked from clicks.
							mCurShopArrays.remove(mIndex);
							new WarningView().toast(QueryShopListActivity.this,
									"门店[" + mShopName + "]关系已解除");
							break;
						case 1:
							cv.put("status", 2);
							DBUtils.getInstance().updateTable("table_basic_shop", cv,
									"id", mShopId);
							mCurShopArrays.get(mIndex).setStatus(2);
							new WarningView().toast(QueryShopListActivity.this,
									"门店[" + mShopName + "]删除成功，等待中心审核");
							break;
						}
						// Reloads the full list so later filtering uses the updated data, while
						// the visible list keeps its current filter.
						mAllShopArrays = ShopDB.getInstance().getAllShopInfo();
						mAdapter.notifyDataSetChanged();

					} else if (dnResult.getAck() == 3) {
						new WarningView().toast(QueryShopListActivity.this,
								dnResult.getMsg());
						
					} else {
						new WarningView().toast(QueryShopListActivity.this,
								"门店[" + mShopName + "]删除失败");
					}
				}
			} else {
				// Any other result is handed to WarningView with the result code, with no
				// shop-specific text.
				new WarningView().toast(QueryShopListActivity.this, result,
						null);
			}

		}
	}



    /**
     * 页面回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen started from this list returns RESULT_OK; this drops
        // any active keyword filter even though the search box keeps its text.
        if(requestCode == MODIFY_SHOP_TAG && resultCode == RESULT_OK){
        	// 修改完门店返回更新列表信息
    		mAllShopArrays.clear();
    		mCurShopArrays.clear();
    		mAllShopArrays = ShopDB.getInstance().getAllShopInfo();
    		mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
    		mAdapter.notifyDataSetChanged();
        }
    }
}
