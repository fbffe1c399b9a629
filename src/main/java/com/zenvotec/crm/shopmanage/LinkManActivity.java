/*
 * Shows a shop's contact list, held as one JSON array, and lets the user add or edit entries
 * through AddLinkManActivity. In modify mode it first tries the contact string stored with the
 * local shop record. If that record or string is absent, it asks the server instead, and the reply
 * callback reloads the array from preferences. Edits come back from the child screen as a full
 * replacement array. Every path replaces mLinkmanArray wholesale and then notifies the adapter,
 * which reads straight from that array.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
import com.zenvotec.crm.visit.protocol.UpShopDetailLinkPersonQueryProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkManActivity extends CommonActivity {
	
	/**
	 * Request codes let onActivityResult tell an add result from an edit result, although both
	 * branches currently apply the returned array the same way.
	 */
	private static final int ADD_LINKMAN = 0;
	private static final int MODIFY_LINKMAN = 1;
	
	/**
	 * This is the single source the adapter reads. It starts empty, so the list shows zero rows
	 * until local, returned, restored or server data replaces it.
	 */
	protected JSONArray mLinkmanArray = new JSONArray();
	
	private ListView mListView;
	protected BaseAdapter mLinkManAdapter;
	
	private int mShopId;
	
	private boolean mIsCanModify = true; //判断是否可以编辑界面的标志,可以编辑为true
	private boolean mIsModify = false; //判断是否是从详情界面过来的标志
	private boolean mIsShopDetail = false; //判断是否是从本地门店详情界面过来的标志
	private boolean mIsRestored = false; //恢复了非空联系人数据时为true
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopmanage_linkman_activity);
		
		// The extra defaults to true, so an intent without "IsModify" still loads shop data below.
		mIsModify = getIntent().getBooleanExtra("IsModify", true); //得到是否是从详情界面过来的标志
		mIsShopDetail = getIntent().getBooleanExtra("IsShopDetail", false);
		if(mIsShopDetail){ //如果是从详情过来直接为true
			mIsCanModify = false; 
			mIsModify = true;
		}
		
		if(mIsModify){ //判断是修改门店页面还是门店详情页面
			// A missing extra gives id 0. The same id is used for the database lookup and the
			// server query.
			mShopId = getIntent().getIntExtra("ShopId", 0); //得到ShopId
			FormShop mFormshopItem = ShopDB.getInstance().getShopDetailInfo(mShopId); //查询数据库
			if(mFormshopItem != null){
				String saleCommodify = mFormshopItem.getOneselfLinkman(); //得到本地的联系人信息
				// A non-empty local string wins and no server query is made. If it fails to parse,
				// the array simply stays empty.
				if(saleCommodify != null && saleCommodify.length() > 0){ //判断本地是否有联系人信息也就是说是否本地修改过联系人信息
					try {
						mLinkmanArray = new JSONArray(saleCommodify);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{ //如果本地没有修改过联系人信息那么就去服务端拉取
					queryShopDetailLinkMan(); //请求数据
				}
			}else{ //如果本地门店数据为空表示请求没有返回或者没有请求从而导致没有本地数据直接去服务端拉取
				queryShopDetailLinkMan(); //请求数据
			}

			// This is re-read after loading, and the shop-detail check is repeated because this
			// extra could otherwise switch editing back on in shop-detail mode.
			mIsCanModify = getIntent().getBooleanExtra("IsCanModify", true); //得到是否可以修改的标识
			if(mIsShopDetail){ //如果是从详情过来直接为false
				mIsCanModify = false; 
				mIsModify = true;
			}
		}
		// This runs only after the flags are final, because the add button's visibility and the
		// row-click gate both read them.
		initCtrl();
	}
	
	private void initCtrl(){
		View addView = findViewById(R.id.relativelayout_addlinkman); //得到添加联系人按钮控件
		addView.setOnClickListener(new View.OnClickListener() { //设置添加按钮点击事件
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); //组装界面跳转意图
				// The whole current array is passed as a string, and the child is expected to send
				// back the complete updated array, not a single entry.
				intent.putExtra("LinkManArray", mLinkmanArray.toString());
				intent.setClass(LinkManActivity.this, AddLinkManActivity.class);
				startActivityForResult(intent, ADD_LINKMAN);
			}
		});
		// The button is hidden only in read-only modify mode. When mIsModify is false it stays
		// visible whatever mIsCanModify says.
		if(!mIsCanModify && mIsModify){ //如果不可以修改并且是详情界面 则影藏添加联系人按钮
			addView.setVisibility(View.GONE);
		}
		
		mListView = (ListView) findViewById(R.id.listview_linkman); //得到列表控件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //设置列表控件的点击事件
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Shop-detail mode sets mIsCanModify false and mIsModify true, so this test fails
				// and taps there do nothing.
				if(mIsCanModify || !mIsModify){ //可以编辑的才允许点击
					Intent intent = new Intent(); //组装意图
					// The row position doubles as the array index, matching getItemId, which
					// returns the position.
					intent.putExtra("CurIndex", arg2);
					intent.putExtra("IsModify", true);
					intent.putExtra("LinkManArray", mLinkmanArray.toString());
					intent.setClass(LinkManActivity.this, AddLinkManActivity.class);
					startActivityForResult(intent, MODIFY_LINKMAN);
				}
			}
		});
		mLinkManAdapter = new LinkManAdapter(); //初始化列表数据
		mListView.setAdapter(mLinkManAdapter);
		
		// The title bar and its back button appear only in shop-detail mode, where the left button
		// just closes the screen.
		if(mIsShopDetail){ //设置从门店详情界面进入的时候返回按钮
			findViewById(R.id.relativelayout_title).setVisibility(View.VISIBLE);
			Button btnLeft = (Button) findViewById(R.id.button_common_left);
			btnLeft.setOnClickListener(new YXOnClickListener() {
	
				@Override
				public void onNewClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent leaves the list unchanged. resultCode is not consulted, so any returned
		// intent carrying "LinkManArray" is applied.
		if(data != null){
			Bundle extras = data.getExtras();
			if(requestCode == ADD_LINKMAN){ //请求码如果是添加联系人的请求吗
				String linkman = extras.getString("LinkManArray"); //得到从添加联系人页面传递过来的数据
				// A missing or empty string keeps the current array. A parse failure also keeps
				// it, but the adapter is still notified.
				if(linkman != null && linkman.length() > 0){
					try {
						mLinkmanArray = new JSONArray(linkman); //重新生成数据
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mLinkManAdapter.notifyDataSetChanged(); //更新ListView
				}
			}else if(requestCode == MODIFY_LINKMAN){ //修改联系人请求码
				String linkman = extras.getString("LinkManArray"); //得到从添加联系人页面传递过来的数据
				if(linkman != null && linkman.length() > 0){
					try {
						mLinkmanArray = new JSONArray(linkman); //重新生成数据
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mLinkManAdapter.notifyDataSetChanged(); //更新ListView
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		//如果横竖屏切换存储本页面所有数据
		outState.putString("mLinkmanArray", mLinkmanArray.toString());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		//如果横竖屏切换恢复本页面所有数据
		if(savedInstanceState.getString("mLinkmanArray") != null
				&& savedInstanceState.getString("mLinkmanArray").length() != 0){
			// This runs after onCreate, so the saved array replaces whatever onCreate loaded. A
			// server reply arriving later does not replace a non-empty restored array.
			try {
				// Restoring an empty array string is skipped by the check above, so mIsRestored
				// stays false in that case.
				mLinkmanArray = new JSONArray(savedInstanceState.getString("mLinkmanArray"));
				// The flag is set only for a non-empty array, so an empty restore still lets the
				// server reply fill the list.
				mIsRestored = mLinkmanArray.length() > 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void queryShopDetailLinkMan(){
		JSONObject jsonObj = new JSONObject(); //组装请求参数
		try {
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request does not fill the array itself. The reply goes to
		// QueryShopDetailLinkManInformer, which decides whether to reload.
		UpShopDetailLinkPersonQueryProtocol.getInstance().
		startUpShopDetailLinkPersonQuery(jsonObj, new QueryShopDetailLinkManInformer()); //调用协议发起请求
	}

	private class LinkManAdapter extends BaseAdapter{

		@Override
		public int getCount() { //数量
			return mLinkmanArray.length();
		}

		@Override
		public Object getItem(int position) { //传递每一项数据
			// Returns the JSON object at this index, which getView reads by its "name", "job",
			// "mobile" and "tel" keys.
			return mLinkmanArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) { //每一项的Id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. The holder caches the four text views so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(LinkManActivity.this).
				inflate(R.layout.common_2_line_round_listview_item, null); //生成布局控件
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1); //得到联系人姓名控件
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_two_line_item_2); //得到联系人职位控件
			
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_two_line_item_5); //得到联系人电话标签控件
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_two_line_item_6); //得到联系人电话控件
				convertView.setTag(holder); //绑定界面控件
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject obj = (JSONObject) getItem(position);
			holder.mTextView1.setText(obj.optString("name")); //姓名
			// A non-empty job is wrapped in parentheses, for example "Manager" becomes
			// "(Manager)". An empty one hides the view, so a recycled row never shows a stale job.
			if(obj.optString("job").length()>0){ //如果配置角色不为空则显示
				holder.mTextView2.setVisibility(View.VISIBLE);
				holder.mTextView2.setText("("+obj.optString("job")+")"); //角色
			}else{ //如果配置角色为空则隐藏
				holder.mTextView2.setVisibility(View.GONE);
			}
			holder.mTextView5.setText(R.string.linkmobiletel); //联系电话标签
			// When either number is empty, plain concatenation shows just the other one, or
			// nothing. For example mobile "123" and tel "456" display as "123 , 456".
			if(obj.optString("tel").length()==0 || obj.optString("mobile").length()==0){
				holder.mTextView6.setText(obj.optString("mobile")+obj.optString("tel")); //联系电话
			}else{
				holder.mTextView6.setText(obj.optString("mobile")+" , "+obj.optString("tel")); //联系电话
				
			}
			
			//字体大小、颜色设定
			holder.mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().
					getDimension(R.dimen.text_size_list_small));
			// Sizes and colours are reapplied on every bind. getDimension returns pixels, which
			// are truncated to int and applied in pixel units.
			holder.mTextView2.setTextColor(getResources().getColor(R.color.listview_text_gray_color));
			
			holder.mTextView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().
					getDimension(R.dimen.text_size_list));
			
			holder.mTextView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().
					getDimension(R.dimen.text_size_list));
			
			return convertView;
		}
		
		class ViewHolder{
			TextView mTextView1;
			TextView mTextView2;

			TextView mTextView5;
			TextView mTextView6;
			
		}
	}
	
	/**
	 * 获取门店联系人查询的回调
	 */
	protected class QueryShopDetailLinkManInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Only ack 1 is acted on, and every other ack leaves the list untouched.
			switch (ack) {
			case 1:
				DnArrayAck<ShopDetailBean> result = (DnArrayAck<ShopDetailBean>) obj;
				if(result != null){
					ArrayList<ShopDetailBean> displayList = result.getData();
					// The reply list only acts as a trigger, because the contacts are read from
					// PrefsSys rather than from displayList. The list must be non-empty, and a
					// non-empty restored array blocks the reload.
					if(displayList != null && displayList.size() > 0 && !mIsRestored){
						try {
							mLinkmanArray = new JSONArray(PrefsSys.getShopDetailLinkMan());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mLinkManAdapter.notifyDataSetChanged(); //刷新联系人列表
					}
				}
				break;
			default:
				break;
			}
			
		}
	}
}
