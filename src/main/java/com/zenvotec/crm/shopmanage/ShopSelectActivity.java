/*
 * Lets the user search shops by customer name on the server and pick one, returning it to the
 * calling activity. The search button sends a one-condition query through QueryDefinedShopProtocol
 * behind a cancelable progress dialog. QueryShopInformer closes the dialog and copies a non-empty
 * result into mAdpterInfo, which both the list adapter and the item-click listener read. Tapping a
 * row returns that FormShop under the "FormShop" extra with RESULT_OK and closes the screen.
 */
package com.zenvotec.crm.shopmanage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSelectActivity extends UniversalUIActivity {

	private ListView mListView;
	private AlreadyReportedAdapter  mAdapter;

	/**
	 * Backing list for the adapter and the click listener; a non-empty result replaces its
	 * contents in place so the adapter keeps the same list.
	 */
	private ArrayList<FormShop> mAdpterInfo ;
	/**
	 * Holds the latest non-empty query result.
	 */
	private ArrayList<FormShop> mAllShopArrays;
	/**
	 * Progress dialog of the latest search; QueryShopInformer cancels it when the reply arrives.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayoutAndTitle(R.layout.common_listview3_activity, "门店选择", "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);

		mAllShopArrays = new ArrayList<FormShop>();
		mAdpterInfo = new ArrayList<FormShop>();
		initCtrl();
	}

	private void initCtrl(){

		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener( itemClickListener );

		final EditText edit = (EditText) findViewById(R.id.edit_key);
		Button searchBtn = (Button)findViewById(R.id.button_highlevel);
		searchBtn.setText("搜索");
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyWords = edit.getText().toString();
				// An empty keyword only shows a toast and sends no request.
				if(TextUtils.isEmpty(keyWords))
					new WarningView().toast(ShopSelectActivity.this, "请输入关键字");
				else 
				{
					queryShopInfo(keyWords);//搜索
				}
			}
		});

		edit.setHint(getResources().getString(R.string.daily_shop_name_search));
		final Button btnClear = (Button) findViewById(R.id.button_clearedit);
		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs before afterTextChanged, so temp already holds the current
				// text when afterTextChanged reads it.
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String key = temp.toString();
				// The clear button is shown only while the field contains text.
				if (key.length() == 0) {
					btnClear.setVisibility(View.GONE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}
		});

		mAdapter= new AlreadyReportedAdapter();
		mListView.setAdapter(mAdapter);

		btnClear.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				btnClear.setVisibility(View.GONE);
				// Setting empty text also fires the watcher, which would hide the button as well.
				edit.setText("");
			}
		});
	}

	private void queryShopInfo(String keyWords) {
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
				getResources().getString(R.string.querying));
		// Pressing back cancels the dialog, and onCancel then stops the pending request.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				QueryDefinedShopProtocol.getInstance().stopRequire();
			}
		});
		JSONArray jsonArray = new JSONArray();
		JSONObject markIdObject = new JSONObject();
		try {
			// A single condition in which markId names the field and value holds the keyword;
			// "abc" gives [{"markId":"customerName","value":"abc"}].
			markIdObject.put("markId", ShopCtrlType.PRO_CUSTOMERNAME_TYPE );
			markIdObject.put("value", keyWords);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		jsonArray.put(markIdObject);
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(1, jsonArray,
				new QueryShopInformer());
	}

	private class AlreadyReportedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdpterInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads mAdpterInfo directly, so nothing here relies on getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FormShop item = mAdpterInfo.get(position);
			ViewHolder holder = null;
			// Inflates and caches the row's text views once per new row view, then reuses them
			// through the tag on recycled views.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopSelectActivity.this).inflate(
						R.layout.common_2_line_listview_item, null);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
				holder.tx3 = (TextView) convertView.findViewById(R.id.text_two_line_item_3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tx3.setVisibility(View.VISIBLE);
			holder.tx1.setText(item.getCustomerName());
			holder.tx2.setText(item.getCustomerAddress());
			
			// The gray colour and small size are applied on every bind, so a recycled view always
			// shows the address line styled this way.
			holder.tx2.setTextColor( getResources().getColor( R.drawable.list_item_texview_gray_color ) );
			holder.tx2.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources().getDimension( R.dimen.text_size_list_small ) );
			
			return convertView;

		}

		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3;

		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();  
			// FormShop is cast to Serializable so it can travel as an intent extra under the
			// "FormShop" key.
			intent.putExtra("FormShop",  (Serializable)mAdpterInfo.get(position));  
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private class QueryShopInformer implements Informer {

		public void informer(int ack, AppType obj) throws IOException {

			// The dialog is closed before the ack is checked, so it goes away on failure too.
			mProgressDialog.cancel();
			if(ack == 1){
				DnFormShopArray queryResult = (DnFormShopArray) obj;
				if( queryResult != null ){
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					// An empty result keeps the previous list on screen and only shows the
					// not-found hint followed by the shop tag.
					if(queryList.size() == 0) {
						String hint = getResources().getString( R.string.shopmanage_highleverqueryactivity_querynoshop ) + SystemCodeDB.getInstance().getShopTag();
						new WarningView().toast(ShopSelectActivity.this, hint);

					}else{
						mAllShopArrays = queryList;
						mAdpterInfo.clear();
						// Copies the new results into the adapter's list before notifying, so the
						// list view redraws with them.
						mAdpterInfo.addAll( mAllShopArrays );
						mAdapter.notifyDataSetChanged();
					}
				}
				else if(queryResult == null){
					String hint = getResources().getString( R.string.shopmanage_highleverqueryactivity_querynoshop ) + SystemCodeDB.getInstance().getShopTag();
					new WarningView().toast(ShopSelectActivity.this, hint);
				}
			}
			else{
				// Any ack other than 1 is passed to WarningView to show as a toast.
				new WarningView().toast(ShopSelectActivity.this, ack, null);
			}
		}
	}

}
