/*
 * Wraps the parsed notice list as an AppType so NoticeProtocol can pass it to an Informer; the
 * list starts empty, and the parser always sets a non-null list.
 */
package com.zenvotec.crm.notices;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询通知列表返回结果
 */
public class DnNoticeInfoArray implements AppType {
	private List<DnNoticeQueryProtocol> mNoticeResultList = new ArrayList<DnNoticeQueryProtocol>();

	public List<DnNoticeQueryProtocol> getNoticeResultList() {
		return mNoticeResultList;
	}

	public void setNoticeResultList(List<DnNoticeQueryProtocol> noticeResultList) {
		mNoticeResultList = noticeResultList;
	}
}
