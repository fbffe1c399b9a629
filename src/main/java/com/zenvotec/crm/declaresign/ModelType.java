/*
 * The ordinal is what gets stored, so inserting or reordering constants changes the meaning of
 * values already stored.
 */
package com.zenvotec.crm.declaresign;

/**
 * UploadInstanceDataDB中上传数据的模块类型，以ordinal()存入modetype字段，SignService据此选择上传协议
 */
public enum ModelType {
	SIGN, // 签到签退
	INSTANCEREPORT, // 实时报告
	WORK_ACHIEVE, // 营销工作成果
	WORK_MANAGER_ACHIEVE // 管理工作成果
}
