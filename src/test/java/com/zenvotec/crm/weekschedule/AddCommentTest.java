/*
 * Tests AddCommentActivity, first writing a comment on a week schedule and then replying to it.
 * `open` passes OperType (1 to comment, 2 to reply), Index 3 and the FormComment. `submit` types
 * into the first EditText and presses button_bottom_1, and a confirm dialog follows before
 * anything is sent. The stored comment comes back in the result intent, and its id links the reply
 * to the same row in the server store.
 */
package com.zenvotec.crm.weekschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.achievequery.AchieveQueryTest;
import com.zenvotec.crm.jp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** A comment on a week schedule and the reply to it. */
public class AddCommentTest extends CrmTestCase {

	/**
	 * Index 3 is echoed back in the result intent, and CommentItem carries the comment being
	 * replied to.
	 */
	static AddCommentActivity open(int operType, FormComment comment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class);
		intent.putExtra("OperType", operType);
		intent.putExtra("Index", 3);
		intent.putExtra("CommentItem", comment);
		return start(intent);
	}

	/**
	 * Fills the first EditText found in the window, idles one simulated second, and presses the
	 * submit button.
	 */
	static void submit(AddCommentActivity add, String text) {
		AchieveQueryTest.find(add.getWindow().getDecorView(), EditText.class).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.findViewById(R.id.button_bottom_1).performClick();
	}

	@Test
	public void commentAndReply() {
		loginToMain();
		AddCommentActivity add = open(1, new FormComment());
		submit(add, "本周计划安排合理");
		pressDialog(R.id.button_dialog_confirm);
		// The send is asynchronous, so this waits for the result intent holding the stored
		// FormComment.
		waitFor("the comment stored", () -> shadowOf(add).getResultIntent() != null);
		FormComment comment = (FormComment) shadowOf(add).getResultIntent().getSerializableExtra("FormComment");
		assertEquals(3, shadowOf(add).getResultIntent().getIntExtra("Index", 0));
		assertEquals("本周计划安排合理", Store.first("comments", "id", comment.getId()).getString("content"));

		// The reply is opened with the returned comment, so its id matches the stored row that
		// receives replyContent.
		AddCommentActivity reply = open(2, comment);
		submit(reply, "收到，按计划执行");
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the reply stored", () -> shadowOf(reply).getResultCode() == Activity.RESULT_OK);
		assertEquals("收到，按计划执行", Store.first("comments", "id", comment.getId()).getString("replyContent"));
	}

	@Test
	public void emptyTextAndReplyToAMissingCommentAreRefused() {
		loginToMain();
		FormComment missing = new FormComment();
		missing.setId(99);
		AddCommentActivity reply = open(2, missing);
		// Empty text is refused by toast before any confirm dialog appears.
		submit(reply, "");
		assertEquals("点评或回复内容不能为空", ShadowToast.getTextOfLatestToast());
		submit(reply, "收到");
		pressDialog(R.id.button_dialog_confirm);
		// The reply targets id 99, which has no stored comment, so it ends in the "失败" toast and
		// the activity stays open.
		waitFor("the refusal", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!reply.isFinishing());
	}
}
