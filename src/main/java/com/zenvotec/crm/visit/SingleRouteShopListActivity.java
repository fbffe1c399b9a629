/*
 * Lists the shops passed in by the launching intent as an expandable list, with one group per shop
 * id and a single child row that holds a start-visit button and a shop-detail button. onCreate
 * reads the shop ids, the visit scheme for the given right code and the today-route flag. initCtrl
 * then loads the ids of the shops on today's calendar route, which getChildView uses to hide the
 * start button. Starting a visit goes through a confirmation dialog into VisitStepActivity, while
 * the detail button opens ShopDetailActivity directly; both pass the shop id, the right code and a
 * temporary-visit flag that is the inverse of the today-route flag. Visit states are read from
 * VisitedShopDB each time a row is drawn, and onResume redraws the list.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

public class SingleRouteShopListActivity extends UniversalUIActivity {

    private ExpandableListView topview;
    private MyAdapter mAdapter;
    private int[] mShopIdArray; // 指定回访的 门店列表
    /**
     * Stays null when today has no route or the route record has no positive id; getChildView
     * checks for null before searching it.
     */
    private int[] mCurShopIds;  // 今天要去的门店id列表
    private boolean mIsTodayRoute; // 今天指定回访 或  非今天回访
    private VisitSchemeInfo mVisitSchemeInfo; // 拜访的配置模块 对应 门店回访

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 标题名称
        String name = this.getIntent().getStringExtra("Name");
        
     // 门店ID序列
        String shopIds = this.getIntent().getStringExtra("ShopIds");
        // A missing or empty ShopIds extra gives an empty array, so the list shows no groups
        // instead of reading a null array.
        if (shopIds != null && shopIds.length() > 0) {
        	// The extra is parsed with ';' as the separator, and the list's group positions index
        	// directly into the resulting array.
        	mShopIdArray = GpsUtils.stringToArray(shopIds, ';');
        } else {
        	mShopIdArray = new int[0];
        }
        String rightcode = this.getIntent().getStringExtra("RightCode"); // 回访对应模块的权限
        // This scheme supplies the repeat rule used by the dialog and the child row, and the right
        // code passed on to the visit and detail screens.
        mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(rightcode);
        // Defaults to false, so a launch without the extra marks every visit started here as
        // temporary.
        mIsTodayRoute = getIntent().getBooleanExtra("IsTodayRoute", false);
        initLayoutAndTitle(R.layout.common_expandablelistview_layout, name, "", new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                finish();
            }
        }, null);
        // Runs after the layout is set, because it looks up its views from that layout.
        initCtrl();
    }

    private void initCtrl() {
        topview = (ExpandableListView) findViewById(R.id.expandablelistview);
        mAdapter = new MyAdapter();
        topview.setAdapter(mAdapter);
        findViewById(R.id.linearlayout_layout1).setVisibility(View.GONE);
        
        // 今天要去的路线及门店列表
        int routeId = CalendarDB.getInstance().getRouteIdByDate(GpsUtils.getWorkDate());
		// A route id of zero or less means no route is scheduled for the work date; the loaded
		// route record is then checked again by its own id.
		if(routeId > 0){
		    FormRoute formRoute = RouteDB.getInstance().getRouteInfoById(routeId);
            if (formRoute.getId() > 0) {
                mCurShopIds = GpsUtils.stringToArray(formRoute.getShopIds(), ';');                
            }
		}
		
        // Keeps at most one group open: expanding a group collapses all the others, and the
        // expanded group is collapsed again when its shop status is 1 or 2, with a toast saying
        // that the shop awaits deletion review.
        topview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The loop covers every group position because the group count equals the length
                // of mShopIdArray.
                for (int i = 0; i < mShopIdArray.length; i++) {
                    if (i != groupPosition) {
                        topview.collapseGroup(i);                 
                    }else{
                    	final int shopId = mShopIdArray[i];
                    	//提示待审核门店
                			int status = ShopDB.getInstance().getShopStatus(shopId);
                			if(status == 1 || status == 2){
                                new WarningView().toast(SingleRouteShopListActivity.this, "该门店处于删除待审核状态");    
                                topview.collapseGroup(i);
                			} 
                    }          
                }
            }
        });
    }

    protected void openQueryStartVisitDialog(final int groupPosition) {
        String hint = getResources().getString(R.string.visit_query_startvisit);
        hint = hint + SystemCodeDB.getInstance().getVisitTag();
        // The prompt is replaced only when repeats are allowed and the shop's visit state is
        // neither 0 nor 4; the new text, built from resource strings and the configured shop and
        // visit tags, warns that the shop was already visited and asks about visiting again.
        if (mVisitSchemeInfo.getCanRepeat() == 1) {
            int state = VisitedShopDB.getInstance().getShopVisitState(
                    mShopIdArray[groupPosition]);
            if (state != 0 && state != 4) {
                StringBuffer sb = new StringBuffer();
                sb.append(getResources().getString(R.string.visit_this));
                sb.append(SystemCodeDB.getInstance().getShopTag());
                sb.append(getResources().getString(R.string.visit_already));
                sb.append(SystemCodeDB.getInstance().getVisitTag());
                sb.append(getResources().getString(R.string.visit_repeat_hint));
                sb.append(SystemCodeDB.getInstance().getVisitTag());
                hint = sb.toString();
            }
        }
        // The visit starts only on confirm, and IsTempVisit is true whenever this list was not
        // opened as today's route.
        new DialogView(SingleRouteShopListActivity.this, new DialogView.ConfirmListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra("ShopId", mShopIdArray[groupPosition]);
                intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
                intent.putExtra("IsTempVisit", !mIsTodayRoute);
                intent.setClass(SingleRouteShopListActivity.this,
                        VisitStepActivity.class);
                startActivity(intent);
            }
        }, hint).show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws so the visit-state labels and button visibility reflect changes made in the
        // visit or detail screens, because both are read from the databases on each draw.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Each shop is a group, and each group has exactly one child; groups and children return no
     * data objects or meaningful ids, and all row content comes from mShopIdArray by position.
     */
    protected class MyAdapter extends BaseExpandableListAdapter {
        /**
         * The button captions are built once, when the adapter is created, by joining resource
         * strings with the configured visit and shop tags.
         */
        String start = getResources().getString(R.string.start)
                + SystemCodeDB.getInstance().getVisitTag();
        String detail = SystemCodeDB.getInstance().getShopTag()
                + getResources().getString(R.string.detail);
        LayoutInflater mInflater = LayoutInflater
                .from(SingleRouteShopListActivity.this);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildContainer holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.common_expandablelist_two_button, null);
                holder = new ChildContainer();
                holder.btn1 = (Button) convertView.findViewById(R.id.button_1);
                holder.btn2 = (Button) convertView.findViewById(R.id.button_2);
                convertView.setTag(holder);
            } else {
                holder = (ChildContainer) convertView.getTag();
            }
            holder.btn1.setText(start);
            holder.btn2.setText(detail);
            // Visibility is reset first because a reused child view may still be GONE from another
            // shop.
            holder.btn1.setVisibility(View.VISIBLE);
            // On today's route the start button is hidden for every shop. Otherwise it is hidden
            // when repeats are not allowed and the visit state is 2 or 3, or when the shop is on
            // today's calendar route.
            if (mIsTodayRoute) {
            	holder.btn1.setVisibility(View.GONE);
            } else {
            	int state;
                if (mVisitSchemeInfo.getCanRepeat() == 0) {                
                	state = VisitedShopDB.getInstance().getShopVisitState(mShopIdArray[groupPosition]);
                	if (state != 1) {
                		if (state == 2 || state == 3) {
                            holder.btn1.setVisibility(View.GONE);
                        }
                	}
                }
                
                // 今天路线上的门店不能临时拜访
                if (mCurShopIds != null) {
	                // A linear search is enough here; the first match hides the button and ends
	                // the loop.
	                for(int i = 0; i < mCurShopIds.length; i++ ){
	                	if(mCurShopIds[i] == mShopIdArray[groupPosition]){
	                		holder.btn1.setVisibility(View.GONE);
	                		break;
	                	}
	                }
                }
            }

            // Listeners are set on each bind so they capture the current groupPosition, since a
            // reused view would otherwise act on the previous shop.
            holder.btn1.setOnClickListener(new YXOnClickListener() {
                @Override
                public void onNewClick(View v) {
                    openQueryStartVisitDialog(groupPosition);
                }
            });
            holder.btn2.setOnClickListener(new YXOnClickListener() {
                @Override
                public void onNewClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ShopId", mShopIdArray[groupPosition]);
                    intent.putExtra("IsTempVisit", !mIsTodayRoute);
                    intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
                    intent.setClass(SingleRouteShopListActivity.this, ShopDetailActivity.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
			// Every shop has exactly one child row, the two-button bar.
			return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return mShopIdArray.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupContainer1 holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.common_1_line_listview_item, null);
                TextView textView = (TextView) convertView
                        .findViewById(R.id.text_one_line_item_1);
                holder = new GroupContainer1();
                holder.tv = textView;
                holder.tv2 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);
                convertView.setTag(holder);
                // tv2 is made visible once, when the row is inflated, because nothing later
                // changes its visibility; only its text varies per shop.
                holder.tv2.setVisibility(View.VISIBLE);
                holder.text_dispaly = (TextView) convertView.findViewById(R.id.text_dispaly);
                holder.text_sign = (TextView) convertView.findViewById(R.id.text_sign);
            } else {
                holder = (GroupContainer1) convertView.getTag();
            }
            holder.tv.setText(ShopDB.getInstance().getShopName(mShopIdArray[groupPosition]));

            // States 1, 2 and 3 each map to their own label (for 2, the already-visited string
            // plus the visit tag), and any other state clears the label.
            int state = VisitedShopDB.getInstance().getShopVisitState(mShopIdArray[groupPosition]);
            if (state == 1) {
                holder.tv2.setText(R.string.visit_visitmainlineactivity_already_jump);
            } else if (state == 2) {
                holder.tv2.setText(getResources().getString(R.string.visit_already) + SystemCodeDB.getInstance().getVisitTag());
            } else if (state == 3) {
            	holder.tv2.setText(R.string.visit_visitmainlineactivity_already_order);
            } else {
                holder.tv2.setText("");
            }
            // A missing shop record hides both markers; otherwise each marker shows only when its
            // flag equals 1.
            FormShop shop = ShopDB.getInstance().getShopDetailInfo(mShopIdArray[groupPosition]);
            if (shop != null && shop.getHaveRegisterPolicy() == 1) {
                holder.text_dispaly.setVisibility(View.VISIBLE);
            } else {
                holder.text_dispaly.setVisibility(View.GONE);
            }
            if (shop != null && shop.getHaveSign() == 1) {
                holder.text_sign.setVisibility(View.VISIBLE);
            } else {
                holder.text_sign.setVisibility(View.GONE);
            }

            
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; all actions come from the two buttons' own click
            // listeners.
            return false;
        }

        private class ChildContainer {
            public Button btn1;
            public Button btn2;
        }

        private class GroupContainer1 {
            public TextView tv;
            public TextView tv2;
            public TextView text_dispaly;
            public TextView text_sign;
        }

    }
}
