/*
 * Checks that a reply under a foreign name and a stopped server both reach UpNeedLogProtocol's
 * Informer as failures with no object. informer() resets mAck to -1 before each request, and
 * send() waits until the callback changes it, so each test sees only its own answer.
 */
package com.zenvotec.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.worklog.UpNeedLogProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import org.junit.Test;

import server.CoreHandlers;
import server.CrmServer;
import server.Reply;

/** Failures of the transport reach the protocol's Informer as failures. */
public class HttpProtocolTest extends CrmTestCase {
	private int mAck;
	private AppType mObj;

	private Informer informer() {
		mAck = -1;
		return new Informer() {
			public void informer(int msg, AppType obj) {
				mAck = msg;
				mObj = obj;
			}
		};
	}

	private void send() {
		UpNeedLogProtocol.getInstance().startNeedLog(informer());
		waitFor("the informer", () -> mAck != -1);
	}

	@Test
	public void replyUnderAnotherNameIsAFailure() {
		// The handler answers UpNeedLog under the name DnOther. Re-registering the core handlers
		// in finally gives UpNeedLog its usual handler back even when send throws.
		CrmServer.register("UpNeedLog", req -> Reply.json(new JSONObject()).name("DnOther"));
		try {
			send();
		} finally {
			CoreHandlers.register();
		}
		assertEquals(2, mAck);
		assertNull(mObj);
	}

	@Test
	public void networkFailureIsReportedAsError400() {
		mServer.stop();
		send();
		assertEquals(HttpProtocol.NETWORK_ERROR, mAck);
		assertNull(mObj);
	}
}
