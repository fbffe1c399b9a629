package com.zenvotec.crm.displaymanager.bean;

public class NetDevelopCommodityBean {
}
