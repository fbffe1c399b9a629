/*
 * Records a pass or fail audit for one shop's display registration, with photos and a remark. The
 * shop id, display policy and register arrive as intent extras; any stored audit row for them
 * pre-fills the spinner, the first photo's thumbnail and the remark. Photos are taken in
 * MultiPhotoActivity under a PicSumInfo key, and the photo id list is reloaded from PhotoMsgDB
 * when that screen returns. Saving checks the photo and remark rules, inserts or updates
 * table_display_audit, and closes the screen. initData must run before initView and initEvent, and
 * initView must run before initEvent, because initEvent fills the views that initView looks up.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zenvotec.crm.displaymanager.bean.AuditDisplayBean;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.AuditDisplayDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

public class AuditTerminalDisplayActivity extends UniversalUIActivity{

    private int mShopId;
    private DisplayPolicyBean policyBean;
    private DisplayRegisterBean registerBean;
    /**
     * Set true only when initData finds a stored audit row; initEvent then pre-fills the form from
     * auditData instead of using defaults.
     */
    private boolean isModify = false;
    private AuditDisplayBean auditData;

    private Spinner spChooseJudge;
    private ImageView imgAuditTakePhoto;
    private EditText edtAuditDescribe;

    /**判断类型: 0:不合格, 1: 合格*/
    private static final String[] JUDGEARR = {"不合格", "合格"};
    /** 判断状态 0,1 */
    private int judgeState = 1;


    private static final int TAKE_PHOTO = 110;

    /**图片属性*/
    private PicSumInfo mPicSum = null;
    /**
     * Photo ids for this audit; ifCanSave blocks saving while it is empty, and exitHintDialog
     * checks it to decide whether to ask before leaving.
     */
    private ArrayList<String> auditPhotoId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        // Must come first: both getPicsum and the lookup below read policyBean and registerBean,
        // which initParams sets from the extras.
        initParams();
        mPicSum = getPicsum();
        // Only the first returned row is used as the existing audit.
        ArrayList<AuditDisplayBean> auditDataArr = AuditDisplayDB.getInstance().getAuditData(mShopId, policyBean.getFlowType(), registerBean.getRegisterId(), 0);
        if (auditDataArr != null && auditDataArr.size() > 0){
            isModify = true;
            auditData = auditDataArr.get(0);
        }
    }

    private void initEvent() {
        setJudgeSelector();
        imgAuditTakePhoto.setOnClickListener(takePhotoListener);
        if (isModify == true){   //查询得到稽核数据，则填充页面
            // The stored result is used directly as a spinner position, so it must be 0 or 1 to
            // index JUDGEARR; judgeState follows through judgeSelectedListener when the selection
            // takes effect.
            spChooseJudge.setSelection(auditData.getResult(), true);
            String auditPhotoIdStr = auditData.getPhotoId();
            if (!TextUtils.isEmpty(auditPhotoIdStr)){
                // Turns the stored string back into a list, using the helper that mirrors
                // getPhotoStrByPhotoArr in saveAudit. Only the first id is shown as the thumbnail.
                auditPhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(auditPhotoIdStr);
                if (auditPhotoId != null && auditPhotoId.size() > 0){
                    Bitmap bmp = PhotoUtil.getInstance().getBitmap(auditPhotoId.get(0));
                    imgAuditTakePhoto.setImageBitmap(bmp);
                }
            }
            String auditDescribe = auditData.getRemark();
            if (!TextUtils.isEmpty(auditDescribe)){
                edtAuditDescribe.setText(auditDescribe);
            }
        }else {
            // A new audit defaults to position 1, so it starts as passing.
            spChooseJudge.setSelection(1, true);
        }
    }

    private void setJudgeSelector() {
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner, JUDGEARR);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spChooseJudge.setAdapter(mAdapter);
        spChooseJudge.setPromptId(R.string.please_determine);
        spChooseJudge.setOnItemSelectedListener(judgeSelectedListener);
    }

    private void initView() {
        initLayoutAndTitle(R.layout.audit_terminal_display_activity, "终端展示稽核", "", new YXOnClickListener(){
            @Override
            public void onNewClick(View v) {
                exitHintDialog();
            }
        }, null);
        initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                if (ifCanSave()){
                    saveAudit();
                }
            }
        }, 0, null);
        spChooseJudge = (Spinner)findViewById(R.id.sp_choose_judge);
        imgAuditTakePhoto = (ImageView)findViewById(R.id.img_audit_take_photo);
        edtAuditDescribe = (EditText)findViewById(R.id.edt_audit_describe);
    }

    protected boolean ifCanSave() {
        // For example, one photo, judgeState 0 and an empty remark gives the second toast and
        // returns false. A passing audit needs only a photo.
        if (auditPhotoId.size() <= 0){
            new WarningView().toast(this, "请至少拍一张照片！");
            return false;
        }
        if (judgeState == 0){
            String auditDescribe = edtAuditDescribe.getText().toString();
            if (TextUtils.isEmpty(auditDescribe)){
                new WarningView().toast(this, "请填写稽核说明！");
                return false;
            }
        }
        return true;
    }

    private void initParams() {
        mShopId = getIntent().getIntExtra("ShopId", 0);
        policyBean = (DisplayPolicyBean) getIntent().getSerializableExtra("DisplayPolicy");
        registerBean = (DisplayRegisterBean) getIntent().getSerializableExtra("DisplayRegister");
    }

    private PicSumInfo getPicsum() {
        PicSumInfo picSumInfo = new PicSumInfo();
        // The photo key combines the VISIT_COMMON ordinal, the policy flow type and the current
        // visit id from PrefsSys; onActivityResult reads photos back by the same three values.
        picSumInfo.setPicType(PhotoType.VISIT_COMMON.ordinal());
        picSumInfo.setObjId(policyBean.getFlowType());
        picSumInfo.setVisitId(PrefsSys.getVisitId());
        return picSumInfo;
    }

    private AdapterView.OnItemSelectedListener judgeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            judgeState = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private YXOnClickListener takePhotoListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
            Intent intent = new Intent(AuditTerminalDisplayActivity.this, MultiPhotoActivity.class);
            Bundle bundle = new Bundle();
            // The limits are passed under the keys minNum and macNum, and PicSum carries the photo
            // key to the photo screen.
            bundle.putInt("minNum", 0);
            bundle.putInt("macNum", 4);
            bundle.putSerializable("PicSum", mPicSum);
            bundle.putBoolean("bDisabled", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    };

    protected void saveAudit() {
        ContentValues cv = new ContentValues();
        cv.put("shopId", mShopId);
        cv.put("type", policyBean.getFlowType());
        cv.put("registerId", registerBean.getRegisterId());
        String auditDescribe = edtAuditDescribe.getText().toString();
        cv.put("remark", auditDescribe);
        cv.put("result", judgeState);
        // Joins the id list into a single string for the photoId column.
        String photoIdStr = MarketingPromotionActivity.getPhotoStrByPhotoArr(auditPhotoId);
        cv.put("photoId", photoIdStr);
        // Both the existence check and the update match on type and registerId only; shopId is
        // written but does not select the row. An existing match is overwritten rather than
        // duplicated.
        if ( !DBUtils.getInstance().isExistby2Id( "table_display_audit", "type" , policyBean.getFlowType(), "registerId" , registerBean.getRegisterId())){
            DBUtils.getInstance().AddData(cv, "table_display_audit");
        }else {
            DBUtils.getInstance().updateTable("table_display_audit", cv, "type", Integer.valueOf(policyBean.getFlowType()), "registerId", Integer.valueOf(registerBean.getRegisterId()));
        }
        finish();
    }

    private void exitHintDialog(){
        String describe = edtAuditDescribe.getText().toString();
        // Closes without asking only when there are no photos and no remark. A spinner change
        // alone never triggers the prompt, and a pre-filled audit with photos always does.
        if (auditPhotoId.size() <= 0 && TextUtils.isEmpty(describe)){
            finish();
        }else{
            new DialogView(AuditTerminalDisplayActivity.this, new DialogView.ConfirmListener() {
                @Override
                public void onClick() {
                    finish();
                }
            },"未保存稽核数据是否直接退出？").show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same unsaved-data prompt as the title-bar button.
        exitHintDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A null intent leaves the photo list and thumbnail unchanged; resultCode is not checked,
        // so any returned intent is processed.
        if (data != null) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    PicSumInfo picSum = (PicSumInfo) data
                            .getSerializableExtra("PicSum");
                    // Replaces the whole list with every photo id stored under the returned key,
                    // so photos saved earlier for the same visit and flow type are included, not
                    // only new ones.
                    auditPhotoId = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
                    /**显示拍照后照片*/
                    if (auditPhotoId != null && auditPhotoId.size() > 0){
                        Bitmap bmp = PhotoUtil.getInstance().getBitmap(auditPhotoId.get(0));
                        imgAuditTakePhoto.setImageBitmap(bmp);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
