/*
 * Builds the exec statement for one procedure and sends it through the inherited startDbProtocol,
 * together with the informer fixed at construction; stopDbProcess cancels through stopDbProtocol.
 */
package com.zenvotec.crm.dbio;

import com.zenvotec.framework.common.Informer;

/**
 * 执行服务器上的一个存储过程（名称见 DbProcessTable）：
 * startDbBaseProcess 的参数依次组成 "exec 过程名 参数1,参数2,..."，字符串参数加单引号（内部单引号双写），
 * 通过 UpDbIoProtocol 发送，结果（DnDbIoProtocol）交给构造时的 Informer
 */
public class BaseDbIoProtocol extends UpDbIoProtocol {
	private final String mProcName;
	private final Informer mInformer;

	public BaseDbIoProtocol(String procName, Informer informer) {
		mProcName = procName;
		mInformer = informer;
	}

	/**
	 * Example: procName p with arguments (5, null, "O'K") sends exec p 5,NULL,'O''K', and with no
	 * arguments only exec p is sent.
	 */
	public boolean startDbBaseProcess(Object... params) {
		StringBuilder sql = new StringBuilder("exec ").append(mProcName);
		for (int i = 0; i < params.length; i++) {
			sql.append(i == 0 ? " " : ",");
			Object p = params[i];
			if (p == null) {
				sql.append("NULL");
			} else if (p instanceof Number) {
				sql.append(p);
			} else {
				// Anything that is neither null nor a Number, booleans and dates included, is
				// quoted using its toString text.
				sql.append('\'').append(p.toString().replace("'", "''")).append('\'');
			}
		}
		return startDbProtocol(sql.toString(), mInformer);
	}

	public boolean stopDbProcess() {
		return stopDbProtocol();
	}
}
