/*
 * Shows a swipeable gallery of photos whose ids arrive as one semicolon-separated "PhotoIds"
 * intent extra. initData splits the ids and asks a query protocol for their URLs. When the reply
 * lands, the id-to-URL map is filled and the pager and indicator dots are built. Each page looks
 * for its bitmap first in a memory LRU cache, then in a jpg file under Constant.FILE_IMAGE_DIR,
 * and otherwise shows a loading image and downloads the file on a five-thread pool. A finished
 * download posts message 1, which refreshes the adapter so the page rebuilds from disk.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查看活动照片
 */
@SuppressLint("HandlerLeak")
public class ActivityLookPhotoActivity extends UniversalUIActivity {
	/**
	 * ui
	 */
	private ViewPager mViewPager;
	private LinearLayout mPointLlyt;
	/**
	 * data
	 */
	private String[] mPhotoIdArray;//照片id数组
	/**
	 * Filled only from the URL query reply. Pages look up the URL here before downloading.
	 */
	private HashMap<String, String> mPicUrlPathMap;//图片id，url地址
	
	private ArrayList<String>mDataList = new ArrayList<String>();
	private ArrayList<ImageView> mPointList = new ArrayList<ImageView>();
	/**
	 * At most five downloads run at once. Extra tasks queue until a thread frees up.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	private PhotoPagerAdapter mAdapter;
	private Handler mHandler;
	private LruCache<String, Bitmap> mPhotoCache ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// initData runs first and starts the URL query. The reply calls initViewPager, which uses
		// mViewPager and mPointLlyt, and those are assigned only in initView after initData
		// returns.
		initData();
		initView();		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent i = getIntent();
		if (i==null) {
			new WarningView().toast(this, "数据异常");
			finish();
		} else {
			String UpLoadPhotoIds = i.getStringExtra("PhotoIds");
			if (TextUtils.isEmpty(UpLoadPhotoIds)) {
				new WarningView().toast(this, "数据异常");
				finish();
			} else {				
				// Example: "a;b" gives two pages, "a" and "b". A string made only of separators,
				// such as ";", splits to an empty array, so the fallback keeps the whole string as
				// a single id.
				mPhotoIdArray = UpLoadPhotoIds.split(";");
				if(mPhotoIdArray==null||mPhotoIdArray.length<1){
					mPhotoIdArray = new String[1];
					mPhotoIdArray[0] = UpLoadPhotoIds;
				}	
				mPicUrlPathMap = new HashMap<String, String>();
				downImageUrl(UpLoadPhotoIds);

			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		initLayoutAndTitle(R.layout.activity_look_photo_activity, "查看照片", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		}, null);
		mViewPager = (ViewPager) findViewById(R.id.aviewpager);
		mPointLlyt = (LinearLayout) findViewById(R.id.point_llyt);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg!=null){
					if(msg.what == 1){
						// Because getItemPosition returns POSITION_NONE, this refresh rebuilds
						// every live page, so a page still showing the loading image now finds its
						// downloaded file.
						mAdapter.notifyDataSetChanged();
					}
				}
				super.handleMessage(msg);
			}
			
		};
		
		// The cache limit is in bytes, one eighth of the heap ceiling. Example: a 256 MB maxMemory
		// gives a 32 MB cache.
		final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8); 
		mPhotoCache = new LruCache<String, Bitmap>(CACHE_SIZE){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts a bitmap by its pixel bytes so the limit and the entries use the same
				// unit. Example: 2880 row bytes times 1280 rows counts as 3,686,400 bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
		
	}
	
	/**
	 * 设置选中底部图标
	 * @param count 当前选中项
	 */
	private void showPointSelected(int count) {
		// Dot index i matches pager position i, so exactly one dot turns white and the rest turn
		// gray.
		for (int i = 0; i < mPointList.size(); i++) {
			ImageView v = mPointList.get(i);
			if (i == count)
				v.setImageResource(R.drawable.ic_point_white);
			else
				v.setImageResource(R.drawable.ic_point_gray);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mDataList!=null) {
			mDataList.clear();
			mDataList=null;
		}
		if(mPointList != null){
			mPointList.clear();
			mPointList = null;
		}
		if(mExecutor != null){
			// shutdown stops new tasks but lets queued and running downloads finish.
			mExecutor.shutdown();
			mExecutor = null;
		}
		if(mPicUrlPathMap != null){
			mPicUrlPathMap.clear();
			// Nulling the map makes a late query reply fail the callback's null check, so that
			// reply is ignored.
			mPicUrlPathMap = null;
		}
		super.onDestroy();
	}
	
	public void downImageUrl(String photoIds){
		if (!TextUtils.isEmpty(photoIds)) {
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(photoIds, new Informer() {
				@SuppressWarnings("unchecked")
				@Override
				public void informer(final int ack,AppType obj) throws IOException {
					// ack 1 is taken as success. Replies with any other ack, or with no data,
					// leave the pager unbuilt.
					if(ack==1&&obj!=null&&mPicUrlPathMap!=null){
						DnArrayAck<DnGeneralPhotoUrlQueryProtocol>result =(DnArrayAck<DnGeneralPhotoUrlQueryProtocol>)obj;
						ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
						if(photoList!=null&&photoList.size()>=1){
							for(int i=0;i<photoList.size();i++){
								String photoId = photoList.get(i).getPhotoId();
								String photoUrl = photoList.get(i).getPhotoUrl();
								// Pairs missing an id or a URL are skipped. Those ids keep no URL,
								// so a download for them gets a null URL.
								if(!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(photoUrl)){
									mPicUrlPathMap.put(photoId, photoUrl);
								}
							}
							// The pager is built once per non-empty reply. Dots and page count
							// come from mPhotoIdArray, not from how many URLs came back.
							initViewPager();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 加载图片并保存到sd卡
	 * @param upLoadPhotoId
	 * @param url
	 */
	public void loadPhoto(final String upLoadPhotoId, final String url) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Priority 10 is Android's background level, which keeps downloads from competing
				// with the UI thread.
				android.os.Process.setThreadPriority(10);
				// Uses the same path that instantiateItem checks, so a finished download is found
				// on the next rebuild.
				String sPath = Constant.FILE_IMAGE_DIR + upLoadPhotoId + ".jpg";
				InputStream is = null;
				try {
					is = DisplayImageUtil.loadFromNet(url);
					// A null stream ends the task quietly. No refresh is posted and the page keeps
					// its loading image.
					if (is == null)
						return;
					DisplayImageUtil.writeToCache(sPath, is);
					Message msg = new Message();
					msg.what = 1;
					// The Handler was created on the main thread, so the refresh runs there
					// instead of on the pool thread.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 设置图片页面
	 */
	private void initViewPager(){
		// Keeps one page on each side alive, so at most three pages hold bitmaps in views at a
		// time.
		mViewPager.setOffscreenPageLimit(1);	
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				showPointSelected(arg0);
			}
		});
		mAdapter = new PhotoPagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		if (mPhotoIdArray.length > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			for (int i = 0; i < mPhotoIdArray.length; i++) {
				ImageView v = new ImageView(this);
				v.setLayoutParams(lp);
				mPointList.add(v);
				mPointLlyt.addView(v);
			}
			showPointSelected(0);
		}
	}
	
	/**
	 * 图片adapter：
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private Context mContext;
		private LinearLayout.LayoutParams lp;

		public PhotoPagerAdapter(Context mContext) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			this.mContext = mContext;

		}

		@Override
		public int getCount() {
			// The page count stays fixed at the number of parsed ids, even when some ids have no
			// URL.
			return mPhotoIdArray.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself.
			return arg0 == arg1;
		}

		/**
		 * 把缩放的bitmap通过ViewPager 显示
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = new ImageView(mContext);			
			if(position<mPhotoIdArray.length){
				String photoId = mPhotoIdArray[position];
				Bitmap bitmap = getBitmapFromMemCache(photoId);
				if (bitmap != null) {
					v.setImageBitmap(bitmap);
					v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				} else {
					String photoPath = Constant.FILE_IMAGE_DIR + photoId + ".jpg";
					File imgFile = new File(photoPath);
					if (imgFile != null && imgFile.exists()) {
						// Decodes a sampled bitmap for a requested 720 by 1280 size rather than at
						// full resolution. A successful decode is cached below, so the next
						// rebuild skips the disk.
						bitmap = DisplayImageUtil.decodeSampledBitmapFromResource(photoPath, 720, 1280);
					}				
					if(bitmap!=null){
						v.setImageBitmap(bitmap);				
						v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						addBitmapToMemoryCache(photoId, bitmap);
					}else{
						v.setImageResource(R.drawable.img_loading);
						String photoUrl = mPicUrlPathMap.get(photoId);
						// Starts a download each time this page is built without a cached or saved
						// image. This can include rebuilds that happen while an earlier download
						// is still running.
						loadPhoto(photoId, photoUrl);
					}
				}
			}else{
				v.setImageResource(R.drawable.img_loading);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces the pager to drop and recreate every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key and does not replace it.
		if (getBitmapFromMemCache(key) == null) {
			mPhotoCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return mPhotoCache.get(key);
	}
	
}
