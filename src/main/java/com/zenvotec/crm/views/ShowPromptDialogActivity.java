/*
 * An activity that shows one DialogView chosen by the PromptType extra, both when created and when
 * a new intent reaches it. Type 0 gets confirm and cancel listeners, confirm opening
 * NoticeActivity with the TimeStamp extra passed on; every other type gets only a cancel listener.
 * Each listener finishes the activity.
 */
package com.zenvotec.crm.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvotec.crm.notices.NoticeActivity;

/**
 * LinkService 的提醒：PromptType 0 新通知（确定后打开通知列表，带上 TimeStamp），1 待审批，2 行程变更
 */
public class ShowPromptDialogActivity extends Activity {
	private static final String[] PROMPTS = { "您有新的通知，是否查看？", "您有新的待审批事项，请及时处理", "您的行程安排有变更，请查看" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPrompt(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent shows another dialog without closing an earlier one.
		showPrompt(intent);
	}

	private void showPrompt(Intent intent) {
		int type = intent.getIntExtra("PromptType", 0);
		final String time = intent.getStringExtra("TimeStamp");
		// Unknown types fall back to the first text; e.g. type 5 shows the type-0 text but, not
		// being 0, gets the cancel-only dialog.
		String text = PROMPTS[type >= 0 && type < PROMPTS.length ? type : 0];
		DialogView dialog;
		if (type == 0) {
			dialog = new DialogView(this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					Intent notice = new Intent(ShowPromptDialogActivity.this, NoticeActivity.class);
					notice.putExtra("TimeStamp", time);
					startActivity(notice);
					finish();
				}
			}, new DialogView.CancelListener() {
				@Override
				public void onClick() {
					finish();
				}
			}, text);
		} else {
			dialog = new DialogView(this, new DialogView.CancelListener() {
				@Override
				public void onClick() {
					finish();
				}
			}, text);
		}
		dialog.show();
	}
}
