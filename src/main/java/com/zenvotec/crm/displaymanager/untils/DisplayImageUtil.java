package com.zenvotec.crm.displaymanager.untils;

public class DisplayImageUtil {
}
