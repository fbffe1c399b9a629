/*
 * Turns one full reply into an AppType; HttpProtocol maps any exception thrown here to ack 2.
 */
package com.zenvotec.framework.common;

import java.io.IOException;

import org.json.JSONException;

/**
 * 服务器应答解析器：把收到的整包数据解析成应答对象
 */
public abstract class ParserByte<T extends AppType> {
	public abstract T parse(byte[] data) throws IOException, JSONException;
}
