/*
 * Singleton that asks the server, under the command UpWorkAchieveQuery2, for work-achievement
 * records between two dates. The dates go into a JSON object. The binary reply is read as a
 * command byte that must be 1, a name length from 1 to 100, and the GBK name, which must equal
 * DnWorkAchieveQuery2 after trimming. The data string is then parsed as a list of
 * WorkAchieveItemInfo wrapped in a WorkAchieveInfo. Ack type 1 marks a built result and ack type 2
 * any rejected reply.
 */
package com.zenvotec.crm.workachieve;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note 查询工作成果登记信息
 */
public class UpWorkAchieveQueryProtocol extends HttpProtocol {
	//---------------[协议名称]start------------------
	private final static String UP = "UpWorkAchieveQuery2";
	private final static String DN = "DnWorkAchieveQuery2";
	//---------------[协议名称]end------------------
	
	private static final int		MONITOR_TIME = 60;
	private static UpWorkAchieveQueryProtocol mUpWorkAchieveQueryProtocol = null;
	/**
	 * Result of the latest parse, reset once the header has been read.
	 */
	private WorkAchieveInfo mDnWorkAchieveList = null;
	
	public static UpWorkAchieveQueryProtocol getInstance(){
		if (null == mUpWorkAchieveQueryProtocol){
			mUpWorkAchieveQueryProtocol = new UpWorkAchieveQueryProtocol();
		}
		return mUpWorkAchieveQueryProtocol;
	}
	/**日常工作结果登记查询
	 * @param startDate 起始日期 时间
	 * @param endDate	结束日期 
	 */
	public boolean queryUpWorkAchieve(String startDate,String endDate,Informer informer) {
		// Stays false if building the JSON fails or doRequest refuses.
		boolean bRet = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("startDate", startDate);
			jsonObj.put("endDate", endDate);
			setMonitorTime(MONITOR_TIME);
			bRet = doRequest(UP, jsonObj, 3, MONITOR_TIME,
					new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public boolean stopQuery() {
		// Dropping the singleton makes getInstance create a new one next time.
		mUpWorkAchieveQueryProtocol = null;
		super.stopRequest();
		return true;
	}
	
	private class ResultParser extends ParserByte<WorkAchieveInfo> {
		@Override
		public WorkAchieveInfo parse(byte[] byteData)
				throws IOException, JSONException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int iCmdNum;
            String dataString;
            
			iCmdNum = bais.read();
			switch (iCmdNum) {
			case 0x01:
				break;
			default:
				setAckType(2);
		
                return null;
			 }                   

			int dataEleNum = bais.read();
			// A zero or over-100 length ends parsing with ack type 2.
			if (dataEleNum == 0 || dataEleNum > 100){
				setAckType(2);
			
				bais.close();
				return null;
			}                              

	
			byte[] result = new byte[dataEleNum];
			bais.read(result);
			String str = EncodingUtils.getString(result, "GBK");
			mDnWorkAchieveList = null;

			// The match is exact and case-sensitive after trimming.
			if (str.trim().equals(DN)) {
				dataString = getDataStr(bais);
				if(dataString != null){
					List<WorkAchieveItemInfo> allbases;  
					try {
						// A data string that fails to parse becomes an empty list, so the reply
						// still counts as success with no records.
						allbases = JSON.parseArray(dataString, WorkAchieveItemInfo.class);
					} catch (Exception e) {
						allbases = new ArrayList<WorkAchieveItemInfo>();
					}
					mDnWorkAchieveList = new WorkAchieveInfo();
					mDnWorkAchieveList.setmWorkAchieveInfos(allbases);
				}
			}
			bais.close();           
			// A null result, from a wrong name or missing data, gives ack type 2.
			if (mDnWorkAchieveList != null) {
				setAckType(1);
			} else {
				setAckType(2);
			}            
			return mDnWorkAchieveList;
		}
	}

}
