/*
 * Lists the locally stored shops, filters them as the user types, and opens the scheme screen for
 * the chosen shop. onCreate sets the title from the "Title" extra or a default. It then loads
 * every shop from ShopDB and copies them into the current list that the adapter draws. On each
 * text change, refreshList rebuilds the current list from the full one. Keys that start with an
 * ASCII letter are matched through GpsUtils.GB2PinyinSzmStr, and all other keys by plain
 * substring. Tapping a shop with status 1 or 2 only shows a toast; any other status starts
 * DefineSchemeActivity with the shop id and the right code.
 */
package com.zenvotec.crm.visit.definescheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.HighLevelQueryShopActivity;
import com.zenvotec.crm.shopmanage.ShopQuerySchemeDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

public class DefineQueryShopListActivity extends UniversalUIActivity {

	/**
	 * The full list, loaded once in onCreate; filtering never modifies it.
	 */
	private ArrayList<FormShop>	mAllShopArrays;
	/**
	 * The rows currently shown. The adapter reads this list directly, so it must be replaced or
	 * refilled before notifyDataSetChanged.
	 */
	private ArrayList<FormShop>	mCurShopArrays;

	private AlreadyReportedAdapter	mAdapter;
	private ListView                mListView;
	/**
	 * Taken from the intent and passed on to both the high-level query screen and the scheme
	 * screen.
	 */
	private String                  mRightCode;
	private String                  mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRightCode = getIntent().getStringExtra("RightCode");
		mTitle = getIntent().getStringExtra("Title");
		// A null or empty title falls back to the visit text followed by the visit tag from
		// SystemCodeDB.
		if (mTitle != null && mTitle.length() > 0) {
			initLayoutAndTitle(R.layout.common_listview3_activity, mTitle, "", new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					finish();
				}
			}, null);
	    }
		else {
			String temp = getResources().getString(R.string.visit_temp)+SystemCodeDB.getInstance().getVisitTag();
			initLayoutAndTitle(R.layout.common_listview3_activity, temp, "", new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					finish();
				}
			}, null);
		}
		mAllShopArrays = ShopDB.getInstance().getAllShopInfo();
		// ArrayList.clone makes a shallow copy, so clearing the current list in refreshList leaves
		// the full list intact; the FormShop objects themselves are shared.
		mCurShopArrays = (ArrayList<FormShop>)mAllShopArrays.clone();
		initCtrl();
	}
	
	
	 private void initCtrl() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(itemClickListener);
		final EditText edit = (EditText) findViewById(R.id.edit_key);
		
		String hint = SystemCodeDB.getInstance().getShopTag()+getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_keyword_search);
		edit.setHint(hint);
		
		final Button btnClear = (Button) findViewById(R.id.button_clearedit);
		edit.addTextChangedListener(new TextWatcher(){
			// onTextChanged always runs before afterTextChanged, so temp already holds the new
			// text when afterTextChanged reads it.
			private CharSequence temp;
			
			@Override
			public void afterTextChanged(Editable s) {
				String key = temp.toString();
				refreshList(key);
				// The clear button stays visible only while the field has text.
				if (key.length() == 0) {
					btnClear.setVisibility(View.GONE);
				}
				else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}});
		mAdapter = new AlreadyReportedAdapter();
		mListView.setAdapter(mAdapter);
		
		btnClear.setOnClickListener(new YXOnClickListener() {			
			
			@Override
			public void onNewClick(View v) {
				btnClear.setVisibility(View.GONE);
				// setText("") fires the watcher again, so the list is refreshed a second time with
				// an empty key and the clear button is hidden again.
				refreshList("");
				edit.setText("");
			}
		});
		Button btnHighLever = (Button) findViewById(R.id.button_highlevel);
		btnHighLever.setOnClickListener(new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("IsTempVisit", true);
				intent.putExtra("RightCode", mRightCode);
				intent.setClass(DefineQueryShopListActivity.this, HighLevelQueryShopActivity.class);
				startActivity(intent);
			}
		});	
		// The high-level query button is made visible only when at least one query scheme is
		// stored; otherwise it keeps its layout default.
		if (ShopQuerySchemeDB.getInstance().getShopQuerySchemeData().size() > 0) {
			btnHighLever.setVisibility(View.VISIBLE);
		}
	 }		

	
	 protected void refreshList(String key) {
	        // An empty key restores a fresh copy of the full list; any other key clears the
	        // current list in place and refills it.
	        if (key.length() == 0) {
	            mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
	        } else {
	            mCurShopArrays.clear();
	            boolean isSZM = false;
	            // Only the first byte decides the mode: "zs" starts with a letter and uses the
	            // GB2PinyinSzmStr match, while "1" or a Chinese character uses substring matching.
	            if(key.getBytes()[0] >= 'a' && key.getBytes()[0] <= 'z'
	                  || key.getBytes()[0] >= 'A' && key.getBytes()[0] <= 'Z') {
	                isSZM = true;
	            }
	            for (int i = 0; i < mAllShopArrays.size(); i++) {
	                if(!isSZM) {
	                    // In substring mode, a shop is kept if its address or name contains the
	                    // whole key; null fields simply fail the test.
	                    if (((mAllShopArrays.get(i).getCustomerAddress() != null)
	                            && (mAllShopArrays.get(i).getCustomerAddress().contains(key)))
	                            || ((mAllShopArrays.get(i).getCustomerName() != null) 
	                                    && (mAllShopArrays.get(i).getCustomerName().contains(key)))) {
	                        mCurShopArrays.add(mAllShopArrays.get(i));
	                    }
	                } else {
	                    // In letter mode, a shop is kept if either its name or its address
	                    // satisfies isContainSZM.
	                    boolean isShopNameContain = isContainSZM(key, mAllShopArrays.get(i).getCustomerName());
	                    boolean isAddressContain = isContainSZM(key, mAllShopArrays.get(i).getCustomerAddress());
	                    if (isShopNameContain||isAddressContain) {
	                        mCurShopArrays.add(mAllShopArrays.get(i));
	                    }
	                }
	            }
	        }
	        mAdapter.notifyDataSetChanged();
	    }
	 
	 /**
	  * Converts searchStr with GpsUtils.GB2PinyinSzmStr and splits key on single spaces. Every
	  * non-blank word must occur in the converted text, either upper-cased or as typed. For
	  * example, against a converted "ZSBJ", the key "zs bj" passes because both "ZS" and "BJ" are
	  * found. The key "zs x" fails at "X" and stops early. A null key, null text, or a key made
	  * only of spaces returns false.
	  */
	 private boolean isContainSZM(String key, String searchStr) {
	        boolean isContain = false;
	        if(key != null && searchStr != null) {
	            String pingyin = GpsUtils.GB2PinyinSzmStr(searchStr);

	            // 处理多关键字
	            String[] keyWordStr = key.split(" ");
	            for (int k = 0; k < keyWordStr.length; ++k) {
	                // Empty pieces produced by repeated spaces are skipped and do not change the
	                // result.
	                if (keyWordStr[k].trim().length() == 0){
	                    continue;}
	                else if(pingyin.contains(keyWordStr[k].toUpperCase())||pingyin.contains(keyWordStr[k])){
	                    isContain = true;
	                } else{
	                    isContain = false;
	                    break;
	                }
	            }
	        }
	        return isContain;
	    }
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list on return so that "already committed" marks pick up visit states
		// changed on other screens.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Draws mCurShopArrays. getItem returns null, so callers index mCurShopArrays themselves, as
	 * the click listener does.
	 */
	private class AlreadyReportedAdapter extends BaseAdapter {

        public int getCount() {
            return mCurShopArrays.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is none to recycle and caches its three text views in
            // a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DefineQueryShopListActivity.this).inflate(R.layout.common_2_line_listview_item, null);
                holder = new ViewHolder();
                holder.tx1 = (TextView)convertView.findViewById(R.id.text_two_line_item_1);
                holder.tx2 = (TextView)convertView.findViewById(R.id.text_two_line_item_5);
                holder.tx3 = (TextView)convertView.findViewById(R.id.text_two_line_item_3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.tx1.setText(mCurShopArrays.get(position).getCustomerName());
            holder.tx2.setText(mCurShopArrays.get(position).getCustomerAddress());
            
            holder.tx3.setVisibility(View.VISIBLE);
            // The third line shows the committed text only when the shop's visit state is 4;
            // otherwise it is cleared, because a recycled row may still carry the old text.
            if(VisitedShopDB.getInstance().getShopVisitState(mCurShopArrays.get(position).getId()) == 4) {
                holder.tx3.setText(R.string.visit_visitmainlineactivity_already_commit);
            } else {
                holder.tx3.setText("");
            }
            // The address line's colour and size are reapplied on every bind, not only when the
            // row is inflated.
            holder.tx2.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
            holder.tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_list_small));
            return convertView;
        }

        class ViewHolder {
            TextView tx1;
            TextView tx2;
            TextView tx3;
        }
    }
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position indexes mCurShopArrays, the same list the adapter draws, so it matches the
			// row the user tapped.
			int shopstatus = mCurShopArrays.get(position).getStatus();
			
			// Status 1 or 2 only shows a toast saying the shop is awaiting deletion review; no
			// screen opens.
			if ((1 == shopstatus)
					|| (2 == shopstatus)) {
				WarningView warningView = new WarningView();
				warningView.toast(DefineQueryShopListActivity.this, "该门店处于删除待审核状态");
			} else {
				Intent schemeIntent = new Intent();
				schemeIntent.putExtra("ShopId", mCurShopArrays.get(position).getId());
				schemeIntent.putExtra("IsTempVisit", true);
				schemeIntent.putExtra("RightCode", mRightCode);
				// The scheme screen is opened with IsTempVisit and isSecondIn both set to true.
				schemeIntent.putExtra("isSecondIn", true);
				schemeIntent.setClass(DefineQueryShopListActivity.this, DefineSchemeActivity.class);
				startActivity(schemeIntent);
			}
		}
	};
}
