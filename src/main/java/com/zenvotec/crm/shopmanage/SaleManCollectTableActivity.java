/*
 * Shows the staff who serve one shop as a table: a numbered row for the main contact first, then
 * one row per additional staff member. initPara reads the shop id from the intent and looks the
 * shop up in ShopDB. If the local record has a main contact, it parses the ';'-separated staff ids
 * at once. Otherwise it sends a server query whose informer fills the same fields, rebuilds the
 * rows and builds the list view. Each row is assembled from GroupPersonDB and TotalGroupInfoDB
 * lookups keyed by person id.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
import com.zenvotec.crm.visit.protocol.UpShopDetailSalesPersonQueryProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.hardware.HardWare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing a shop's main contact and additional staff in a five-column table.
 */
public class SaleManCollectTableActivity extends UniversalUIActivity{
	
	private TableView mTableView;		//表视图
	/**
	 * Table rows; each row holds five strings in the same order as the title columns set in
	 * initTableData.
	 */
	private ArrayList<ArrayList<String>> mTableData;	
	private View mBottomView;			//汇总统计视图，此界面不显示
	
	private FormShop mFormShop;
	private int mShopId;				//门店id
	/**
	 * Stays 0 when no main contact is known, and addTableData adds the main row only when it is
	 * above 0.
	 */
	private int adscriptionManId;		//主联系人id
	private String otherStaff;			//多联系人id
	/**
	 * Both the local path and the query informer append to this list without clearing it first.
	 */
	private List<Integer> otherStaffList = new ArrayList<Integer>();	//多联系人id集合，需对otherStaff进行转化
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before initTableData, which reads adscriptionManId and otherStaffList to build
        // the rows.
        initPara();
        
        initLayoutAndTitle(R.layout.visit_collect_horizontal_activity, 
        		getResources().getString(R.string.saleman), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);

        /** 初始化控件 */
        initControlView();
        /** 初始化表格数据 */
        initTableData();
    }
    
    /**
     * 组织参数
     */
    private void initPara() {
    	// 获取之前选中的门店id
        Intent intent = getIntent();
        // Defaults to 0 when the caller passed no "ShopId" extra.
        mShopId = intent.getIntExtra("ShopId", 0);

        mFormShop = ShopDB.getInstance().getShopDetailInfo( mShopId );
        
        //组织数据
        if( mFormShop != null ) {
        	
        	// A main-contact id of 0 means the local record lacks contact data, so the server is
        	// asked instead.
        	if( mFormShop.getAdscriptionManId() != 0 ) {
        		
        		adscriptionManId = mFormShop.getAdscriptionManId();
        		otherStaff = mFormShop.getOtherStaffList();
				if(otherStaff != null && otherStaff.length()>0) {		
					// Empty pieces are skipped, so "12;;15" yields ids 12 and 15; Integer.parseInt
					// throws NumberFormatException on a non-numeric piece, and nothing here
					// catches it.
					String[] otherStaffarry = otherStaff.split(";");
					
					String otherStaffstr;
					for(int i=0; i<otherStaffarry.length; i++) {
						otherStaffstr = otherStaffarry[i];
						if(!TextUtils.isEmpty(otherStaffstr))
							otherStaffList.add(Integer.parseInt(otherStaffstr));
					}
				}
        	}else {
        		
        		//请求联系信息
        		upQueryShopDetailSalePerson();
        	}
        	
        }else {
        	// With no local shop record at all, the contacts come only from the server query.
        	upQueryShopDetailSalePerson();
        }
    }
    
    /**
     * 初始化控件
     */
    private void initControlView() {
    	mTableView = (TableView) findViewById(R.id.table_collect);
        mBottomView = findViewById(R.id.linearlayout_total);
        // The summary row is not used on this screen.
        mBottomView.setVisibility(View.GONE);
        mTableData = new ArrayList<ArrayList<String>>();
    }
    
    /**
     * 初始化表格数据
     */
    private void initTableData() {
    	 // The screen width is split into 16 units and the column weights 2+3+3+3+5 add up to 16,
    	 // so the table fills the width; a 1600 px screen gives columns of 200, 300, 300, 300 and
    	 // 500 px.
    	 int width = HardWare.getScreenHorizWidth() / 16;
         int columnwidth[] = {width * 2, width * 3, width * 3, width * 3, width * 5};
         
         // The untitled first column holds the row number from getTableData.
         String title[] = { "", "所属分组", "员工姓名", "岗位名称", "联系方式" };
         mTableView.setColumeWidth(columnwidth);
         mTableView.setTitle(title);
         
         // On the query path no ids are known yet, so this sets an empty row list.
         addTableData();
         
         if(mFormShop != null && mFormShop.getAdscriptionManId() != 0 )	//本地已有数据时直接构建列表，否则等待查询结果
        	 mTableView.buildListView();
    }
    
    /**
     * 添加表格数据
     */
    private void addTableData() {
    	// Clearing lets the informer rebuild the table after the query without duplicating rows.
    	mTableData.clear();
    	
    	//主联系人信息
    	if(adscriptionManId>0) {
    		ArrayList<String> datalist = getTableData(adscriptionManId, true, 1);
    		mTableData.add(datalist);
    	}
    	
    	//多联系人信息
    	if(otherStaffList != null && otherStaffList.size()>0) {
    		for(int i=0; i<otherStaffList.size(); i++) {
    			// Extra staff are numbered from 2 because 1 is reserved for the main contact; ids
    			// [12, 15] become rows 2 and 3.
    			ArrayList<String> datalist = getTableData(otherStaffList.get(i), false, i+2);
    			mTableData.add(datalist);
    		}
    	}
    	
    	// The table view receives this same list object, which is refilled on each rebuild.
    	mTableView.setDatasArray(mTableData);
    }
    
    /**
     * Builds one row from the local person record; the result of getPersonById is used without a
     * null check, so the id must exist in GroupPersonDB.
     */
    public ArrayList<String> getTableData(int personId, boolean isMainMan, int index) {
    	FormGroupPerson item = GroupPersonDB.getInstance().getPersonById(personId);
    	
    	ArrayList<String> datalist = new ArrayList<String>();
		datalist.add(String.valueOf(index));		//序号（1为主联系人）
		datalist.add(TotalGroupInfoDB.getInstance().getGroupName(item.getGroupId()));	//所属分组
		datalist.add(item.getName());			//联系人姓名
		datalist.add(item.getPostName());		//岗位

		datalist.add((item.getPhone()!=null)?item.getPhone():item.getPrivatePhone());		//联系方式（优先显示phone，为空时显示privatePhone）
		
    	return datalist;
    }
    
    private void upQueryShopDetailSalePerson(){
        // The request carries only the shop id; the reply goes to
        // QueryShopDetailSalePersonInformer.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("shopId", mShopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UpShopDetailSalesPersonQueryProtocol.getInstance().startUpShopDetailSalesPersonQuery(
                jsonObj, new QueryShopDetailSalePersonInformer());
    }
    
    @SuppressWarnings("unchecked")
    class QueryShopDetailSalePersonInformer implements Informer{

        public void informer(int ack, AppType obj) throws IOException {
            if(ack == 1){
                DnArrayAck<ShopDetailBean> result = (DnArrayAck<ShopDetailBean>)obj;
                if(result != null) {
                    ArrayList<ShopDetailBean> displayList = result.getData();
                    if(displayList != null && displayList.size() >0){
                        // Only the first returned shop detail is used.
                        ShopDetailBean bean = displayList.get(0);
                        if( bean != null ) {
                            // Overwrites the main contact id, while the additional ids are
                            // appended to otherStaffList.
                            adscriptionManId = bean.getAdscriptionManId();
                            otherStaff = bean.getOtherStaffList();
                            if(otherStaff != null && otherStaff.length()>0) {       
                                String[] otherStaffarry = otherStaff.split(";");
                                
                                String otherStaffstr;
                                for(int i=0; i<otherStaffarry.length; i++) {
                                    otherStaffstr = otherStaffarry[i];
                                    if(!TextUtils.isEmpty(otherStaffstr))
                                        otherStaffList.add(Integer.parseInt(otherStaffstr));
                                }
                            }
                            
                            addTableData();
                            // This is the buildListView call that initTableData skipped when local
                            // data was missing.
                            mTableView.buildListView();
                        }
                    }
                }
            }
        }  
        
    }

}
