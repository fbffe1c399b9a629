/*
 * Builds a grid of function tiles for one menu group and opens the matching screen when a tile is
 * tapped. The tiles come from a JSON permission array stored in preferences, filtered by the group
 * name. Each entry's code is matched to a descriptor in Constant.CRM_RIGHT_ARRAY, which gives the
 * tile's name, icon and activity class. mRightInfos is the one list shared by the adapter, the
 * click listener, saved state and resetIconImage. mIsSuc turns true once resetIconImage runs;
 * after that, visit badges show and waiting tiles stop being grayed.
 */
package com.zenvotec.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.CrmRightInfo;
import com.zenvotec.crm.declaresign.DnOverBoundQuery;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.memomanage.MemoDB;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.tools.ToolsActivity;
import com.zenvotec.crm.views.CommonTitleView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.definescheme.FormSchemeDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Call setGroupName before this fragment's onCreate, since the list is filtered by group once, in
 * onCreate, and the title is set once, in initView.
 */
public class MainFragment extends Fragment{
	private View mContentView;
	private CommonTitleView mCtv;
	private MainIconAdapter mIconAdapter;
	private GridView mIconGv;
	private MainViewManage mMainViewManage;
	private ArrayList<CrmRightInfo> mRightInfos = new ArrayList<>();
	private boolean mIsSuc = false;
	private String mGroupName = "";
	private boolean mIsSecondTab = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initData();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for the life of the fragment instance, so later onCreateView
		// calls reuse it and skip initView.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.main_fragment_layout, container, false);		
			initView();
		} 
		
		// The kept view may still be attached to the container from a previous pass, and a view
		// with a parent cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            //把要创建的View从缓存（父容器）中删除
            parent.removeView(mContentView);
        }
        return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click listener uses this manager for the download state, sign-in state and
		// over-bound data, so taps depend on this assignment.
		mMainViewManage = MainTabActivity.getMainViewManage();

		// On recreation onCreate has already built the list with the default empty group name, so
		// the saved name, tab flag and list replace it here.
		if(savedInstanceState != null){
			 mGroupName = savedInstanceState.getString("mGroupName");
			 mIsSecondTab = savedInstanceState.getBoolean("mIsSecondTab");
			 mRightInfos = (ArrayList<CrmRightInfo>)savedInstanceState.getSerializable("mRightInfos");
			 // The adapter reads the mRightInfos field on every call, so swapping in the restored
			 // list and notifying is enough to redraw.
			 mIconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Neither value is read again after onCreate and onCreateView, so a call after they run
	 * changes nothing already shown.
	 */
	public void setGroupName(String groupname , boolean bSecondFragment){
		mGroupName = groupname;
		mIsSecondTab = bSecondFragment;
	}

	private void initView(){
		mCtv = (CommonTitleView)mContentView.findViewById(R.id.view_commontitle);
		mCtv.setTitle(mGroupName);				
	    
		// INVISIBLE rather than GONE keeps the left button's space, so the title keeps its
		// position.
		mCtv.getLeftButton().setVisibility(View.INVISIBLE);
		mCtv.setRightButton(getResources().getString(R.string.more), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ToolsActivity.class);
		        startActivity(intent);
			}
		});

		mIconAdapter = new MainIconAdapter();
		mIconGv = (GridView)mContentView.findViewById(R.id.function_gv);
		mIconGv.setAdapter(mIconAdapter);
		mIconGv.setOnItemClickListener(onItemClickListener);
	}

	private void initData(){
		getRight();
	}

	/**
	 * If the stored string fails to parse, the empty array made just above is kept and the method
	 * returns with an empty list.
	 */
	private void getRight(){
		mRightInfos.clear();
		JSONArray rightArray = new JSONArray();
		try {
			rightArray = new JSONArray(PrefsSys.getRight());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(rightArray == null || rightArray.length() == 0){
			return;
		}
		
		// In server-check mode one extra entry with code M_FWQXJ is appended, parsed from a
		// literal; it only appears on the tab whose group name equals that literal's groupName.
		if(Config.mCheckServerMode){
			String posStr = "[{\"groupName\":\"考勤\", \"tag\":\"服务器巡检\", \"code\":\"M_FWQXJ\"}]";
			try {
				rightArray.put(new JSONArray(posStr).get(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0 ; i < rightArray.length() ; i++){
			String code = "";
			String groupName = "";
			String name = "";
			// optString returns "" for a missing key; if an element is not an object,
			// getJSONObject throws and all three fields stay "", so the entry only matches an
			// empty group name.
			try {
				code = rightArray.getJSONObject(i).optString("code");
				groupName = rightArray.getJSONObject(i).optString("groupName");
				name =  rightArray.getJSONObject(i).optString("tag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CrmRightInfo info = null;
			// The second tab also takes entries with no group. Example: with mGroupName "A", an
			// entry with groupName "" is kept only when mIsSecondTab is true.
			if(mIsSecondTab){
				if(groupName.equals(mGroupName) || groupName.equals("")){
					info = getRightInfo(code,name);
				}
			}else{
				if(groupName.equals(mGroupName)){
					info = getRightInfo(code,name);
				}
			}
			// Codes with no descriptor in the table give null and are dropped, so they never
			// appear as tiles.
			if(info != null){
				mRightInfos.add(info);
			}
		}
	}

	/**
	 * Visit codes look up their own descriptor and fall back to M_D_MDBF's. Every self-define code
	 * uses M_F_ZDYBD's descriptor. Other codes need an exact match. The result is a new object
	 * that keeps the original code, so badge and click logic see the real code. It borrows the
	 * descriptor's images and class name, and its name unless the entry's tag is non-empty.
	 */
	private CrmRightInfo getRightInfo(String right , String name) {
		CrmRightInfo crmRight = null;
		CrmRightInfo tempRightInfo;
		if (Constant.isVisitRightStr(right)) {
			tempRightInfo = getRightInfobyStr(right);
			if (tempRightInfo == null) {
				tempRightInfo = getRightInfobyStr("M_D_MDBF");
			}
		} else if (Constant.isSelfDefineRightStr(right)) {
			tempRightInfo = getRightInfobyStr("M_F_ZDYBD");
		} else {
			tempRightInfo = getRightInfobyStr(right);
		}

		if (tempRightInfo != null) {
			crmRight = new CrmRightInfo(right, TextUtils.isEmpty(name) ? tempRightInfo.getName() : name, tempRightInfo.getImage1(), tempRightInfo.getImage2(),
					tempRightInfo.getPacketName());
		}
		return crmRight;
	}

    /**
     * Linear search of the static table; the first descriptor whose function string equals the
     * code is returned, and null if none does.
     */
    private  CrmRightInfo getRightInfobyStr(String right) {
		CrmRightInfo crmRight;
		for (int i = 0; i < Constant.CRM_RIGHT_ARRAY.length; i++) {
			crmRight = Constant.CRM_RIGHT_ARRAY[i];
			if (crmRight.getFunctionStr().equals(right)) {
				return crmRight;
			}
		}
		crmRight = null;
		return crmRight;
	}

	/**
	 * getItem and getItemId are placeholders; the click listener reads mRightInfos by position
	 * instead.
	 */
	private class MainIconAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mRightInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CrmRightInfo item = mRightInfos.get(position);
			String rightcode = item.getFunctionStr();

			ViewHolder holder;
			// Views are recycled through a ViewHolder stored as the tag, so each row is inflated
			// once and its child lookups are cached.
			if(convertView == null){
				holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_activity_listview_item, null);
				holder.iconIv = (ImageView)convertView.findViewById(R.id.image_icon);
				holder.nameTv = (TextView)convertView.findViewById(R.id.text_name);
				holder.msgTv = (TextView)convertView.findViewById(R.id.text_msg_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.iconIv.setImageResource(item.getImage1());
			holder.nameTv.setText(item.getName());
			
			// Each branch sets the badge's visibility explicitly, because a recycled view may
			// still carry a badge from another tile.
			if (rightcode.equals("M_XXGG")) {
				int noticeNum = PrefsSys.getUnreadNoticeNum();
				if (noticeNum > 0) {
					holder.msgTv.setVisibility(View.VISIBLE);
					holder.msgTv.setText(String.valueOf(noticeNum));
				} else {
					holder.msgTv.setVisibility(View.GONE);
				}
			} else if (rightcode.equals("M_BWGL")) {
				int memoNum = 0;
				// The GUANGMING build counts all memos in the local database; other builds use the
				// unread count kept in preferences.
				if (Config.getEnID() == Config.EnID.GUANGMING) {
					memoNum = MemoDB.getInstance().getAllMemoCount();
				} else {
					memoNum = PrefsSys.getUnreadMemoNum();
				}				
				if (memoNum > 0) {
					holder.msgTv.setVisibility(View.VISIBLE);
					holder.msgTv.setText(String.valueOf(memoNum));
				} else {
					holder.msgTv.setVisibility(View.GONE);
				}
			} else if (Constant.isVisitRightStr(rightcode)) {
				VisitSchemeInfo mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(rightcode);
				// A missing scheme is replaced by a default object so the route flag below can
				// still be read.
				if (mVisitSchemeInfo == null) {
					mVisitSchemeInfo = new VisitSchemeInfo();
				}

				if (mVisitSchemeInfo.getIsRouteVisit() == 0) {
					holder.msgTv.setVisibility(View.GONE);
				} else {
					int[] numarray = VisitedShopDB.getInstance().getTodayVisitNum();
					// The badge is element 3 minus elements 4 and 2 of the day's counts, e.g. {_,
					// _, 2, 10, 3} gives 10 - (3 + 2) = 5. It shows only when positive and after
					// mIsSuc is set.
					int num = numarray[3] - (numarray[4] + numarray[2]);
					if(num > 0 && mIsSuc){
						holder.msgTv.setVisibility(View.VISIBLE);
						holder.msgTv.setText(String.valueOf(num));
					}else{
						holder.msgTv.setVisibility(View.GONE);
					}
				}
			} else if(rightcode.equals("M_KQSP")){
				int approveNum = PrefsSys.getOldNeedApproveNum();

				if(approveNum > 0){
					holder.msgTv.setVisibility(View.VISIBLE);
					holder.msgTv.setText(String.valueOf(approveNum));
				}else{
					holder.msgTv.setVisibility(View.GONE);
				}
			} else if(rightcode.equals("M_MDBW")) {
				int memoNum = ShopMemoDB.getInstance().getShopMemoList().size();
				if (memoNum > 0) {
					holder.msgTv.setVisibility(View.VISIBLE);
					holder.msgTv.setText(String.valueOf(memoNum));
				} else {
					holder.msgTv.setVisibility(View.GONE);
				}
			} else if(rightcode.equals("M_YJTX")){
				int overBoundNum = PrefsSys.getOverBoundNum();

				if(overBoundNum > 0){
					holder.msgTv.setVisibility(View.VISIBLE);
					holder.msgTv.setText(String.valueOf(overBoundNum));
				}else{
					holder.msgTv.setVisibility(View.GONE);
				}
			} else {
				holder.msgTv.setVisibility(View.GONE);
			}		
			
			// Names are drawn in the normal color if the tile needs neither basic info nor a visit
			// scheme, or once mIsSuc is true; otherwise they are gray.
			if ((!Constant.isNeedWaitBasicInfo(rightcode) && !Constant.isVisitRightStr(rightcode)) || mIsSuc) {
				holder.nameTv.setTextColor(getResources().getColor(R.color.text_color_new));
			} else {
				holder.nameTv.setTextColor(getResources().getColor(R.color.gray));
			}

			return convertView;
		}

		private class ViewHolder{
			private ImageView iconIv;
			private TextView nameTv;
			private TextView msgTv;

		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {	
			CrmRightInfo rightInfo = mRightInfos.get(position);
			String rightCode = rightInfo.getFunctionStr();
			String rightName = rightInfo.getName();

			// Only ackType 1 lets a waiting tile through. 0 or 4 shows the downloading toast, and
			// any other value opens the re-query dialog.
			if (Constant.isNeedWaitBasicInfo(rightCode)) {
				int ackType = mMainViewManage.getAckType();
				// basic info still downloading
				if(ackType == 0 || ackType == 4){
					Toast.makeText(getActivity() , R.string.mainactivity_downloading_baseinfo, Toast.LENGTH_SHORT).show();
					return;
				} else if(ackType != 1){
					mMainViewManage.openReQueryDialog();
					return;
				}
			}

			// Visit and self-define tiles need their scheme in the local database; without it a
			// warning is shown and nothing opens.
			if (Constant.isVisitRightStr(rightCode)
					&& VisitSchemeDB.getInstance().getSelfVisitModuleData(rightCode) == null) {
				new WarningView().toast(getActivity(), R.string.mainactivity_unable_visit);
				return;
			} else if (Constant.isSelfDefineRightStr(rightCode)
					&& FormSchemeDB.getInstance().getDefineSchemeDataByRightCode(rightCode) == null) {
				new WarningView().toast(getActivity(), R.string.mainactivity_unable_formscheme);
				return;
			} else if ((rightCode.equals("M_D_JGBF") || rightCode.equals("M_D_KAXC"))
					&& Config.getEnID() == Config.EnID.GUANGMING && !mMainViewManage.isSignIn()) {
				return;
			}

			Class<?> clz = null;
			try {
				// The descriptor's class name is resolved by reflection; if it is not found, the
				// stack trace is printed and the tap does nothing.
				clz = Class.forName(rightInfo.getPacketName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (clz != null) {
				Intent intent = new Intent(getActivity() , clz);
				intent.putExtra("RightCode", rightCode);
				intent.putExtra("Title", rightName);
			
				ArrayList<DnOverBoundQuery> overBoundQueryInfos = mMainViewManage.getOverBound();
				// For the warning tile the over-bound list goes into the intent, and the stored
				// count is zeroed so its badge disappears on the next redraw.
				if(rightCode.equals("M_YJTX")){
					Bundle bundle = new Bundle();	    			
					bundle.putSerializable("OverBoundInfos", overBoundQueryInfos);
					intent.putExtras(bundle);

					PrefsSys.setOverBoundNum(0);
				}				

				startActivity(intent);

				// The manager's over-bound list is emptied after the launch, so a later tap passes
				// no old entries.
				if (overBoundQueryInfos != null && rightCode.equals("M_YJTX")) {
					overBoundQueryInfos.clear();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Icons are refreshed only after basic-info parsing has finished, so mIsSuc stays false
		// and waiting tiles stay gray until then.
		if(PrefsSys.getIsBaseInfoParserFinish()){
			resetIconImage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing these fields makes resetIconImage return early if it is called after
		// destruction.
		mContentView = null;
		mRightInfos = null;
		mIconAdapter = null;
		mIconGv = null;
		mIsSuc = false;
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three keys are the ones read back in onActivityCreated.
		outState.putString("mGroupName", mGroupName);
		outState.putBoolean("mIsSecondTab", mIsSecondTab);
		outState.putSerializable("mRightInfos", mRightInfos);
	}

	/**
	 * Sets mIsSuc first, then gives each known code its full icon. Visit and self-define tiles
	 * change only when their scheme exists, and unmatched codes keep the descriptor's image. The
	 * final notify redraws every tile, which also turns on visit badges and the normal text color.
	 */
	public void resetIconImage(){
		if(mRightInfos == null || mIconAdapter == null){
			return;
		}
		mIsSuc = true;
		for(int i = 0 ;i < mRightInfos.size() ;i++){
			CrmRightInfo item = mRightInfos.get(i);
			String rightStr = item.getFunctionStr();
			if(rightStr.equals("M_D_XZMD")){
				item.setImage1(R.drawable.imageview_mainactivity_addnewshop);
			}else if(rightStr.equals("M_D_MDGL")){
				item.setImage1(R.drawable.imageview_mainactivity_datamaintain);
			}else if (Constant.isVisitRightStr(rightStr)) {
				VisitSchemeInfo mVisitSchemeInfo = null;
				mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(rightStr);

				if (mVisitSchemeInfo != null) {
					 item.setImage1(R.drawable.imageview_mainactivity_shopvisit);
				}
			} else if (Constant.isSelfDefineRightStr(rightStr)) {
					if (FormSchemeDB.getInstance().getDefineSchemeDataByRightCode(rightStr) != null) {
						item.setImage1(R.drawable.imageview_mainactivity_shopvisit);
					}
			}else if(rightStr.equals("M_DDGL")){
				item.setImage1(R.drawable.imageview_mainactivity_ordermanage);
			}else if(rightStr.equals("M_XLGL")){
				item.setImage1(R.drawable.imageview_mainactivity_linemanage);
			}else if(rightStr.equals("M_CX_SKCX")){
				item.setImage1(R.drawable.imageview_mainactivity_receiptquery);
			}else if(rightStr.equals("M_QJSB")){
				item.setImage1(R.drawable.imageview_mainactivity_leavedeclare);
			}else if(rightStr.equals("M_SYSB")){
				item.setImage1(R.drawable.imageview_mainactivity_affairdeclare);
			}else if(rightStr.equals("M_KQSP")){
				item.setImage1(R.drawable.imageview_mainactivity_signapprove);
			}else if(rightStr.equals("M_YYSBF")){
				item.setImage1(R.drawable.imageview_mainactivity_shopvisit);
			}else if(rightStr.equals("M_XLJH")){
				item.setImage1(R.drawable.imageview_mainactivity_linemanage);
			}else if(rightStr.equals("M_HDGL")){
				item.setImage1(R.drawable.imageview_mainactivity_remindermanage);
			}else if(rightStr.equals("M_GM_SBWX")){
				item.setImage1(R.drawable.imageview_mainactivity_datamaintain);
			}else if(rightStr.equals("M_GM_THHCX")){
				item.setImage1(R.drawable.imageview_mainactivity_receiptquery);
			} else if(rightStr.equals("M_D_FXBF")){
				item.setImage1(R.drawable.imageview_mainactivity_shopvisit);
			} else if(rightStr.equals("M_ZHJL")){
				item.setImage1(R.drawable.imageview_mainactivity_realreport);
			} else if(rightStr.equals("M_RCTA")){
				item.setImage1(R.drawable.imageview_mainactivity_realreport);
			} else if(rightStr.equals("M_HDFA")){
				item.setImage1(R.drawable.imageview_mainactivity_policy);
			} else if(rightStr.equals("M_HDXC")){
				item.setImage1(R.drawable.imageview_mainactivity_policycheck);
			} else if(rightStr.equals("M_XCJH")){
				item.setImage1(R.drawable.imageview_mainactivity_inspectcheck);
			}else if(rightStr.equals("M_GZZT")){
				item.setImage1(R.drawable.imageview_state_salesman);
			}else if(rightStr.equals("M_BFJL")){
				item.setImage1(R.drawable.imageview_mainactivity_visit_record);
			}else if(rightStr.equals("M_BFTJ")){
				item.setImage1(R.drawable.imageview_mainactivity_visit_stat);
			}else if(rightStr.equals("M_GRGZZB")) {
				item.setImage1(R.drawable.imageview_mainactivity_personwork);
			}else if(rightStr.equals("M_SRSC")) {
				item.setImage1(R.drawable.imageview_mainactivity_marketsearch);
			}else if(rightStr.equals("M_PSRW")) {
				item.setImage1(R.drawable.imageview_mainactivity_marketsearch);
			}else if(rightStr.equals("M_YXTG")) {
				item.setImage1(R.drawable.imageview_mainactivity_marketsearch);
			}else if(rightStr.equals("M_HDDJ")) {
				item.setImage1(R.drawable.imageview_mainactivity_realreport);
			} else if(rightStr.equals("M_HDCX")) {
				item.setImage1(R.drawable.imageview_mainactivity_policycheck);
			}
		}
		mIconAdapter.notifyDataSetChanged();
	}
}
