/*
 * Shows the members of the group given by groupId as a list and returns the tapped person's id and
 * name. onCreate builds mPersons once: it loads the members, then optionally inserts an "all"
 * entry, removes the current user, or reduces the list to the current user alone. The adapter and
 * the click listener both index mPersons by row position, so the list must not change after it is
 * set.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

public class PersonSelectActivity extends UniversalUIActivity {
	private String mPersonName;
	private int mPersonId;
	private LayoutInflater mInflater;
	private ArrayList<FormGroupPerson> mPersons = new ArrayList<FormGroupPerson>();
	private ArrayList<FormGroupPerson> mTemp = new ArrayList<FormGroupPerson>();
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.common_listview_activity, "人员选择", "", new YXOnClickListener () {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		int groupId = this.getIntent().getIntExtra("groupId", -1);
		boolean bShowAll = getIntent().getBooleanExtra( "bShowAll", false);  //是否显示全部人员
		boolean isIncludeMyself = getIntent().getBooleanExtra("isIncludeMyself", true);  //是否包括自己
		boolean is_display_from = getIntent().getBooleanExtra("is_display_from", false);
		// With no groupId the list view is never given an adapter, so the screen stays empty.
		if(groupId != -1){
	    	initView();
	    	mPersons = GroupPersonDB.getInstance().getGroupPersonListByGroupId(groupId);
	    	if (bShowAll) {
	    		// Synthetic entry with id 0, inserted at position 0 ahead of the real members.
	    		FormGroupPerson person = new FormGroupPerson();
	    		person.setId(0);
	    		person.setName("全部");
	    		mPersons.add(0, person);
	    	}
	    	
	    	// Removes only the first entry whose id matches the logged-in user.
	    	if( !isIncludeMyself ){//排除自己
	    		for (int i = 0; i < mPersons.size(); i++) {
	    			if( mPersons.get(i).getId() == PrefsSys.getUserId() ){
	    				mPersons.remove(i);
	    				break;
	    			}
				}
	    	}
	    	// When the basic group table holds exactly one group, only the current user is kept.
	    	// The result is empty if the user is not listed, and any "all" entry is dropped too.
	    	if (is_display_from) {
	    		//只有一个组织时只保留自己
	    		ArrayList<FormGroupInfo> group = GroupInfoDB.getInstance().getAllGroupInfoList("table_basic_groupinfo");
	    		if (group != null) {
	    			if (group.size() == 1) {
	    				for (int i = 0; i < mPersons.size(); i++) {
	    					if( mPersons.get(i).getId() == PrefsSys.getUserId() ){
	    						mTemp.add(mPersons.get(i));
	    						break;
	    					}
	    				}
	    				mPersons.clear();
	    				mPersons.addAll(mTemp);
	    			}
	    		}
	    	}
	    	PersonListAdapter adapter = new PersonListAdapter();
	    	mListView.setAdapter(adapter);
	    	mListView.setOnItemClickListener(itemCilckListener);
	    }
	}
	
	private void initView(){
		mInflater = LayoutInflater.from(this);
		mListView = (ListView)findViewById(R.id.listview);
	}
	private AdapterView.OnItemClickListener itemCilckListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row position maps straight into mPersons, which matches the adapter's order.
			FormGroupPerson person = mPersons.get(position);
			mPersonId = person.getId();
			mPersonName = person.getName();
			setResultData();
			finish();
		}
		
	};
	
    protected void setResultData(){
        Bundle b = new Bundle();
        Intent i = new Intent();
        b.putString("personText", mPersonName);
        b.putInt("personId", mPersonId);
        i.putExtras(b);
        setResult(RESULT_OK, i);
    }
    
	private class PersonListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPersons == null ? 0 : mPersons.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers do not use getItem; getView and the click listener read mPersons directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_listview_item, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.text_text);
			FormGroupPerson person = mPersons.get(position);
			textView.setText(person.getName());
			return convertView;
		}
	}

}
