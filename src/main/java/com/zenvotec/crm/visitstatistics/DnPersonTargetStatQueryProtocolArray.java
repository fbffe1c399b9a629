/*
 * A package-private AppType wrapper around a list of DnPersonTargetStatQueryProtocol entries. Its
 * accessors are named Array, but they store and return a List by reference, and the list is null
 * until it is set.
 */
package com.zenvotec.crm.visitstatistics;

import com.zenvotec.framework.common.AppType;

import java.util.List;

/**
 * 个人指标统计清明细表DnPersonTargetStatQuery
 *
 */
class DnPersonTargetStatQueryProtocolArray implements AppType {
	/* 个人指标统计信息 = 明细1*/
	private List<DnPersonTargetStatQueryProtocol> dnPersonTargetStatQueryProtocolList;

	public List<DnPersonTargetStatQueryProtocol> getDnPersonTargetStatQueryProtocolArray() {
		return dnPersonTargetStatQueryProtocolList;
	}

	public void setDnPersonTargetStatQueryProtocolArray(List<DnPersonTargetStatQueryProtocol> dnPersonTargetStatQueryProtocolList) {
		this.dnPersonTargetStatQueryProtocolList = dnPersonTargetStatQueryProtocolList;
	}
	
	
	
}
