package com.zenvotec.crm.views;

import android.app.Activity;

/**
 * 自带布局的界面的基类（不使用 UniversalUIActivity 的标题栏框架）
 */
public class CommonActivity extends Activity {
}
