package com.zenvotec.crm.customervisit;

import com.zenvotec.crm.visit.VisitStepActivity;

/**
 * 客户拜访：门店详情中按客户拜访进入，按拜访方案的步骤执行，与门店拜访相同
 */
public class CustomerVisitStepActivity extends VisitStepActivity {
}
