/*
 * Shows the current user's recent visit logs as a list with a total count. Data goes from
 * VistLogDb into mVistLogInfo, and the adapter reads that list directly. Tapping a row passes the
 * log to the parent VistLogTabActivity and switches to the edit page. AddVisitLogActivity calls
 * refresh after saving so the list shows the new row.
 */
package com.zenvotec.crm.visit.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;

import java.util.ArrayList;

public class VistLogDetailActivity extends UniversalUIActivity {
	private ListView mListView;
    /** 总数及提示信息栏 */
    private TextView mTxtTotal, mTxtHint1, mTxtHint2;
    
    private int mTotalNum = 0;
    private CommunicationMemoAdapter mAdapter;
    /**
     * Shared by the adapter and the click handler; list positions map one-to-one to rows.
     */
    private ArrayList<VistLogInfo>mVistLogInfo = new ArrayList<VistLogInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayoutAndTitle(R.layout.visit_collect_vetical_activity,0,0,null,null);
        // Data is loaded before the views are built so the first count and adapter size include
        // the stored rows.
        loadData();
        initControlView();
    }
    private void loadData(){
    	// Cleared first because getVistLogInfos only appends; without this each refresh would
    	// duplicate rows.
    	mVistLogInfo.clear();
    	VistLogDb.getInstance().getVistLogInfos(mVistLogInfo);
    }

    private void initControlView(){
    	mTxtTotal = (TextView)findViewById(R.id.text_total_num);
        mListView = (ListView)findViewById(R.id.listview);
        mTxtHint1 = (TextView)findViewById(R.id.text_hint1);
        mTxtHint2 = (TextView)findViewById(R.id.text_hint2);
        mTxtHint1.setText(R.string.visit_collectshopcommunicatonactivity_hint_memo);
        mTxtHint2.setText(R.string.visit_piece_unit);
        mAdapter = new CommunicationMemoAdapter();
        mListView.setAdapter(mAdapter);
        mTotalNum = mVistLogInfo.size();
        mTxtTotal.setText(mTotalNum + "");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				VistLogInfo  logInfo = mVistLogInfo.get(index);
				VistLogTabActivity activity = (VistLogTabActivity)getParent();
				// The tab activity's pageChanged reads both the stored log and the flag, so they
				// are set before switching to page 0.
				activity.setmVistLogInfo(logInfo);
				activity.setIsModity(true);
				activity.comeToPage0();
			}
		});
    }

    /**
     * Reloads, then notifies the adapter and recomputes the total so list and count stay in step.
     */
    public void refresh(){
        loadData();
        mAdapter.notifyDataSetChanged();
        mTotalNum = mVistLogInfo.size();
        mTxtTotal.setText(mTotalNum + "");
    }
    
    public class CommunicationMemoAdapter extends BaseAdapter{
        
        public int getCount() {
            return mVistLogInfo.size();
        }
        
        public Object getItem(int position) {
            return mVistLogInfo.get(position);
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        class ViewHolder{
        	private TextView highlightTv,problemTv,remarkTv,dateTv;
        }
        
        /**
         * Reuses convertView and its tagged ViewHolder when given, inflating and tagging a new row
         * only when it is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if(convertView == null){
            	view = LayoutInflater.from(VistLogDetailActivity.this).inflate(R.layout.add_visit_log_adapter_layout, null);
            	holder = new ViewHolder();
            	holder.highlightTv = (TextView) view.findViewById(R.id.highlight_tv);
            	holder.problemTv = (TextView) view.findViewById(R.id.problem_tv);
            	holder.remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            	holder.dateTv = (TextView) view.findViewById(R.id.date_tv);
            	view.setTag(holder);
            }else{
            	view = convertView;
            	holder = (ViewHolder) view.getTag();
            }
            VistLogInfo logInfo = (VistLogInfo) getItem(position);
            // A null field shows as the text "null" after its label because of string
            // concatenation.
            String highLightStr = "市场亮点: "+logInfo.getHighlight();
            holder.highlightTv.setText(highLightStr);
            String problemStr = "市场问题: "+logInfo.getProblem();
            holder.problemTv.setText(problemStr);
            String remarkStr = "备注: "+logInfo.getRemark();
            holder.remarkTv.setText(remarkStr);
            String time = "填写时间: " + logInfo.getCommitTime();
            holder.dateTv.setText(time);
            return view;
        }
    }
}
