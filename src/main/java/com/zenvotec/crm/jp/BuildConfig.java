package com.zenvotec.crm.jp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
