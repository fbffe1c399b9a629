/*
 * Lists shops with their photos and fetches the photos' URLs from the server. show() replaces the
 * contents of the PhotoData singleton and starts this screen. The screen takes that same list as
 * mData, binds it to a list view and requests URLs for every photo ID. When the reply arrives,
 * UrlInformer stores each URL in the URL map of every entry holding that ID, then refreshes the
 * list. Tapping a thumbnail opens PhotoGalleryActivity with the row position, which indexes the
 * shared PhotoData list.
 */
package com.zenvotec.crm.photomanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.common.CommonAdapter;
import com.zenvotec.crm.common.ViewHolder;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.ImageGroupView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends UniversalUIActivity{
	public List<PhotoData.PhotoDetail> mData;
	private ListView mListView;
	private MyAdapter mAdapter;

	public static void show(Context context, List<PhotoData.PhotoDetail> data,String title) {
		// Clearing first means the new data replaces, rather than extends, whatever an earlier
		// screen left in the singleton.
		PhotoData.getInstance().releaseMe();
		PhotoData.getInstance().getData().addAll(data);
				
		Intent intent = new Intent();
		intent.setClass(context, PhotoDetailActivity.class);
		intent.putExtra("Title", title);		
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = new ListView(this);

		// mData is the singleton's own list, so row positions here equal indexes into PhotoData,
		// which the gallery relies on.
		mData = PhotoData.getInstance().getData();

		if (mData == null || mData.size() == 0) {
			finish();
		}
		
				
		String title=getIntent().getStringExtra("Title");		
		if(TextUtils.isEmpty(title)){
			title="门店图片详情";
		}
		initLayoutAndTitle(mListView, title, "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {				
				finish();
			}
		}, null);

		initListView();
		initUrl();
	}

	private void initListView() {
		mAdapter = new MyAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears the shared list that PhotoGalleryActivity reads by index, but only when the
		// screen is closed: a recreated activity (e.g. after rotation) still reads it in onCreate.
		if (isFinishing()) {
			PhotoData.getInstance().releaseMe();
		}
	}
	
	private void initUrl(){
		// Each ID is followed by ';', so IDs a and b give "a;b;"; entries with null ID lists add
		// nothing, and with no IDs the request string is empty. substring(0, length) below keeps
		// the whole buffer, trailing ';' included.
		StringBuffer sb=new StringBuffer();
		for(PhotoData.PhotoDetail item:mData){
			if(item.getPhotoIds()!=null){
				for(String id:item.getPhotoIds()){
					sb.append(id).append(";");
				}
			}	
		}
		String s="";
		if(sb.length()>0)
			s=sb.substring(0, sb.length());
		UpGeneralPhotoUrlQueryProtocol.getInstance().start(s, new UrlInformer());
	}
	
	public class UrlInformer implements Informer{
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Only ack 1 with a payload is handled; any other reply leaves the URL maps and the
			// rows unchanged.
			if(ack==1&&obj!=null){
				DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result=((DnArrayAck<DnGeneralPhotoUrlQueryProtocol>)obj);
				ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList=result.getData();
				if(photoList!=null){					
					for(int i=0;i<photoList.size();i++){
						DnGeneralPhotoUrlQueryProtocol photo=photoList.get(i);
						// An ID shared by several entries gets its URL stored in each of them.
						for(PhotoData.PhotoDetail item:mData){
							if(item.getPhotoIds().contains(photo.getPhotoId())){								
								item.getUrlMap().put(photo.getPhotoId(), photo.getPhotoUrl());
							}
						}						
					}
					// A single refresh after all URLs are stored redraws the image groups with the
					// new map entries.
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public class MyAdapter extends CommonAdapter<PhotoData.PhotoDetail> {

		public MyAdapter(Context context, List<PhotoData.PhotoDetail> mDatas) {
			super(context, mDatas, R.layout.list_item_visitphoto);
		}

		@Override
		public void convert(ViewHolder helper, PhotoData.PhotoDetail item, final int position) {				
			helper.setText(R.id.shopName, item.getShopName());
			helper.setText(R.id.shopAddress, item.getShopAddress());

			ImageGroupView imageGroup = (ImageGroupView) helper.getView(R.id.image_group);
			imageGroup.initView(item.getPhotoIds(), item.getUrlMap(),  new ImageGroupView.ClickListener() {
				@Override
				public void onClick(int imgPosition) {					
					// The gallery uses position, the row, as the index into PhotoData; imgPosition
					// selects the photo within that row.
					PhotoGalleryActivity.show(position, imgPosition, PhotoDetailActivity.this);
				}
			});
		}
	}
}
