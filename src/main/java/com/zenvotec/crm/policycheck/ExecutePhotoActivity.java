/*
 * Shows the execution photos of one plan registration in a grid, using two network steps. A
 * database procedure call with the registration id returns the photo ids. A photo URL query for
 * those ids then fills an id-to-URL map. The adapter draws one cell per id and shows a loading
 * image until that id has a URL; tapping any cell opens the photo viewer with all the ids.
 */
package com.zenvotec.crm.policycheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.activity.ActivityLookPhotoActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 活动巡查：门店活动方案的执行照片（按登记id查询照片，再查询照片地址显示）
 */
public class ExecutePhotoActivity extends UniversalUIActivity {

	private int mRegisterId;
	private ArrayList<String> mPhotoIds = new ArrayList<String>();
	/**
	 * Filled only by PhotoUrlInformer; ids missing from it keep the placeholder image.
	 */
	private HashMap<String, String> mUrlMap = new HashMap<String, String>();
	private PhotoAdapter mAdapter;
	private TextView mNoPhotoTv;
	private ProgressDialog mProgressDialog;
	private BaseDbIoProtocol mBaseDbIoProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegisterId = getIntent().getIntExtra("RegisterId", 0);
		initLayoutAndTitle(R.layout.execute_photo_layout, getResources().getString(R.string.activity_executepic), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		((TextView) findViewById(R.id.text_policy_name)).setText(getIntent().getStringExtra("PolicyName"));
		((TextView) findViewById(R.id.text_person_name)).setText(getIntent().getStringExtra("PersonName"));
		mNoPhotoTv = (TextView) findViewById(R.id.text_no_photo);
		GridView gridView = (GridView) findViewById(R.id.gridview_photo);
		mAdapter = new PhotoAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExecutePhotoActivity.this, ActivityLookPhotoActivity.class);
				// The full id list is sent, joined by ";", rather than the tapped position.
				intent.putExtra("PhotoIds", TextUtils.join(";", mPhotoIds));
				startActivity(intent);
			}
		});
		queryPhoto();
	}

	private void queryPhoto() {
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
				getResources().getString(R.string.querying));
		// The procedure is called with the registration id; its reply goes to PhotoIdInformer,
		// which also closes the progress dialog.
		mBaseDbIoProtocol = new BaseDbIoProtocol("P_PolicyRegisterPhoto_Query_M", new PhotoIdInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mRegisterId);
	}

	private void cancelProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelProgress();
		// Runs even if the query never replied, so a progress dialog that is still open is closed
		// here too.
		if (mBaseDbIoProtocol != null) {
			mBaseDbIoProtocol.stopDbProcess();
		}
		super.onDestroy();
	}

	/**
	 * 执行照片id查询结果：[[{"photoId"},...]]
	 */
	private class PhotoIdInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelProgress();
			// A failed ack or an unexpected reply type only shows a toast; the grid keeps whatever
			// it showed before.
			if (ack != 1 || !(obj instanceof DnDbIoProtocol)) {
				new WarningView().toast(ExecutePhotoActivity.this, ack, null);
				return;
			}
			// Cleared first, so a repeated reply replaces the list instead of appending to it.
			mPhotoIds.clear();
			try {
				// The result is a JSON array whose first element is a string holding the rows
				// array. Example: ["[{\"photoId\":\"a1\"},{\"photoId\":\"\"}]"] yields only a1,
				// since empty ids are skipped; a parse error keeps the ids read before it.
				JSONArray arr = new JSONArray(((DnDbIoProtocol) obj).getResult());
				JSONArray rows = new JSONArray(arr.optString(0));
				for (int i = 0; i < rows.length(); i++) {
					String photoId = rows.getJSONObject(i).optString("photoId");
					if (!TextUtils.isEmpty(photoId)) {
						mPhotoIds.add(photoId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "no photo" label and the grid are updated before any URLs arrive, so cells first
			// show the loading image.
			mNoPhotoTv.setVisibility(mPhotoIds.size() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
			if (mPhotoIds.size() > 0) {
				// The URL query runs only when there is at least one id.
				UpGeneralPhotoUrlQueryProtocol.getInstance().start(TextUtils.join(";", mPhotoIds), new PhotoUrlInformer());
			}
		}
	}

	private class PhotoUrlInformer implements Informer {
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// On failure nothing changes and cells keep the loading image; entries lacking an id
			// or a URL are skipped.
			if (ack == 1 && obj != null) {
				ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = ((DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj).getData();
				if (photoList != null) {
					for (DnGeneralPhotoUrlQueryProtocol photo : photoList) {
						if (!TextUtils.isEmpty(photo.getPhotoId()) && !TextUtils.isEmpty(photo.getPhotoUrl())) {
							mUrlMap.put(photo.getPhotoId(), photo.getPhotoUrl());
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPhotoIds.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; only new cells get the 100 dp height and
			// center-crop scaling.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ExecutePhotoActivity.this);
				imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GpsUtils.dip2px(100)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			String photoId = mPhotoIds.get(position);
			String url = mUrlMap.get(photoId);
			if (TextUtils.isEmpty(url)) {
				imageView.setImageResource(R.drawable.img_loading);
			} else {
				// The cached bitmap for the URL is looked up first and passed to loadBitmap along
				// with the id and URL.
				Bitmap bmp = WebImageCache.getInstance().get(url);
				WebImageCache.getInstance().loadBitmap(imageView, photoId, url, bmp);
			}
			return imageView;
		}
	}
}
