/*
 * Holds the record list decoded from one query reply and carries it through the Informer callback
 * as an AppType.
 */
package com.zenvotec.crm.declareapprove.past;

import com.zenvotec.framework.common.AppType;

import java.util.List;

class DnGroupAttendancePastQueryArray implements AppType
{
	private List<GroupAttendancePastForm> queryPastResultList;

	public List<GroupAttendancePastForm> getQueryPastResultList() {
		return queryPastResultList;
	}

	public void setQueryPastResultList(List<GroupAttendancePastForm> mQueryPastResultList) {
		this.queryPastResultList = mQueryPastResultList;
	}

	/**
	 * Used by the protocol's log line after each decoded reply.
	 */
	@Override
	public String toString() {
		return "DnAttendancePastQueryArray [queryPastResultList="
				+ queryPastResultList + "]";
	}

	
	
}
