/*
 * Shows one notice using the values in the launching intent. When the notice arrives unread, it
 * marks it read locally, refreshes the unread total in PrefsSys, sends the read receipt and
 * returns the list position as its result. The annex button appears only when a file name is
 * given. Pressing it opens the cached copy, or first downloads the annex through NoticeProtocol;
 * AnnexInformer then writes the reply to disk before the viewer opens.
 */
package com.zenvotec.crm.notices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通知详情：显示标题、日期和内容，未阅的通知标记为已阅并回执服务器；有附件时下载后打开附件页面。
 * 返回 operatedPosition 供通知列表刷新该行
 */
public class NoticeDetailActivity extends UniversalUIActivity {
	/**
	 * mID and mFile together name the cached annex file, so both must be set before getAnnexFile
	 * is used.
	 */
	private int mID;
	private String mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.notice_detail_activity, R.string.notices_noticedetailactivity, 0, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);

		Intent intent = getIntent();
		mID = intent.getIntExtra("mID", 0);
		mFile = intent.getStringExtra("mFile");
		((TextView) findViewById(R.id.text_notice_title)).setText(intent.getStringExtra("mTitle"));
		((TextView) findViewById(R.id.text_notice_date)).setText(intent.getStringExtra("mDate"));
		((TextView) findViewById(R.id.text_notice)).setText(intent.getStringExtra("mContent"));

		Button annex = (Button) findViewById(R.id.button_annex);
		if (TextUtils.isEmpty(mFile)) {
			annex.setVisibility(View.GONE);
		} else {
			annex.setVisibility(View.VISIBLE);
			annex.setText(getString(R.string.notices_noticedetailactivity_annex, mFile));
			annex.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					openAnnex();
				}
			});
		}

		// A missing mReadState defaults to 1, so the receipt is sent only when the caller passes
		// 0.
		if (intent.getIntExtra("mReadState", 1) == 0) {
			NoticeDB.getInstance().setRead(mID);
			// Recounted after setRead, so the stored total already excludes this notice.
			PrefsSys.setUnreadNoticeNum(NoticeDB.getInstance().getUnreadNoticeCount());
			// With a null informer, the reply to the receipt is not handled on this page.
			NoticeProtocol.getInstance().startReadNotice(mID, null);
			// The result is set only on this path; opening a notice that is already read leaves
			// the default RESULT_CANCELED.
			Intent result = new Intent();
			result.putExtra("operatedPosition", intent.getIntExtra("position", 0));
			setResult(RESULT_OK, result);
		}
	}

	private File getAnnexFile() {
		// Example: notice 7 with the file a.txt maps to Constant.UPDATE_NOTICEFILE followed by
		// 7_a.txt, so files of the same name from different notices do not overwrite each other.
		return new File(Constant.UPDATE_NOTICEFILE + mID + "_" + mFile);
	}

	/**
	 * 附件已下载则直接打开，否则先向服务器下载
	 */
	private void openAnnex() {
		if (getAnnexFile().exists()) {
			showAnnex();
		} else {
			NoticeProtocol.getInstance().startQueryAnnex(mID, new AnnexInformer());
		}
	}

	private void showAnnex() {
		Intent intent = new Intent(this, NoticeAnnexDetailActivity.class);
		intent.putExtra("FilePath", getAnnexFile().getPath());
		startActivity(intent);
	}

	private class AnnexInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			// Any result other than 1 is shown as a toast built from that result, and nothing is
			// written.
			if (result != 1) {
				new WarningView().toast(NoticeDetailActivity.this, result, null);
				return;
			}
			DnAckWithId ack = (DnAckWithId) obj;
			// An ack other than 1, or a null msg, means there is no annex text, so no file is
			// created.
			if (ack.getAck() != 1 || ack.getMsg() == null) {
				new WarningView().toast(NoticeDetailActivity.this, getString(R.string.notices_noticeannexdetailactivity_notexist));
				return;
			}
			File file = getAnnexFile();
			// Creates the cache directory before the first write.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// The msg text is written to the file encoded as GB2312 bytes.
			fos.write(ack.getMsg().getBytes("GB2312"));
			fos.close();
			showAnnex();
		}
	}
}
