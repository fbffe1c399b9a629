/*
 * Sends a shop's edited fields to the server and parses the binary reply. startModifyShop copies
 * FormShop fields into a JSON body and turns each stored JSON string (own linkmen, franchiser,
 * sale commodity, defined) into an array, or an empty array when blank. It then logs the body and
 * passes it to doRequest with ResultParser, and the informer receives the parsed outcome. The
 * instance is created on first use, and stopLogin discards it and stops the request.
 */
package com.zenvotec.crm.shopmanage;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyShopProtocol extends HttpProtocol{
	
	private static final String TAG = ModifyShopProtocol.class.getSimpleName();
	
	private static ModifyShopProtocol mAddNewShopProtocol = null;
	private static final int MONITOR_TIME = 60;
	/**
	 * Holds the last parsed reply. It is written by ResultParser and cleared by stopLogin.
	 */
	private DnDefinedShopProtocol mLoginResult = null;
	
	/**
	 * UP names the outgoing request type, and DN is the type name the reply must carry to count as
	 * a success.
	 */
	private final static String UP = "UpDefinedShopUpdate3";
	private final static String DN = "DnDefinedShopUpdate3";
	
	private ModifyShopProtocol() {
		
	}
	
	public static ModifyShopProtocol getInstance(){
		if(mAddNewShopProtocol == null){
			mAddNewShopProtocol = new ModifyShopProtocol();
		}
		return mAddNewShopProtocol;
	}
	
	/**
	 * 发送修改门店信息请求
	 */
	public boolean startModifyShop(FormShop formShop, JSONObject posObj, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", formShop.getId());
			jsonObj.put("customerName", formShop.getCustomerName());
			jsonObj.put("customerCode", formShop.getCustomerCode());
			jsonObj.put("linkMan", formShop.getLinkMan());
			jsonObj.put("linkMobile", formShop.getLinkMobile());
			jsonObj.put("countyId", formShop.getCountyId());
			jsonObj.put("street", formShop.getStreet());
			jsonObj.put("customerAddress", formShop.getCustomerAddress());
			jsonObj.put("policyId", formShop.getPolicyId());
			jsonObj.put("channelId", formShop.getChannelId());
			jsonObj.put("kaId", formShop.getKaId());
			jsonObj.put("photoId", formShop.getPhotoId());
			jsonObj.put("postcode", formShop.getPostCode());
			jsonObj.put("position", formShop.getPosition());
			JSONArray jarray;
			// If any stored string is not a valid JSON array, the JSONException skips the request
			// entirely and the method returns false.
			if(formShop.getOneselfLinkman() !=null && formShop.getOneselfLinkman().length() > 0){
				jarray = new JSONArray(formShop.getOneselfLinkman());
			}else{
				jarray = new JSONArray();
			}
			jsonObj.put("oneselfLinkman", jarray);
			if(formShop.getFranchiser() !=null && formShop.getFranchiser().length() > 0){
				jarray = new JSONArray(formShop.getFranchiser());
			}else{
				jarray = new JSONArray();
			}
			jsonObj.put("franchiser", jarray);
			if(formShop.getSaleCommodity() !=null && formShop.getSaleCommodity().length() > 0){
				jarray = new JSONArray(formShop.getSaleCommodity());
			}else{
				jarray = new JSONArray();
			}
			jsonObj.put("saleCommodity", jarray);
			if(formShop.getDefined() !=null && formShop.getDefined().length() > 0){
				jarray = new JSONArray(formShop.getDefined());
			}else{
				jarray = new JSONArray();
			}
			jsonObj.put("defined", jarray);
			
			// "pos" is included only when a position object is supplied.
			if(posObj != null){
				jsonObj.put("pos", posObj);
			}
			jsonObj.put("commodityFlag", PrefsSys.getCommodityIsNormal());
			// The same 60-second value sets the monitor time and is passed again to doRequest.
			setMonitorTime(MONITOR_TIME);
			WorklogManage.saveWorklog(0, 2, "修改门店上报数据："+jsonObj.toString(), 3);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 停止修改门店请求
	 */
	public boolean stopLogin(){
		WorklogManage.saveWorklog(0, 2, "停止修改门店上报数据：", 4);
		// Clearing the static makes the next getInstance build a fresh object, while this instance
		// still stops its own request.
		mAddNewShopProtocol = null;
		mLoginResult = null;
		stopRequest();
		return true;
	}
	
	/**
	 * 解析Frame里面的消息
	 */
	private class ResultParser extends ParserByte<DnDefinedShopProtocol> {
		@Override
		public DnDefinedShopProtocol parse(byte[] byteData) throws IOException {
			DnDefinedShopProtocol parse = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			//1.读协议条数
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
			} else {
				//2.读协议类型
				int nLen = bais.read();
				// A length of 0 or above 100 fails with ack 2 and returns null.
				if ((nLen == 0) || (nLen > 100)) {
					setAckType(2);
					bais.close();
				} else {
					byte[] pDssType = new byte[nLen];
					bais.read(pDssType);
					// This is reset before matching, so a mismatched type name cannot report an
					// earlier reply as success.
					mLoginResult = null;
					if (EncodingUtils.getString(pDssType, "GBK").trim().equals(DN)) {
						String dataContent = getDataStr(bais);
						if (dataContent != null) {
							mLoginResult = JSON.parseObject(dataContent, DnDefinedShopProtocol.class);
							YXLog.i(TAG, mLoginResult.toString());
						}
					}
					bais.close();
					// Ack 1 only when the type equals DN and the data parsed into an object,
					// otherwise ack 2. The parsed object, or null, is returned either way.
					if (mLoginResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					parse = mLoginResult;
				}
			}
			
			return parse;
		}
	}
}
