/*
 * Lets the user pick persons, or posts, of one organization and returns the picks to the calling
 * activity. initParam reads the intent extras. initData loads the group's persons and builds a
 * deduplicated id/name list, or a post list in post mode, and seeds the selection map. initView
 * then binds that list to the ListView, so the two must run in this order. mAllNameAry holds every
 * entry, mNameAry holds the ones the search currently shows, and mSelectMap holds the checked
 * state by code; the adapter, the select-all buttons and getSelectResult all share these.
 * getSelectResult returns the picks as semicolon-joined strings.
 */
package com.zenvotec.crm.memomanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.common.CommonIdNameMap;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonSelectPersonActivity extends UniversalUIActivity{
	/**
	 * Read-only mode: there is no confirm button and row clicks change nothing.
	 */
	private boolean bDetail = false;
	private ParticipantAdapter mParticipantAdapter;
	private HashMap<String, Boolean> mSelectMap;
	private ArrayList<CommonIdNameMap> mNameAry;
	private ArrayList<CommonIdNameMap> mAllNameAry;
	/**
	 * The unfiltered person list, kept because post mode resolves selected posts back to person
	 * ids.
	 */
	private ArrayList<FormGroupPerson> tmpPerson;
	/**
	 * Codes from the Participants extra, which start out selected.
	 */
	private String[] mParticipantArray;
	private String mTitle;
	private boolean mCanSelFrozen;
	private boolean mIsPost = false;
	private String mPosts;
    private int orgId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init(){	
		// Must run first: initData reads orgId, mIsPost and mCanSelFrozen.
		initParam();
		initData();
		initView();
	}
	
	private void initParam(){
		bDetail = getIntent().getBooleanExtra("IsDetail", false);
		mTitle = getIntent().getStringExtra("Title");
		mCanSelFrozen = getIntent().getBooleanExtra("CanSelFrozen", false);
		String participants = getIntent().getStringExtra("Participants");
		mPosts = getIntent().getStringExtra("mPosts");
		mIsPost = getIntent().getBooleanExtra("IsPost", false);
		orgId = getIntent().getIntExtra("orgId",-1);
		// The Participants extra is a ";"-separated list of codes.
		mParticipantArray = GpsUtils.stringToArray(participants, ";");
	}
	
	private void initView(){
		if(mTitle == null){
			mTitle = "人员选择";	
		}
		if(bDetail){
			initLayoutAndTitle(R.layout.participant_list_layout, mTitle, "", backListener, null);
			findViewById(R.id.participants_layout).setVisibility(View.GONE);
		}
		else{
			initLayoutAndTitle(R.layout.participant_list_layout, mTitle, "确定", backListener, confrimListener);
			findViewById(R.id.participants_layout).setVisibility(View.VISIBLE);
		}
		selectAllOnclick();
		
		mParticipantAdapter = new ParticipantAdapter();
		ListView parcipantsLv = (ListView)findViewById(R.id.particpants_lv);
		parcipantsLv.setAdapter(mParticipantAdapter);
		parcipantsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!bDetail){
					String personId = mNameAry.get(position).getCode();
					// Unboxing here is safe from null because the map was filled from the full
					// list the first time it was non-empty, and every shown entry comes from that
					// list.
					boolean bSelect = mSelectMap.get(personId);
					if(bSelect){
						mSelectMap.put(personId, false);
					}
					else{
						mSelectMap.put(personId, true);
					}
					mParticipantAdapter.notifyDataSetChanged();
				}
			}
		});

		EditText searchEdit = (EditText)findViewById(R.id.search_edit);
    	searchEdit.addTextChangedListener(searchTextWatcher);
		
	}
	
	private void initData(){		
		mSelectMap = new HashMap<String, Boolean>();
		mNameAry = new ArrayList<CommonIdNameMap>();
		mAllNameAry = new ArrayList<CommonIdNameMap>();
		
		tmpPerson = GroupPersonDB.getInstance().getGroupPersonListByGroupId(orgId);
		for(FormGroupPerson item : tmpPerson){
			// Persons whose name contains "(冻结)" are skipped unless the CanSelFrozen extra is
			// true.
			if(item.getName().contains("(冻结)") && !mCanSelFrozen){
				continue;
			}
			CommonIdNameMap tmp = new CommonIdNameMap();
			// In post mode the code is the post name and the label is "group - post". Persons
			// sharing a post can collapse into one entry through the contains check, which relies
			// on CommonIdNameMap's equals.
			if(mIsPost){
				String group = TotalGroupInfoDB.getInstance().getGroupName(item.getGroupId());
				tmp.setCode(item.getPostName());
				tmp.setName(group + " - " + item.getPostName());
			}else{
				// In person mode the code is the numeric id as text, so id 42 becomes "42".
				tmp.setCode(item.getId()+"");
				tmp.setName(item.getName());
			}
			if(!mAllNameAry.contains(tmp)){
				mAllNameAry.add(tmp);
			}
		}
		mNameAry.addAll(mAllNameAry);

		initSelectMap();
	}
	
    /**
	 * 获得选择结果
	 */
	private void getSelectResult() {
		String result = "";
		String organizations = "";
		String posts = "";
		String names = "";
		String divid_tag = ";";
		if (mIsPost) {
			// Post mode walks every person of the group, not only the entries shown, so every
			// person holding a selected post is returned by id. Posts are deduplicated by
			// whole-name match.
			for(FormGroupPerson item : tmpPerson){
				Boolean value = mSelectMap.get(item.getPostName());
				if(value !=null && value){
					result += item.getId() + divid_tag;
					// Example: with posts "Sales;" and post "Sale", ";Sales;" does not contain
					// ";Sale;", so "Sale" is still added.
					if(!(divid_tag + posts).contains(divid_tag + item.getPostName() + divid_tag)){
						posts += item.getPostName() + divid_tag;
					}
				}
			}
			if(posts.length()>0){
				posts = posts.substring(0, posts.length()-1);
			}
		} else {
			// Outside post mode the mPosts extra is passed back unchanged.
			posts = mPosts;
			// Only the entries the current search shows are read, so picks hidden by a filter are
			// not returned.
			for(CommonIdNameMap item : mNameAry){
				if(mSelectMap.get(item.getCode())){
					result += item.getCode() + divid_tag;
				}
			}
		}
		
		for(CommonIdNameMap item : mNameAry){
			if(mSelectMap.get(item.getCode())){
				names += item.getName() + divid_tag;
			}
		}
		
		// Only person mode insists on a selection. Post mode finishes even with nothing picked.
		if (!mIsPost && TextUtils.isEmpty(result)) {
			new WarningView().toast(this, "请选择人员！");
		} else {
			if(result.length()>0){
				result = result.substring(0, result.length()-1);
			}
			if(names.length()>0){
				names = names.substring(0, names.length()-1);
			}
			// Long name lists are cut to 11 characters plus "...". A 20-character list becomes 14
			// characters.
			if(names.length()>13){
				names = names.substring(0, 11) + "...";
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("SelectResult", result);
			// The organization result is always empty.
			bundle.putString("SelectedOrz", organizations);
			bundle.putString("SelectedPost", posts);
			bundle.putString("SelectedName", names);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private YXOnClickListener confrimListener = new YXOnClickListener(){
		@Override
		public void onNewClick(View v) {	
			getSelectResult();
		}
	};
	
	private YXOnClickListener backListener = new YXOnClickListener(){

		@Override
		public void onNewClick(View v) {
			finish();
		}
	};
	
	private void keySearch(String key){
		mNameAry.clear();
        if(key.length() == 0){
        	mNameAry.addAll(mAllNameAry);
        }
        else{
            boolean isSZM = false;
            // The test looks at the first byte of the key. A key starting with an ASCII letter,
            // such as "zh", triggers an initial-letter search, while others, such as "张", trigger
            // a plain substring match.
            if((key.getBytes()[0] >= 97 && key.getBytes()[0] <= 122) || ((key.getBytes()[0] >= 65 && key.getBytes()[0] <= 90))){//首字母搜索
            	 isSZM = true;
            }
            for(int i=0;i<mAllNameAry.size();i++){
            	String name = mAllNameAry.get(i).getName();
            	if(!isSZM){
            		if(name!=null&&name.contains(key)){
            			mNameAry.add(mAllNameAry.get(i));
            		}
            	}else
            		if(isContainSZM(key, name))
                        mNameAry.add(mAllNameAry.get(i));
            }
        }
        
        // The map is built once, so each search keeps manual picks on shown entries.
        initSelectMap();
        mParticipantAdapter.notifyDataSetChanged();
	}
	
	class ViewHolder{
		private TextView nameTv;
		private ImageView selectIv;
	}
	private void initSelectMap(){
		// With an empty list the Participants preselection is not applied. An already built map
		// is kept as it is.
		if(mNameAry.size() == 0 || !mSelectMap.isEmpty()){
			return;
		}
		for(CommonIdNameMap item : mNameAry){
			mSelectMap.put(item.getCode(), false);
		}
		if(mParticipantArray != null){
			for(String personId : mParticipantArray){
				mSelectMap.put(personId, true);
			}
		}
	}
	private TextWatcher searchTextWatcher = new TextWatcher(){
		private CharSequence temp;
    	@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // temp was stored by onTextChanged, which runs before afterTextChanged.
            String tempStr = temp.toString();
            keySearch(tempStr);
        }
	};
	private class ParticipantAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return mNameAry.size();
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
			CommonIdNameMap item = mNameAry.get(position);
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its views
			// are cached in the ViewHolder tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommonSelectPersonActivity.this).inflate(R.layout.participants_item_layout, parent, false);
				holder.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				holder.selectIv = (ImageView)convertView.findViewById(R.id.select_iv);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			boolean select = mSelectMap.get(item.getCode());
			if(select){
				holder.selectIv.setImageDrawable(CommonSelectPersonActivity.this.getResources().getDrawable(R.drawable.imageview_multi_sel));
			}
			else{
				holder.selectIv.setImageDrawable(CommonSelectPersonActivity.this.getResources().getDrawable(R.drawable.imageview_multi_unsel));
			}
			holder.nameTv.setText(item.getName());
			return convertView;
		}
	}
	
	private void selectAllOnclick(){
		findViewById(R.id.select_all_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(true);
			}
		});
		
		findViewById(R.id.unselect_all_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(false);
			}
		});
	}
	
	private void selectAll(boolean bSelectAll){
		// Only the entries currently shown are changed.
		for(CommonIdNameMap item : mNameAry){
			mSelectMap.put(item.getCode(), bSelectAll);
		}
		mParticipantAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Splits the key on spaces. Each non-blank word must occur in the name's pinyin-initial
	 * string, either upper-cased or as typed, and the first miss returns false. If the initials
	 * were "ZSL", the key "zs" would match through "ZS". A key of blanks only returns false.
	 */
	private boolean isContainSZM(String key, String searchStr) {
        boolean isContain = false;

        if (key == null || searchStr == null)
            return isContain;
        String pingyin = GpsUtils.GB2PinyinSzmStr(searchStr);

        String[] keyWordStr = key.split(" ");
        for (int k = 0; k < keyWordStr.length; k++)
            if (keyWordStr[k].trim().length() != 0) {
                if (pingyin.contains(keyWordStr[k].toUpperCase())||pingyin.contains(keyWordStr[k]))
                    isContain = true;
                else {
                    isContain = false;
                    break;
                }
            }

        return isContain;
    }
}
