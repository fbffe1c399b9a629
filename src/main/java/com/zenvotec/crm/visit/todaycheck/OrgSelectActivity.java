/*
 * Lets the user walk an organisation tree level by level and pick one group, then returns the
 * group's id, name and a list of its member ids to the caller. The list shows the children of
 * mGroupId (or the top-level groups when it is -1), while mRecordBackList holds the path from the
 * root down to the current level. The path pane, the up-level button and the dropdown all trim
 * that path and reload the list. mSelectId is the group that gets returned, and it is kept apart
 * from the level being browsed. onCreate must run findView before initData, because initData uses
 * the views.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Collections;

public class OrgSelectActivity extends CommonActivity {
	/**
	 * Separator placed between group names in the path text, e.g. "A/B/C".
	 */
	private static final String DIVID_SIGN = "/";
	
	/**
	 * True when the caller passed is_order; group data then comes from the deliver table instead
	 * of the basic group table.
	 */
	private boolean				mIsOrder;
	private ArrayList<Integer> 	mTopGroups;
	/**
	 * Group that is marked and returned; -1 means nothing is selected, and the bottom button then
	 * refuses to finish.
	 */
	private int 		 		mSelectId = -1;
	/**
	 * Group whose children are listed; -1 means the top-level groups are listed instead.
	 */
	private int			 		mGroupId;
	private FormGroupInfo		mListInfo;
	private ArrayList<FormGroupInfo> mAdapteInfos;
	/**
	 * Path of ancestor groups, ordered from the root down; its last entry is the group whose
	 * children are currently listed.
	 */
	private ArrayList<FormGroupInfo> mRecordBackList;
	private GroupAdapter  		mGroupAdapter;
	private ListView			mPointListV;
	private ScrollView 			mDropDownSw;
	private ImageView			mDropDownArrowIv;
	private Button				bottomBtn;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			// A tap always selects the row, but it only descends when the group has children; a
			// leaf stays on the current level with just the marker moved.
			mListInfo = mAdapteInfos.get(position);
			int id = mListInfo.getGroupId();
			mSelectId = id;

			if (isHaveGroup(id)) {
				mGroupId = id;
				getGroups(id);
				mRecordBackList.add(mListInfo);
				showPath(DIVID_SIGN, mRecordBackList.size());
			}
			// Needed even when the level does not change, so the selection marker moves to the
			// tapped row.
			mGroupAdapter.notifyDataSetChanged();
			
			showDropdownNavigation(false);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.current_path_pane:
				showNavigationBar();
				break;
			case R.id.path_pane_up_level:
				if (mRecordBackList != null && mRecordBackList.size() != 0) {
					// Index of the last path entry. For the path [A,B,C], count is 2, so B becomes
					// the listed level and C is popped.
					int count = mRecordBackList.size() - 1;
					if (count > 0) {
						mGroupId = mRecordBackList.get(count - 1).getGroupId();
					}else{
						// Popping the only entry returns to the top-level list.
						mGroupId = -1;
					}
					// Going up also selects the new level's group, or clears the selection (-1) at
					// the top level.
					mSelectId = mGroupId;
					getGroups(mGroupId);
					mRecordBackList.remove(count);
					showPath(DIVID_SIGN, mRecordBackList.size());
					showDropdownNavigation(false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener mDropDownOnItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row's index in mRecordBackList, set when the dropdown is built in
			// showNavigationBar.
			int count = (Integer) v.getTag();
			mGroupId = mRecordBackList.get(count).getGroupId();
			
			mSelectId = mGroupId;
			int len = mRecordBackList.size() - 1;
			getGroups(mGroupId);
			// Trims the path from the end so that the remaining indices stay valid. For [A,B,C,D]
			// and a tap on index 1, indices 3 and 2 are removed, leaving [A,B].
			for (int i = len ; i > count; i--) {
				mRecordBackList.remove(i);
			}
			showPath(DIVID_SIGN, mRecordBackList.size());
			
			showDropdownNavigation(false);
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_select_activity);
		
		// GroupID is the group already chosen by the caller; it starts out selected, and the list
		// opens on its parent's level.
		mIsOrder = this.getIntent().getBooleanExtra("is_order", false);
		mGroupId = this.getIntent().getIntExtra("GroupID", -1); 
		mSelectId = mGroupId;
		this.findView();
		this.initData();
	}
    
	private void findView() {
		((TextView)findViewById(R.id.text_title)).setText("组织选择"); 
		Button leftBtn = (Button)findViewById(R.id.button_common_left);
		leftBtn.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				finish();
			}
		});
		
		mPointListV = (ListView)findViewById(R.id.point_lv);
		mDropDownSw = (ScrollView) findViewById(R.id.dropdown_navigation);
		mDropDownArrowIv = (ImageView)findViewById(R.id.path_pane_arrow);
		
		mPointListV.setOnItemClickListener(onItemClickListener);
		findViewById(R.id.current_path_pane).setOnClickListener(onClickListener);
		findViewById(R.id.path_pane_up_level).setOnClickListener(onClickListener);
		
		bottomBtn = (Button)findViewById(R.id.bottom_btn);
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 also occurs after going up to the top level, since that clears the selection.
				if (mSelectId == -1) {
					WarningView warningView = new WarningView();
					warningView.toast(OrgSelectActivity.this,"请选择一个组织!");
				}else{
					OrgSelectActivity.this.setResultData();
					OrgSelectActivity.this.finish();
				}
			}
		});
	}

	private void initData() {
		mTopGroups = new ArrayList<Integer>();
		if(mIsOrder){
			GroupInfoDB.getInstance().getTopGroups(mTopGroups, "table_basic_groupinfo_for_deliver");
		}else{
			GroupInfoDB.getInstance().getTopGroups(mTopGroups, "table_basic_groupinfo");
		}
		mAdapteInfos = new ArrayList<FormGroupInfo>();
		mRecordBackList = new ArrayList<FormGroupInfo>();
		
		
		// A top-level group has no listed parent, so it is shown among the top-level groups. Any
		// other group opens on its parent's children, or on the top level when no parent is found.
		if (mTopGroups.contains(mGroupId)) {
			mGroupId = -1;
		} else {
			FormGroupInfo mParentGroup = TotalGroupInfoDB.getInstance().getParentGroup(mGroupId);
			if( mParentGroup != null){
				mGroupId = mParentGroup.getGroupId();
			}else{
				mGroupId = -1;
			}
		}
		// Collects the chain from mGroupId upward, child first; the reverse turns it into
		// root-first order for the path text and the up-level logic.
		setRecordBackList(mGroupId);
		Collections.reverse(mRecordBackList);
		showPath(DIVID_SIGN, mRecordBackList.size());
		
       	mGroupAdapter = new GroupAdapter();
		mPointListV.setAdapter(mGroupAdapter);
		
		this.getGroups(mGroupId);
	}
	
	/**
	 * Finds GroupId in the chosen table, appends it, then recurses on its parent id. The recursion
	 * stops at the first id that is not in the table, so an id of -1 adds nothing.
	 */
	private void setRecordBackList(int GroupId){
		FormGroupInfo groups = null;
		ArrayList<FormGroupInfo> mGroups = null;
		if(mIsOrder){
			mGroups = GroupInfoDB.getInstance().getAllGroupInfoList("table_basic_groupinfo_for_deliver");
		}else{
			mGroups = GroupInfoDB.getInstance().getAllGroupInfoList("table_basic_groupinfo");
		}
	    if(mGroups!=null){
			for (int i = 0; i < mGroups.size(); i++) {
				groups = mGroups.get(i);
				if (groups.getGroupId() == GroupId) {
					mRecordBackList.add(groups);
					break;
				}else{
					groups = null;
				}
			}
	    	if(groups!=null){
	    		setRecordBackList(groups.getParentGroupId());
	    	}
	    }
	}
	
	private void showNavigationBar() {
		if(mDropDownSw.getVisibility()!=View.VISIBLE){
			LinearLayout dropdownNavigationList = (LinearLayout)findViewById(R.id.dropdown_navigation_list);
			dropdownNavigationList.removeAllViews();
			int paddingLeft = 0;
			int step = GpsUtils.dip2px(8.0f);
			// Adds one row per path entry except the last, which is already shown in the path
			// pane. Each row is indented 8dp further than the one before, so the rows read as a
			// tree.
			for (int i = 0; i < mRecordBackList.size() - 1; i++) {
				View subView = LayoutInflater.from(this).inflate(R.layout.dropdown_item, dropdownNavigationList, false);
				View listItem = subView.findViewById(R.id.list_item);
				listItem.setPadding(paddingLeft, 0, 0, 0);
				paddingLeft = paddingLeft + step;
				TextView textView = (TextView)subView.findViewById(R.id.path_name);
				textView.setText(mRecordBackList.get(i).getGroupName());
				subView.setOnClickListener(mDropDownOnItemClick);
				subView.setTag(i);
				dropdownNavigationList.addView(subView);
			}
			// With a path of fewer than two entries there is nothing to jump to, so the dropdown
			// stays hidden.
			if(dropdownNavigationList.getChildCount()>0){
				showDropdownNavigation(true);
			}
		}else{
			showDropdownNavigation(false);
		}
		
	}
	
	private void showDropdownNavigation(boolean show){
		mDropDownSw.setVisibility(show?View.VISIBLE:View.GONE);
		mDropDownArrowIv.setImageResource(show?R.drawable.arrow_up:R.drawable.arrow_down);
	}
	
	private void showPath(String divide, int size){
		TextView textView = (TextView)findViewById(R.id.current_path_view);
		String text = "";
		for(int i = 0; i < size; ++i){
			text+=divide+mRecordBackList.get(i).getGroupName();
		}
		// Removes the leading separator, so "/A/B" becomes "A/B"; an empty path stays "".
		if(text.length()>1){
			text = text.substring(1,text.length());
		}
		textView.setText(text);
	}
	
	private void getGroups(int groupId) {
		mAdapteInfos.clear();
		// Top-level ids that have no record in TotalGroupInfoDB are skipped rather than shown as
		// empty rows.
		if (groupId < 0) {
			for (Integer id: mTopGroups) {
				FormGroupInfo topGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(id);
				if (topGroup != null) {
					mAdapteInfos.add(topGroup);
				}
			}
		} else {
			// Replaces the list object rather than filling it; the adapter reads the field on
			// every call, and getCount copes with a null list.
			mAdapteInfos = TotalGroupInfoDB.getInstance().getTotalGroupList(groupId);
		}

		mGroupAdapter.notifyDataSetChanged();
	}
	
	private boolean isHaveGroup(int groupId) {
		ArrayList<FormGroupInfo> groups = TotalGroupInfoDB.getInstance().getTotalGroupList(groupId);
		if (groups != null && groups.size() > 0) {
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return to the activity, so the marker reflects the current
		// mSelectId.
		mGroupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
    protected void setResultData(){
        Bundle b = new Bundle();
        Intent i = new Intent();
        // Reached only when mSelectId is not -1, as the bottom button checks before calling.
        String groupName = TotalGroupInfoDB.getInstance().getGroupInfoById(mSelectId).getGroupName();
        String personText = getResultPersons();
        b.putString("resultPerson", personText);
        b.putString("orgText", groupName);
        b.putInt("orgId", mSelectId);
        i.putExtras(b);
        setResult(RESULT_OK, i);
    }
    
	protected String getResultPersons() {
		String personText = "";
		String divid = ";";	
		ArrayList<FormGroupPerson> formGroupPerson = GroupPersonDB.getInstance().getGroupPersonListByGroupId(mSelectId);
		for(FormGroupPerson tMiddle : formGroupPerson){
			// Members whose name contains the "(冻结)" marker are left out. The ids of the rest are
			// joined with a trailing separator, e.g. "12;15;".
			if(!tMiddle.getName().contains("(冻结)")){
				personText += String.valueOf(tMiddle.getId())+divid;
			}
		}
		return personText;
	}
	
	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdapteInfos == null ? 0 : mAdapteInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapteInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FormGroupInfo item = (FormGroupInfo) getItem(position);
			ViewHolder holder = null;
			
			// Inflates a row only when there is no recycled view; a recycled view brings its
			// ViewHolder in the tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrgSelectActivity.this)
						.inflate(R.layout.common_listview_item, parent, false);
				
				holder = new ViewHolder();
				holder.groupNameTv = (TextView) convertView.findViewById(R.id.text_text);
				holder.groupSelectedIv =  (ImageView)convertView.findViewById(R.id.image_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				holder.groupNameTv.setText(item.getGroupName());
				// Only the selected group is drawn as marked.
				if(item.getGroupId()==mSelectId){
					holder.groupSelectedIv.setVisibility(View.VISIBLE);
					holder.groupSelectedIv.setImageDrawable(getResources().getDrawable(R.drawable.imageview_multi_sel));
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					// INVISIBLE rather than GONE, so the row layout keeps the icon's space and the
					// text does not shift when the selection moves.
					holder.groupSelectedIv.setVisibility(View.INVISIBLE);
					holder.groupSelectedIv.setImageDrawable(null);
					convertView.setBackgroundColor(getResources().getColor(R.color.background));
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView groupNameTv;
			ImageView groupSelectedIv;
		}
	}
	
}
