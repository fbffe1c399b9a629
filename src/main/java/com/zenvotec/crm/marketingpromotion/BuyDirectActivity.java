/*
 * Captures a group-buy direct-sale order, either for an enterprise (groupType 1, stored under code
 * 10) or for a person (groupType 2, code 11), and reports it to the server. When the intent extra
 * "history_data" holds a MarketingPromotionBean, the screen edits that record. Its order, gift,
 * remark and delivery data go into MarketingPromotionActivity's code-keyed store, and its photos
 * are registered locally and downloaded; each photo that finishes posts message 119 to the
 * handler. Order lines are picked in CheckStoreGroupActivity and photos in MultiPhotoActivity, and
 * both use the same code-keyed data. On commit, reportData sends the fields through
 * UpGroupProtocol, and UpGroupOrderInformer then queues the photo upload and either clears the
 * form or closes the screen.
 */
package com.zenvotec.crm.marketingpromotion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.bean.MarketingPromotionBean;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class BuyDirectActivity extends UniversalUIActivity {
    /**
     * Request code matched in onActivityResult to re-read the photos that MultiPhotoActivity
     * stored.
     */
    private static final int 					TAKE_PHOTO = 110;	//拍照

	/**
	 * Record id of the edited entry, taken from bean.getRecId(); 0 means a new order. It decides
	 * the exit prompt, the buttons and the photo key, and it is sent to the server as the record
	 * to change.
	 */
	private int                                 isModify;
	/**
	 * Null whenever no report is running; showReportProgressDialog builds a dialog only while this
	 * is null, and cancelReportProgressDialog nulls it again.
	 */
	private Dialog                              mProgressDialog;
	/**
	 * Number of photos the edited record holds, set in downPhoto; the handler compares its count
	 * of 119 messages against it.
	 */
	private int                                 photoNum;
    /**
     * Counts message 119, one per photo of the edited record, posted by downPhoto and the URL
     * reply. Once the count reaches photoNum, the photos are unlocked and the first one of the
     * current type is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Lives as long as the handler; nothing in this class resets it.
        private int num = 0;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 119:
                    num++;
                    // Example: 3 photos, one already on the device and two fetched, give three
                    // messages, and the third one sets isDownFinish.
                    if (num >= photoNum) {
                        // isDownFinish is also set at once in downPhoto when the record has no
                        // photos; in edit mode the photo buttons wait for it.
                        isDownFinish = true;
                        if (groupType == 1) {
                            Bitmap enterpriseBitmap = PhotoUtil.getInstance().getBitmap(enterpriseOrderPhotoId.get(0));
                            imgEnterprisePhoto.setImageBitmap(enterpriseBitmap);
                        } else if (groupType == 2) {
                            Bitmap personalBitmap = PhotoUtil.getInstance().getBitmap(personalOrderPhotoId.get(0));
                            imgPersonalPhoto.setImageBitmap(personalBitmap);
                        }
                    }
                    break;
            }
        }
        ;
    };
	Resources myResources = null;
	
	//xml
	private int 							   groupType = 1;//默认为单位
	private RadioGroup 						   rgChooseType = null;
	private RadioButton 					   rbEnterPrise = null;
	private RadioButton 					   rbPersonal = null;
	private EditText                           edtEnterpriseName = null;
	private EditText                           edtResponsiblePerson = null;
	private EditText                           edtEnterpriseNumber = null;
	private EditText                           edtEnterpriseRemark = null;
	private EditText                           edtConsumerName = null;
	private EditText                           edtPersonalNumber = null;
	private EditText                           edtPersonalRemark = null;
	private ImageView                          imgEnterprisePhoto = null;
	private ImageView                          imgPersonalPhoto = null;
	private TextView                           btnEnterpriseOrder = null;
	private TextView                           btnPersonalOrder = null;

	//data
	private ArrayList<String>                      enterpriseOrderPhotoId = new ArrayList<String>();
	/**
	 * This list and the one above hold the photo ids of the enterprise and the personal order;
	 * index 0 is the one shown as the thumbnail.
	 */
	private ArrayList<String>                      personalOrderPhotoId = new ArrayList<String>();
	/**
	 * Copy of the submitted photo ids made in reportData, so that they survive resetView and can
	 * be relinked and handed to UploadPhotoService after the reply.
	 */
	private ArrayList<String>                      uploadPhotoIds = new ArrayList<String>();
	private MarketingPromotionBean bean = null;

	//layout
	private RelativeLayout enterpriseLayout = null;
	private RelativeLayout personalLayout = null;
	
	//title
	private String title = "团购直销"; 
    
    //isDownFinish
    private boolean isDownFinish = false;
    
    /**
     * Joined photo ids the edited record had when it was loaded; startSendPhoto skips the upload
     * when the submitted ids still join to the same string.
     */
    private String lastPhotoIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh visit id keys the photos of a new order; see getPicsum.
		PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		myResources = getResources();
		// initData must run first, because it sets the title and groupType that initView and
		// initEvent read; initView must find the views before initEvent touches them.
		initData();
		initView();
		initEvent();
	}

	/**
	 * Without the extra, the defaults stay: a new order of the enterprise type.
	 */
	private void initData() {
		bean = (MarketingPromotionBean) getIntent().getSerializableExtra(
				"history_data");
		if (bean == null)
			return;
		else {
			isModify = bean.getRecId();
			groupType = bean.getSubtype();
		}
		if (groupType == 1) {
			title = "单位团购";
			// Loads the saved order into the shared store under code 10, where
			// CheckStoreGroupActivity and the detail lookups in commit and report read it.
			MarketingPromotionActivity.restoreOrder(10, bean.getDetail());
			MarketingPromotionActivity.restoreGift(10, bean.getGift());
			MarketingPromotionActivity.restoreRemark(10, bean.getRemark());
			MarketingPromotionActivity.restoreDeliverMode(10,
					bean.getDeliverMode());
			MarketingPromotionActivity.restoreDeliverId(10,
					bean.getDeliverId());
			lastPhotoIds = bean.getPhotoId();
			enterpriseOrderPhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastPhotoIds);
			// Registers and downloads the record's photos; completion arrives later through the
			// handler.
			downPhoto(enterpriseOrderPhotoId,10);
		} else if (groupType == 2) {
			title = "个人团购";
			MarketingPromotionActivity.restoreOrder(11, bean.getDetail());
			MarketingPromotionActivity.restoreGift(11, bean.getGift());
			MarketingPromotionActivity.restoreRemark(11, bean.getRemark());
			MarketingPromotionActivity.restoreDeliverMode(11,
					bean.getDeliverMode());
			MarketingPromotionActivity.restoreDeliverId(11,
					bean.getDeliverId());
			lastPhotoIds = bean.getPhotoId();
			personalOrderPhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastPhotoIds);
			downPhoto(personalOrderPhotoId,11);
		}
	}

	private void initEvent() {
		// The listener is attached before any setChecked, so the first check runs refreshView and
		// sets groupType.
		rgChooseType.setOnCheckedChangeListener(groupTypeCheckedChangelistener);
		// A new order starts on the enterprise form. An edit selects the saved type, fills its
		// fields, shows its first photo and hides the other form.
		if (isModify == 0) {
			rbEnterPrise.setChecked(true);
		} else {
			if (groupType == 1) {
				rbEnterPrise.setChecked(true);
				edtEnterpriseName.setText(bean.getName());
				edtResponsiblePerson.setText(bean.getResponser());
				edtEnterpriseNumber.setText(bean.getTel());
				edtEnterpriseRemark.setText(bean.getRemark());
				// The bitmap may not be on the device yet while downloads run; the handler sets
				// the picture once they finish.
				if (enterpriseOrderPhotoId.size() > 0) {
					Bitmap enterpriseBitmap = PhotoUtil.getInstance().getBitmap(enterpriseOrderPhotoId.get(0));
					if (enterpriseBitmap != null) {
						imgEnterprisePhoto.setImageBitmap(enterpriseBitmap);
					} else {
						imgEnterprisePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}
				personalLayout.setVisibility(View.GONE);
			} else if (groupType == 2) {
				rbPersonal.setChecked(true);
				edtConsumerName.setText(bean.getName());
				edtPersonalNumber.setText(bean.getTel());
				edtPersonalRemark.setText(bean.getRemark());
				if (personalOrderPhotoId.size() > 0) {
					Bitmap personalBitmap = PhotoUtil.getInstance()
							.getBitmap(personalOrderPhotoId.get(0));
					if (personalBitmap != null) {
						imgPersonalPhoto.setImageBitmap(personalBitmap);
					} else {
						imgPersonalPhoto
								.setImageResource(R.drawable.imageview_take_pic);
					}
				}
				enterpriseLayout.setVisibility(View.GONE);
			}
		}
		btnEnterpriseOrder.setOnClickListener(enterpriseOrderListener);
		btnPersonalOrder.setOnClickListener(personalOrderListener);
		imgEnterprisePhoto.setOnClickListener(EnterprisePhotoListener);
		imgPersonalPhoto.setOnClickListener(PersonalPhotoListener);

	}

	private void initView() {
		initLayoutAndTitle(R.layout.activity_buy_direct, title, "", leftListener, null);
		//RadioGroup RadioButton
		rgChooseType = (RadioGroup) findViewById(R.id.rg_choose_type);
		rbEnterPrise = (RadioButton) findViewById(R.id.rb_choose_company);
		rbPersonal = (RadioButton) findViewById(R.id.rb_choose_personal);
		
		//Layout
		enterpriseLayout = (RelativeLayout) findViewById(R.id.layout_enterprise);
		personalLayout = (RelativeLayout) findViewById(R.id.layout_personal);
		
		//EditText
		edtEnterpriseName = (EditText) findViewById(R.id.edt_enterprise_name);
		edtResponsiblePerson = (EditText) findViewById(R.id.edt_responsible_person);
		edtEnterpriseNumber = (EditText) findViewById(R.id.edt_enterprise_contactnumber);
		edtEnterpriseRemark = (EditText) findViewById(R.id.edt_enterprise_remark);
		edtConsumerName = (EditText) findViewById(R.id.edt_consumer_name);
		edtPersonalNumber = (EditText) findViewById(R.id.edt_personal_contactnumber);
		edtPersonalRemark = (EditText) findViewById(R.id.edt_personal_remark);
		
		//ImageView
		imgEnterprisePhoto = (ImageView) findViewById(R.id.img_enterprise_takephoto);
		imgPersonalPhoto = (ImageView) findViewById(R.id.img_personal_takephoto);
		
		//Button
		btnEnterpriseOrder = (TextView) findViewById(R.id.btn_enterprise_Purchase_order);
		btnPersonalOrder = (TextView) findViewById(R.id.btn_personal_Purchase_order);
		
		// Edit mode adds a cancel button that acts like Back, and it hides the type choice so an
		// edited record keeps its type.
		if (isModify == 0) {
			initBottomButton(0, null, 0, null, 0, null,
					R.string.visit_commit_order, commitListener, 0, null);
		} else {
			initBottomButton(0, null, 0, null, R.string.cancel_modification,
					leftListener, R.string.visit_commit_order, commitListener,
					0, null);
			rgChooseType.setVisibility(View.GONE);
		}
	}

    /**
     * Only a new order with order lines under code 10 or 11 asks before leaving. An edit closes at
     * once, and onDestroy then drops the code-keyed data.
     */
    @Override
    public void onBackPressed() {
        if (MarketingPromotionActivity.isHasOrder(10) || MarketingPromotionActivity.isHasOrder(11)) {
            if (isModify == 0) {
                openExitHintDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
	
	/* 提交数据或者取消数据之前要提醒用户 */
	private YXOnClickListener commitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Two checks come before the confirm dialog. At least one form field, the gift or a
			// photo must be filled, and the order detail (column 0) of the current code must not
			// be empty.
			if (fixIsNullData()) {
				new WarningView().toast(BuyDirectActivity.this, "请填写！");
			} else {									
				String detail = "";
				if (groupType == 1) {
					detail = MarketingPromotionActivity.getEnterpriseOrderDetail(10, 0);
				} else if (groupType == 2) {
					detail = MarketingPromotionActivity.getEnterpriseOrderDetail(11, 0);
				} 
				if (TextUtils.isEmpty(detail)) {
					new WarningView().toast(BuyDirectActivity.this, "请下单！");
				} else {
					openReportDialog();
				}
			}
		}
	};

    private void openExitHintDialog() {
        new DialogView(this, new DialogView.ConfirmListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, "存在未提交订单，是否退出？").show();
    }

    /**
     * Confirming shows the progress dialog and starts the report; the reply arrives in
     * UpGroupOrderInformer.
     */
    protected void openReportDialog() {
        new DialogView(this, new DialogView.ConfirmListener() {
            @Override
            public void onClick() {
                showReportProgressDialog();
                reportData();
            }
        }, "是否提交数据?").show();
    }

	// 切换显示
	private void refreshView() {
		// Any other groupType leaves both layouts as they are.
		if (groupType == 1) {
			enterpriseLayout.setVisibility(View.VISIBLE);
			personalLayout.setVisibility(View.GONE);
		} else if (groupType == 2) {
			enterpriseLayout.setVisibility(View.GONE);
			personalLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Order lines are picked under code 10, the same code that reportData reads; edit mode also
	 * passes bDisabled.
	 */
	private YXOnClickListener enterpriseOrderListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(BuyDirectActivity.this,
					CheckStoreGroupActivity.class);
			intent.putExtra("Type", 10);
			if (isModify != 0) {
				intent.putExtra("bDisabled", true);
			}
			startActivity(intent);
		}
	};

	private YXOnClickListener personalOrderListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(BuyDirectActivity.this,
					CheckStoreGroupActivity.class);
			intent.putExtra("Type", 11);
			if (isModify != 0) {
				intent.putExtra("bDisabled", true);
			}
			startActivity(intent);
		}
	};

    /**
     * In edit mode the picker waits for the downloads, so the photos registered by downPhoto are
     * there when MultiPhotoActivity looks them up by key.
     */
    private YXOnClickListener EnterprisePhotoListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
            if (isModify != 0 && !isDownFinish) {
                new WarningView().toast(BuyDirectActivity.this, "图片加载中请稍等");
                return;
            }
            goToTakePhoto(10);
        }
    };

    private YXOnClickListener PersonalPhotoListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
            if (isModify != 0 && !isDownFinish) {
                new WarningView().toast(BuyDirectActivity.this, "图片加载中请稍等");
                return;
            }
            goToTakePhoto(11);
        }
    };
	
	//单击
	private YXOnClickListener leftListener=new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
            // Used by the title bar and the cancel button, so both follow the exit rules of
            // onBackPressed.
            onBackPressed();
		}
	};
	
	/**
	 * Sets groupType, where 1 means the enterprise form and code 10 and 2 means the personal form
	 * and code 11. The typed text and photos of both forms are kept, so switching back shows them
	 * again.
	 */
	private RadioGroup.OnCheckedChangeListener groupTypeCheckedChangelistener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_choose_company:
				groupType = 1;
				break;
			case R.id.rb_choose_personal:
				groupType = 2;
				break;
			}
			refreshView();
		}
	};
	
	
	/**
	 * Allows up to 4 photos and requires none; PicSum carries the key under which
	 * MultiPhotoActivity stores them.
	 */
	private void goToTakePhoto(int type){
		PicSumInfo mPicSum = getPicsum(type);
        Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("minNum", 0);
		bundle.putInt("MaxNum", 4);
        bundle.putSerializable("PicSum", mPicSum);
		bundle.putBoolean("bDisabled", false);
		intent.putExtras(bundle);
        intent.setClass(this, MultiPhotoActivity.class);
        startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * The key must match how photos are read back. New orders use the visit id set in onCreate or
	 * resetView, and edits use the record id, which downPhoto wrote into the visitid column; objId
	 * is the type code 10 or 11.
	 */
	private PicSumInfo getPicsum(int type) {
		PicSumInfo mPicSum = new PicSumInfo();
		mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
		mPicSum.setObjId(type);
		if(isModify == 0) {
			mPicSum.setVisitId(PrefsSys.getMarketingVisitId());
		} else {
			mPicSum.setVisitId(String.valueOf(isModify));
		}
		return mPicSum;
	}
	
	/**
	 * The result code is not checked; the photo ids are always re-read from PhotoMsgDB under the
	 * current type's key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:
			PicSumInfo mPicSum;
			if (groupType == 1) {
				mPicSum = getPicsum(10);
				ArrayList<String> id = PhotoMsgDB.getInstance()
						.getPhotoIdByVisitid(mPicSum.getPicType(),
								mPicSum.getObjId(), mPicSum.getVisitId());
				// A new order takes the query result as it is, so an empty result clears the list.
				// An edit keeps the loaded ids when the query returns none and only shows the
				// placeholder.
				if (isModify == 0) {
					enterpriseOrderPhotoId.clear();
					enterpriseOrderPhotoId.addAll(id);
					if (enterpriseOrderPhotoId.size() > 0) {
						Bitmap enterpriseBitmap = PhotoUtil.getInstance()
								.getBitmap(enterpriseOrderPhotoId.get(0));
						imgEnterprisePhoto.setImageBitmap(enterpriseBitmap);
					} else {
						imgEnterprisePhoto
								.setImageResource(R.drawable.imageview_take_pic);
					}
				} else {
					if (id.size() > 0) {
						enterpriseOrderPhotoId.clear();
						enterpriseOrderPhotoId.addAll(id);
						Bitmap enterpriseBitmap = PhotoUtil.getInstance()
								.getBitmap(enterpriseOrderPhotoId.get(0));
						imgEnterprisePhoto.setImageBitmap(enterpriseBitmap);
					} else {
						imgEnterprisePhoto
								.setImageResource(R.drawable.imageview_take_pic);
					}
				}
			} else if (groupType == 2) {
				mPicSum = getPicsum(11);
				ArrayList<String> id = PhotoMsgDB.getInstance()
						.getPhotoIdByVisitid(mPicSum.getPicType(),
								mPicSum.getObjId(), mPicSum.getVisitId());
				if (isModify == 0) {
					personalOrderPhotoId.clear();
					personalOrderPhotoId.addAll(id);
					if (personalOrderPhotoId.size() > 0) {
						Bitmap personalBitmap = PhotoUtil.getInstance()
								.getBitmap(personalOrderPhotoId.get(0));
						imgPersonalPhoto.setImageBitmap(personalBitmap);
					} else {
						imgPersonalPhoto
								.setImageResource(R.drawable.imageview_take_pic);
					}
				} else {
					if (id.size() > 0) {
						personalOrderPhotoId.clear();
						personalOrderPhotoId.addAll(id);
						Bitmap personalBitmap = PhotoUtil.getInstance().getBitmap(
								personalOrderPhotoId.get(0));
						imgPersonalPhoto.setImageBitmap(personalBitmap);
					} else {
						imgPersonalPhoto
								.setImageResource(R.drawable.imageview_take_pic);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Cancelling the dialog calls stopReport on the protocol.
	 */
	private void showReportProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.please_wait), "提交中……");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UpGroupProtocol.getInstance().stopReport();
                }
            });
        }
    }

	/**
	 * Nulling the field lets the next report build a new dialog.
	 */
	private void cancelReportProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

	/**
	 * Handles the server reply to the report, and closes the dialog for every reply. An inner ack
	 * other than 1 shows the server's message; any other outer ack or reply type shows nothing.
	 */
	private class UpGroupOrderInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelReportProgressDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						new WarningView().toast(BuyDirectActivity.this,
								R.string.success_upload_return);
						// For a new order, the photos are relinked to the id the server returned
						// before the upload starts, and the form is then cleared for the next
						// order. An edit uploads and closes.
						if (isModify == 0) {
						    if (uploadPhotoIds.size() > 0) {
						        MarketingPromotionActivity.changePhotoMsg(uploadPhotoIds, result.getId());
						    }
							startSendPhoto();
							resetView();
						} else {
							startSendPhoto();
							finish();
						}
					} else {
						new WarningView().toast(BuyDirectActivity.this,
								result.getMsg());
					}
				}
			}
		}
	}
	
	/**
	 * The new visit id keeps the next order's photos apart from those just sent. Checking the
	 * enterprise button resets groupType through the radio listener, and the code 10 and 11 data
	 * is deleted last.
	 */
	public void resetView() {
		PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		edtEnterpriseName.setText("");
		edtResponsiblePerson.setText("");
		edtEnterpriseNumber.setText("");
		edtEnterpriseRemark.setText("");
		edtConsumerName.setText("");
		edtPersonalNumber.setText("");
		edtPersonalRemark.setText("");
		rbEnterPrise.setChecked(true);
		imgEnterprisePhoto.setImageResource(R.drawable.imageview_take_pic);
		imgPersonalPhoto.setImageResource(R.drawable.imageview_take_pic);
		enterpriseOrderPhotoId.clear();
		personalOrderPhotoId.clear();
		clearBuyDirectData();
	}
	
	/**
	 * Photos go up only for a new order or when an edit changed the photo set. They get status 1,
	 * their count is saved, and they are passed to UploadPhotoService as a string array; only then
	 * is the list cleared.
	 */
	public void startSendPhoto() {
	    if (uploadPhotoIds.size() > 0) {
	        String thisPhototIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(uploadPhotoIds);
	        if ((isModify == 0) || (!thisPhototIds.equals(lastPhotoIds))) {
                MarketingPromotionActivity.setPhotoStatus(uploadPhotoIds, 1);
                PrefsSys.setStorePhotoNum(uploadPhotoIds.size());
                Intent serviceIntent = new Intent();
                serviceIntent.putExtra("PhotoIds",GpsUtils.getStringArraybyArraylist(uploadPhotoIds));
                serviceIntent.setClass(this, UploadPhotoService.class);
                startService(serviceIntent);
                uploadPhotoIds.clear();
	        }
	    }
	}

	/**
	 * Deletes the rows stored under codes 10 and 11 in both tables, emptying the store that
	 * initData and the order screen fill.
	 */
	private void clearBuyDirectData() {
		DBUtils.getInstance().delete("table_work_adviceorder", "type = ?",
				new String[] { String.valueOf(10) });
		DBUtils.getInstance().delete("table_work_adviceorder", "type = ?",
				new String[] { String.valueOf(11) });
		DBUtils.getInstance().delete("table_work_visitother", "type = ? and visitid = ? ",
				new String[] { String.valueOf(1), String.valueOf(10) });
		DBUtils.getInstance().delete("table_work_visitother", "type = ? and visitid = ? ",
				new String[] { String.valueOf(1), String.valueOf(11) });
	}

	/**
	 * Runs on every close, so a later visit starts without the code 10 and 11 rows.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBuyDirectData();
	}

	/**
	 * Reads only the form of the current type; the personal form has no responsible person, so an
	 * empty one is sent. Detail is column 0 and gift is column 2 of that code's stored order.
	 */
	private void reportData() {
		String name = "";
		String responser = "";
		String tel = "";
		int deliverMode = 0;
		int deliverId = 0;
		String detail = "";
		String gift = "";
		String remark = "";
		String photoId = "";
		if (groupType == 1) {
			name = edtEnterpriseName.getText().toString();
			responser = edtResponsiblePerson.getText().toString();
			tel = edtEnterpriseNumber.getText().toString();
			deliverMode = MarketingPromotionActivity
					.getDeliverModeByType(10);
			deliverId = MarketingPromotionActivity
					.getDeliverIdByType(10);
			detail = MarketingPromotionActivity
					.getEnterpriseOrderDetail(10, 0);
			gift = MarketingPromotionActivity
					.getEnterpriseOrderDetail(10, 2);
			remark = edtEnterpriseRemark.getText().toString();
			photoId = MarketingPromotionActivity
					.getPhotoStrByPhotoArr(enterpriseOrderPhotoId);
			// The ids are copied because resetView clears the form lists before startSendPhoto
			// runs in the reply.
			uploadPhotoIds.clear();
			uploadPhotoIds.addAll(enterpriseOrderPhotoId);
		} else if (groupType == 2) {
			name = edtConsumerName.getText().toString();
			tel = edtPersonalNumber.getText().toString();
			deliverMode = MarketingPromotionActivity
					.getDeliverModeByType(11);
			deliverId = MarketingPromotionActivity
					.getDeliverIdByType(11);
			detail = MarketingPromotionActivity
					.getEnterpriseOrderDetail(11, 0);
			gift = MarketingPromotionActivity
					.getEnterpriseOrderDetail(11, 2);
			remark = edtPersonalRemark.getText().toString();
			photoId = MarketingPromotionActivity
					.getPhotoStrByPhotoArr(personalOrderPhotoId);
			uploadPhotoIds.clear();
			uploadPhotoIds.addAll(personalOrderPhotoId);
		}
		String upTime = GpsUtils.getDateTime();
		UpGroupProtocol.getInstance().startReport( 
						isModify, 
						groupType, 
				        name, 
				        responser, 
				        tel, 
				        deliverMode,
				        deliverId,
						detail, 
						gift,
						remark, 
						photoId, 
						upTime, 
						new UpGroupOrderInformer());
	}
	
	/**
	 * Returns true only when name, responsible person, phone, gift, remark and photo string are
	 * all empty. Example: a personal order with only a phone number returns false, and
	 * commitListener checks the order detail next.
	 */
	private boolean fixIsNullData() {
		boolean isEmpty = true;
		String name = "";
		String responser = "";
		String tel = "";
		String gift = "";
		String remark = "";
		String photoId = "";
		if (groupType == 1) {
			name = edtEnterpriseName.getText().toString();
			responser = edtResponsiblePerson.getText().toString();
			tel = edtEnterpriseNumber.getText().toString();
			gift = MarketingPromotionActivity
					.getEnterpriseOrderDetail(10, 2);
			remark = edtEnterpriseRemark.getText().toString();
			photoId = MarketingPromotionActivity
					.getPhotoStrByPhotoArr(enterpriseOrderPhotoId);
		} else if (groupType == 2) {
			name = edtConsumerName.getText().toString();
			tel = edtPersonalNumber.getText().toString();
			gift = MarketingPromotionActivity
					.getEnterpriseOrderDetail(11, 2);
			remark = edtPersonalRemark.getText().toString();
			photoId = MarketingPromotionActivity
					.getPhotoStrByPhotoArr(personalOrderPhotoId);
		}
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(responser) && TextUtils.isEmpty(tel)
				&& TextUtils.isEmpty(gift) && TextUtils.isEmpty(remark) && TextUtils.isEmpty(photoId)) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		return isEmpty;
	}
	
	/**
	 * A photo id with no row in table_work_photomsg gets one with visitid set to the record id,
	 * objid set to the type code and pictype VISIT_COMMON, which is the key getPicsum builds; NO
	 * numbers the rows from 1 in list order.
	 */
	private void downPhoto(ArrayList<String> photoArray,int type) {
		photoNum = photoArray.size();
		if (photoNum > 0) {
			ArrayList<String> allUploadId = new ArrayList<String>();
			for (int i = 0; i < photoNum; i++) {
				String photoId = photoArray.get(i);
				if (!DBUtils.getInstance().isExistByStr(
						"table_work_photomsg", "uploadid", photoId)) {
					ContentValues cv = new ContentValues();
					cv.put("NO", (i + 1));
					cv.put("visitid", isModify);
					cv.put("uploadid", photoId);
					cv.put("isupload", 1);// 纪录是否已下载
					cv.put("time", GpsUtils.getDateTime());// 时间
					cv.put("eventflag", 0);// 已下载的 默认无事件
					cv.put("stepid", 0);
					cv.put("visittype", 0);
					cv.put("subtype", 0);
					cv.put("name", photoId);
					cv.put("objid", type);
					cv.put("pictype", PhotoType.VISIT_COMMON.ordinal());
					DBUtils.getInstance()
							.AddData(cv, "table_work_photomsg");
				}
				// Photos already on the device are counted at once. The rest are collected and
				// fetched by URL, and each one is counted when its file is saved, or at once when
				// the reply gives it no URL.
				Bitmap bmp = PhotoUtil.getInstance().getBitmap(photoId, true);
				if (bmp == null) {
					allUploadId.add(photoId);
				} else {
					handler.sendEmptyMessage(119);
				}
			}
			// One URL query covers all the missing photos, and its informer gets their count so it
			// can count any photo the reply leaves out.
			if (allUploadId.size() > 0) {
			    String queryPhotoIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(allUploadId);
			    if (!TextUtils.isEmpty(queryPhotoIds)) {
	                UpGeneralPhotoUrlQueryProtocol.getInstance().start(queryPhotoIds, new getPhotoUrlInformer(allUploadId.size()));
			    }
			}
		} else {
            // No photos means nothing to wait for, so the photo buttons are unlocked at once.
            isDownFinish = true;
		}
	}
	
	/**
	 * Handles the URL reply for the missing photos and makes sure each one is counted, so
	 * isDownFinish is reached even when some cannot be fetched.
	 */
	private class getPhotoUrlInformer implements Informer {
        private int queryNum;// 查询的图片数

        getPhotoUrlInformer(int queryNum) {
            this.queryNum = queryNum;
        }

        @Override
        public void informer(int ack, AppType obj) throws IOException {
            // Stays false on a failed ack, a null reply or a null list.
            boolean counted = false;
            if (ack == 1) {
                if (obj != null) {
                    @SuppressWarnings("unchecked")
                    DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
                    ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
                    if (photoList != null) {
                        counted = true;
                        for (int i = 0; i < photoList.size(); i++) {
                            String photoId = photoList.get(i).getPhotoId();
                            String photoUrl = photoList.get(i).getPhotoUrl();
                            // Photos with a URL are counted once loaded. For an empty URL a
                            // toast is shown and the photo is counted at once.
                            if (!TextUtils.isEmpty(photoUrl)) {
                                MarketingImageLoader.LoadPhoto(photoId, photoUrl,
                                        new MarketingImageLoader.LoaderCallBack() {
                                            @Override
                                            public void onSaveOver() {
                                                handler.sendEmptyMessage(119);
                                            }
                                        });                                  
                            } else {
                                new WarningView().toast(BuyDirectActivity.this, "获取图片下载URl失败！");
                                handler.sendEmptyMessage(119);
                            }
                        }
                        // A photo that the reply leaves out has no URL either, and is counted too.
                        for (int i = photoList.size(); i < queryNum; i++) {
                            handler.sendEmptyMessage(119);
                        }
                    }
                }
            }
            // Posts photoNum messages, the total for the record, which is at least the number
            // still missing, so the count reaches photoNum. Example: 3 photos with 1 on the device
            // and a failed query give 1 + 3 = 4 messages, past the threshold of 3.
            if (!counted) {
                for (int i = 0; i < photoNum; i++) {
                    handler.sendEmptyMessage(119);
                }
            }
        }
    }
}
