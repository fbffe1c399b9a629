/*
 * Shared visit-step settings: execution-claim levels matched by ordinal.
 */
package com.zenvotec.crm.visit;

/**
 * 拜访步骤的公共配置
 */
public class CommonVisitConfig {
	/**
	 * 步骤执行要求，按序号与方案下发的execClaim对应：0 不强制，1 强制执行，2 强制全部执行
	 */
	public enum ExecClaimType {
		NO_CLAIM, MUST_EXEC, MUST_ALLEXEC
	}
}
