/*
 * Sends a per-person sales statistics query for a date and decodes the byte reply into a list of
 * statistics rows. Callers get the shared instance through getInstance and call
 * startPersonSalesStatQuery. The framework later feeds the reply to ResultParser and passes the
 * ack type and bean to the given Informer. stopPersonSalesStatQuery drops the shared instance and
 * the stored result, so the next getInstance builds a new object.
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

public class PersonSalesStatQueryProtocol extends HttpProtocol{
	private static final String TAG = DnVisitStateQueryByChannelProtocol.class.getSimpleName();
	private static final String UP			= "UpPersonSaleStatQuery";
	private static final String DN			= "DnPersonSaleStatQuery";
	/**
	 * Used both as the monitor time and as the timeout argument of doRequest, so the two always
	 * agree.
	 */
	private static final int MONITOR_TIME	= 60;
	
	/**
	 * Written by ResultParser and read back as its return value, so it is shared between calls on
	 * the same instance.
	 */
	private TargetOrSalesStatBean mTargetOrSaleBean;  /**结果集，该条查询只有一个*/
	private static PersonSalesStatQueryProtocol mPersonSalesStatQueryProtocol = null;	
	
	private PersonSalesStatQueryProtocol(){
	}
	
	public static PersonSalesStatQueryProtocol getInstance() {
		if (mPersonSalesStatQueryProtocol == null) {
			mPersonSalesStatQueryProtocol = new PersonSalesStatQueryProtocol();
		}
		return mPersonSalesStatQueryProtocol;
	}
	
	/**
	 * The request body is a JSON object with the keys date and personId, sent under the UP message
	 * name. A JSONException while building it returns false without sending; otherwise the result
	 * of doRequest is returned.
	 */
	public boolean startPersonSalesStatQuery(String date, int personId, Informer informer) {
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
	 * Clearing the static reference makes later getInstance calls create a fresh protocol. The
	 * request is stopped only after the fields are cleared.
	 */
	public boolean stopPersonSalesStatQuery() {
		mPersonSalesStatQueryProtocol = null;
		mTargetOrSaleBean = null;
		this.stopRequest();
		return true;
	}
	
	/**
	 * Reply layout: one status byte, which must be 1; one byte giving the message-type length (1
	 * to 100); the GBK type name; then the data string read by getDataStr. For example, a status
	 * byte of 1, then 21, then the 21 bytes of DnPersonSaleStatQuery is accepted as a reply of
	 * this kind.
	 */
	class ResultParser extends ParserByte<TargetOrSalesStatBean>{
		@Override
		public TargetOrSalesStatBean parse(byte[] byteData)
				throws IOException, JSONException {
			TargetOrSalesStatBean mResultBean = null ;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			List<TargetOrSalesStatBean> dnTargetStatOrSalesList = null;
			
			int res = bais.read();//是否读到相应
			// An empty array makes read return -1, which lands here with ack 2 and a null result.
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
								// Any parse failure is swallowed and leaves the list null, which
								// later sets ack 2.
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
					// Ack 1 only when a list was parsed. A wrong type name or a null data string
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
