/*
 * Registers a banquet promotion under activity type 22, or in supplement mode adds introducer
 * details to an existing record passed in the intent. onCreate reads the intent and stores a
 * register visit id: the record's detail id in supplement mode, the current date-time otherwise.
 * For a new entry it then loads the policy, the banquet type list, the time and the GPS position;
 * for a supplement it restores orders, gifts and delivery settings, adds photo-message rows for
 * the stored photos and downloads any that are missing, while a handler counts completions. Rows
 * of type 22, subtype 2 are read back into a list adapter in onResume and deleted in onDestroy.
 * Submit validates the fields, asks for confirmation and sends either the full record or only the
 * introducer data; on success it hands the collected photo ids to an upload service and closes.
 */
package com.zenvotec.crm.activitiesregistration.activities;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.activitiesregistration.bean.DinnerPromoteBean;
import com.zenvotec.crm.activitiesregistration.protocol.UpDinnerPromoteAddProtocol;
import com.zenvotec.crm.activitiesregistration.protocol.UpIntroducerAddProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingImageLoader;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.memomanage.DnAckErrMsg;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.CornerListView;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BanquetPromotionRegisterActivity extends UniversalUIActivity{
	private TextView tvCurLocation = null;
	private TextView tvReposition = null;
	private EditText edtHoldTime = null;
	private EditText edtBanquetHost = null;
	private EditText edtBanquetAddress = null;
	private EditText edtTableNum = null;
	private EditText edtContactPhone = null;
	private Spinner spChooseType = null;
	private TextView tvChooseType = null;
	private ImageView imgScenePhoto = null;

	private EditText edtIntroducer = null;
	private EditText edtIntroducerPhone = null;
	private TextView tvIntroducerGift = null;

	private ArrayList<String> scenePhotoIds = new ArrayList<String>();		//现场照片
	/**
	 * Cleared and rebuilt by reportData on every submit, so a retry after a failed reply does not
	 * add the same ids twice.
	 */
	private ArrayList<String> uploadPhotoIds = new ArrayList<String>();		//需要提交的照片ID

	private static final int TAKE_PHOTO = 110;//拍现场照
	private static final int DOWN_FINISH = 119;//照片下载完毕

	/**
	 * 0 means no banquet type is chosen. The spinner listener sets 0 for its first entry, and
	 * fixIsFillData rejects 0 outside supplement mode.
	 */
	private int mBanquetTypeId;
	/**
	 * Total number of restored photos expected to report DOWN_FINISH. Only the load methods raise
	 * it, one for each non-empty id.
	 */
	private int photoNum;
	/**
	 * Set to true only in supplement mode, then passed to the gift register screen and the photo
	 * screen.
	 */
	private boolean bDisabled = false;
	private boolean isSupplement;
	/**
	 * The serialized record being supplemented. It is null outside supplement mode, so every use
	 * of it sits behind an isSupplement check.
	 */
	private DinnerPromoteBean mIntroducerData = null;
	Resources myResources = null;
	/**
	 * Only getCurPosition sets these two fields, so they stay 0 until a location is read. The
	 * supplement submission does not send them.
	 */
	private int lon;         		//经度
    private int lat;          		//纬度
    /**
     * Empty when no address was found. reportData then asks GpsBaidu again instead of sending an
     * empty position.
     */
    private String curPosition;   	//当前位置
    /**
     * Gates the gift, scene photo and introducer gift buttons in supplement mode, so they cannot
     * open before the restored photos are on the device.
     */
    private boolean isDownFinish = false;
    /**
     * Comes from the bean in supplement mode and from the PolicyId extra otherwise. It is sent
     * with both kinds of report.
     */
    private int policyId;
    /**
     * The "DinnerType" names with a default entry added. The spinner treats index 0 as "nothing
     * chosen".
     */
    private String[] mBanquetType;
    /**
     * Ids that the load methods could not find on the device. downloadPhoto sends them in a single
     * URL query.
     */
    private ArrayList<String> needDownloadIds = new ArrayList<String>();
    /**
     * The first introducer photo id of the restored record. It stays empty when the record has
     * none, and loadIntroducerPhoto then does nothing.
     */
    private String lastIntroducerPhoto = "";

	/**
	 * Counts DOWN_FINISH messages, one for each restored photo found on the device, finished
	 * downloading or given no URL. The first scene photo is shown only when the count reaches
	 * photoNum. For example, 3 scene photos, 1 gift photo and 1 introducer photo need 5
	 * messages. All load methods run on the main thread inside initData before any queued message
	 * is handled, so photoNum is complete before counting starts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Lives as long as the handler and is never reset, so each activity instance counts its
		// restore only once.
		private int num = 0;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DOWN_FINISH:
				num++;
				if(num >= photoNum) {
					isDownFinish = true;
					Bitmap sceneBitmap = PhotoUtil.getInstance().getBitmap(scenePhotoIds.get(0));
					imgScenePhoto.setImageBitmap(sceneBitmap);
				}
				break;
			}
		}
	};

	/**
	 * Handles the reply to a full banquet record submission made outside supplement mode.
	 */
	private class UpDinnerPromoteAddInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The progress dialog is closed for every reply, including failures and unexpected
			// types, so the screen never stays blocked.
			cancelReportProgressDialog();
			if(ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId)obj;
				if(result == null) {
					return;
				}
				if(result.getAck() == 1) {
					new WarningView().toast(BanquetPromotionRegisterActivity.this, R.string.success_upload_return);
					if(uploadPhotoIds.size() > 0) {
						// The collected photo ids are passed together with the record id from the
						// reply before the upload service starts, so both steps see the same list.
						ActivitiesRegisterActivity.changePhotoMsg(uploadPhotoIds, result.getId());
						startSendPhoto();
					}
					// The screen closes only on a successful ack. On a failed ack the server
					// message is shown and the form stays open for a new submit.
					finish();
				} else {
					new WarningView().toast(BanquetPromotionRegisterActivity.this, result.getMsg());
				}
			}
		}
	}

	/**
	 * Handles the reply to a supplement submission, which carries only introducer data.
	 */
	private class IntroducerAddInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelReportProgressDialog();
			if(ack == 1 && obj instanceof DnAckErrMsg) {
				DnAckErrMsg result = (DnAckErrMsg)obj;
				if(result == null) {
					return;
				}
				if(result.getAck() == 1) {
					new WarningView().toast(BanquetPromotionRegisterActivity.this, R.string.success_upload_return);
					// Unlike the full record reply, this path calls no changePhotoMsg. In
					// supplement mode the list holds at most the introducer photo.
					if(uploadPhotoIds.size() > 0) {
						startSendPhoto();
					}
					finish();
				} else {
					new WarningView().toast(BanquetPromotionRegisterActivity.this, result.getErrMsg());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myResources = getResources();
		// initParams must run first, because the next branch reads isSupplement and
		// mIntroducerData.
		initParams();
		// The visit id must be set before initView and initData. The photo rows written by the
		// load methods and the PicSumInfo from getPicsum all read it from PrefsSys.
		if(isSupplement) {
			PrefsSys.setRegisterVisitId(String.valueOf(mIntroducerData.getDetailId()));
		} else {
			PrefsSys.setRegisterVisitId(GpsUtils.getDateTime());
		}
		initView();		
		// initData needs the views from initView, and initEvent only attaches listeners
		// afterwards.
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the order rows for subtypes 2 and 3 on every close, so registered products and
		// gifts do not carry over to the next registration.
		clearBrandAcrivitiesData();
	}
	
	private YXOnClickListener leftListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};
	
	private YXOnClickListener submitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			if(fixIsFillData()) {
				openReportDialog();
			}			
		}
	};
	
	private YXOnClickListener supplementListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			final Intent intent = new Intent(BanquetPromotionRegisterActivity.this, SupplementIntroducerQueryActivity.class);
			// If products or introducer gifts are already registered, leaving needs confirmation.
			// Either way this screen finishes, and onDestroy clears those rows.
			if(ActivitiesRegisterActivity.isHasOrder(22, 2) || ActivitiesRegisterActivity.isHasOrder(22, 3)) {
				new DialogView(BanquetPromotionRegisterActivity.this, new DialogView.ConfirmListener(){
					@Override
					public void onClick() {
						startActivity(intent);
						finish();
					}
				}, "还有订单未提交，是否确定进行补录？").show();
			} else {
				startActivity(intent);
				finish();
			}
		}
	};
	
	private YXOnClickListener repositionListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			getCurPosition();
		}
	};

    private YXOnClickListener giftRegisterListener = new YXOnClickListener() {
    	@Override
		public void onNewClick(View v) {
    		// In supplement mode the gift screen may show restored photos, so it waits until the
    		// download count is complete.
    		if(isSupplement && !isDownFinish) {
    			new WarningView().toast(BanquetPromotionRegisterActivity.this, "照片加载中请稍等");
    			return;
    		}
			Intent intent = new Intent(BanquetPromotionRegisterActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 22);
			intent.putExtra("SubType", 2);
			// Passes bDisabled, which is true only in supplement mode. The introducer gift
			// listener below passes no such extra.
			intent.putExtra("bDisabled", bDisabled);
			startActivity(intent);
    	}
    };
    
    private YXOnClickListener scenePhotoListener = new YXOnClickListener() {
    	@Override
		public void onNewClick(View v) {
    		if(isSupplement && !isDownFinish) {
    			new WarningView().toast(BanquetPromotionRegisterActivity.this, "照片加载中请稍等");
    			return;
    		}
    		// Event flag 2 is the same value that loadScenePhoto writes and onActivityResult
    		// queries, so the photo screen sees the restored scene photos.
    		goToTakePhoto(2);
    	}
    };
    
    private YXOnClickListener introducerGiftListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			if(isSupplement && !isDownFinish) {
    			new WarningView().toast(BanquetPromotionRegisterActivity.this, "照片加载中请稍等");
    			return;
    		}
			Intent intent = new Intent(BanquetPromotionRegisterActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 22);
			// Subtype 3 is used for introducer gifts. fixIsFillData checks it in supplement mode,
			// and reportData reads it as the introducer gift.
			intent.putExtra("SubType", 3);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemSelectedListener banquetChooserListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Index 0 is the default entry from getUserCodeNameWithDefault and maps to 0. Any
			// other index is looked up by its name; for example, choosing index 2 looks up the id
			// of mBanquetType[2].
			if(position > 0) {
				mBanquetTypeId = UserCodeDB.getInstance().getUserCodeIdByName("DinnerType", mBanquetType[position]);
			} else {
				mBanquetTypeId = position;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Only three listeners are set here. The title, back, supplement, gift and submit handlers are
	 * wired in initView.
	 */
	private void initEvent() {
		tvReposition.setOnClickListener(repositionListener);

		imgScenePhoto.setOnClickListener(scenePhotoListener);
		tvIntroducerGift.setOnClickListener(introducerGiftListener);
	}
    
    private void initData() {
    	if(isSupplement) {
    		// Set before anything else so the later screens open with bDisabled true.
    		bDisabled = true;
    		// Puts the stored order, gifts, delivery mode and deliverer back under type 22
    		// subtypes 2 and 3, which onResume, fixIsFillData and reportData read.
    		ActivitiesRegisterActivity.restoreOrder(22, 2, mIntroducerData.getOrder());
			ActivitiesRegisterActivity.restoreGift(22, 2, mIntroducerData.getGift());
			ActivitiesRegisterActivity.restoreGift(22, 3, mIntroducerData.getIntroducerGift());
			ActivitiesRegisterActivity.restoreDeliverMode(22, 2, mIntroducerData.getDeliverMode());
			ActivitiesRegisterActivity.restoreDeliverId(22, 2, mIntroducerData.getDeliverId());
	
			String lastScenePhotoIds = mIntroducerData.getPhoto();
			scenePhotoIds = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastScenePhotoIds);
			// Scene photos are loaded first. The handler later shows scenePhotoIds.get(0) once
			// every counted photo has reported.
			loadScenePhoto(scenePhotoIds);

			//下载赠品照片
			String lastGiftPhotoIds = mIntroducerData.getGiftPhoto();
			ArrayList<String> lastGiftPhotoIdsList = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastGiftPhotoIds);
			if(lastGiftPhotoIdsList != null && lastGiftPhotoIdsList.size() > 0) {
				loadGiftPhoto(lastGiftPhotoIdsList.get(0));
			}
			
			//下载介绍人照片
			String lastIntroducerPhotoAll = mIntroducerData.getIntroducerPhoto();
			ArrayList<String> lastIntroducerPhotoAllStr = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastIntroducerPhotoAll);
			if(lastIntroducerPhotoAllStr != null && lastIntroducerPhotoAllStr.size() > 0) {
				lastIntroducerPhoto = lastIntroducerPhotoAllStr.get(0);
				loadIntroducerPhoto();
			}
			
    		// Must run after all three load methods, because they fill needDownloadIds and
    		// photoNum before the URL query starts.
    		downloadPhoto();

			setIntroducerView();
    	} else {
			// A missing policy ends the screen at once. policyId is 0 when the PolicyId extra was
			// absent.
			DisplayPolicyBean policy = DisplayPolicyDB.getInstance().getSingleDisplayPolicy(policyId);
    		if(policy == null) {
    			new WarningView().toast(BanquetPromotionRegisterActivity.this, "未找到相应的活动流程！");
				finish();
    		} else {
    			// The spinner and time are set up only for a new entry. In supplement mode the
    			// spinner is hidden and tvChooseType shows the stored type instead.
    			mBanquetType = UserCodeDB.getInstance().getUserCodeNameWithDefault("DinnerType", "请选择");
				initBanquetChooser();
				edtHoldTime.setText(GpsUtils.getDateTime());
				// Fills tvCurLocation, lat, lon and, when an address is found, the banquet address
				// field.
				getCurPosition();
    		}
		}
    }

    /**
     * Copies the stored record into the read-only fields. The table count is shown as text.
     */
    private void setIntroducerView() {
		tvCurLocation.setText(mIntroducerData.getPosition());
		edtHoldTime.setText(mIntroducerData.getTime());
		edtBanquetHost.setText(mIntroducerData.getCustomerName());
		edtBanquetAddress.setText(mIntroducerData.getAddress());
		edtTableNum.setText(String.valueOf(mIntroducerData.getTableNum()));
		edtContactPhone.setText(mIntroducerData.getTel());
		// The stored type id is turned back into its "DinnerType" name, because the spinner is not
		// used in supplement mode.
		String chooseType = UserCodeDB.getInstance().getUserCodeNameById("DinnerType", mIntroducerData.getDinnerTypeId());
		tvChooseType.setText(chooseType);

		edtIntroducer.setText(mIntroducerData.getIntroducer());
		edtIntroducerPhone.setText(mIntroducerData.getIntroducerTel());
    }

    private void downloadPhoto(){
    	// With nothing to download, the restore is complete immediately. Otherwise isDownFinish
    	// becomes true in the handler, once the DOWN_FINISH count reaches photoNum, or when the
    	// URL query fails.
    	if(needDownloadIds.size() > 0) {
			String queryPhotoIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(needDownloadIds);
			if(!TextUtils.isEmpty(queryPhotoIds)) {
				UpGeneralPhotoUrlQueryProtocol.getInstance().start(queryPhotoIds, new getPhotoUrlInformer());
			}
		} else {
			isDownFinish = true;
		}
    }

	/**
	 * Handles the URL reply for needDownloadIds. On any failure it marks the restore finished so
	 * the gated buttons unlock.
	 */
	private class getPhotoUrlInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if(ack == 1 && obj != null) {
				DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
				ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
				if(photoList != null) {
					for(int i = 0; i < photoList.size(); i++) {
						String photoId = photoList.get(i).getPhotoId();
						String photoUrl = photoList.get(i).getPhotoUrl();
						// Only ids with a non-empty URL are downloaded and later send DOWN_FINISH;
						// an id without a URL gets a toast and sends DOWN_FINISH at once.
						if(!TextUtils.isEmpty(photoUrl)) {  //下载
							MarketingImageLoader.LoadPhoto(photoId, photoUrl, new MarketingImageLoader.LoaderCallBack() {
								@Override
								public void onSaveOver() {
									handler.sendEmptyMessage(DOWN_FINISH);
								}
							});
						} else {
							new WarningView().toast(BanquetPromotionRegisterActivity.this, "图片" + photoId + "下载URl失败！");
							handler.sendEmptyMessage(DOWN_FINISH);
						}
					}
					// An id that the reply leaves out has no URL either, and sends DOWN_FINISH too.
					for(int i = photoList.size(); i < needDownloadIds.size(); i++) {
						handler.sendEmptyMessage(DOWN_FINISH);
					}
				}
			} else {
				isDownFinish = true;
				new WarningView().toast(BanquetPromotionRegisterActivity.this, "照片下载失败！");
			}
		}
	}

	/**
	 * Same steps as loadGiftPhoto, with otheritem "3" instead of "2"; reportData reads the
	 * introducer photo back through that value.
	 */
	private void loadIntroducerPhoto() {
		if(!TextUtils.isEmpty(lastIntroducerPhoto)) {
			// Counted before the existence check, so every non-empty id adds one expected
			// DOWN_FINISH, whether or not a row is inserted.
			photoNum++;
			// A row is added only when no row with this uploadid exists, so opening the same
			// record again does not duplicate it.
			if(!DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", lastIntroducerPhoto)) {
				ContentValues cv = new ContentValues();
				cv.put("NO", 1);
				// The row is filed under the current register visit id, which in supplement mode
				// is the record's detail id set in onCreate.
				cv.put("visitid", PrefsSys.getRegisterVisitId());
				cv.put("uploadid", lastIntroducerPhoto);
				cv.put("isupload", 1);//未上传
				cv.put("time", GpsUtils.getDateTime());
				cv.put("eventflag", 0);//无作业事件
				cv.put("stepid", 0);//无作业事件步骤ID
				cv.put("visittype", 0);
				cv.put("subtype", 0);
				cv.put("name", lastIntroducerPhoto);
				cv.put("otheritem", String.valueOf(3));
				cv.put("remark", "签名");
				cv.put("pictype", PhotoType.SIGN_REGISTER_JUDGE.ordinal());
				DBUtils.getInstance().AddData(cv, "table_work_photomsg");
			}

			// When the bitmap is already on the device, completion is reported at once; otherwise
			// the id waits for downloadPhoto.
			Bitmap bmp = PhotoUtil.getInstance().getBitmap(lastIntroducerPhoto, true);
			if(bmp == null) {
				needDownloadIds.add(lastIntroducerPhoto);
			} else {
				handler.sendEmptyMessage(DOWN_FINISH);
			}
		}
	}
    
	/**
	 * Restores the gift signature photo under otheritem "2", the value that onResume and
	 * reportData use to find it.
	 */
	private void loadGiftPhoto(String lastGiftPhotoIds) {
		if(!TextUtils.isEmpty(lastGiftPhotoIds)) {
			photoNum++;
			if(!DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", lastGiftPhotoIds)) {
				ContentValues cv = new ContentValues();
				cv.put("NO", 1);
				cv.put("visitid", PrefsSys.getRegisterVisitId());
				cv.put("uploadid", lastGiftPhotoIds);
				cv.put("isupload", 1);//未上传
				cv.put("time", GpsUtils.getDateTime());
				cv.put("eventflag", 0);//无作业事件
				cv.put("stepid", 0);//无作业事件步骤ID
				cv.put("visittype", 0);
				cv.put("subtype", 0);
				cv.put("name", lastGiftPhotoIds);
				cv.put("otheritem", String.valueOf(2));
				cv.put("remark", "签名");
				cv.put("pictype", PhotoType.SIGN_REGISTER_JUDGE.ordinal());
				DBUtils.getInstance().AddData(cv, "table_work_photomsg");
			}

			Bitmap bmp = PhotoUtil.getInstance().getBitmap(lastGiftPhotoIds, true);
			if(bmp == null) {
				needDownloadIds.add(lastGiftPhotoIds);
			} else {
				handler.sendEmptyMessage(DOWN_FINISH);
			}
		}
	}

	/**
	 * Restores every scene photo. Each photo adds one to photoNum and either reports at once or
	 * joins needDownloadIds.
	 */
	private void loadScenePhoto(ArrayList<String> photoList) {
		int photoSceneNum = photoList.size();
		if(photoSceneNum > 0) {
			photoNum += photoSceneNum;	//可有多张现场照片
			for(int i = 0; i < photoSceneNum; i++) {
				String photoId = photoList.get(i);
				if(!DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", photoId)) {
					ContentValues cv = new ContentValues();
					// Rows are numbered from 1 in list order; for example, ids [a, b] get NO 1 and
					// 2.
					cv.put("NO", i + 1);
					cv.put("visitid", PrefsSys.getRegisterVisitId());
					cv.put("uploadid", photoId);
					cv.put("isupload", 1);//未上传
					cv.put("time", GpsUtils.getDateTime());
					// Event flag 2, object id 22 and the REGISTER_JUDGE type match getPicsum(2).
					// That lets the photo screen and onActivityResult find these rows.
					cv.put("eventflag", 2);
					cv.put("stepid", 0);//无作业事件步骤ID
					cv.put("visittype", 0);
					cv.put("subtype", 0);
					cv.put("name", photoId);
					cv.put("objid", 22);
					cv.put("pictype", PhotoType.REGISTER_JUDGE.ordinal());
					DBUtils.getInstance().AddData(cv, "table_work_photomsg");
				}

				Bitmap bmp = PhotoUtil.getInstance().getBitmap(photoId, true);
				if(bmp == null) {
					needDownloadIds.add(photoId);
				} else {
					handler.sendEmptyMessage(DOWN_FINISH);
				}
			}
		}
	}

	/**
	 * Binds mBanquetType to the spinner. The first selection callback fires with index 0 and sets
	 * mBanquetTypeId to 0.
	 */
	private void initBanquetChooser() {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.common_spinner, mBanquetType);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChooseType.setAdapter(spinnerAdapter);
		spChooseType.setPromptId(R.string.please_select);
		spChooseType.setOnItemSelectedListener(banquetChooserListener);
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		int titleResource;
		if(isSupplement) {
			titleResource = R.string.activity_supplement_introducer_detail;
		} else {
			titleResource = R.string.activity_register;
		}
		
		// Supplement mode gets no right title button. A new entry gets one that opens the
		// supplement query screen.
		if(isSupplement) {
			initLayoutAndTitle(R.layout.activity_banquet_register, titleResource, 0, leftListener, null);
		} else {
			initLayoutAndTitle(R.layout.activity_banquet_register, titleResource, R.string.supplement_introducer, leftListener, supplementListener);
		}

		tvCurLocation = (TextView)findViewById(R.id.tv_cur_location);
		tvReposition = (TextView)findViewById(R.id.tv_reposition);
		edtHoldTime = (EditText)findViewById(R.id.edt_hold_time);
		edtBanquetHost = (EditText)findViewById(R.id.edt_banquet_host);
		edtBanquetAddress = (EditText)findViewById(R.id.edt_banquet_address);
		edtTableNum = (EditText)findViewById(R.id.edt_banquet_table_num);
		edtContactPhone = (EditText)findViewById(R.id.edt_contact_phone);
		spChooseType = (Spinner)findViewById(R.id.sp_choose_type);
		tvChooseType = (TextView)findViewById(R.id.tv_choose_type);
		imgScenePhoto = (ImageView)findViewById(R.id.img_scene_photo);

		edtIntroducer = (EditText)findViewById(R.id.edt_introducer);
		edtIntroducerPhone = (EditText)findViewById(R.id.edt_introducer_phone);
		tvIntroducerGift = (TextView)findViewById(R.id.btn_introducer_gift);

		// Called after the views above are found, because setUnEdit greys and disables them.
		if(isSupplement) {
			setUnEdit();
		}
		
        mTextView = (TextView)findViewById(R.id.textview_signature);
        mImageView = (ImageView)findViewById(R.id.imageview_signature);
        mListView = (CornerListView)findViewById(R.id.listview);
        text_deliverMode = (TextView) findViewById(R.id.text_deliverMode);
        text_deliverName = (TextView) findViewById(R.id.text_deliverName);
        layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		image_title = (ImageView) findViewById(R.id.image_title);
		
		// Toggles the order list below the title. It starts expanded, since isDisplay starts as
		// true.
		layout_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDisplay) {
					isDisplay = false;
					image_title.setImageResource(R.drawable.imageview_expandlist_collpase);
					layout_bottom.setVisibility(View.GONE);
				} else {
					isDisplay = true;
					image_title.setImageResource(R.drawable.imageview_expandlist_expand);
					layout_bottom.setVisibility(View.VISIBLE);
				}
			}
		});
		
        // The adapter reads mStockInfo directly, and onResume refills that list and calls
        // notifyDataSetChanged.
        mAdapter = new StockCollectAdapter();
		mListView.setAdapter(mAdapter);
		
		// The bottom bar gets the order and gift button and the submit button. The other slots are
		// passed empty.
		initBottomButton(0, null, 0, null, R.string.order_gift, giftRegisterListener, R.string.submit, submitListener, 0, null);
	}
	
	/**
	 * Used only in supplement mode. It greys the labels, disables most inputs and the reposition
	 * link, and swaps the type spinner for a plain text view.
	 */
	private void setUnEdit() {
		TextView tvLocationTitle = (TextView)findViewById(R.id.tv_location_title);
		tvLocationTitle.setTextColor(getResources().getColor(R.color.gray));
		tvCurLocation.setTextColor(getResources().getColor(R.color.gray));
		tvReposition.setEnabled(false);
		tvReposition.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvHoldTime = (TextView)findViewById(R.id.tv_hold_time);
		tvHoldTime.setTextColor(getResources().getColor(R.color.gray));
		edtHoldTime.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvBanquetHost = (TextView)findViewById(R.id.tv_banquet_host);
		tvBanquetHost.setTextColor(getResources().getColor(R.color.gray));
		edtBanquetHost.setEnabled(false);
		edtBanquetHost.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvBanquetAddress = (TextView)findViewById(R.id.tv_banquet_address);
		tvBanquetAddress.setTextColor(getResources().getColor(R.color.gray));
		edtBanquetAddress.setEnabled(false);
		edtBanquetAddress.setTextColor(getResources().getColor(R.color.gray));
		tvBanquetAddress.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvTableNum = (TextView)findViewById(R.id.tv_banquet_table_num);
		tvTableNum.setTextColor(getResources().getColor(R.color.gray));
		edtTableNum.setEnabled(false);
		edtTableNum.setTextColor(getResources().getColor(R.color.gray));
		tvTableNum.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvContactPhone = (TextView)findViewById(R.id.tv_contact_phone);
		tvContactPhone.setTextColor(getResources().getColor(R.color.gray));
		edtContactPhone.setEnabled(false);
		edtContactPhone.setTextColor(getResources().getColor(R.color.gray));
		
		TextView tvBanquetType = (TextView)findViewById(R.id.tv_banquet_type);
		tvBanquetType.setTextColor(getResources().getColor(R.color.gray));
		// The spinner is hidden, so mBanquetTypeId stays 0, which is why fixIsFillData skips the
		// type check in supplement mode.
		spChooseType.setVisibility(View.GONE);
		tvChooseType.setVisibility(View.VISIBLE);
		View imgShow = findViewById(R.id.img_type_show);
		imgShow.setVisibility(View.INVISIBLE);
		
		TextView tvGiftRegister = (TextView)findViewById(R.id.tv_gift_register);
		tvGiftRegister.setTextColor(getResources().getColor(R.color.gray));
		TextView tvScenePhoto = (TextView)findViewById(R.id.tv_scene_photo);
		tvScenePhoto.setTextColor(getResources().getColor(R.color.gray));
	}
	
	private void initParams() {
		// Without the extra this is a new registration.
		isSupplement = getIntent().getBooleanExtra("IsSupplement", false);
		if(isSupplement) {
			mIntroducerData = (DinnerPromoteBean)getIntent().getSerializableExtra("DinnerPromote");
			if(mIntroducerData != null) {
				policyId = mIntroducerData.getPolicyId();
			} else {
				// finish() does not stop onCreate, which goes on to use mIntroducerData right
				// after this method returns.
				finish();
			}
		} else {
			// Defaults to 0 when the extra is missing.
			policyId = getIntent().getIntExtra("PolicyId", 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only a new entry with registered orders asks before leaving. Supplement mode leaves at
		// once.
		if((ActivitiesRegisterActivity.isHasOrder(22, 2) || ActivitiesRegisterActivity.isHasOrder(22, 3)) && !isSupplement) {
			openExitHintDialog();
		} else {
			if(isSupplement) {
				// Replaces the detail id stored as visit id with a fresh date-time, so later
				// screens do not file photos under the supplemented record.
				PrefsSys.setRegisterVisitId(GpsUtils.getDateTime());
			}
			finish();
		}
	}

	private void openExitHintDialog() {
		new DialogView(this, new DialogView.ConfirmListener(){
			@Override
			public void onClick() {
				finish();
			}
		}, "存在未提交订单，是否退出？").show();
	}

    /**
     * The productcode values 2 and 3 are the same subtypes used throughout this screen for
     * products, gifts and introducer gifts.
     */
    private void clearBrandAcrivitiesData() {
		DBUtils.getInstance().delete("table_work_adviceorder",
				"type = ? and productcode=?",
				new String[]{String.valueOf(22), String.valueOf(2)});
		DBUtils.getInstance().delete("table_work_adviceorder",
				"type = ? and productcode=?",
				new String[]{String.valueOf(22), String.valueOf(3)});
    }
    
    /**
     * Checks the fields in a fixed order. The first one that fails shows its toast and returns
     * false, so the user sees one message per submit.
     */
    private boolean fixIsFillData() {
    	String customerName = edtBanquetHost.getText().toString();
    	if(TextUtils.isEmpty(customerName)) {
    		new WarningView().toast(this, "请填写宴席举办人！");
    		return false;
    	}
    	
    	String address = edtBanquetAddress.getText().toString();
    	if(TextUtils.isEmpty(address)) {
			new WarningView().toast(this,  "请填写宴席地址！");	
			return false;
		}
    	
    	String tableNum = edtTableNum.getText().toString();
    	if(TextUtils.isEmpty(tableNum)) {
			new WarningView().toast(this,  "请填写宴席桌数！");	
			return false;
		}
    	
    	String tel = edtContactPhone.getText().toString();
    	if(TextUtils.isEmpty(tel)) {
			new WarningView().toast(this,  "请填写联系电话！");	
			return false;
		}
    	
    	if(!isSupplement && mBanquetTypeId == 0) {
			new WarningView().toast(this,  "请选择宴席类型！");	
			return false;
		}
    	
    	// Subtype 2 orders are required in both modes. In supplement mode they were restored from
    	// the record in initData.
    	if(!ActivitiesRegisterActivity.isHasOrder(22, 2)) {
    		new WarningView().toast(this,  "请登记购买产品及赠品！");	
    		return false;
    	}

    	// Needs at least one scene photo. In supplement mode scenePhotoIds is filled from the
    	// record, otherwise from onActivityResult.
    	if(scenePhotoIds.size() <= 0) {
    		new WarningView().toast(this,  "请执行现场拍照！");
			return false;
    	}
    	
    	// The introducer name, phone and gift are required only in supplement mode; a new entry
    	// may leave them empty.
    	if(isSupplement) {
    		String introducer = edtIntroducer.getText().toString();
        	if(TextUtils.isEmpty(introducer)) {
        		new WarningView().toast(this,  "请填写介绍人姓名！");
    			return false;
        	}
        	
        	
        	String introducerTel = edtIntroducerPhone.getText().toString();
        	if(TextUtils.isEmpty(introducerTel)) {
        		new WarningView().toast(this,  "请填写介绍人电话！");
    			return false;
        	}
        	
        	if(!ActivitiesRegisterActivity.isHasOrder(22, 3)) {
        		new WarningView().toast(this,  "请登记介绍人赠品！");	
        		return false;
        	}
    	}
    	
		return true;
	}
    
    private void openReportDialog() {
    	new DialogView(this, new DialogView.ConfirmListener(){
			@Override
			public void onClick() {
				// The progress dialog is shown before reportData so the reply informer always
				// finds a dialog to close.
				showReportProgressDialog();
				reportData();
			}
		}, "是否提交数据?").show();
	}
    
    private void reportData() {
    	// Starts from an empty list so only the ids collected in this submit are uploaded
    	// afterwards.
    	uploadPhotoIds.clear();
    	if(!isSupplement) {
    		String time = edtHoldTime.getText().toString();
    		String customerName = edtBanquetHost.getText().toString();
    		String tel = edtContactPhone.getText().toString();
    		String address = edtBanquetAddress.getText().toString();
    		String tableNumStr = edtTableNum .getText().toString();
			// Stays 0 for an empty field. fixIsFillData has already required a value, so this
			// covers only a direct call.
			int tableNum = 0;
			if(!TextUtils.isEmpty(tableNumStr)) {
				tableNum = GpsUtils.strToInt(tableNumStr);
			}

    		// Product order details use (22, 0, 2), while the gift uses (22, 2, 2) and the
    		// introducer gift (22, 2, 3).
    		String order = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 0, 2);
    		String gift = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 2, 2);
    		int deliverMode = ActivitiesRegisterActivity.getRegisterDeliverMode(22, 2);
    		int deliverId = ActivitiesRegisterActivity.getRegisterDeliverId(22, 2);
    		
    		String photo = MarketingPromotionActivity.getPhotoStrByPhotoArr(scenePhotoIds);
    		// All scene photos are queued for upload, then the gift and introducer signatures if
    		// they exist.
    		uploadPhotoIds.addAll(scenePhotoIds);

			String giftPhoto = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(2));
			if(!TextUtils.isEmpty(giftPhoto)) {
				uploadPhotoIds.add(giftPhoto);
			}
				
			String position;
			if(TextUtils.isEmpty(curPosition)) {
				// If no address was found when the screen opened or was repositioned, a fresh
				// reading is taken now.
				position = GpsBaidu.getInstance().getPositionAddress();
			} else {
				position = curPosition;
			}
			
			String introducer = edtIntroducer.getText().toString();
			String introducerTel = edtIntroducerPhone.getText().toString();
			String introducerGift = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 2, 3);
			String introducerPhoto = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(3));
			if(!TextUtils.isEmpty(introducerPhoto)) {
				uploadPhotoIds.add(introducerPhoto);
			}
			
			// lat and lon are the values from the last getCurPosition call, or 0 if it never ran.
			UpDinnerPromoteAddProtocol.getInstance().startReport(policyId, time, customerName, tel, 
					address, tableNum, mBanquetTypeId, order, gift, deliverMode, deliverId, photo, giftPhoto, position,
					lat, lon, introducer, introducerTel, introducerGift, introducerPhoto, new UpDinnerPromoteAddInformer());
    	} else {
    		// Sends only the introducer fields with the record's detail id. The other restored
    		// data is not sent again.
    		String introducer = edtIntroducer.getText().toString();
			String introducerTel = edtIntroducerPhone.getText().toString();
			String introducerGift = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 2, 3);
			String introducerPhoto = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(3));
			if(!TextUtils.isEmpty(introducerPhoto)) {
				uploadPhotoIds.add(introducerPhoto);
			}
			UpIntroducerAddProtocol.getInstance().startReport(policyId, mIntroducerData.getDetailId(),
					introducer, introducerTel, introducerGift, introducerPhoto, new IntroducerAddInformer());
    	}
    }
    
    private void showReportProgressDialog() 
	{
		// A dialog is created only when none is open, so repeated calls do not stack dialogs.
		if(mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.please_wait), 
					"提交中……");

			mProgressDialog.setCancelable(true);
			// Cancelling the dialog stops the report that matches the current mode.
			// Dialog.cancel() in cancelReportProgressDialog also runs this listener after a reply.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if(isSupplement) {
						UpIntroducerAddProtocol.getInstance().stopReport();
					} else {
						UpDinnerPromoteAddProtocol.getInstance().stopReport();
					}
				}
			});
		}
	}
    
    private void cancelReportProgressDialog()
	{
		if(mProgressDialog != null)
		{
			mProgressDialog.cancel();
			// Cleared so the next submit creates a new dialog.
			mProgressDialog = null;
		}
	}
    
    //现场拍照
	private void goToTakePhoto(int feeType)
	{
		PicSumInfo mPicSum = getPicsum(feeType);
		Intent intent = new Intent();		
		Bundle bundle = new Bundle();
		// Allows between 1 and 10 photos. subType goes directly on the intent, while the other
		// values travel in the bundle; both end up in the intent extras.
		bundle.putInt("MinNum", 1);//允许范围 1-10张
		bundle.putInt("MaxNum", 10);
		intent.putExtra("subType", 2);
		bundle.putSerializable("PicSum", mPicSum);
		bundle.putBoolean("bDisabled", bDisabled);
		intent.putExtras(bundle);
		intent.setClass(this, MultiPhotoActivity.class);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * Builds the key that identifies scene photos: REGISTER_JUDGE type, object 22, the given event
	 * flag and the current register visit id.
	 */
	private PicSumInfo getPicsum(int feeType){
		PicSumInfo mPicSum = new PicSumInfo();
		mPicSum.setPicType(PhotoType.REGISTER_JUDGE.ordinal());
		mPicSum.setObjId(22);
		mPicSum.setEventFlag(feeType);
		mPicSum.setVisitId(PrefsSys.getRegisterVisitId());
		return mPicSum;
	}
    
	private void getCurPosition() {
    	//位置定位
    	lon = GpsBaidu.getInstance().getBaiduLon();
		lat = GpsBaidu.getInstance().getBaiduLat();
    	curPosition = GpsBaidu.getInstance().getPositionAddress();
    	// An empty address leaves curPosition empty and the address field unchanged. A found
    	// address overwrites whatever the user typed in the banquet address field.
    	if(TextUtils.isEmpty(curPosition))    {
    		tvCurLocation.setText("未知位置");
    	} else {
    		tvCurLocation.setText(curPosition);
    		edtBanquetAddress.setText(curPosition);
    	}
    }
    
    /**
     * The count check repeats the callers' check, so an empty list never starts the service.
     */
    private void startSendPhoto() {
		if(uploadPhotoIds.size() > 0) {
			ActivitiesRegisterActivity.setPhotoStatus(uploadPhotoIds, 1);
			PrefsSys.setStorePhotoNum(uploadPhotoIds.size());
			Intent serviceIntent = new Intent();
			// The service receives the ids as a String array under "PhotoIds". The count is also
			// stored in PrefsSys before the service starts.
			serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(uploadPhotoIds));
			serviceIntent.setClass(this, UploadPhotoService.class);
			startService(serviceIntent);
		}
	}
    
    private TextView mTextView;
	private ImageView mImageView;
	private StockCollectAdapter mAdapter;
	private CornerListView mListView;
	/**
	 * Filled in onResume from the type 22, subtype 2 order rows, and read directly by
	 * StockCollectAdapter.
	 */
	private List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
	/**
	 * Null whenever no submit dialog is open. showReportProgressDialog and
	 * cancelReportProgressDialog rely on that.
	 */
	private Dialog mProgressDialog;
	private TextView text_deliverMode;
	private TextView text_deliverName;
	private LinearLayout layout_order;
	private String mSignatureId;
	private LinearLayout layout_title;
	private LinearLayout layout_bottom;
	private ImageView image_title;
	/**
	 * Tracks whether the order list under the title is expanded. It starts as true, matching a
	 * visible list.
	 */
	private boolean isDisplay = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the gift register screen shows the current rows
		// without any other refresh.
		AdviceOrderDB.getInstance().fillRegisterStoreData(mStockInfo, 22, 2);
		if (mStockInfo.size() > 0) {
			layout_order.setVisibility(View.VISIBLE);
			// The signature is looked up with otheritem "2", the same value loadGiftPhoto writes
			// for a restored gift photo.
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), "2");
			if(TextUtils.isEmpty(mSignatureId)) {
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
			}
			
			mAdapter.notifyDataSetChanged();
			
			// The key is built by string concatenation: 22 + "" + 2 gives "222", not the sum 24.
			String value = VisitOtherDB.getInstance().getOtherSingleContent(22 + "" + 2, VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
			if(!TextUtils.isEmpty(value)) {
				String name = UserCodeDB.getInstance().getUserCodeNameById("DeliverMode", GpsUtils.strToInt(value));
				text_deliverMode.setText(name);
			}
			// The stored value is a deliverer id, turned into a franchiser name for display.
			String fanValue = VisitOtherDB.getInstance().getOtherSingleContent(22 + "" + 2, VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			if(!TextUtils.isEmpty(fanValue)) {
				String name = FranchiserDB.getInstance().getFranchiserName(GpsUtils.strToInt(fanValue));
				text_deliverName.setText(name);
			}
		} else {
			layout_order.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one three-line row for each entry in mStockInfo.
	 */
	public class StockCollectAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mStockInfo.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mStockInfo.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Uses the list position as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return HandlerOrderLayout(position, convertView);
		}

		class ViewHolder
		{
			TextView mTextView1;
			TextView mTextView2;
			TextView mTextView3;
			TextView mTextView4;
			TextView mTextView5;
			TextView mTextView6;
			TextView mTextView7;
			TextView mTextView8;
			TextView mTextView9;
			TextView mTextView10;
			TextView mTextView11;
			TextView mTextView12;
			View mLayoutThirdLine;
			View mLayoutFourLine;
			TextView tv_display_title;
			TextView tv_display_conent;
			TextView tv_display_units;
			ImageView mImageView;
		}

		/**
		 * Reuses the row view through its ViewHolder. Only ten of the twelve text fields are bound
		 * here.
		 */
		private View HandlerOrderLayout(int position, View convertView)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(BanquetPromotionRegisterActivity.this).inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_4);
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_5);
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_three_line_item_6);
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_three_line_item_7);
				holder.mTextView8 = (TextView) convertView.findViewById(R.id.text_three_line_item_8);
				holder.mTextView9 = (TextView) convertView.findViewById(R.id.text_three_line_item_9);
				holder.mTextView10 = (TextView) convertView.findViewById(R.id.text_three_line_item_10);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.image_three_line_item);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is reset first because a recycled view may still carry the gift settings
			// from a different row.
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mTextView4.setVisibility(View.VISIBLE);
			holder.mTextView5.setVisibility(View.VISIBLE);
			holder.mTextView9.setVisibility(View.VISIBLE);
			holder.mTextView10.setVisibility(View.VISIBLE);

			ContentValues cv = (ContentValues) getItem(position);

			int commodityID = cv.getAsInteger("commodityid");
			// Id 0 marks a special item. Its name comes from "commdityname" and its count is shown
			// without units.
			if (commodityID == 0) // 特殊商品
			{
				String commodityName = cv.getAsString("commdityname");
				String commodityNum = cv.getAsString("bignum");
				holder.mTextView1.setText(commodityName);
				holder.mTextView2.setText(getResources().getString(R.string.number));
				holder.mTextView3.setText(commodityNum);
			}
			else
			{
				String[] str = CommodityDB.getInstance().getCommodityNameScale(commodityID);

				holder.mTextView1.setText(str[0] + str[1]);
				
				holder.mTextView2.setText(getResources().getString(R.string.number));

				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);

				String bigNum = cv.getAsString("bignum");
				String smallNum = cv.getAsString("smallnum");
				String bigPrice = cv.getAsString("bigprice");
				String smallPrice = cv.getAsString("smallprice");

				// With one unit only the large quantity and price are shown, and only when both
				// are present.
				if (units.length == 1)
				{
					if(bigNum != null && bigNum.length() != 0)
					{
						if(bigPrice != null && bigPrice.length() != 0) {
							holder.mTextView3.setText(bigNum + units[0]);
							holder.mTextView10.setText(bigPrice + getResources().getString(R.string.visit_singleprice) + units[0]);
						}
					}
				}
				else
				{
					String extra = "";
					String priceUnitDesc = getResources().getString(R.string.visit_singleprice);
					String bigPriceStr = bigPrice + priceUnitDesc + units[0];
					String smallPriceStr = smallPrice + priceUnitDesc + units[1];
					
					// With two units the quantity joins both parts; for example, bigNum 2,
					// smallNum 3 and units box and bottle give "2box3bottle". Without a large
					// quantity and price only the small part is shown.
					if(bigNum != null && bigNum.length() != 0 && bigPrice != null && bigPrice.length() != 0)
					{
						if(smallNum != null && smallNum.length() != 0 && smallPrice != null && smallPrice.length() != 0)
						{
							extra = bigPriceStr + "  " + smallPriceStr;
							holder.mTextView3.setText(bigNum + units[0] + smallNum + units[1]);
						}
						else
						{
							extra = bigPriceStr;
							holder.mTextView3.setText(bigNum + units[0]);
						}
					}
					else
					{
						extra = smallPriceStr;
						holder.mTextView3.setText(smallNum + units[1]);
					}

					holder.mTextView10.setText(extra);
					holder.mTextView4.setText(getResources().getString(R.string.visit_small_sum));

					String priceUnit = getResources().getString(R.string.visit_priceunit);
					// The subtotal comes from AdviceOrderDB.getTotalPrice using both quantities
					// and prices.
					holder.mTextView5.setText(AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice) + priceUnit);
					holder.mTextView9.setText(R.string.visit_singleprice_hint);
				}
			}
			
			// 判断是否赠品
			String commodityType = cv.getAsString("commoditytype");
			// Type "1" or "2" marks a gift row. It gets a gift icon and no subtotal or price.
			if (commodityType != null && (commodityType.equals("1") || commodityType.equals("2")))
			{
				if(commodityID != 0) {
					String bigNum = cv.getAsString("bignum");
					String smallNum = cv.getAsString("smallnum");
					String bigPrice = cv.getAsString("bigprice");
					String smallPrice = cv.getAsString("smallprice");
					
					String units[] = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
					if(units.length == 1)
					{
						// Gift quantities skip "0" values, so a gift of 0 large and 5 small units
						// shows only the small part.
						if(bigNum != null && bigNum.length() != 0 && !bigNum.equals("0"))
						{
							holder.mTextView3.setText(bigNum + units[0]);
						}
					}
					else
					{
						if(bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")) {
							if(smallNum != null && smallNum.length() != 0 && !smallNum.equals("0"))
							{
								holder.mTextView3.setText(bigNum + units[0] + smallNum + units[1]);
							}
							else
							{
								holder.mTextView3.setText(bigNum + units[0]);
							}
						} else {
							holder.mTextView3.setText(smallNum + units[1]);
						}
					}
				}
			
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_gift_order));
				
				holder.mTextView4.setVisibility(View.GONE);
				holder.mTextView5.setVisibility(View.GONE);
				// The price fields become INVISIBLE rather than GONE, so they keep their space in
				// the row.
				holder.mTextView9.setVisibility(View.INVISIBLE);
				holder.mTextView10.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode)
		{
			// Runs whatever the result code is. The scene photo list is always reread from the
			// photo table with the same key, so photos deleted on the photo screen drop out.
			case TAKE_PHOTO:
				PicSumInfo mPicSum = getPicsum(2);
				ArrayList<String> ids = PhotoMsgDB.getInstance().getPhotoIdByPicsum(mPicSum);	
				scenePhotoIds.clear();
				scenePhotoIds.addAll(ids);	
				if(scenePhotoIds.size()>0)
				{
					Bitmap sceneBitmap = PhotoUtil.getInstance().getBitmap(scenePhotoIds.get(0));
					// A missing bitmap shows a toast and the placeholder image, but the id stays
					// in scenePhotoIds.
					if(sceneBitmap != null) {
						imgScenePhoto.setImageBitmap(sceneBitmap);
					} else {
						new WarningView().toast(this, "未找到图片！");
						imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}
				else
				{
					// With no photos the placeholder returns, and fixIsFillData will block the
					// submit.
					imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);
				}
			break;
			default:
				break;
		}
	}
}
