/*
 * Holds the DnRollcallProtocol results of one roll-call query in a single AppType object. The list
 * starts empty, and the setter stores the given reference as is, so null can be stored.
 */
package com.zenvotec.crm.declaresign;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时点名查询应答，交给Informer
 */
public class RollcallQueryList implements AppType {
	private List<DnRollcallProtocol> mRocallResultList = new ArrayList<DnRollcallProtocol>();

	public List<DnRollcallProtocol> getRocallResultList() {
		return mRocallResultList;
	}

	public void setRocallResultList(List<DnRollcallProtocol> list) {
		this.mRocallResultList = list;
	}

	@Override
	public String toString() {
		return "RollcallQueryList [mRocallResultList=" + mRocallResultList + "]";
	}
}
