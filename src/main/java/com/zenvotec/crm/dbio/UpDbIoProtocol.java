/*
 * Sends an SQL string as a JSON request through HttpProtocol and turns the binary reply into a
 * DnDbIoProtocol. startDbProtocol hands a ResultParser to doRequest, which parses the reply bytes
 * and marks the exchange through setAckType; stopDbProtocol cancels the pending request.
 */
package com.zenvotec.crm.dbio;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 终端请求通过Sql查询DbIo指定表格 响应消息发送给终端的对应请求者（包含表格的数据）
 *
 */
public class UpDbIoProtocol extends HttpProtocol {
    /**
     * Passed both to setMonitorTime and as the timeout argument of doRequest.
     */
    private static final int MONITOR_TIME = 60;
    private static final String DN = "DnDbIo";
    private static final String UP = "UpDbIo";

    public boolean stopDbProtocol() {
        stopRequest();
        return true;
    }

    /**
     * Returns false when the JSON cannot be built, otherwise whatever doRequest reports.
     */
    public boolean startDbProtocol(String strSQL, Informer informer) {
        boolean ret = false;

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sql", strSQL);

            setMonitorTime(MONITOR_TIME);
            ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer, true);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    private class ResultParser extends ParserByte<DnDbIoProtocol> {
        @Override
        public DnDbIoProtocol parse(byte[] data) throws IOException {
            DnDbIoProtocol dnAck = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            int key;

            // Reply layout: one byte that must be 1, one length byte from 1 to 100, that many GBK
            // bytes naming the reply, then the data read by getDataStr.
            key = bais.read();
            if (key != 1) {// 协议号
                UpDbIoProtocol.this.setAckType(2);
                return dnAck;
            }

            key = bais.read(); //取UP字段长度
            if (key == 0 || key > 100) { //超过100字符，err， 需详细定义协议
                UpDbIoProtocol.this.setAckType(2);
                bais.close();
                return dnAck;
            }

            byte[] up = new byte[key];
            bais.read(up);

            String strUp = EncodingUtils.getString(up, "GBK");
            // Only a reply named DnDbIo is decoded; any other name leaves dnAck null and ends as
            // ack type 2.
            if (strUp.trim().equals(DN)) {
                String strAck = getDataStr(bais);
                if (null != strAck) {
                    dnAck = JSON.parseObject(strAck, DnDbIoProtocol.class);
                }
            }

            bais.close();

            // Ack type 1 marks a parsed reply, 2 every path that ends without one.
            if (null != dnAck) {
                UpDbIoProtocol.this.setAckType(1);
            } else {
                UpDbIoProtocol.this.setAckType(2);
            }

            return dnAck;
        }
    }
}
