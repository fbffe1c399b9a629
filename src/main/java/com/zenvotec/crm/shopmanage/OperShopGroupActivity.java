/*
 * Builds the screen for adding a new shop or editing an existing one, embedding a basic-info child
 * activity and, when the shop scheme defines them, a contact tab and a sales-commodity tab through
 * LocalActivityManager. On save, it reads the child activities' controls and field definitions by
 * index, checks required fields, and copies the values into a FormShop before handing it to
 * AddNewShopProtocol or ModifyShopProtocol. OperShopInformer takes the server reply, writes the
 * local shop table, re-keys and uploads photos, and then finishes, warns, or starts a visit.
 * initData must run before initActivity, because its scheme flags and shop id decide which layout
 * and child activities are built.
 */
package com.zenvotec.crm.shopmanage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitStepActivity;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.gps.GpsWork;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加门店组类（添加门店、修改门店）
 */
public class OperShopGroupActivity extends CommonTabActivity {
    private static final String TAG = OperShopGroupActivity.class.getSimpleName();
    /**
     * Dialog id passed to showDialog in startVisitShop and matched in onCreateDialog to build the
     * visit-type picker.
     */
    private final int LIST_DIALOG = 0x113;
    /**
     * Stays true for new shops; only in modify mode with a sales scheme is it read from the
     * scheme, and it is then passed to the sales tab as the IsCanModify extra.
     */
    private boolean mIsSalesCommodifyCanModify = true;
    /**
     * Stays true for new shops; only in modify mode with a linkman scheme is it read from the
     * scheme, and it is then passed to the linkman tab as IsCanModify.
     */
    private boolean mIsLinkManCanModify = true;
    /**
     * In modify mode this is the id from the intent; in add mode it equals mTempShopId.
     * ModifyShopSaveClick may replace a negative id with the formal id found in ShopDB.
     */
    private int mShopId;
    /**
     * Set only in add mode; used as both id and tempid of the new record and, in updateShopInfo,
     * as the key whose photos are re-assigned to the server id.
     */
    private int mTempShopId;
    /**
     * Index of the visible tab, written in onSaveInstanceState and read back in
     * onRestoreInstanceState and onResume.
     */
    private int mCurTabIndex;
    private boolean mIsHasLinkMan;
    private boolean mIsHasSalesCommodity;
    /**
     * Read from the IsModify extra; it picks the child activity type, the bottom buttons, the save
     * path and the table write in updateShopInfo.
     */
    public boolean mIsModify;
    private LinearLayout mOtherlayout1;
    private LinearLayout mOtherlayout2;
    private LinearLayout mOtherlayout3;
    /**
     * Holds the manager whose child activities are looked up by the keys test1, test2 and test3.
     */
    private LocalActivityManager mLocalActivityManager;

    // 存储原始信息
    private FormShop mBackFormShop;
    /**
     * Shown while a request is in flight; the informer and onDestroy cancel it, and cancelling it
     * by the user stops the running protocol.
     */
    private Dialog mProgressDialog;
    private SpinnerAdapter mAdapter;
    /**
     * Set only by startSendModifyShop to the queued work row; when it is non-null, the informer
     * deletes that row on any reply.
     */
    private AddNewShopDB.AddNewShopInfo mAddNewShopInfo;
    /**
     * Parallel to mVisitRightNameStrs: the same index gives a right code and its display name, and
     * both are rebuilt by getUserRight.
     */
    private ArrayList<String> mVisitRightStrs; // 保存拜访权限表
    private ArrayList<String> mVisitRightNameStrs; // 保存拜访权限表名称
    // 从组页面发送拍照状态改变请求
    private ArrayList<String> photoArray = new ArrayList<String>();
    private String mTitle = "";
    /**
     * Set to 1 by save-and-visit and to 0 by plain save, only after AddShopSaveClick has started
     * the request; the informer reads it on ack 1 or 5 to decide between visiting and finishing.
     */
    private int mIsStartVisit;

    // 从子页面获取数据填到ContentValues中
    private ContentValues mModifyCV;
    /**
     * Child tab references fetched from the LocalActivityManager; each one stays null when its tab
     * was not created for the current scheme or mode.
     */
    private AddSaleCommodityActivity mAddSalesActivity;
    private LinkManActivity mAddNewShopLinkmanActivity;
    private AddShopBasicInfoActivity mAddNewShopBasicInfoActivity;
    private ModifyShopBasicInfoActivity mModifyShopBasicInfoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must precede initActivity, since the layout choice reads the scheme flags and
        // the child intents carry mShopId.
        super.onCreate(savedInstanceState);

        initData();
        initActivity();

        // This is only a toast hint; saving still works without GPS, and the save methods then
        // fall back to other location sources.
        if (!GpsWork.getInstance().isGpsEnable(this)) {
            new WarningView().toast(this, "为提高定位准确性, 请开启GPS");
        }
    }

    // 初始化数据
    private void initData() {
        mIsModify = getIntent().getBooleanExtra("IsModify", false);// 是否是修改门店
        mShopId = getIntent().getIntExtra("ShopId", 0);// 门店ID
        mTitle = getIntent().getStringExtra("Title");
        // 如果是新增门店就产生临时ID,如果是修改,则id
        if (!mIsModify) {
            mTempShopId = PrefsSys.getNewShopId();
            PrefsSys.setNewShopId(mTempShopId - 1);

            mShopId = mTempShopId;
        }
        // 查询门店方案是否包含联系人和销售商品的定义
        mIsHasLinkMan = ShopSchemeDB.getInstance().isShopSchemeHasLinkman();
        // These two flags choose between the three layouts in initActivity and the tabs built in
        // addActivityView.
        mIsHasSalesCommodity = ShopSchemeDB.getInstance().isShopSchemeHasSales();
        // 获取门店的实体信息
        mBackFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);

        // The can-modify flags are consulted only when editing; for a new shop the tabs are always
        // editable.
        if (mIsModify) {
            if (mIsHasSalesCommodity) { // 修改门店
                mIsSalesCommodifyCanModify = ShopSchemeDB.getInstance().isShopSalesCommodifyCanModify();
            }
            if (mIsHasLinkMan) {
                mIsLinkManCanModify = ShopSchemeDB.getInstance().isShopLinkManCanModify();
            }
        }

    }

    // 初始化页面
    private void initActivity() {
        ArrayList<String> titleArray = new ArrayList<String>();
        // The add title puts the shop tag after the "add" text, while the modify title puts the
        // tag before the "manage" text.
        String strAdd = getResources().getString(R.string.add_new) + SystemCodeDB.getInstance().getShopTag();
        String strModify = SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.manage);
        String strText = mIsModify ? strModify : strAdd;

        // 终端档案管理调用终端档案管理页面（修改门店）
        if (!TextUtils.isEmpty(mTitle)) {
            // An exact match on this caller title replaces the computed heading, but only in the
            // three-tab branch; the other branches build their titles without strText.
            if (mTitle.equals("终端档案管理")) {
                strText = "终端档案管理";
            }
        }
        // 有联系人和销售商品方案定义则建立3个页签界面
        if (mIsHasLinkMan && mIsHasSalesCommodity) {
            // 初始化布局
            initLayoutAndTitle(R.layout.common_tab_page3, strText, "", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The title-bar back asks for confirmation only when hasAddInput finds data
                    // and the loaded shop's ismainman value is 1; otherwise it closes at once.
                    if (hasAddInput() && mBackFormShop.getIsMainMan() == 1) // 界面中是否有数据
                        exitDialog();
                    else
                        finish();
                }
            }, null);
            // 添加页签标题
            titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_basicinfo));
            titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_linkman));
            titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_sales));
            // 设置页签标题
            setTitleArray(titleArray);
            initView();
            // 添加到子Activity界面
            addActivityView();
        } else if (!mIsHasLinkMan && !mIsHasSalesCommodity) {// 如果没有商品定义和联系人定义的话,则直接加载基本信息
            // Without extra tabs, the child is started here directly under the key test1, the same
            // key addActivityView uses, so hasAddInput and the save methods find it in either
            // layout.
            Intent intent = null;
            if (mIsModify) {
                intent = new Intent(this, ModifyShopBasicInfoActivity.class);
            } else {
                intent = new Intent(this, AddShopBasicInfoActivity.class);
            }

            intent.putExtra("ShopId", mShopId);// 门店ID
            intent.putExtra("IsModify", mIsModify);// 是否是修改
            // The child's decor view is handed to initLayoutAndTitle as the page body instead of
            // being added to a tab container.
            Window subActivity1 = getLocalActivityManager().startActivity("test1", intent);
            // 初始化布局
            initLayoutAndTitle(subActivity1.getDecorView(), mIsModify ? strModify : strAdd, "",
                    new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (hasAddInput() && mBackFormShop.getIsMainMan() == 1) // 界面中是否有数据
                        exitDialog();
                    else
                        finish();
                }
            }, null);
            // 添加到子Activity界面
            mLocalActivityManager = getLocalActivityManager();
            // Exactly one of the two basic-info references is set, matching mIsModify; the save
            // and restore code picks the same one by the same flag.
            if (!mIsModify) {
                mAddNewShopBasicInfoActivity = (AddShopBasicInfoActivity) mLocalActivityManager.getActivity("test1");
            } else {
                mModifyShopBasicInfoActivity = (ModifyShopBasicInfoActivity) mLocalActivityManager
                        .getActivity("test1");
            }
        } else {
            // 初始化布局
            initLayoutAndTitle(R.layout.common_tab_page2, mIsModify ? strModify : strAdd, "",
                    new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (hasAddInput() && mBackFormShop.getIsMainMan() == 1) // 界面中是否有数据
                        exitDialog();
                    else
                        finish();
                }
            }, null);
            // 添加页签标题
            titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_basicinfo));
            // With only one extra tab, the second title names whichever of linkman or sales
            // exists, matching the activity addActivityView puts under test2.
            if (mIsHasLinkMan)
                titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_linkman));
            else
                titleArray.add(getResources().getString(R.string.shopmanage_addshopgroup_sales));
            // 设置页签标题
            setTitleArray(titleArray);
            initView();
            // 添加到子Activity界面
            addActivityView();
        }
        // 设置底部按钮
        if (mIsModify) // 如果是修改门店,则只有保存按钮
            initBottomButton(0, null, 0, null, 0, null, R.string.save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存按钮
                    ModifyShopSaveClick();
                }
            }, 0, null);
        else {// 如果是新增门店则有保存按钮和保存并拜访按钮
            String strVisit = "";
            // The visit button gets text and a listener only when the rights string contains that
            // right code; otherwise an empty label and a null listener are passed.
            if (PrefsSys.getRight().contains("M_D_KAXC"))
                strVisit = getResources().getString(R.string.shopmanage_addshopgroup_save_visit)
                        + SystemCodeDB.getInstance().getVisitTag();
            initBottomButton(getResources().getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存按钮
                    if (AddShopSaveClick())
                        mIsStartVisit = 0;
                }
            }, "", null, "", null, "", null, strVisit, "".equals(strVisit) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存并拜访门店
                    AddShopSaveVisitClick();
                }
            });
        }
    }

    /**
     * Reports whether the form has content worth confirming before leaving. Controls and
     * definitions are paired by index. The first control with text decides the result: true,
     * unless its markId is position or gpsstate, which ends the scan with false. Empty controls
     * whose data lives elsewhere count when the linkman tab has entries, the sales tab has
     * selections, or a franchiser is flagged.
     */
    protected boolean hasAddInput() {
        boolean flag = false;
        ArrayList<DIYCompositeModuleCtrl> mCompositCtlList;
        ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;
        ArrayList<FormFranchiser> mFranshierArray;
        // Chooses the basic-info child that matches the mode; the other reference is null and is
        // never read here.
        if (mIsModify) {
            mCompositCtlList = mModifyShopBasicInfoActivity.mCompositCtlList;
            mFieldDefInfos = mModifyShopBasicInfoActivity.mFieldDefInfos;
            mFranshierArray = mModifyShopBasicInfoActivity.mFranshierArray;
        } else {
            mCompositCtlList = mAddNewShopBasicInfoActivity.mCompositCtlList;
            mFieldDefInfos = mAddNewShopBasicInfoActivity.mFieldDefInfos;
            mFranshierArray = mAddNewShopBasicInfoActivity.mFranshierArray;
        }
        // If either list is null, nothing is scanned and the result is false.
        if (null != mCompositCtlList && null != mFieldDefInfos) {
            for (int i = 0; i < mCompositCtlList.size(); i++) {
                DIYCtrlData data = mCompositCtlList.get(i).getObj();
                String markId = mFieldDefInfos.get(i).getMarkId();
                if (data != null && data.getText() != null && data.getText().length() > 0) {
                    flag = true;
                    // Position and GPS state are filled automatically, so text in them alone does
                    // not count as user input.
                    if (!TextUtils.isEmpty(markId) && (markId.equals("position") || markId.equals("gpsstate"))) {
                        flag = false; // 界面上有数据，判断地址和定位状态是否有输入数据
                    }
                    break;
                } else {
                    // An empty control may still stand for data held by a child tab, so its markId
                    // is used to check that tab's state instead.
                    if (markId.equals("oneselfLinkman")) {
                        if (null != mAddNewShopLinkmanActivity && 0 != mAddNewShopLinkmanActivity.mLinkmanArray.length()) {
                            flag = true;
                            break;
                        }
                    } else if (markId.equals("saleCommodity")) {
                        if (null != mAddSalesActivity && 0 != mAddSalesActivity.mSelectCommodityIdArray.length()) {
                            flag = true;
                            break;
                        }
                    } else if (markId.equals("franchiser")) {
                        boolean isHasfranshier = false;
                        // A null franchiser list returns the flag as it stands, which is false
                        // here because any earlier hit would already have broken out of the loop.
                        if (null == mFranshierArray) {
                            return flag;
                        }
                        for (int j = 0; j < mFranshierArray.size(); j++) {
                            int flg = mFranshierArray.get(j).getFlag();
                            // A franchiser counts as chosen when its flag is 1; one such entry is
                            // enough.
                            if (flg == 1) {
                                isHasfranshier = true;
                                break;
                            }
                        }
                        if (isHasfranshier) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    // 添加门店的内容时返回按钮
    private void exitDialog() {
        // Confirming the DialogView finishes the activity; dismissing it keeps the form open.
        String mMsgHint = getResources().getString(R.string.shopmanage_addshopgroup_hascontent_notice);
        DialogView dlg = new DialogView(this, new DialogView.ConfirmListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, mMsgHint);
        dlg.show();
    }

    // 扩展控件
    @Override
    public void addActivityView() {
        // 0
        mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1); // 扩展控件的对象
        Intent intent1 = new Intent();
        intent1.putExtra("ShopId", mShopId);// 门店ID
        if (mIsModify) {
            intent1.setClass(this, ModifyShopBasicInfoActivity.class);
        } else {
            intent1.setClass(this, AddShopBasicInfoActivity.class);
        }
        Window subActivity1 = getLocalActivityManager().startActivity("test1", intent1);
        // The decor view is added filling its slot; the tab host then shows or hides the slots.
        mOtherlayout1.addView(subActivity1.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 扩展控件添加到界面
        mLocalActivityManager = getLocalActivityManager();
        if (!mIsModify) {
            mAddNewShopBasicInfoActivity = (AddShopBasicInfoActivity) mLocalActivityManager.getActivity("test1");
        } else {
            mModifyShopBasicInfoActivity = (ModifyShopBasicInfoActivity) mLocalActivityManager.getActivity("test1");
        }
        // The three branches mirror the layout choice in initActivity, so the layout ids used here
        // exist in the inflated page.
        if (mIsHasLinkMan && mIsHasSalesCommodity) {
            // 1
            mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
            Intent intent2 = new Intent(this, LinkManActivity.class);
            intent2.putExtra("ShopId", mShopId);
            intent2.putExtra("IsModify", mIsModify);
            intent2.putExtra("IsCanModify", mIsLinkManCanModify);
            Window subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
            mOtherlayout2.addView(subActivity2.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 扩展控件添加到界面
            // 2
            mOtherlayout3 = (LinearLayout) findViewById(R.id.linearlayout_other_3);
            Intent intent3 = new Intent(this, AddSaleCommodityActivity.class);
            intent3.putExtra("ShopId", mShopId);
            intent3.putExtra("IsModify", mIsModify);
            intent3.putExtra("IsCanModify", mIsSalesCommodifyCanModify & (mIsModify ? true : true));
            Window subActivity3 = getLocalActivityManager().startActivity("test3", intent3);
            mOtherlayout3.addView(subActivity3.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 扩展控件添加到界面
            // Both child references are fetched after both activities are started, because
            // getActivity returns only what the manager has already started.
            mAddNewShopLinkmanActivity = (LinkManActivity) mLocalActivityManager.getActivity("test2");
            mAddSalesActivity = (AddSaleCommodityActivity) mLocalActivityManager.getActivity("test3");
        } else if (mIsHasLinkMan) {
            mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
            Intent intent2 = new Intent(this, LinkManActivity.class);
            intent2.putExtra("ShopId", mShopId);
            intent2.putExtra("IsModify", mIsModify);
            intent2.putExtra("IsCanModify", mIsLinkManCanModify);
            Window subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
            mOtherlayout2.addView(subActivity2.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 扩展控件添加到界面
            mLocalActivityManager = getLocalActivityManager();
            mAddNewShopLinkmanActivity = (LinkManActivity) mLocalActivityManager.getActivity("test2");

        } else {
            mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
            Intent intent2 = new Intent(this, AddSaleCommodityActivity.class);
            intent2.putExtra("ShopId", mShopId);
            intent2.putExtra("IsModify", mIsModify);
            intent2.putExtra("IsCanModify", mIsSalesCommodifyCanModify & (mIsModify ? true : true));
            Window subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
            mOtherlayout2.addView(subActivity2.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 扩展控件添加到界面
            mLocalActivityManager = getLocalActivityManager();
            // In the sales-only case, the sales child sits under test2, not test3.
            mAddSalesActivity = (AddSaleCommodityActivity) mLocalActivityManager.getActivity("test2");
        }
    }

    // 保存并拜访门店按钮
    private void AddShopSaveVisitClick() {
        // The visit flag is set only when the save request was started; the informer calls
        // startVisitShop later, if the reply is ack 1 or 5.
        if (AddShopSaveClick()) {
            mIsStartVisit = 1;
        }
    }

    // 拜访某个门店
    private void startVisitShop(int shopId) {
        // Rebuilds the visit rights each time, so rights changed since the screen opened are
        // respected.
        getUserRight();
        if (mVisitRightStrs.size() == 0) {
            new WarningView().toast(this, R.string.mainactivity_unable_visit);
        } else {
            // The shop's channel picks the visit scheme; without one, no visit can start and the
            // user only sees a toast.
            VisitSchemeInfo mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData("",
                    mBackFormShop.getChannelId());
            if (mVisitSchemeInfo == null) {
                new WarningView().toast(this, R.string.mainactivity_unable_visit);
            } else {
                // With two or more rights, the picker dialog decides the right code; its click
                // handler takes the shop id from mBackFormShop, which updateShopInfo has already
                // set to the server id in add mode.
                if (mVisitRightStrs.size() >= 2) { // 有多种拜访权限时弹出选择框
                    mAdapter = new SpinnerAdapter();
                    showDialog(LIST_DIALOG);
                } else {
                    // With exactly one right, the visit opens at once with that right code, and
                    // this screen closes with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("ShopId", shopId);
                    intent.putExtra("IsAddVisit", 1);
                    intent.putExtra("RightCode", mVisitRightStrs.get(0));
                    intent.setClass(this, VisitStepActivity.class);
                    startActivity(intent);
                    this.setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    // 保存门店按钮
    private boolean AddShopSaveClick() {
        boolean flag = false;

        // 用来装要插入到数据表中的信息
        ContentValues cv = new ContentValues();
        // Both loops index mFieldDefInfos and mCompositCtlList together, so the two lists must
        // have matching order and length.
        int fieldDefCount = mAddNewShopBasicInfoActivity.mFieldDefInfos.size();
        // 门店信息的校验
        for (int i = 0; i < mAddNewShopBasicInfoActivity.mCompositCtlList.size(); i++) {
            DIYCtrlData data = mAddNewShopBasicInfoActivity.mCompositCtlList.get(i).getObj();

            // 如果未输入数据，判断是否必填
            if (data == null || GpsUtils.isEmptyStr(data.getText())) {
                ShopSchemeDefineInfo shopInfoData = mAddNewShopBasicInfoActivity.mFieldDefInfos.get(i);
                String markId = shopInfoData.getMarkId();
                if (shopInfoData.getIsMust() == 1) // 根据方案定义判断是否必填，1为必填
                {
                    // A required photo cannot be judged from its control, so the flag records the
                    // rule and the decision waits until the photo lookup below.
                    if (shopInfoData.getMarkId().equals("photoId")) {
                        flag = true;
                    } else if (shopInfoData.getMarkId().equals("oneselfLinkman")) {
                        // A required linkman blocks only when the linkman tab exists and has no
                        // entries; without that tab the check passes.
                        if (mAddNewShopLinkmanActivity != null && mAddNewShopLinkmanActivity.mLinkmanArray.length() == 0) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_input) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else if (shopInfoData.getMarkId().equals("saleCommodity")) {
                        if (mAddSalesActivity != null) {
                            // saveData is called before reading the ids, so the array reflects the
                            // tab's current selections.
                            mAddSalesActivity.saveData();
                            if (mAddSalesActivity.mSelectCommodityIdArray.length() == 0) {
                                Toast.makeText(this,
                                        getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                        Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    } else if (shopInfoData.getMarkId().equals("franchiser")) {
                        boolean isHasfranshier = false;
                        for (int j = 0; j < mAddNewShopBasicInfoActivity.mFranshierArray.size(); j++) {
                            int flg = mAddNewShopBasicInfoActivity.mFranshierArray.get(j).getFlag();
                            if (flg == 1) {
                                isHasfranshier = true;
                                break;
                            }
                        }
                        if (!isHasfranshier) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else if (!(markId.equals("channelId") || markId.equals("kaId") || markId.equals("policyId"))) {
                        Toast.makeText(this,
                                getResources().getString(R.string.please_input) + shopInfoData.getName(),
                                Toast.LENGTH_SHORT).show();
                        return false;

                    } else {

                        Toast.makeText(this,
                                getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        // Photos are found by the basic-info child's picture type, event flag and object id; this
        // local list hides the photoArray field.
        ArrayList<String> photoArray = PhotoMsgDB.getInstance().getAddshopPhotoId(
                mAddNewShopBasicInfoActivity.mPicSum.getPicType(),
                mAddNewShopBasicInfoActivity.mPicSum.getEventFlag(),
                mAddNewShopBasicInfoActivity.mPicSum.getObjId());
        String strPhotoId = "";
        int len;
        // One id is stored as is; several are joined with a trailing ';' after each. For example,
        // ids a and b give "a;b;". The photo count is saved for later use.
        if ((len = photoArray.size()) > 0) {
            PrefsSys.setStorePhotoNum(photoArray.size());
            if (len == 1) {
                strPhotoId = photoArray.get(0);
            } else {
                for (int i = 0; i < len; i++) {
                    String strId = photoArray.get(i);
                    strPhotoId = strPhotoId + strId + ";";
                }
            }
        } else
        {
            // No photo was found and the photo field is required, so the save stops here.
            if (flag) // 没拍照,而且拍照是必填项,退出
            {
                new WarningView().toast(this, R.string.shopmanage_addshopgroup_take_photo_first);
                return false;
            }
        }

        // 数据库中存放数据
        // 数据库中的id和生成的id一样，用于在新建时的插入
        mBackFormShop.setId(mTempShopId);
        mBackFormShop.setTempId(mTempShopId);
        cv.put("id", mTempShopId);
        cv.put("tempid", mTempShopId);
        // If either coordinate is zero, a valid GpsWork fix is used with status 1. For the one
        // configured organization id, the GpsBaidu reading is used instead: status 2 with its
        // coordinates, or status 0 when the Baidu status is 0. Other organizations keep the values
        // as they are.
        if ((mAddNewShopBasicInfoActivity.mLon == 0 || mAddNewShopBasicInfoActivity.mLat == 0)) {
            if (GpsWork.getInstance().isGpsValid()) {
                mAddNewShopBasicInfoActivity.mGpsStatus = 1;
                mAddNewShopBasicInfoActivity.mLon = GpsWork.getInstance().getChangedLon();
                mAddNewShopBasicInfoActivity.mLat = GpsWork.getInstance().getChangedLat();
            } else {
                if (PrefsSys.getOrgId() == 3972) {// 指定机构时,根据百度定位的状态设置定位状态给基本信息
                    if (GpsBaidu.getInstance().getBaiduGpsStatus() == 0)
                        mAddNewShopBasicInfoActivity.mGpsStatus = 0;
                    else {
                        mAddNewShopBasicInfoActivity.mLon = GpsBaidu.getInstance().getBaiduLon();
                        mAddNewShopBasicInfoActivity.mLat = GpsBaidu.getInstance().getBaiduLat();
                        mAddNewShopBasicInfoActivity.mGpsStatus = 2;
                    }
                }
            }
        }
        // The resolved state and coordinates are written both into the form object and into the
        // child's fields used below to build the position object.
        mBackFormShop.setS(mAddNewShopBasicInfoActivity.mGpsStatus);
        mBackFormShop.setX(mAddNewShopBasicInfoActivity.mLon);
        mBackFormShop.setY(mAddNewShopBasicInfoActivity.mLat);
        mBackFormShop.setUpTime(GpsUtils.getDateTime());
        mBackFormShop.setPhotoId(strPhotoId);
        mBackFormShop.setIsMainMan(1);

        cv.put("s", mAddNewShopBasicInfoActivity.mGpsStatus);
        cv.put("x", mAddNewShopBasicInfoActivity.mLon);
        cv.put("y", mAddNewShopBasicInfoActivity.mLat);
        cv.put("uptime", GpsUtils.getDateTime());
        cv.put("photoid", strPhotoId);
        cv.put("ismainman", 1);
        // Collects scheme-defined custom fields as objects with value, markId and type; the result
        // is stored as text in the defined field.
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < fieldDefCount; i++) {
            ShopSchemeDefineInfo info = mAddNewShopBasicInfoActivity.mFieldDefInfos.get(i);
            // 去除Lable类型和无类型的自定义数据
            if (info.getIsDefined() == 1 && (info.getType() == null || info.getType().equals("Lable"))) {
                continue;
            }

            DIYCtrlData data = mAddNewShopBasicInfoActivity.mCompositCtlList.get(i).getObj();
            // A null control means nothing was entered, except for franchiser, whose value comes
            // from mFranshierArray rather than from the control.
            if (data == null && !info.getMarkId().equals("franchiser")) { // 去除空值，franchiser移除空值
                continue;
            }
            if (info.getIsDefined() == 1) { // 自定义类型，只需保存到defined字段中
                JSONObject obj = new JSONObject();
                try {
                    // A CheckBox stores its text array as a string. A Time value gets seconds
                    // appended, so 09:30 becomes 09:30:00; an empty time stays empty.
                    if (info.getType().equals("CheckBox")) {
                        obj.put("value", data.getTextArray().toString());
                    } else if (info.getType().equals("Time")) {
                        // TimePicker选择的时间只有小时和分钟，补上秒以匹配时间格式
                        obj.put("value",
                                data.getText().length() > 0 ? data.getText() + ":00" : data
                                .getText());
                    } else {
                        obj.put("value", data.getText());
                    }
                    obj.put("markId", info.getMarkId());
                    obj.put("type", info.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(obj);
            } else {
                // Built-in fields are routed by markId to the matching column and FormShop setter;
                // unknown markIds are ignored.
                if (info.getMarkId().equals("customerName")) {
                    mBackFormShop.setCustomerName(data.getText());
                    cv.put("customerName", data.getText());
                } else if (info.getMarkId().equals("linkMan")) {
                    cv.put("linkMan", data.getText());
                    mBackFormShop.setLinkMan(data.getText());
                } else if (info.getMarkId().equals("channelId")) {
                    // The channel value is the child's current id, not the control text; a
                    // positive id also bumps that channel's choose count.
                    cv.put("channelId", mAddNewShopBasicInfoActivity.mCurId);
                    mBackFormShop.setChannelId(mAddNewShopBasicInfoActivity.mCurId);

                    if (mAddNewShopBasicInfoActivity.mCurId > 0) {
                        ChannelDB.getInstance().addChooseTime(mAddNewShopBasicInfoActivity.mCurId, 1);
                    }

                } else if (info.getMarkId().equals("linkMobile")) {
                    cv.put("linkMobile", data.getText());
                    mBackFormShop.setLinkMobile(data.getText());
                } else if (info.getMarkId().equals("postcode")) {
                    cv.put("postcode", data.getText());
                    mBackFormShop.setPostCode(data.getText());
                } else if (info.getMarkId().equals("customerAddress")) {
                    cv.put("customerAddress", data.getText());
                    mBackFormShop.setCustomerAddress(data.getText());
                } else if (info.getMarkId().equals("position")) {
                    String strPos = data.getText();
                    // The "未定位" placeholder shown for an unlocated shop is stored as an empty
                    // string, not as an address.
                    if (!TextUtils.isEmpty(strPos) && strPos.equals("未定位"))
                        strPos = "";
                    cv.put("position", strPos);
                    mBackFormShop.setPosition(strPos);
                } else if (info.getMarkId().equals("franchiser")) {
                    // Franchisers are saved as the JSON array text of the ids of entries whose
                    // flag is 1; with none flagged the value is "[]".
                    JSONArray jsonArray1 = new JSONArray();
                    for (int j = 0; j < mAddNewShopBasicInfoActivity.mFranshierArray.size(); j++) {
                        int flg = mAddNewShopBasicInfoActivity.mFranshierArray.get(j).getFlag();
                        if (flg == 1) {
                            jsonArray1.put(mAddNewShopBasicInfoActivity.mFranshierArray.get(j).getId());
                        }
                    }
                    cv.put("franchiser", jsonArray1.toString());
                    mBackFormShop.setFranchiser(jsonArray1.toString());
                } else if (info.getMarkId().equals("countyId")) {
                    cv.put("countyId", mAddNewShopBasicInfoActivity.mAreaID);
                    mBackFormShop.setCountyId(mAddNewShopBasicInfoActivity.mAreaID);
                } else if (info.getMarkId().equals("street")) {
                    cv.put("street", data.getText());
                    mBackFormShop.setStreet(data.getText());
                } else if (info.getMarkId().equals("policyId")) {
                    // Selection index 0 means nothing chosen, and index k maps to list element
                    // k-1. For example, index 2 stores the id of mPolicyArray.get(1). Index 0 or
                    // an empty list leaves the field unset.
                    if (mAddNewShopBasicInfoActivity.mPolicyArray.size() > 0 && data.getSelectIndex() > 0) {
                        cv.put("policyId", mAddNewShopBasicInfoActivity.mPolicyArray.get(data.getSelectIndex() - 1)
                                .getId());
                        mBackFormShop.setPolicyId(mAddNewShopBasicInfoActivity.mPolicyArray.get(
                                data.getSelectIndex() - 1).getId());
                    }
                } else if (info.getMarkId().equals("kaId")) {
                    if (mAddNewShopBasicInfoActivity.mKaArray.size() > 0 && data.getSelectIndex() > 0) {
                        cv.put("kaId", mAddNewShopBasicInfoActivity.mKaArray.get(data.getSelectIndex() - 1).getId());
                        mBackFormShop.setKaId(mAddNewShopBasicInfoActivity.mKaArray.get(data.getSelectIndex() - 1)
                                .getId());
                    }
                } else if (info.getMarkId().equals("customerCode")) {
                    cv.put("customerCode", data.getText());
                    mBackFormShop.setCustomerCode(data.getText());
                } else if (info.getMarkId().equals("adscriptionManName")) {
                    cv.put("adscriptionManName", data.getText());
                    mBackFormShop.setAdscriptionManName(data.getText());
                }
            }
        }
        cv.put("defined", jsonArray.toString());
        mBackFormShop.setDefined(jsonArray.toString());
        // The linkman and sales values are taken from the child tabs only when those tabs exist;
        // sales calls saveData first so the ids are current.
        if (mAddNewShopLinkmanActivity != null) {
            cv.put("oneselfLinkman", mAddNewShopLinkmanActivity.mLinkmanArray.toString());
            mBackFormShop.setOneselfLinkman(mAddNewShopLinkmanActivity.mLinkmanArray.toString());
        }
        if (mAddSalesActivity != null) {
            mAddSalesActivity.saveData();
            cv.put("saleCommodity", mAddSalesActivity.mSelectCommodityIdArray.toString());
            mBackFormShop.setSaleCommodity(mAddSalesActivity.mSelectCommodityIdArray.toString());
        }

        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources()
                .getString(R.string.submitting));
        // The dialog can be cancelled; its cancel listener, set just below, stops the add protocol
        // and logs the stop.
        mProgressDialog.setCancelable(true);
        JSONObject posObj = null;
        int gpsstate = mAddNewShopBasicInfoActivity.mGpsStatus;
        int x = mAddNewShopBasicInfoActivity.mLon;
        int y = mAddNewShopBasicInfoActivity.mLat;
        // A position object built from the fix needs a positive state and both coordinates
        // non-zero; otherwise the no-argument Position builder supplies it.
        if (gpsstate > 0 && x != 0 && y != 0) {
            posObj = Position.getPosJSONObject(gpsstate, x, y);
        } else {
            posObj = Position.getPosJSONObject();
        }

        WorklogManage.saveWorklog(0, 1, "新增门店开始：", 3);

        // The reply arrives in OperShopInformer, which saves locally, uploads photos and decides
        // whether to visit or finish.
        AddNewShopProtocol.getInstance().startAddShop(mBackFormShop, posObj, new OperShopInformer());
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                WorklogManage.saveWorklog(0, 1, "新增门店停止：", 3);

                AddNewShopProtocol.getInstance().stopLogin();

            }
        });
        return true;

    }

    // 保存修改的门店信息
    protected void ModifyShopSaveClick() {
        mModifyCV = new ContentValues();
        int fieldDefCount = mModifyShopBasicInfoActivity.mFieldDefInfos.size();

        // 对每个view进行非空判断是否有填
        for (int i = 0; i < mModifyShopBasicInfoActivity.mCompositCtlList.size(); i++) {
            DIYCtrlData data = mModifyShopBasicInfoActivity.mCompositCtlList.get(i).getObj();

            if (data == null || GpsUtils.isEmptyStr(data.getText())) {
                ShopSchemeDefineInfo shopInfoData = mModifyShopBasicInfoActivity.mFieldDefInfos.get(i);
                // A required photo is skipped entirely here, so an edit can be saved without any
                // photo.
                if (shopInfoData.getIsMust() == 1 && !shopInfoData.getMarkId().equals("photoId")) {
                    if (shopInfoData.getMarkId().equals("oneselfLinkman")) {
                        if (mAddNewShopLinkmanActivity != null && mAddNewShopLinkmanActivity.mLinkmanArray.length() == 0) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_input) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (shopInfoData.getMarkId().equals("saleCommodity")) {
                        if (mAddSalesActivity != null) {
                            mAddSalesActivity.saveData();
                            if (mAddSalesActivity.mSelectCommodityIdArray.length() == 0) {
                                Toast.makeText(this,
                                        getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } else if (shopInfoData.getMarkId().equals("franchiser")) {
                        boolean isHasfranshier = false;
                        for (int j = 0; j < mModifyShopBasicInfoActivity.mFranshierArray.size(); j++) {
                            int flg = mModifyShopBasicInfoActivity.mFranshierArray.get(j).getFlag();
                            if (flg == 1) {
                                isHasfranshier = true;
                                break;
                            }
                        }
                        if (!isHasfranshier) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        String markId = shopInfoData.getMarkId();
                        if (markId.equals("channelId") || markId.equals("kaId") || markId.equals("policyId")) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_select) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this,
                                    getResources().getString(R.string.please_input) + shopInfoData.getName(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
            }
        }

        ArrayList<String> photoArray = PhotoMsgDB.getInstance().getAddshopPhotoId(
                mModifyShopBasicInfoActivity.mPicSum.getPicType(),
                mModifyShopBasicInfoActivity.mPicSum.getEventFlag(),
                mModifyShopBasicInfoActivity.mPicSum.getObjId());
        String strPhotoId = "";
        int len;
        // Joined the same way as in the add path, for example "a;b;" for two ids; the photo count
        // is stored later, only when ids exist.
        if ((len = photoArray.size()) > 0) {
            if (len == 1) {
                strPhotoId = photoArray.get(0);
            } else {
                for (int i = 0; i < len; i++) {
                    String strId = photoArray.get(i);
                    strPhotoId = strPhotoId + strId + ";";
                }
            }
        }

        int gpsState = mModifyShopBasicInfoActivity.mGpsStatus;
        int lon = mModifyShopBasicInfoActivity.mLon;
        int lat = mModifyShopBasicInfoActivity.mLat;
        // Fallback applies only when the child reports state 0. A valid GpsWork fix gives state 1;
        // otherwise a positive Baidu state is taken over as is, with its coordinates.
        if (0 == gpsState) {
            if (GpsWork.getInstance().isGpsValid()) {
                lon = GpsWork.getInstance().getChangedLon();
                lat = GpsWork.getInstance().getChangedLat();
                gpsState = 1;
            } else {
                int baiduState = GpsBaidu.getInstance().getBaiduGpsStatus();
                if (0 < baiduState) { // 百度定位有效时使用百度定位
                    gpsState = baiduState;
                    lon = GpsBaidu.getInstance().getBaiduLon();
                    lat = GpsBaidu.getInstance().getBaiduLat();
                }
            }
        }
        mModifyCV.put("s", gpsState);
        mBackFormShop.setS(gpsState);

        mModifyCV.put("x", lon);
        mBackFormShop.setX(lon);
        mModifyCV.put("y", lat);
        mBackFormShop.setY(lat);
        mModifyCV.put("uptime", GpsUtils.getDateTime());
        mBackFormShop.setUpTime(GpsUtils.getDateTime());
        mModifyCV.put("photoid", strPhotoId);
        mBackFormShop.setPhotoId(strPhotoId);
        JSONArray jsonArray = new JSONArray();

        // Same field mapping as the add path, except that an empty Time value is stored as "" and
        // the adscriptionManName field is not written here.
        for (int i = 0; i < fieldDefCount; i++) {
            // 去除Lable类型的数据
            ShopSchemeDefineInfo info = mModifyShopBasicInfoActivity.mFieldDefInfos.get(i);
            if (info.getIsDefined() == 1 && (info.getType() == null || info.getType().equals("Lable"))) {
                continue;
            }
            DIYCtrlData data = mModifyShopBasicInfoActivity.mCompositCtlList.get(i).getObj();
            if (data == null && !mModifyShopBasicInfoActivity.mFieldDefInfos.get(i).getMarkId().equals("franchiser")) {
                continue;
            }

            if (info.getIsDefined() == 1) {
                JSONObject obj = new JSONObject();
                try {
                    if (info.getType().equals("CheckBox")) {
                        obj.put("value", data.getTextArray().toString());
                    } else if (info.getType().equals("Time")) {
                        obj.put("value", data.getText().length() > 0 ? data.getText() + ":00" : "");
                    } else {
                        obj.put("value", data.getText());
                    }

                    obj.put("markId", info.getMarkId());
                    obj.put("type", info.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(obj);
            } else {
                if (info.getMarkId().equals("customerName")) {
                    mModifyCV.put("customerName", data.getText());
                    mBackFormShop.setCustomerName(data.getText());
                } else if (info.getMarkId().equals("linkMan")) {
                    mModifyCV.put("linkMan", data.getText());
                    mBackFormShop.setLinkMan(data.getText());
                } else if (info.getMarkId().equals("channelId")) {
                    mModifyCV.put("channelId", mModifyShopBasicInfoActivity.mCurId);
                    mBackFormShop.setChannelId(mModifyShopBasicInfoActivity.mCurId);
                    if (mModifyShopBasicInfoActivity.mCurId > 0) {
                        ChannelDB.getInstance().addChooseTime(mModifyShopBasicInfoActivity.mCurId, 1);
                    }
                } else if (info.getMarkId().equals("linkMobile")) {
                    mModifyCV.put("linkMobile", data.getText());
                    mBackFormShop.setLinkMobile(data.getText());
                } else if (info.getMarkId().equals("postcode")) {
                    mModifyCV.put("postcode", data.getText());
                    mBackFormShop.setPostCode(data.getText());
                } else if (info.getMarkId().equals("customerAddress")) {
                    mModifyCV.put("customerAddress", data.getText());
                    mBackFormShop.setCustomerAddress(data.getText());
                } else if (info.getMarkId().equals("position")) {
                    String strPos = data.getText();
                    if (!TextUtils.isEmpty(strPos) && strPos.equals("未定位"))
                        strPos = "";
                    mModifyCV.put("position", strPos);
                    mBackFormShop.setPosition(strPos);
                } else if (info.getMarkId().equals("franchiser")) {
                    JSONArray jsonArray1 = new JSONArray();
                    for (int j = 0; j < mModifyShopBasicInfoActivity.mFranshierArray.size(); j++) {
                        int flg = mModifyShopBasicInfoActivity.mFranshierArray.get(j).getFlag();
                        if (flg == 1) {
                            jsonArray1.put(mModifyShopBasicInfoActivity.mFranshierArray.get(j).getId());
                        }
                    }
                    mModifyCV.put("franchiser", jsonArray1.toString());
                    mBackFormShop.setFranchiser(jsonArray1.toString());
                } else if (info.getMarkId().equals("countyId")) {
                    mModifyCV.put("countyId", mModifyShopBasicInfoActivity.mAreaID);
                    mBackFormShop.setCountyId(mModifyShopBasicInfoActivity.mAreaID);
                } else if (info.getMarkId().equals("street")) {
                    mModifyCV.put("street", data.getText());
                    mBackFormShop.setStreet(data.getText());
                } else if (info.getMarkId().equals("policyId")) {
                    if (mModifyShopBasicInfoActivity.mPolicyArray.size() > 0 && data.getSelectIndex() > 0) {
                        mModifyCV.put("policyId", mModifyShopBasicInfoActivity.mPolicyArray
                                .get(data.getSelectIndex() - 1).getId());
                        mBackFormShop.setPolicyId(mModifyShopBasicInfoActivity.mPolicyArray
                                .get(data.getSelectIndex() - 1).getId());
                    }

                } else if (info.getMarkId().equals("kaId")) {
                    if (mModifyShopBasicInfoActivity.mKaArray.size() > 0 && data.getSelectIndex() > 0) {
                        mModifyCV.put("kaId", mModifyShopBasicInfoActivity.mKaArray
                                .get(data.getSelectIndex() - 1).getId());
                        mBackFormShop.setKaId(mModifyShopBasicInfoActivity.mKaArray
                                .get(data.getSelectIndex() - 1).getId());
                    }

                } else if (info.getMarkId().equals("customerCode")) {
                    mModifyCV.put("customerCode", data.getText());
                    mBackFormShop.setCustomerCode(data.getText());
                }
            }
        }
        mModifyCV.put("defined", jsonArray.toString());
        mBackFormShop.setDefined(jsonArray.toString());

        if (mAddNewShopLinkmanActivity != null) {
            mModifyCV.put("oneselfLinkman", mAddNewShopLinkmanActivity.mLinkmanArray.toString());
            String strLinkman = mAddNewShopLinkmanActivity.mLinkmanArray.toString();
            mBackFormShop.setOneselfLinkman(strLinkman);
        }
        if (mAddSalesActivity != null) {
            mAddSalesActivity.saveData();
            mModifyCV.put("saleCommodity", mAddSalesActivity.mSelectCommodityIdArray.toString());
            String strSale = mAddSalesActivity.mSelectCommodityIdArray.toString();
            mBackFormShop.setSaleCommodity(strSale);
        }

        // 临时门店已有正式id时，同步更新照片的eventflag并改用正式id
        {
            // A negative shop id is a temporary one. If ShopDB already maps it to a positive
            // formal id, the photo rows keyed by the temporary eventflag are moved to the formal
            // id, and mShopId switches to it, so the record, the queue row and the upload all use
            // the formal id.
            if (mShopId < 0) {
                int newshopID = ShopDB.getInstance().getNewShopIdByTempId(mShopId);
                if (newshopID > 0) {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("eventflag", newshopID);
                    DBUtils.getInstance().updateTable("table_work_photomsg", cv1, "eventflag", mShopId);
                    mShopId = newshopID;
                }
            }
        }
        if (photoArray.size() > 0) {
            PrefsSys.setStorePhotoNum(photoArray.size());
        }
        // The update record targets mShopId, which may have just changed, and clears rename_flag.
        mModifyCV.put("id", mShopId);
        mModifyCV.put("rename_flag", 0);
        // 构建数据库的新增门店表的数据实体,调用dbutils插入到数据库中

        ContentValues cvLiModifyShop = new ContentValues();
        cvLiModifyShop.put("next_shopid", 0);
        cvLiModifyShop.put("opertype", 1);// 修改
        JSONObject posObj;
        if (gpsState > 0 && lon != 0 && lat != 0) {
            posObj = Position.getPosJSONObject(gpsState, lon, lat);
        } else {
            posObj = new JSONObject();
        }
        cvLiModifyShop.put("pos", posObj.toString());
        cvLiModifyShop.put("prev_shopid", 0);
        cvLiModifyShop.put("shopid", mShopId);
        cvLiModifyShop.put("isjoinroute", 0);
        cvLiModifyShop.put("time", GpsUtils.getDateTime());
        DBUtils.getInstance().AddData(cvLiModifyShop, "table_work_addnewshop");
        // 发送正常修改门店

        startSendModifyShop();
    }

    /**
     * Marks the local shop row with status 3, used only for ack 5. Modify mode uses mShopId; add
     * mode uses the server's new id.
     */
    private void updateStatus(int newShopId) {
        int shopId = newShopId;
        if (mIsModify) {
            shopId = mShopId;
        }

        ContentValues cv = new ContentValues();
        int status = 3;
        cv.put("status", status);
        DBUtils.getInstance().updateTable("table_basic_shop", cv, "id", shopId);
    }

    // 发送修改门店
    private void startSendModifyShop() {
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources()
                .getString(R.string.submitting));
        mProgressDialog.setCancelable(true);

        mAddNewShopInfo = AddNewShopDB.getInstance().getAddNewShopInfo(mShopId);
        if (mAddNewShopInfo.getShopId() < 0) {

            WorklogManage.saveWorklog(0, 2, "修改门店：出现重名", 3);
            AddNewShopProtocol.getInstance().startAddShop(mBackFormShop, mAddNewShopInfo.getPos(),
                    new OperShopInformer());
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    WorklogManage.saveWorklog(0, 2, "修改门店停止：出现重名", 3);
                    AddNewShopProtocol.getInstance().stopLogin();
                }
            });
        } else {

            WorklogManage.saveWorklog(0, 2, "修改门店：", 3);
            JSONObject posObj = mAddNewShopInfo.getPos();
            ModifyShopProtocol.getInstance().startModifyShop(mBackFormShop, posObj, new OperShopInformer());
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    WorklogManage.saveWorklog(0, 2, "修改门店停止：", 3);

                    ModifyShopProtocol.getInstance().stopLogin();
                }
            });
        }
    }

    // 发送拍照状态改变,开启上传照片的intent服务
    private void startSendPhoto() {
        if (photoArray.size() > 0) {
            YXLog.v(TAG, "photoarray.size > 0 opershopservice");
            Intent intent = new Intent();
            intent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(photoArray));
            intent.setClass(this, UploadPhotoService.class);
            startService(intent);
            photoArray.clear();
        }
    }

    // 在门店基本信息表中添加新门店的记录
    private void updateShopInfo(int newShopId) {
        if (mIsModify) {// 修改门店,更新
            DBUtils.getInstance().updateTable("table_basic_shop", mModifyCV, "id", mShopId);
        } else {// 新建门店,添加
            mBackFormShop.setId(newShopId);
            mBackFormShop.setStatus(0);
            ShopDB.getInstance().saveShopInfo(1, mBackFormShop);
        }

        // 照片处理
        if (mIsModify)
            PhotoMsgDB.getInstance().setPhotoStatus(mShopId, 1, 1, null);
        else {
            PhotoMsgDB.getInstance().setPhotoStatus(mTempShopId, 1, 1, null);
            // Without this step, photos taken before the reply would stay keyed to the temporary
            // id and would not be found by the lookup below.
            PhotoMsgDB.getInstance().setPhotoWhenAddShopSuc(mTempShopId, newShopId); // 启动设置所有属于该门店的临时Id成正式id
        }

        // The lookup uses newShopId, so in modify mode it depends on the server returning the
        // shop's id.
        ArrayList<String> photoIds = PhotoMsgDB.getInstance().getAddshopFinishPhotoId(1, newShopId, 0);
        if (photoIds.size() > 0) {
            photoArray.addAll(photoIds);
        }
        startSendPhoto();
    }

    /**
     * Handles every add or modify reply. It always logs, closes the progress dialog and removes
     * the queued work row if there is one. With result 1 and a reply object, it branches on ack.
     * With any other result, it shows a toast built from the result code. Result 1 with a null
     * object does nothing more.
     */
    private class OperShopInformer implements Informer {
        @Override
        public void informer(int result, AppType obj) throws IOException {

            WorklogManage.saveWorklog(
                    0,
                    mIsModify ? 2 : 1,
                    mIsModify ? ("修改门店应答：" + result + ":" + obj) : ("新增门店应答：" + result + ":" + obj),
                    4);

            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }

            // 如果该临时数据在表中，删除该条数据
            if (mAddNewShopInfo != null) {
                // The queued row is removed on every reply, success or not, so a failed edit must
                // be queued again by the next save.
                DBUtils.getInstance().DeleteDataByCondition("table_work_addnewshop", "_id", mAddNewShopInfo.getId());
            }

            if (result == 1) {
                if (obj != null) {
                    // The reply object is cast without a check, so the protocol must deliver a
                    // DnDefinedShopProtocol here.
                    DnDefinedShopProtocol addShopResult = (DnDefinedShopProtocol) obj;

                    YXLog.i(TAG, "ack = " + addShopResult.getAck());

                    // Ack 1 saves locally under the returned id and then either starts a visit,
                    // for save-and-visit, or reports success and finishes with RESULT_OK.
                    if (addShopResult.getAck() == 1) // 返回值为1，更新
                    {
                        int newShopId = addShopResult.getId();

                        updateShopInfo(newShopId);
                        if (mIsStartVisit == 1) { // 跳出拜访对话框或者直接跳页面
                            WorklogManage.saveWorklog(0, mIsModify ? 2 : 1,
                                    mIsModify ? ("修改门店应答：新增并拜访:" + (mVisitRightStrs != null ? mVisitRightStrs
                                    .size() : "No value")) : ("新增门店应答：新增并拜访:" + (mVisitRightStrs != null ? mVisitRightStrs
                                            .size() : "No value")), 4);

                            startVisitShop(newShopId);
                        } else {
                            new WarningView().toast(OperShopGroupActivity.this, "数据提交成功");

                            OperShopGroupActivity.this.setResult(RESULT_OK);
                            finish();
                        }

                    } else if (addShopResult.getAck() == 3) // 返回值为3，门店存在
                    {

                        String strTip;
                        // In modify mode the stored shop is reloaded and written back through
                        // resetValue, and the message names the area from the modify child; in
                        // both modes the screen stays open so the user can check the data.
                        if (mIsModify) {
                            mBackFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);
                            resetValue(); // 此处将门店数据设置为修改前的值
                            strTip = "您提交的资料在" + mModifyShopBasicInfoActivity.mArea + "中已添加到后台系统中,"
                                    + "为了避免门店重复录入,请您核实情况!";

                        } else {
                            strTip = "您提交的资料在后台系统中已存在同名记录,为了避免门店重复录入,请您核实情况!";
                        }
                        new WarningView().toast(OperShopGroupActivity.this, strTip);
                    } else if (addShopResult.getAck() == 4) { // 中心待审核
                        new WarningView().toast(OperShopGroupActivity.this, "中心待审核，提交失败");

                        OperShopGroupActivity.this.setResult(RESULT_OK);
                        finish();
                    } else if (addShopResult.getAck() == 5) { // 包含终端分类中的跟踪状态
                        // Ack 5 saves like ack 1, then marks the row with status 3 and shows the
                        // tracking notice before visiting or finishing.
                        int newShopId = addShopResult.getId();
                        updateShopInfo(newShopId);
                        updateStatus(newShopId);
                        new WarningView().toast(OperShopGroupActivity.this, "终端设为跟踪需后台审批才能生效，否则按普通门店拜访");

                        if (mIsStartVisit == 1) { // 跳出拜访对话框或者直接跳页面
                            startVisitShop(newShopId);
                        } else {
                            OperShopGroupActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    } else if (addShopResult.getAck() == 6) {
                        // Ack 6 shows the server's own message and keeps the screen open.
                        new WarningView().toast(OperShopGroupActivity.this, addShopResult.getMsg());
                    } else {
                        new WarningView().toast(OperShopGroupActivity.this, "修改门店失败");
                    }
                }
            } else // 请求失败
            {
                // A failed request shows a message chosen by the result code; the form stays as it
                // is for another try.
                new WarningView().toast(OperShopGroupActivity.this, result, null);
            }
        }

    }

    /**
     * Saves the tab index, the visit flag and the area, date and time of whichever basic-info
     * child matches the mode, plus the linkman array as JSON text when that tab exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCurTabIndex = getSelectedPage();
        outState.putInt("mCurTabIndex", mCurTabIndex);
        outState.putInt("IsStartVisit", mIsStartVisit);

        if (mIsModify) {
            outState.putInt("mAreaID", mModifyShopBasicInfoActivity.mAreaID);
            if (null != mModifyShopBasicInfoActivity.mDate) {
                outState.putString("mDate", mModifyShopBasicInfoActivity.mDate);
            }
            if (null != mModifyShopBasicInfoActivity.mTime) {
                outState.putString("mTime", mModifyShopBasicInfoActivity.mTime);
            }
        } else {
            outState.putInt("mAreaID", mAddNewShopBasicInfoActivity.mAreaID);
            if (null != mAddNewShopBasicInfoActivity.mDate) {
                outState.putString("mDate", mAddNewShopBasicInfoActivity.mDate);
            }
            if (null != mAddNewShopBasicInfoActivity.mTime) {
                outState.putString("mTime", mAddNewShopBasicInfoActivity.mTime);
            }
        }
        if (mAddNewShopLinkmanActivity != null)
            outState.putString("mLinkmanArray", mAddNewShopLinkmanActivity.mLinkmanArray.toString());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurTabIndex = savedInstanceState.getInt("mCurTabIndex");
        mIsStartVisit = savedInstanceState.getInt("IsStartVisit");
        int areaId = savedInstanceState.getInt("mAreaID");
        if (mIsModify) {
            mModifyShopBasicInfoActivity.mAreaID = areaId;
            // The area text is refreshed only for a positive id; 0 is what getInt returns when the
            // key is missing.
            if (mModifyShopBasicInfoActivity.mTextViewArea != null && areaId > 0) {
                mModifyShopBasicInfoActivity.mTextViewArea.setText(DistrictDB.getInstance().getAreaFullNameByID(
                        savedInstanceState.getInt("mAreaID")));
            }
            if (mModifyShopBasicInfoActivity.mTextViewDate != null)
                mModifyShopBasicInfoActivity.mTextViewDate.setText(savedInstanceState.getString("mDate"));
            if (mModifyShopBasicInfoActivity.mTextViewTime != null)
                mModifyShopBasicInfoActivity.mTextViewTime.setText(savedInstanceState.getString("mTime"));
            if (mModifyShopBasicInfoActivity.mFranchiserAdapter != null)
                mModifyShopBasicInfoActivity.mFranchiserAdapter.notifyDataSetChanged();
        } else {
            mAddNewShopBasicInfoActivity.mAreaID = areaId;
            if (mAddNewShopBasicInfoActivity.mTextViewArea != null && areaId > 0) {
                mAddNewShopBasicInfoActivity.mTextViewArea.setText(DistrictDB.getInstance().getAreaFullNameByID(
                        savedInstanceState.getInt("mAreaID")));
            }
            if (mAddNewShopBasicInfoActivity.mTextViewDate != null)
                mAddNewShopBasicInfoActivity.mTextViewDate.setText(savedInstanceState.getString("mDate"));
            if (mAddNewShopBasicInfoActivity.mTextViewTime != null)
                mAddNewShopBasicInfoActivity.mTextViewTime.setText(savedInstanceState.getString("mTime"));
            if (mAddNewShopBasicInfoActivity.mFranchiserAdapter != null)
                mAddNewShopBasicInfoActivity.mFranchiserAdapter.notifyDataSetChanged();
        }
        // The linkman list is restored only from non-empty text; a parse failure is just logged
        // and leaves the tab's list as it was.
        if (savedInstanceState.getString("mLinkmanArray") != null
                && 0 != savedInstanceState.getString("mLinkmanArray").length()) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(savedInstanceState.getString("mLinkmanArray"));
                mAddNewShopLinkmanActivity.mLinkmanArray = jsonArray;
                mAddNewShopLinkmanActivity.mLinkManAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tab 0 is navigated to only when tabs exist; index 1 goes to page 1, and any other value
        // goes to page 2.
        if (mCurTabIndex == 0) {
            if (mIsHasLinkMan || mIsHasSalesCommodity)
                comeToPage0();

        } else if (mCurTabIndex == 1) {

            comeToPage1();
        } else {

            comeToPage2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-showing progress dialog from outliving its activity
        // window.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Photos are refreshed only while tab 0 is the current index; both references are checked
        // because only the one matching the mode is set.
        if (mCurTabIndex == 0) {
            if (null != mAddNewShopBasicInfoActivity) {
                mAddNewShopBasicInfoActivity.refreshPhoto();
            }
            if (null != mModifyShopBasicInfoActivity) {
                mModifyShopBasicInfoActivity.refreshPhoto();
            }
        }

    }

    /**
     * Feeds the visit-type picker: the row count comes from mVisitRightStrs, and each row shows
     * the name at the same index in mVisitRightNameStrs. getItem returns null, since the click
     * handler reads the code list by position.
     */
    public class SpinnerAdapter extends BaseAdapter {
        /**
         * One shared holder field, reassigned on every getView call; it is only valid for the row
         * being built.
         */
        private GroupContainer holder1 = null;

        public SpinnerAdapter() {
        }

        public int getCount() {
            return mVisitRightStrs.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder stored in the view tag; a recycled row takes
            // the holder from its tag. The second text view is always hidden.
            if (convertView == null) {

                convertView = LayoutInflater.from(OperShopGroupActivity.this).inflate(
                        R.layout.common_1_line_round_listview_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.text_one_line_item_1);

                holder1 = new GroupContainer();
                holder1.tv1 = textView;
                TextView textView1 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);

                holder1.tv2 = textView1;
                holder1.tv2.setVisibility(View.GONE);
                convertView.setTag(holder1);
            } else {
                holder1 = (GroupContainer) convertView.getTag();
            }
            holder1.tv1.setText(mVisitRightNameStrs.get(position));

            return convertView;
        }

        private class GroupContainer {
            public TextView tv1;
            public TextView tv2;

            public GroupContainer() {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
        case LIST_DIALOG:
            AlertDialog.Builder b = new AlertDialog.Builder(OperShopGroupActivity.this);
            b.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("ShopId", mBackFormShop.getId());// 门店ID
                    intent.putExtra("IsAddVisit", 1);
                    // which is the row index, so the same index picks the right code that matches
                    // the name shown in that row.
                    intent.putExtra("RightCode", mVisitRightStrs.get(which));
                    intent.setClass(OperShopGroupActivity.this, VisitStepActivity.class);
                    startActivity(intent);
                    OperShopGroupActivity.this.setResult(RESULT_OK);
                    finish();

                }
            });
            b.setTitle(R.string.shopmanage_addshopgroup_select_visittype);
            dialog = b.create();
            break;

        default:
            dialog = null;
        }

        return dialog;
    }

    /**
     * Parses the rights JSON from PrefsSys, reading code and tag from each entry. An entry is kept
     * only when its code is a visit right and a visit scheme exists for that code. If the text
     * does not parse, the lists are not rebuilt.
     */
    private void getUserRight() {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(PrefsSys.getRight());
            mVisitRightStrs = new ArrayList<String>();
            mVisitRightNameStrs = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String strRight = jsonArray.getJSONObject(i).optString("code");
                String strName = jsonArray.getJSONObject(i).optString("tag");
                if (Constant.isVisitRightStr(strRight)) {
                    VisitSchemeInfo mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(strRight);

                    if (mVisitSchemeInfo != null) {
                        mVisitRightStrs.add(strRight);
                        mVisitRightNameStrs.add(strName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every field of mBackFormShop, with tempid set equal to its id, into the
     * table_basic_shop row for mShopId; the informer's ack-3 branch calls it right after reloading
     * that shop.
     */
    private void resetValue() {
        ContentValues cv = new ContentValues();
        cv.put("id", mBackFormShop.getId());
        cv.put("customerName", mBackFormShop.getCustomerName());
        cv.put("customerCode", mBackFormShop.getCustomerCode());
        cv.put("linkMan", mBackFormShop.getLinkMan());
        cv.put("linkMobile", mBackFormShop.getLinkMobile());
        cv.put("postcode", mBackFormShop.getPostCode());
        cv.put("countyId", mBackFormShop.getCountyId());
        cv.put("street", mBackFormShop.getStreet());
        cv.put("customerAddress", mBackFormShop.getCustomerAddress());
        cv.put("position", mBackFormShop.getPosition());
        cv.put("policyId", mBackFormShop.getPolicyId());
        cv.put("kaId", mBackFormShop.getKaId());
        cv.put("channelId", mBackFormShop.getChannelId());
        cv.put("oneselfLinkman", mBackFormShop.getOneselfLinkman());
        cv.put("franchiser", mBackFormShop.getFranchiser());
        cv.put("saleCommodity", mBackFormShop.getSaleCommodity());
        cv.put("s", mBackFormShop.getS());
        cv.put("x", mBackFormShop.getX());
        cv.put("y", mBackFormShop.getY());
        cv.put("defined", mBackFormShop.getDefined());
        cv.put("flag", mBackFormShop.getFlag());
        cv.put("tempid", mBackFormShop.getId());
        cv.put("ismainman", mBackFormShop.getIsMainMan());
        cv.put("uptime", mBackFormShop.getUpTime());
        cv.put("rename_flag", mBackFormShop.getRenameFlag());
        DBUtils.getInstance().updateTable("table_basic_shop", cv, "id", mShopId);
    }

    @Override
    public void onBackPressed() {
        // Unlike the title-bar back handler, this does not check ismainman; any input that
        // hasAddInput detects triggers the confirmation.
        if (hasAddInput()) // 界面中是否有数据
            exitDialog();
        else
            super.onBackPressed();
    }
}
