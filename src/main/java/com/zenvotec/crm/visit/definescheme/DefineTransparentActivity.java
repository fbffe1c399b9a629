/*
 * Routes the "RightCode" and "Title" extras to the next screen without showing anything itself. It
 * looks up the scheme for the right code in FormSchemeDB. If that scheme's needShop is 1, it
 * starts the shop picker; otherwise it starts DefineSchemeActivity directly. Either way it then
 * finishes, so Back never returns to it.
 */
package com.zenvotec.crm.visit.definescheme;

import android.content.Intent;
import android.os.Bundle;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;

public class DefineTransparentActivity extends CommonActivity {
    private	String 							mRightCode;
    private	String 							mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_transparent_layout);
        mRightCode = getIntent().getStringExtra("RightCode");
        mTitle = getIntent().getStringExtra("Title");
        FormSchemeInfo schemeInfo = FormSchemeDB.getInstance().getDefineSchemeDataByRightCode(mRightCode);
        // A missing scheme, or any needShop value other than 1, goes straight to the scheme screen
        // without picking a shop.
        if(schemeInfo != null && schemeInfo.getNeedShop() == 1) {
            Intent intent = new Intent();
            intent.putExtra("RightCode", mRightCode);
            intent.putExtra("Title", mTitle);
            intent.setClass(this, DefineQueryShopListActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("RightCode", mRightCode);
            intent.putExtra("Title", mTitle);
            intent.setClass(this, DefineSchemeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
