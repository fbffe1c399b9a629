/*
 * Turns the generic informer callback into a two-argument one. Message 1 with a DnDbIoProtocol
 * payload yields its ack and JSON text, and every other message is forwarded as the code with a
 * null result.
 */
package com.zenvotec.crm.dbio;

import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;

/**
 * BaseDbIoProtocol 的回调：收到应答时 onInformer(服务器 ack, 结果集 JSON)，失败时 onInformer(错误码, null)
 */
public abstract class BaseDbIoInformer implements Informer {
	@Override
	public void informer(int msg, AppType obj) throws IOException {
		if (msg == 1 && obj instanceof DnDbIoProtocol) {
			DnDbIoProtocol result = (DnDbIoProtocol) obj;
			onInformer(result.getAck(), result.getResult());
		} else {
			onInformer(msg, null);
		}
	}

	public abstract void onInformer(int ack, String result) throws IOException;
}
