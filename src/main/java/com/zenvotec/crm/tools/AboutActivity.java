/*
 * Shows the app's version line and the device brand and model, and opens the version-history
 * screen from the title bar's right button. It also has two hidden tap counters kept in fields.
 * Tapping the content text more than five times turns on Config.mCheckServerMode. Tapping the
 * photo five times copies the PrefsSys preferences XML and the JingPai.db database from
 * Constant.SYS_DIR into Constant.CRM_DIR. Both counters live only as long as this activity
 * instance.
 */
package com.zenvotec.crm.tools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.File;
import java.io.IOException;

public class AboutActivity extends UniversalUIActivity {

    private TextView mTxtVersion;
    private TextView mTxtWebsite;
    /**
     * Photo taps; the copy runs when this reaches 5, and it is never reset before onDestroy.
     */
    private int mHitCount = 0;
    /**
     * Content-text taps; only a tap beyond the fifth can switch the mode on.
     */
    private int mContentHitCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayoutAndTitle(R.layout.about_activity, "关于", "历史版本",
                new YXOnClickListener() {

            @Override
            public void onNewClick(View v) {
                AboutActivity.this.finish();
            }
        }, new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                Intent intent = new Intent(AboutActivity.this, HistoryVersionsActivity.class);
                startActivity(intent);
            }
        });

        initViews();

        // onClickListener is assigned by a field initializer, which runs during construction, so
        // it is already non-null here even though it is declared further down.
        findViewById(R.id.image_photo).setOnClickListener(onClickListener);
        findViewById(R.id.txt_content).setOnClickListener(onClickListener);
    }

    private void initViews() {
        mTxtVersion = (TextView) findViewById(R.id.txt_version);
        mTxtWebsite = (TextView) findViewById(R.id.txt_website);

        String verinfo = "JingPai V2.6.4";
        // Any login URL without "mobile" in it gets the test-network suffix from resources.
        if (!PrefsSys.getLoginUrl().contains("mobile")) {
            verinfo += this.getResources().getString(R.string.tools_vermsgactivity_test_net);
        }
        if (Config.mCheckServerMode) {
            verinfo += " 巡检专用";
        }
        StringBuffer sb = new StringBuffer(100);
        sb.append("当前版本: ");
        sb.append(verinfo);
        sb.append("\n");
        sb.append("设备型号: ");
        sb.append(android.os.Build.BRAND);
        sb.append(" - ");
        sb.append(android.os.Build.MODEL);
        // Turns off single-line mode so the "\n" between the version and device lines shows as two
        // lines.
        mTxtVersion.setSingleLine(false);
        mTxtVersion.setText(sb.toString());

        mTxtWebsite.setText("官方网站: http://www.example");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHitCount = 0;
        mContentHitCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private View.OnClickListener onClickListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
            if (v.getId() == R.id.txt_content) {
                mContentHitCount++;
                // The sixth tap turns the mode on. The !mCheckServerMode check keeps later taps
                // from showing the toast again. Nothing here turns the mode back off.
                if (mContentHitCount > 5 && !Config.mCheckServerMode) {
                    Config.mCheckServerMode = true;
                    Toast.makeText(AboutActivity.this, "启动巡检模式, 请注销重新登录", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // After the fifth tap mHitCount stays at 5, so the copy runs once per activity
            // instance.
            if (mHitCount < 5) {
                mHitCount++;
                if (mHitCount == 5) {
                    String killDir = Constant.CRM_DIR + File.separator;
                    File dir = new File(killDir);
                    // Creates the target directory before copying, so the copies have somewhere to
                    // go.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String src_path = Constant.SYS_DIR + File.separator + "shared_prefs" + File.separator + "PrefsSys" + ".xml";
                    try {
                        // A false return and an IOException both show the same failure toast.
                        if (FileManager.copyFile(src_path, killDir + "PrefsSys" + ".xml")) {
                            new WarningView().toast(AboutActivity.this, "拷贝PrefsSys成功");
                        } else {
                            new WarningView().toast(AboutActivity.this, "拷贝PrefsSys失败");
                        }
                    } catch (IOException e) {
                        new WarningView().toast(AboutActivity.this, "拷贝PrefsSys失败");
                        e.printStackTrace();
                    }
                    // The database copy only toasts on success; a false return or an exception
                    // gives the user no message.
                    String src_data = Constant.SYS_DIR + File.separator + "databases" + File.separator + "JingPai.db";
                    try {
                        if (FileManager.copyFile(src_data, killDir + "JingPai.db")) {
                            new WarningView().toast(AboutActivity.this, "拷贝数据库成功");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
