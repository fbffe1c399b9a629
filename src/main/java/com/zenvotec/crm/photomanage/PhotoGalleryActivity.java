/*
 * Full-screen gallery for the photos of one PhotoData entry. show() passes the entry index and the
 * starting photo position. onCreate reads that entry from the shared PhotoData list, binds its
 * photo IDs to a Gallery and selects the start position. The title keeps showing the current photo
 * number out of the total. Each gallery item loads its bitmap through WebImageCache, using the
 * photo ID and the URL found for it in the entry's URL map.
 */
package com.zenvotec.crm.photomanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.common.CommonAdapter;
import com.zenvotec.crm.common.ViewHolder;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;

import java.util.List;

public class PhotoGalleryActivity extends CommonActivity{	
	private Gallery mGallery;
	private PhotoData.PhotoDetail mData;
	private int mPosition;	
	private GalleryAdapter mAdapter;
	private TextView mTitleTV,mDetailTV;
	private Button mBackBtn;
	
	public static void show(int index, int position, Context context) {
		Intent intent = new Intent();
		
		intent.putExtra("Position", position);
		intent.putExtra("Index", index);
		
		intent.setClass(context, PhotoGalleryActivity.class);

		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_layout);
	
		initParams();
		bindView();
		initView();
		setListener();
	}
	
	private void initParams(){
		mPosition=getIntent().getIntExtra("Position", 0);
		int index=getIntent().getIntExtra("Index", 0);
		// Index must be valid for the shared list, which PhotoDetailActivity keeps filled while it
		// is open; if the list is empty, get(0) throws.
		mData= PhotoData.getInstance().getData().get(index);
	}
	
	private void bindView(){
		mGallery = (Gallery) findViewById(R.id.gallery);
		mTitleTV= (TextView) findViewById(R.id.text_commontitle);
		mDetailTV= (TextView) findViewById(R.id.photo_detail);
		
		mBackBtn=(Button) findViewById(R.id.button_common_left);		
	}
	
	private void initView(){
		mAdapter=new GalleryAdapter(this, mData.getPhotoIds());
		mGallery.setAdapter(mAdapter);
		mGallery.setSelection(mPosition);
		
		// Numbering is 1-based: starting at position 0 of 3 photos passes 1 and 3 to the format
		// string.
		String text = getString(R.string.viewpager_indicator, mPosition + 1, mData.getPhotoIds().size());
		mTitleTV.setText(text);
		mDetailTV.setVisibility(View.GONE);
	}
	
	private void setListener(){
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
				// Keeps the title in step with swipes, using the same 1-based numbering.
				String text = getString(R.string.viewpager_indicator, position + 1, mData.getPhotoIds().size());
				mTitleTV.setText(text);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			 
		});
	}
	
	class GalleryAdapter extends CommonAdapter<String> {
		
		public GalleryAdapter(Context context, List<String> mDatas) {
			super(context, mDatas, R.layout.photo_gallery_item);
		}	
		
		@Override
		public void convert(ViewHolder helper, String item, int position) {					
			ImageView img = (ImageView) helper.getView(R.id.item_photo);
			// The loading drawable stays as the background until the cache sets the image; for IDs
			// whose URL has not arrived, the map lookup gives null.
			img.setBackgroundResource(R.drawable.img_loading);
			WebImageCache.getInstance().loadBitmap(img, item,mData.getUrlMap().get(item), null);
		}
	}
}
