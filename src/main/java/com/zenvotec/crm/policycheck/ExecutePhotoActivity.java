package com.zenvotec.crm.policycheck;

public class ExecutePhotoActivity {
}
