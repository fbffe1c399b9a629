/*
 * A serializable AppType holder for a list of WorkAchieveItemInfo entries, with a toString that
 * prints that list.
 */
package com.zenvotec.crm.workachieve;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.List;

class WorkAchieveInfo implements AppType, Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the setter runs. The getter returns the stored reference itself.
	 */
	private List<WorkAchieveItemInfo> mWorkAchieveInfos;

	public List<WorkAchieveItemInfo> getmWorkAchieveInfos() {
		return mWorkAchieveInfos;
	}

	public void setmWorkAchieveInfos(List<WorkAchieveItemInfo> mWorkAchieveInfos) {
		this.mWorkAchieveInfos = mWorkAchieveInfos;
	}

	@Override
	public String toString() {
		return "WorkAchieveInfo [mWorkAchieveInfos=" + mWorkAchieveInfos + "]";
	}
	
}
