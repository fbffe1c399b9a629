/*
 * Shows a searchable, sortable list of shop material put-in records, optionally limited to one
 * case by the "CaseId" intent extra. Each onResume reloads mAllSchemeList through initParam, which
 * also copies shop name and address onto each record. refreshList then filters it by the typed key
 * into mCurSchemeList, the list MyAdapter reads. The spinner position is stored in mIndex, and
 * orderScheme sorts mCurSchemeList in place by that field. refreshList rebuilds the list in source
 * order, so a sort takes effect only when the spinner listener runs orderScheme.
 */
package com.zenvotec.crm.policy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyApplyListActivity extends UniversalUIActivity {
	// 所有方案
	private List<FormDefinedShopMaterial> mAllSchemeList;
	// 当前列表的方案
	private ArrayList<FormDefinedShopMaterial> mCurSchemeList = new ArrayList<FormDefinedShopMaterial>();
	private MyAdapter mAdapter;
	/**
	 * Spinner position read by orderScheme: 0 sorts by apply time, 1 by scheme name and 2 by shop
	 * name. The initial -1 matches no comparator, so nothing is sorted until a selection is
	 * reported.
	 */
	private int mIndex = -1;
	/**
	 * Current search key, kept so resetAdapter can refilter after a reload; it starts empty, so
	 * the first refresh shows every record.
	 */
	private String mStrKey = "";
	private Spinner mSpinnerStatus;
	/**
	 * The order of these labels must match the mIndex branches in orderScheme.
	 */
	private final String[] mSpinnerAry = {"投放时间", "方案名称", "门店名称"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initCtrl();
	}

	/**
	 * A CaseId above zero loads only that case's put-in records; a missing extra defaults to 0 and
	 * loads all records. Each record then takes its name and address from the shop whose id equals
	 * its shop id, and getView shows fallback text for records left without them.
	 */
	private void initParam(){
		Intent intent = getIntent();
		int caseId = intent.getIntExtra("CaseId", 0);
		if (caseId > 0) {
			mAllSchemeList = DefinedShopMaterialDB.getInstance().getPutInRecord(caseId);
		}else {
			mAllSchemeList = DefinedShopMaterialDB.getInstance().getDefinedShopMaterial();
		}
		ArrayList<FormShop> shopList = ShopDB.getInstance().getAllShopInfo();
		for (int i = 0; i < mAllSchemeList.size(); i++) {
			for (int j = 0; j < shopList.size(); j++) {
				FormShop formShop = shopList.get(j);
				FormDefinedShopMaterial formScheme = mAllSchemeList.get(i);
				if (formShop.getId() == formScheme.getShopId()) {
					mAllSchemeList.get(i).setShopName(formShop.getCustomerName());
					mAllSchemeList.get(i).setAddress(formShop.getCustomerAddress());
					// Stops at the first matching shop, so a later shop with the same id is
					// ignored.
					break;
				}
			}
		}
	}
	private void initLayout(){
		initLayoutAndTitle(R.layout.common_listview3_activity, "投放记录", "", new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
	}
	/**
	 * Wires the search box, clear button, sort spinner and list. onCreate runs it after initLayout
	 * so the views exist, and the list data arrives later from onResume.
	 */
	private void initCtrl(){
		final EditText edit = (EditText)findViewById(R.id.edit_key);
		final Button btnClear = (Button)findViewById(R.id.button_clearedit);
		String msg = SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_keyword_search);
		edit.setHint(msg);
		edit.addTextChangedListener(new TextWatcher() {
			// Holds the latest text, because afterTextChanged reads this value instead of its own
			// Editable argument.
			private CharSequence temp;
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				// Every edit refilters from mAllSchemeList; an empty key restores the full list
				// and hides the clear button.
				mStrKey = temp.toString();
				refreshList(mStrKey);
				if (mStrKey.length() == 0) {
					btnClear.setVisibility(View.GONE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
				
			}
		});
		btnClear.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				btnClear.setVisibility(View.GONE);
				// Clearing the text fires the watcher above, which refreshes the list with an
				// empty key.
				edit.setText("");
			}
		});
		mSpinnerStatus = (Spinner)findViewById(R.id.spinner_status);
		mSpinnerStatus.setVisibility(View.VISIBLE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.common_spinner, mSpinnerAry);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerStatus.setAdapter(adapter);
		mSpinnerStatus.setOnItemSelectedListener(statusItemSelListener);
		// When a selection is reported, the listener sets mIndex and calls orderScheme, which does
		// nothing while no records are loaded.
		mSpinnerStatus.setSelection(0);

	    ListView listView = (ListView)findViewById(R.id.listview);
	    mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemListener);
	}

	/**
	 * Tapping a row has no effect.
	 */
	private AdapterView.OnItemClickListener itemListener =  new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};

	/**
	 * Rebuilds mCurSchemeList from mAllSchemeList for key str. With no records loaded it returns
	 * before clearing, so the previous rows stay. Example: "店" does not start with an ASCII letter
	 * byte, so a record matches when its scheme or shop name contains "店". "ab" starts with an
	 * ASCII letter, so both names go through GpsUtils.isContainSZM instead.
	 */
	private void refreshList(String str){
		if (mAllSchemeList == null || mAllSchemeList.size() == 0){
		    return;
	    }

	    mCurSchemeList.clear();
	    if (str.length() == 0){//关键字为空，搜索所有方案
	    	mCurSchemeList.addAll(mAllSchemeList);
	    }else{
	    	boolean isSZM = false;
	    	// 65–90 and 97–122 are the ASCII codes of A–Z and a–z, so only the first byte of the
	    	// key decides which match mode is used.
	    	if ((str.getBytes()[0] >= 97 && str.getBytes()[0] <= 122) || (str.getBytes()[0] >= 65 && str.getBytes()[0] <= 90)){
	    		isSZM = true;
	    	}

	    	for (int i = 0; i < mAllSchemeList.size(); i++){
	    		String schemeName = mAllSchemeList.get(i).getName();
	    		String shopName = mAllSchemeList.get(i).getShopName();

	    		if (!isSZM){
	    			// Null names are skipped, so a record with neither name set never matches a
	    			// non-letter key.
	    			if ((schemeName != null && schemeName.contains(str)) || (shopName != null && shopName.contains(str))){
				    	mCurSchemeList.add(mAllSchemeList.get(i));				    	
				    }
	    		}else{
	    			if (GpsUtils.isContainSZM(str, schemeName) || GpsUtils.isContainSZM(str, shopName)){
				    	mCurSchemeList.add(mAllSchemeList.get(i));			    	
				    }
	    		}

	    	}
	    }

		// Rows stay in mAllSchemeList order, because the chosen sort is not reapplied here.
		mAdapter.notifyDataSetChanged();
	}
	private AdapterView.OnItemSelectedListener statusItemSelListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored first because orderScheme reads mIndex, not this argument.
			mIndex = position;
			orderScheme();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Reads the mCurSchemeList field on every call, so refilling or replacing that list and then
	 * calling notifyDataSetChanged is enough to update the rows.
	 */
	protected class MyAdapter extends BaseAdapter{

		public int getCount() {
			return mCurSchemeList.size();
		}

		public Object getItem(int position) {
			return mCurSchemeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Container holder;
			LayoutInflater mInflater = LayoutInflater.from(PolicyApplyListActivity.this);

			// Rows are recycled: a new view gets its holder of child views once, and a reused view
			// fetches that holder from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.define_shop_material_layout, null);
				holder = new Container();
				holder.tvName = (TextView) convertView.findViewById(R.id.text_name_tv);
				holder.tvState = (TextView) convertView.findViewById(R.id.text_status_tv);
				holder.tvAdress = (TextView) convertView.findViewById(R.id.time_tv);
				holder.materialNameTv = (TextView) convertView.findViewById(R.id.material_name_tv);
				holder.projectNameTv = (TextView) convertView.findViewById(R.id.project_name_tv);
				holder.projectCodeTv = (TextView) convertView.findViewById(R.id.project_code_tv);
				holder.serialNumberTv = (TextView) convertView.findViewById(R.id.serial_number_tv);
				convertView.setTag(holder);
			}else{
				holder = (Container) convertView.getTag();
			}

			FormDefinedShopMaterial itemInfo = mCurSchemeList.get(position);

			String shopName = itemInfo.getShopName();
			if(TextUtils.isEmpty(shopName)){
				shopName = "未知门店";
			}
			holder.tvName.setText(itemInfo.getName() + "\n" +shopName);

			// State 1 shows approved plus an executed or not-executed line taken from the exec
			// state. State 2 shows rejected, and any other value keeps the pending text.
			String strState = "待审核";
			if (itemInfo.getState() == 1) {
				strState = "已审核";				
				if (itemInfo.getExecState() == 1)
					strState += "\n已执行";
				else 
					strState += "\n未执行";
			}else if (itemInfo.getState() == 2) {
				strState = "已驳回";				
			}

			holder.tvState.setText(strState);
	    	holder.tvState.setVisibility(View.VISIBLE);
	    	holder.tvState.setTextColor(getResources().getColor(R.color.text_gray));

	    	holder.tvAdress.setTextColor(getResources().getColor(R.color.text_gray));
	    	String address = itemInfo.getAddress();
			if (TextUtils.isEmpty(address)) {
				address = "未知地址";
			}
			holder.tvAdress.setText(address);

			String projectCode = "";
			String projectName = "";
			String applyNo = "";
			int caseId = itemInfo.getCaseId();

			// Looks up the record's case on every bind to read its defined JSON, an array of
			// objects that pair a markId with a value. Only projectCode, projectName and applyNo
			// are used, and a missing value reads as an empty string.
			FormDefinedMaterialCase materialCase = DefinedMaterialCaseDB.getInstance()
					.getMaterialCase(caseId);
			String defined = materialCase.getDefined();
			if (!TextUtils.isEmpty(defined)) {
				try {
					JSONArray defineArray = new JSONArray(defined);
					int size = defineArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject formobj = defineArray.getJSONObject(i);
						String markId = formobj.optString("markId");
						if(markId.equals("projectCode")){
							projectCode = formobj.optString("value");
						}else if(markId.equals("projectName")){
							projectName = formobj.optString("value");
						}else if(markId.equals("applyNo")){
							applyNo = formobj.optString("value");
						}
					}
				} catch (JSONException e) {
					// A malformed entry stops parsing, which keeps the fields already read and
					// leaves the rest empty.
					e.printStackTrace();
				}
			}
			// Joins the two material types with a dash, so "A" and "B" give "A-B". With only the
			// first type set the text ends in the dash ("A-"), and with only the second there is
			// no dash.
			String type = "";
			if(!TextUtils.isEmpty(itemInfo.getMaterialType()))
				type += itemInfo.getMaterialType() + '-';
			if(!TextUtils.isEmpty(itemInfo.getSecondMaterialType()))
				type += itemInfo.getSecondMaterialType();

			holder.materialNameTv.setVisibility(View.VISIBLE);
			holder.materialNameTv.setText(type);
			holder.materialNameTv.setTextColor(getResources().getColor(R.color.text_blue));

			holder.projectCodeTv.setText("项目编码: "+projectCode);
			holder.projectNameTv.setText("项目名称: "+projectName);
			holder.serialNumberTv.setText("申请流程号: "+applyNo);

			return convertView;
		}

		private class Container{

				private TextView tvName;
				private TextView tvAdress;
				private TextView tvState;
				private TextView materialNameTv;
				private TextView projectNameTv;
				private TextView projectCodeTv;
				private TextView serialNumberTv;

		}

	}
	/**
	 * Runs on each onResume so the list follows the database whenever the activity comes back to
	 * the foreground. initParam assigns a fresh mAllSchemeList, and refreshList then reapplies the
	 * current key.
	 */
	private void resetAdapter(){
		if (mAllSchemeList != null) {
			mAllSchemeList.clear();
		}
	    initParam();
	    refreshList(mStrKey);
	}

	/**
	 * Sorts mCurSchemeList in place by the comparator chosen from mIndex, then redraws. An empty
	 * list, or an mIndex outside 0–2, leaves the list untouched. Collections.sort is stable, so
	 * records that compare equal keep their filtered order.
	 */
	private void orderScheme(){
		if (mCurSchemeList == null || mCurSchemeList.size() == 0){
			return;
		}
		Comparator<FormDefinedShopMaterial> comparator = null;
		// Returns 1 when info1 is earlier, so later apply times sort first. Empty apply times sort
		// last.
		if (mIndex == 0) {// 最新
			comparator = new Comparator<FormDefinedShopMaterial>(){
				public int compare(FormDefinedShopMaterial info1, FormDefinedShopMaterial info2) {
					if (TextUtils.isEmpty(info1.getApplyTime()))
						return TextUtils.isEmpty(info2.getApplyTime()) ? 0 : 1;
					else if (TextUtils.isEmpty(info2.getApplyTime()))
						return -1;
					else if (!GpsUtils.isStartDateTimeBeforeEndDateTime(info2.getApplyTime(),info1.getApplyTime()))
						return 1;
					else {
						return GpsUtils.isStartDateTimeBeforeEndDateTime(info1.getApplyTime(),info2.getApplyTime())
						?0:-1;
					}
				}
			};
		}else if (mIndex == 1) {
			// Scheme names sort by Chinese-locale collation. Empty names sort first.
			comparator = new Comparator<FormDefinedShopMaterial>(){
				@SuppressWarnings("static-access")
				public int compare(FormDefinedShopMaterial info1, FormDefinedShopMaterial info2) {
					int result = 0;
					if (!TextUtils.isEmpty(info1.getName()) || !TextUtils.isEmpty(info2.getName())){

						Collator cmp = Collator.getInstance(Locale.CHINA);
						int i = cmp.compare(info1.getName() == null ? "" : info1.getName(),
								info2.getName() == null ? "" : info2.getName());
						if (i < 0)
							result = -1;
						else if (i > 0)
							result = 1;
					}
					return result;
				}
			};
		}else if (mIndex == 2) {
			// Uses the same rule as the scheme-name comparator, applied to shop names. A null
			// becomes an empty string, two empty names compare equal, and the collator result is
			// reduced to -1, 0 or 1.
			comparator = new Comparator<FormDefinedShopMaterial>(){
				@SuppressWarnings("static-access")
				public int compare(FormDefinedShopMaterial info1, FormDefinedShopMaterial info2) {
					int result = 0;
					if (!TextUtils.isEmpty(info1.getShopName()) || !TextUtils.isEmpty(info2.getShopName())){

						Collator cmp = Collator.getInstance(Locale.CHINA);
						int i = cmp.compare(info1.getShopName() == null ? "" : info1.getShopName(),
								info2.getShopName() == null ? "" : info2.getShopName());
						if (i < 0)
							result = -1;
						else if (i > 0)
							result = 1;
					}
					return result;
				}
			};
		}
		if (comparator != null){
			Collections.sort(mCurSchemeList, comparator);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		resetAdapter();
	}
	
	/**
	 * Stores both lists as Serializable values under their field names, together with the key and
	 * the sort index.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mAllSchemeList", (Serializable)mAllSchemeList);
		outState.putSerializable("mCurSchemeList", (Serializable)mCurSchemeList);
		outState.putString("mStrKey", mStrKey);
		outState.putInt("mIndex", mIndex);
	}
	
	/**
	 * Runs before onResume, whose resetAdapter then reloads mAllSchemeList from the database and
	 * refilters it with the restored key. Setting the spinner selection reapplies the restored
	 * sort index through the listener.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAllSchemeList = (List<FormDefinedShopMaterial>)savedInstanceState.getSerializable("mAllSchemeList");
		mCurSchemeList = (ArrayList<FormDefinedShopMaterial>)savedInstanceState.getSerializable("mCurSchemeList");
		mStrKey = savedInstanceState.getString("mStrKey");
		mIndex = savedInstanceState.getInt("mIndex");
		mSpinnerStatus.setSelection(mIndex);
	}
}
