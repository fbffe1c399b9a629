/*
 * Implementations may throw IOException; HttpProtocol catches and prints it on the main thread.
 */
package com.zenvotec.framework.common;

import java.io.IOException;

/**
 * 协议结果回调（在主线程调用）
 * msg：应答类型（1 成功，2 失败，400 网络错误 ...）
 */
public interface Informer {
	public void informer(int msg, AppType obj) throws IOException;
}
