package com.zenvotec.crm.policycheck;

public class GroupPolicyRegisterQueryForm {
}
