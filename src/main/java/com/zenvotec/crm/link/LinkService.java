/*
 * Keeps a background service alive that samples the device position into a local store, uploads
 * the stored points, and polls the server for approvals, notices, route-plan checks, log-upload
 * requests and delivery tasks. Four timers drive the work: the link timer uploads and records
 * network flow, the collect timer samples positions, the query timer runs the permission-gated
 * polls, and the task timer fetches delivery tasks. Each server reply arrives in an inner Informer
 * class, which may show a prompt activity, start another service or chain a further upload. A
 * partial wake lock is held from creation until destruction, and destruction can post a message
 * that starts the service again.
 */
package com.zenvotec.crm.link;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.declareapprove.ApproveProtocol;
import com.zenvotec.crm.declareapprove.DnGroupAttendanceReportNumQueryProtocol;
import com.zenvotec.crm.deliverorder.activity.DeliverOrderTabActivity;
import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.crm.deliverorder.db.DeliverTaskAndOrderDB;
import com.zenvotec.crm.deliverorder.interfaces.DialogCommDoneCallback;
import com.zenvotec.crm.deliverorder.untils.DialogComm;
import com.zenvotec.crm.login.RunLogDB;
import com.zenvotec.crm.network.NetworkFlowDB;
import com.zenvotec.crm.notices.DnNoticeNumQueryProtocol;
import com.zenvotec.crm.notices.NoticeProtocol;
import com.zenvotec.crm.routeplan.CalendarCheckAck;
import com.zenvotec.crm.routeplan.CalendarCheckProtocol;
import com.zenvotec.crm.views.ShowPromptDialogActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.worklog.DnNeedLogProtocol;
import com.zenvotec.crm.worklog.UpNeedLogProtocol;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.crm.worklog.WorklogService;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkService extends Service implements DialogCommDoneCallback{
	private static final String TAG = LinkService.class.getSimpleName();
	private static final int HEARTBEAT_PERIOD = 300 * 1000; // 300s
	private static final int COLLECT_PRRIOD = 30 * 1000; // 30s
	private static final int QUERY_PERIOD = 300 * 1000; // 300s
	private Timer mLinkTimer = null;
	private Timer mCollectTimer = null;
	private Timer mQueryTimer = null;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Set to false the first time restartPhone sees the user-name-changed flag, so that the flag
	 * blocks only one day-change exit.
	 */
	private boolean mIsFirst = true;

	private int mHeartBeatPeriod;
	private int mCollectPeriod;

	/**
	 * Last position written to LinkPosDB; collectPos compares against it to skip identical
	 * samples.
	 */
	private JSONObject mLastPos = null;

	/**
	 * Message code that LinkStopHandler reacts to by starting this service again.
	 */
	private static final int ILLEGAL_STOP = 100;
	private LinkStopHandler mLinkStopHandler = new LinkStopHandler();

	private Timer mTaskTimer=null;
	
    private static final int QUERY_PERIOD_ORDER = 300 * 1000; // 300s
    
    private DialogComm taskDialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initTimer();
		acquireWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_STICKY;
		} else {
			YXLog.e(TAG, "onStartCommand");
			sendLAData();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * A nonzero stored interval sets the collect period to interval*1000 and the heartbeat to ten
	 * times that. For example, 15 gives 15000 and 150000, while 0 falls back to 300000 and 30000.
	 */
	private void initTimer() {
		int intervalTime = PrefsSys.getGpsInterval();
		if (intervalTime == 0) {
			mHeartBeatPeriod = HEARTBEAT_PERIOD;
			mCollectPeriod = COLLECT_PRRIOD;
		} else {
			mHeartBeatPeriod = intervalTime * 10 * 1000;
			mCollectPeriod = intervalTime * 1000;
		}

		// Each heartbeat uploads positions (which also runs the day-change check), records network
		// flow and saves the phone status.
		mLinkTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object obj) {
				sendLAData();
				saveFlowToDB();

				RunLogDB.getInstance().savePhoneStatusToDatabase(false);
			}
		});
		mLinkTimer.start(mHeartBeatPeriod);

		mCollectTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object obj) {
				collectPos(false);
			}
		});
		mCollectTimer.start(mCollectPeriod);

		// 轮询审批、公告、线路计划及日志上传请求
		mQueryTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object obj) {
				if (PrefsSys.getRight().contains("M_KQSP")) {
					ApproveProtocol.getInstance().startQueryApproveNum(new ApproveQueryInformer());
				}
				if (PrefsSys.getRight().contains("M_XXGG")) {
					NoticeProtocol.getInstance().startQueryAmountNotice(new NoticeQueryInformer());
				}
				if (PrefsSys.getRight().contains("M_XLJH")) {
					CalendarCheckProtocol.getInstance().startCalendarCheckQuery(new CalendarCheckQueryInformer());
				}
				UpNeedLogProtocol.getInstance().startNeedLog(new NeedLogInformer());
			}
		});
		mQueryTimer.start(QUERY_PERIOD);
		
		mTaskTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object obj) {
			queryOrderList();
			}
		});
		mTaskTimer.start(QUERY_PERIOD_ORDER);
		
		// Runs one task query at once instead of waiting a full task-timer period.
		queryOrderList();
		
		// The dialog gets this service as both its context and its confirm/cancel callback.
		taskDialog=new DialogComm(this, this, true);
		
	}
	/**
	 * Requests delivery tasks for the 30 days before the current date through the current date;
	 * the reply goes to QueryOrderInformer.
	 */
	public void queryOrderList(){
		BaseDbIoProtocol mBaseDbIoProtocol=new BaseDbIoProtocol("P_DeliverTaskListQuery_M", new QueryOrderInformer());
		mBaseDbIoProtocol.startDbBaseProcess(0, GpsUtils.getNextDateString(GpsUtils.getDate(), -30), GpsUtils.getDate(), 1,11);
	}
	
	/**
	 * Passes 2 when Wi-Fi is connected and 1 otherwise, so flow is recorded by network kind.
	 */
	private void saveFlowToDB() {
		int networkType;
		if (NetWork.isWifiConnected(this)) {
			networkType = 2;
		} else {
			networkType = 1;
		}
		NetworkFlowDB.getInstance().saveNetworkFlow(networkType);
	}

	/**
	 * Periodic samples identical to the last saved one, compared as JSON strings, are skipped. An
	 * end position (isEndPos true) is always saved so the upload carries the latest point.
	 */
	private void collectPos(boolean isEndPos) {
		JSONObject pos = Position.getPosJSONObject();
		if (pos == null) {
			YXLog.e(TAG, "collect pos fail");
			return;
		}
		if (!isEndPos && mLastPos != null) { // 判断条件是否满足存储位置信息到数据库
			String lastPosStr = mLastPos.toString();
			String posStr = pos.toString();
			if (lastPosStr.equals(posStr)) {
				return;
			}
		}
		LinkPosDB.getInstance().saveDataToDB(pos);
		// Updated only after a save, so skipped duplicates never move the reference point.
		mLastPos = pos;
	}

	/**
	 * Uploads only with a network connection, stopping any running link before starting a new one.
	 * The day-change check runs whether or not anything was sent.
	 */
	private void sendLAData() {
		JSONArray posArray;
		if (NetWork.isNetWorkConnected()) {
			collectPos(true);	// 发送之前保存最后一点的位置信息
			posArray = LinkPosDB.getInstance().getDataFromDB(true);
			if (posArray != null && posArray.length() > 0) {
				YXLog.e(TAG, "sendLAData");
				LinkProtocol.getInstance().stopLink();
				LinkProtocol.getInstance().startLink(posArray, new LinkInformer());
			}
		}
		restartPhone();
	}

	/**
	 * When the work date differs from the stored system date, the app exits unless a user-name
	 * change was just flagged. In that case, or when 2000-01-01 is not reported as before the
	 * stored date, only the stored date is updated.
	 */
	private void restartPhone() {
		boolean isCanExist = true;
		// Consumes the user-name-changed flag once, so the first day change after it updates the
		// date instead of exiting.
		if (mIsFirst && PrefsSys.getIsChangeUserName()) {
			isCanExist = false;
			mIsFirst = false;
			PrefsSys.setIsChangeUserName(false);
		}
		
		if(!GpsUtils.getWorkDate().equals(PrefsSys.getSystemDate())) { 
			// 日期已变更
			YXLog.e(TAG, "exittttttt");
			if(!GpsUtils.isStartDateBeforeEndDate("2000-01-01", PrefsSys.getSystemDate())) {
				PrefsSys.setSystemDate(GpsUtils.getWorkDate());
			}else if(isCanExist) {
				YXLog.e("LinkService", "next day, exit app!");
				StringBuffer sb=new StringBuffer();
				sb.append("--next day, exit app!--curdate:"+GpsUtils.getDate()+" lastdate:"+PrefsSys.getSystemDate());
				WorklogManage.saveWorklog(0, 0, sb.toString(), 1);
				CrmApplication.getApp().exitApp();
			}else {
				PrefsSys.setSystemDate(GpsUtils.getWorkDate());
			}
		}
	}

	@Override
	public void onDestroy() {
		if (null != mLinkTimer) {
			mLinkTimer.stop();
			mLinkTimer = null;
		}
		if (null != mCollectTimer) {
			mCollectTimer.stop();
			mCollectTimer = null;
		}
		if (null != mQueryTimer) {
			mQueryTimer.stop();
			mQueryTimer = null;
		}
		if (null != mTaskTimer) {
			mTaskTimer.stop();
			mTaskTimer = null;
		}
		releaseWakeLock();

		// For web or offline logins, posts ILLEGAL_STOP so the handler starts the service again
		// after this destroy finishes.
		if (PrefsSys.getIsWebLogin() || PrefsSys.getIsOfflineLogin()) {
			YXLog.e(TAG, "link service send msg");
			Message msg = mLinkStopHandler.obtainMessage();
			msg.what = ILLEGAL_STOP;
			mLinkStopHandler.sendMessage(msg);
		}
		super.onDestroy();
	}

	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The partial lock keeps the CPU running for the timers with the screen off. It is
			// acquired without a timeout and held until releaseWakeLock runs in onDestroy.
			mWakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void showPromptDialog(int type) {
		showPromptDialog(type, null);
	}

	/**
	 * NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP reuses the
	 * prompt if it is already on top. Callers pass type 0 for notices, 1 for approvals and 2 for
	 * route-plan checks.
	 */
	private void showPromptDialog(int type, String time) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PromptType", type);
		// The timestamp extra is added only when non-empty.
		if (!TextUtils.isEmpty(time)) {
			intent.putExtra("TimeStamp", time);
		}
		intent.setClass(this, ShowPromptDialogActivity.class);
		startActivity(intent);
	}

	/**
	 * A reply asking for a log upload with a ten-character date starts WorklogService for that
	 * date.
	 */
	private class NeedLogInformer implements Informer {
		public void informer(int result, AppType obj) throws IOException {
			switch (result) {
			case 1: {
				DnNeedLogProtocol mResult = (DnNeedLogProtocol) obj;
				if (mResult != null && mResult.getIsUpLog() == 1) {
					String date=mResult.getDate();
					if(date!=null && date.length()==10){
						Intent serviceIntent = new Intent();
						Context context=CrmApplication.getAppContext();
						serviceIntent.setClass(context, WorklogService.class);
						serviceIntent.putExtra("Date", date);
						context.startService(serviceIntent);
					}
				}
			}
				break;
			// Result 106 stops the link and query timers but leaves the collect and task timers
			// running, then shows a warning.
			case 106:
				mLinkTimer.stop();
				mQueryTimer.stop();
				WarningView warn = new WarningView();
				warn.toast(LinkService.this, result, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * After a successful upload, deletes the sent rows and sends any rows still stored at once,
	 * restarting the heartbeat timer. The chain repeats until the store has nothing left.
	 */
	private class LinkInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			switch (result) {
			case 1:
				DnLAProtocol linkResult = (DnLAProtocol) obj;
				if (linkResult == null) {
					break;
				} else { // 发送成功
					LinkPosDB.getInstance().delUploadedDataFromDB();
					JSONArray posArray = LinkPosDB.getInstance().getDataFromDB(false);
					if (posArray != null && posArray.length() > 0) {
						YXLog.e(TAG, "send at once");
						LinkProtocol.getInstance().startLink(posArray, new LinkInformer());
						mLinkTimer.start(mHeartBeatPeriod);
					}
				}
				break;
			case 106:
				mLinkTimer.stop();
				mQueryTimer.stop();
				WarningView warn = new WarningView();
				warn.toast(LinkService.this, result, null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Acts only when the latest create time differs from the stored one. It then saves that time
	 * and the amount, and a positive amount triggers the approval prompt plus a 2500 ms vibration.
	 */
	private class ApproveQueryInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			switch (result) {
			case 1:
				DnGroupAttendanceReportNumQueryProtocol queryApproveResult = (DnGroupAttendanceReportNumQueryProtocol) obj;
				if (queryApproveResult != null) {
					String time = queryApproveResult.getLatestCreateTime();
					if (!PrefsSys.getUnapproveItemTimestamp().equals(time)) {
						PrefsSys.setUnapproveItemTimestamp(time);

						int newApproveNum = queryApproveResult.getAmount();
						PrefsSys.setOldNeedApproveNum(newApproveNum);

						YXLog.v(TAG, "approveCount = " + newApproveNum);

						if (newApproveNum > 0) {
							showPromptDialog(1);
							((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(2500);
						}
					}
				}
				break;
			case 106:
				mLinkTimer.stop();
				mQueryTimer.stop();
				WarningView warn = new WarningView();
				warn.toast(LinkService.this, result, null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Always stores the unread count, but prompts only when the count is positive and the reply's
	 * time string sorts lexicographically after the stored notice time.
	 */
	private class NoticeQueryInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			switch (result) {
			case 1:
				DnNoticeNumQueryProtocol queryNoticeResult = (DnNoticeNumQueryProtocol) obj;
				if (queryNoticeResult != null) {
					int unReadNum = queryNoticeResult.getUnreadAmount();
					String time = queryNoticeResult.getLastModified();

					PrefsSys.setUnreadNoticeNum(unReadNum);
					if (unReadNum > 0 && !TextUtils.isEmpty(time)) {
						if (time.compareTo(PrefsSys.getNoticeTime()) > 0) {
							showPromptDialog(0, time);
							((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(2500);
						}
					}
				}
				break;
			case 106:
				mLinkTimer.stop();
				mQueryTimer.stop();
				WarningView warn = new WarningView();
				warn.toast(LinkService.this, result, null);
				break;
			default:
				break;
			}
		}
	}

	private class CalendarCheckQueryInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			switch (result) {
			case 1:
				CalendarCheckAck dnAck = (CalendarCheckAck) obj;
				// A positive check with at least one id shows the route-plan prompt and sends the
				// same ids back as an acknowledgement.
				if (dnAck != null && dnAck.getAck() == 1 && dnAck.getIds().length() > 0) {
					showPromptDialog(2);
					CalendarCheckProtocol.getInstance().startCalendarCheckAck(dnAck.getIds());
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(2500);
				}
				break;
			case 106:
				mLinkTimer.stop();
				mQueryTimer.stop();
				WarningView warn = new WarningView();
				warn.toast(LinkService.this, result, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so the
	 * restart runs on that thread after onDestroy returns.
	 */
	public class LinkStopHandler extends Handler {
		public LinkStopHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ILLEGAL_STOP) {
				YXLog.e(TAG, "recv link service close msg");
				WorklogManage.saveWorklog(0, 0, "recv link service close msg", 1);
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(LinkService.this, LinkService.class);
				LinkService.this.startService(serviceIntent);
			}
		}
	}
	/**
	 * Handles the task-list reply only when both acks are 1 and the result text is non-empty.
	 */
	protected class QueryOrderInformer implements Informer {
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1 && obj instanceof DnDbIoProtocol) {
				final DnDbIoProtocol result = (DnDbIoProtocol) obj;
				String resultStr=result.getResult();
				if(result.getAck() == 1 && resultStr!=null && resultStr.length()>0){
				List<DeliverTaskAndOrderBean> newTaskList=new ArrayList<DeliverTaskAndOrderBean>();
				// The local list is read before the new reply is saved, so the comparison below is
				// against tasks known before this query.
				List<DeliverTaskAndOrderBean> localTaskList=DeliverTaskAndOrderDB.getInstance().getAllDeliverTask();
				List<DeliverTaskAndOrderBean> dttList=new ArrayList<DeliverTaskAndOrderBean>();
				DeliverTaskAndOrderDB.getInstance().parserDeliverTaskAndOrder(resultStr,
						(ArrayList<DeliverTaskAndOrderBean>) dttList, true);
				DeliverTaskAndOrderDB.getInstance().saveDeliverTaskAndOrder(dttList);
				// Only beans of type 1 are counted as tasks.
				for(DeliverTaskAndOrderBean bean:dttList){
					if(bean.getType() == 1){
						newTaskList.add(bean);
					}
				}
				int finishCount=0;
				if(localTaskList!=null && localTaskList.size()>0){
					
				if(newTaskList!=null&&newTaskList.size()>0){
				// Counts new tasks whose task number already exists locally. For example, 5 new
				// tasks with 3 already known give finishCount 3 and a prompt for 2.
				for (DeliverTaskAndOrderBean newTaskBean : newTaskList) {
					for (DeliverTaskAndOrderBean localTaskBean : localTaskList) {
						if (newTaskBean.getTaskNo().equals(localTaskBean.getTaskNo())) {
							finishCount++;
							break;
						}
					}
				}
				if (finishCount < newTaskList.size()) {
					String string = "您目前共有" + (newTaskList.size() - finishCount) + "笔任务单待执行";
					taskDialog.show(string);
				}
				}
				}else if(dttList!=null && dttList.size()>0){
					String string = "您目前共有" + newTaskList.size() + "笔任务单待执行";
					taskDialog.show(string);
				}
				
			}
			}
		}
	}

	/**
	 * Confirming the task dialog opens the delivery order tabs, using the same new-task and
	 * single-top flags as the prompt dialogs.
	 */
	@Override
	public void dialogCommConfirm(String result) {
		
		//在service上下文弹出框需要如下属性 
		Intent intent = new Intent(LinkService.this, DeliverOrderTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Cancelling the task dialog takes no action in this service.
	 */
	@Override
	public void dialogCommCancel() {
		
	}
}
