/*
 * Shows one colleague's contact card, looked up by the int extra "personId": the name in the
 * title, company and private phone, group name, post and a cached photo. Each phone line has a
 * call icon that dials that number through Phone.takeCall. The bottom button copies the name and
 * company phone into the device address book and toasts a message chosen by the result code.
 */
package com.zenvotec.crm.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.crm.tools.ContactUtil;
import com.zenvotec.framework.phone.Phone;

public class LinkManInfoActivity extends UniversalUIActivity {
	private ImageView mImgPersonPhoto;
	private TextView mTvCompanyTel;
	private TextView mTvPrivateTel;
	private TextView mTvOrg;
	private TextView mTvPost;
	private ImageView mImgCall;
	private ImageView mImgCall2;
	private FormGroupPerson mLinkmanInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParams must run first, since initView reads mLinkmanInfo throughout.
		initParams();
		initView();
	}
	
	private void initParams(){
		// -1 is the default when the extra is absent, and the check treats it as no person.
		int personId = getIntent().getIntExtra("personId", -1);
		if(personId == -1){
			new WarningView().toast(this, "该员工信息不存在！");
			finish();
		}
		mLinkmanInfo = GroupPersonDB.getInstance().getPersonById(personId);
	}
	
	private void initView(){
		// The listener passed here finishes the activity; the title text is the person's name.
		initLayoutAndTitle(R.layout.linkman_info_activity, mLinkmanInfo.getName(), "", new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mImgPersonPhoto = (ImageView) findViewById(R.id.head_icon);
		mTvCompanyTel = (TextView) findViewById(R.id.link_mobile);
		mTvPrivateTel = (TextView) findViewById(R.id.link_tel);
		mTvOrg = (TextView) findViewById(R.id.org_text);
		mTvPost = (TextView) findViewById(R.id.position_text);
		mImgCall = (ImageView) findViewById(R.id.call_mobile);
		mImgCall2 = (ImageView) findViewById(R.id.call_tel);
		
		String privateTel = mLinkmanInfo.getPrivatePhone();
		// Only the row is hidden; the empty text is still set below.
		if(TextUtils.isEmpty(privateTel)){
			findViewById(R.id.layout_private_tel).setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(mLinkmanInfo.getPhotoId())){
			// Whatever bitmap the cache already holds for this photo id is passed along with the
			// URL; nothing is loaded when the person has no photo id.
			Bitmap headIcon = WebImageCache.getInstance().get(mLinkmanInfo.getPhotoId());
			WebImageCache.getInstance().loadBitmap(mImgPersonPhoto, 
					mLinkmanInfo.getPhotoId(), mLinkmanInfo.getPhotoUrl(), headIcon);
		}
		
		mTvCompanyTel.setText(mLinkmanInfo.getPhone());
		mTvPrivateTel.setText(mLinkmanInfo.getPrivatePhone());
		// The org field shows the group's name looked up by group id, not the id itself.
		mTvOrg.setText(TotalGroupInfoDB.getInstance().getGroupName(mLinkmanInfo.getGroupId()));
		mTvPost.setText(mLinkmanInfo.getPostName());
		
		mImgCall.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				String phoneNum = mLinkmanInfo.getPhone();
				Phone.takeCall(LinkManInfoActivity.this, phoneNum);
			}
		});
		
		mImgCall2.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				String phoneNum = mLinkmanInfo.getPrivatePhone();
				Phone.takeCall(LinkManInfoActivity.this, phoneNum);
			}
		});
		
		initBottomButton("同步到通讯录", new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				// Only the name and company phone are copied; the private phone is not synced.
				ContactUtil.LinkManBO linkManBO = new ContactUtil.LinkManBO();
				linkManBO.setName(mLinkmanInfo.getName());
				linkManBO.setPhone(mLinkmanInfo.getPhone());
				int ret = ContactUtil.updateOrInsertLinkMan(LinkManInfoActivity.this, linkManBO);
				String strMsg = "";
				// Maps -1, 0 and 1 to their three messages; any other code leaves strMsg empty,
				// and that empty string is passed to the toast.
				switch(ret){
				case -1:
					strMsg = "联系人信息有误！";
					break;
				case 0:
					strMsg = "已经存在同一名称同一电话的联系人信息！";
					break;
				case 1:
					strMsg = "已经成功同步到通讯录！";
					break;
				}
				new WarningView().toast(LinkManInfoActivity.this, strMsg);
			}
		}, null, null, null, null, null, null, null, null);
	}
}
