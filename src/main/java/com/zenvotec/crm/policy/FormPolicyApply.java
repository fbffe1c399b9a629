package com.zenvotec.crm.policy;

public class FormPolicyApply {
}
