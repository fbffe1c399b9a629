package com.zenvotec.crm.deliverorder.interfaces;

/**
 * 通用对话框完成回调
 *
 */
public interface DialogCommDoneCallback {

	/**取消*/
	public void dialogCommCancel();
	/**确定*/
	public void dialogCommConfirm(String content);
}
