package com.zenvotec.crm.coupon;

public class CouponActiveProtocol {
}
