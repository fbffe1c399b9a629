/*
 * Requests per-person target statistics for a date and turns the byte reply into a list of
 * statistics rows wrapped in one bean. The shared instance from getInstance sends the request. The
 * framework then runs ResultParser on the reply and reports the ack type and bean to the Informer
 * passed in. stopPersonTargetStatQuery clears the shared instance and the stored result before
 * stopping the request.
 */
package com.zenvotec.crm.visitstatistics.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.visitstatistics.DnVisitStateQueryByChannelProtocol;
import com.zenvotec.crm.visitstatistics.bean.TargetOrSalesStatBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonTargetStatQueryProtocol extends HttpProtocol {
	private static final String TAG = DnVisitStateQueryByChannelProtocol.class.getSimpleName();
	private static final String UP			= "UpPersonTargetStatQuery2";
	private static final String DN			= "DnPersonTargetStatQuery2";
	/**
	 * Passed to setMonitorTime and also as the timeout argument of doRequest.
	 */
	private static final int MONITOR_TIME	= 60;
	
	/**
	 * The parser stores its result here and returns this field, so it survives between replies
	 * until a stop call clears it.
	 */
	private TargetOrSalesStatBean mTargetOrSaleBean;  /**结果集，该条查询只有一个*/
	private static PersonTargetStatQueryProtocol mPersonTargetStatQueryProtocol = null;	
	
	private PersonTargetStatQueryProtocol(){
	}
	
	public static PersonTargetStatQueryProtocol getInstance() {
		if (mPersonTargetStatQueryProtocol == null) {
			mPersonTargetStatQueryProtocol = new PersonTargetStatQueryProtocol();
		}
		return mPersonTargetStatQueryProtocol;
	}
	
	/**
	 * Sends the JSON object {date, personId} under the UP name. It returns false if building the
	 * JSON throws, else whatever doRequest returns.
	 */
	public boolean startPersonTargetStatQuery(String date, int personId, Informer informer) {
		boolean result = true;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("date", date);
			jsonObj.put("personId", personId);
			
			this.setMonitorTime(MONITOR_TIME);//设置等待时间
			result = this.doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * With the static reference set to null, the next getInstance call builds a new object instead
	 * of reusing this one.
	 */
	public boolean stopPersonTargetStatQuery() {
		mPersonTargetStatQueryProtocol = null;
		mTargetOrSaleBean = null;
		this.stopRequest();
		return true;
	}
	
	/**
	 * The first byte must be 1. The second is the type-name length, accepted from 1 to 100,
	 * followed by that many GBK bytes. For example, 24 followed by the bytes of
	 * DnPersonTargetStatQuery2 matches DN, and the remaining data is read with getDataStr.
	 */
	class ResultParser extends ParserByte<TargetOrSalesStatBean>{
		@Override
		public TargetOrSalesStatBean parse(byte[] byteData)
				throws IOException, JSONException {
			TargetOrSalesStatBean mResultBean = null ;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			List<TargetOrSalesStatBean> dnTargetStatOrSalesList = null;
			
			int res = bais.read();//是否读到相应
			// Covers an empty reply too, since read then returns -1; the parser returns null with
			// ack 2.
			if (res != 1) {
				setAckType(2);
			}else {
				int num = bais.read();//消息类型长度
				if (num != 0 && num <= 100) {
					int lenOfType = num;
					byte[] msgType = new byte[lenOfType];
					bais.read(msgType);
					String protocolName = EncodingUtils.getString(msgType, "GBK").trim();//消息类型
					if (protocolName.equals(DN)) {
						String result = getDataStr(bais);
						YXLog.v(TAG, "result is" + result);
						if (result != null) {
							try{
								// Exceptions from fastjson are ignored here; a null list then
								// yields ack 2.
								dnTargetStatOrSalesList = JSON.parseArray(result,TargetOrSalesStatBean.class);
							}catch (Exception e) {
							}
							if (dnTargetStatOrSalesList != null) {
								mTargetOrSaleBean= new TargetOrSalesStatBean();
								mTargetOrSaleBean.setDnTargetOrSalesStatList(dnTargetStatOrSalesList);
							}
						}
					}
					
					bais.close();
					// Ack 1 means a list was decoded. Every other path through the accepted header
					// gives ack 2.
					if (dnTargetStatOrSalesList != null) {
						setAckType(1);	
					} else {
						setAckType(2);
					}
					
					mResultBean = mTargetOrSaleBean;
				}else {
					setAckType(2);
					bais.close();
				}
			}
			return mResultBean;
		}
		
	}

}
