/*
 * Shows a local text file as a notice attachment. The path comes from the "FilePath" intent extra.
 * The file is decoded as GB2312 line by line and the result goes into the text_notice view. A
 * missing path shows a toast and leaves the view untouched. A missing file or a read error leaves
 * the text empty.
 */
package com.zenvotec.crm.notices;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class NoticeAnnexDetailActivity extends UniversalUIActivity{
	
	private String mFilePath = ""; // 文件路径 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		initLayoutAndTitle(R.layout.notice_detail_activity,
				getResources().getString(R.string.notices_noticeannexdetailactivity), "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish(); 
					}
				}, null);
		
		//初始化各种参数
		initPara();
	}
	
	private void initPara() {
		mFilePath = getIntent().getStringExtra("FilePath");	
		// A null or empty path returns before any file access, so the content view keeps its
		// layout text.
		if (mFilePath == null || mFilePath.length() == 0) {
			new WarningView().toast(NoticeAnnexDetailActivity.this, getResources().getString(R.string.notices_noticeannexdetailactivity_notexist));
			return;
		}
	 
		String string = "";           
		File file = new File(mFilePath);
	    if (file.exists()) {
	    	try {
				FileInputStream fis = new FileInputStream(file);
		        BufferedReader br  = new BufferedReader(new InputStreamReader(
		                fis, "GB2312"));
		        StringBuffer sb = new StringBuffer();

		        while (true) {
		            String s = br.readLine();
		            if (s == null) {
		                break;
		            }
		            // readLine strips line endings, so each line gets "\n" back; CRLF files become
		            // LF, and the text always ends with a newline.
		            sb.append(s + "\n");
		        }
		        
		        fis.close();
		        // The result is only assigned after the whole file is read, so an exception
		        // mid-read leaves the shown text empty.
		        string = sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
	    }
	    
	    TextView contentTex = (TextView) findViewById(R.id.text_notice); // 通知内容
	    contentTex.setText(string);
	}
}
