/*
 * Runs a full-screen camera screen with a live preview, a camera switch, flash and shutter-sound
 * toggles, zoom and tap-to-focus, and takes one photo. All camera work is delegated to a
 * PhotoPreviewCallback, which is also registered as the surface holder's callback; the activity
 * routes UI events to it and shows or hides controls to match what it reports. Flash and sound
 * choices are written through PrefsSys and read back when the next instance is built. The capture
 * outcome arrives through mHandler, which closes the screen with an IsSuccess extra. An
 * orientation listener, live only between onResume and onPause, rotates the buttons and passes the
 * angle to the callback.
 */
package com.zenvotec.crm.photomanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.RotateImageView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.preferences.PrefsSys;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class PhotoPreviewActivity extends Activity implements OnClickListener {

	private PhotoPreviewCallback mCallback;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private RotateImageView mTakePhotoImageButton;
	private RotateImageView mSwitchCameraImageButton, mFlashImage;
	private RotateImageView mSoundImageButton;
	private boolean mIsFrontCamera;
	// Both preference reads run once when the activity object is constructed, so each new screen
	// starts with the flash mode and sound setting last saved by setPhotoFlashMode and
	// setPhotoSoundMode.
	private int mFlashMode = PrefsSys.getPhotoFlash();
	// The two take-photo flags start true and are only cleared in the shutter button listener,
	// never set back in this class, so preview and capture are each requested at most once per
	// activity instance.
	private boolean mIsSoundOn = PrefsSys.getPhotoSound(), mIsPreTakePhoto = true, mIsTakePhoto = true;
	private LinearLayout mCameraTopLayout;
	private View mZoomLayout;
	private SeekBar mZoomBar;
	private MyOrientationEventListener mOrientationListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photomanage_photopreview_activity);

		// The target picture size comes from the launching intent's mWidth and mHeight extras,
		// falling back to the sizes saved in PrefsSys when an extra is absent.
		int width = getIntent().getIntExtra("mWidth", PrefsSys.getPhotoWidth());
		int height = getIntent().getIntExtra("mHeight", PrefsSys.getPhotoHeight());
		mCallback = new PhotoPreviewCallback(width,height);
		// On a failed camera setup the screen warns and closes before any view is wired, so
		// initView and initSetting never run against an uninitialised callback.
		if (!mCallback.init(this)) {
			new WarningView().toast(this, "相机启动失败,请检查手机硬件状态和权限管理");
			finish();
			return;
		}else{
			initView();
			initSetting();
		}
	}

	private void initView() {

		mTakePhotoImageButton = (RotateImageView) findViewById(R.id.button_take_photo);
		mTakePhotoImageButton.setOnTouchListener(mTakePhotoImageButtonTouchListener);

		mSwitchCameraImageButton = (RotateImageView) findViewById(R.id.button_camera_switch);
		mSwitchCameraImageButton.setOnClickListener(this);

		mFlashImage = (RotateImageView) findViewById(R.id.button_camera_flashmode);
		mFlashImage.setOnClickListener(this);

		mSoundImageButton = (RotateImageView) findViewById(R.id.button_sound_switch);
		mSoundImageButton.setOnClickListener(this);

		mCameraTopLayout = (LinearLayout) findViewById(R.id.linearlayout_top);
		mZoomLayout = findViewById(R.id.zoomlayout);
		mZoomBar = (SeekBar) findViewById(R.id.seekbar);
		mZoomBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is passed straight through as the zoom value; initSetting sets the bar
				// maximum to the callback's maximum zoom, so the range is 0 to that value.
				mCallback.setZoom(progress);
			}
		});
		initSurfaceView();
	}
	
	private void initSurfaceView(){
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
		mHolder = mSurfaceView.getHolder();

		// Registering the callback makes it receive this surface's created, changed and destroyed
		// events, besides the camera calls made on it below.
		mHolder.addCallback(mCallback);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mSurfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches on the top bar or the zoom bar do not trigger focusing
				if ((mCameraTopLayout.getVisibility() != View.GONE && mCameraTopLayout.getLeft() < event.getX() && mCameraTopLayout.getRight() > event.getX() && mCameraTopLayout.getTop() < event.getY() && mCameraTopLayout.getBottom() > event.getY())
						|| (mZoomLayout.getVisibility() != View.GONE && mZoomLayout.getLeft() < event.getX() && mZoomLayout.getRight() > event.getX() && mZoomLayout.getTop() < event.getY() && mZoomLayout.getBottom() > event.getY())) {
					return true;
				}
				// Focus runs only when the finger lifts and only on the rear camera; returning
				// true for every event keeps this listener receiving the ACTION_UP that follows an
				// ACTION_DOWN.
				if (event.getAction() == MotionEvent.ACTION_UP && !mIsFrontCamera) {
					View view = findViewById(R.id.relativeLayout1);
					mCallback.autoFocus(view, event);
				}
				return true;
			}
		});
	}
	
	private void initSetting(){
		// Without flash support the control is hidden; otherwise the saved mode is applied, which
		// also sends it to the callback and stores it again.
		if (!mCallback.isSupportedFlashMode()) {
			mFlashImage.setVisibility(View.INVISIBLE);
		} else {
			setPhotoFlashMode(mFlashMode);
		}
		// With one camera or none there is nothing to switch to, so the switch button is removed
		// from the layout.
		if (mCallback.getNumberOfCameras() <= 1) {
			mSwitchCameraImageButton.setVisibility(View.GONE);
		}
		if (mCallback.isSupportedZoom()) {
			mZoomBar.setMax(mCallback.getMaxZoom());
			mZoomBar.setProgress(0);
		} else {
			mZoomBar.setVisibility(View.GONE);
		}
		setPhotoSoundMode(mIsSoundOn);
	}

	// ACTION_DOWN requests the preview step and ACTION_UP the capture, and mHandler is handed to
	// takePhoto so the callback can report the result back to this activity.
	private OnTouchListener mTakePhotoImageButtonTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mIsPreTakePhoto) {
					mIsPreTakePhoto = false;
					mCallback.photoPreview();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsTakePhoto) {
					mIsTakePhoto = false;
					mCallback.takePhoto(mHandler);
				}
				break;
			}
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message 0 closes the screen with IsSuccess true; message 1 only shows a failure toast
		// and leaves the screen open, with the take-photo flag still cleared.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setResultData(true);
				break;
			case 1:
				new WarningView().toast(PhotoPreviewActivity.this, "拍照失败");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sound_switch:
			mIsSoundOn = mIsSoundOn ? false : true;
			setPhotoSoundMode(mIsSoundOn);
			break;
		case R.id.button_camera_switch:
			mIsFrontCamera = mIsFrontCamera ? false : true;
			// The front camera gets no flash or zoom controls, and the surface touch listener also
			// skips focusing for it.
			if(mIsFrontCamera){
				mFlashImage.setVisibility(View.INVISIBLE);
				mZoomLayout.setVisibility(View.INVISIBLE);
			}else{
				mFlashImage.setVisibility(View.VISIBLE);
				mZoomLayout.setVisibility(View.VISIBLE);
			}
			mCallback.switchCamera(mSurfaceView, mIsFrontCamera);
			break;
		case R.id.button_camera_flashmode:
			// Flash modes: 0 auto, 1 on, 2 off
			if (mCallback.isSupportedAutoFlashMode()) {
				mFlashMode = (mFlashMode + 1) % 3;
			} else if (mCallback.isSupportedFlashMode()) {
				if (mFlashMode == 1) {
					mFlashMode = 2;
				} else {
					mFlashMode = 1;
				}
			}
			setPhotoFlashMode(mFlashMode);
			break;
		}
	}
	
	// The result code is always RESULT_OK, so the caller tells success from cancel only by the
	// IsSuccess boolean.
	protected void setResultData(boolean isSuccess){
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putBoolean("IsSuccess", isSuccess);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports IsSuccess false and calls finish, then the default key handling still
			// runs.
			setResultData(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener exists only while the screen is resumed: it is created and enabled here,
		// then disabled and dropped in onPause, so sensor updates stop whenever the screen leaves
		// the foreground.
		if(mOrientationListener == null){
			mOrientationListener = new MyOrientationEventListener(this);
			mOrientationListener.enable();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mOrientationListener != null){
			mOrientationListener.disable();
			mOrientationListener = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is the same release as in onPause; the null check makes it do nothing when onPause
		// already ran.
		if(mOrientationListener != null){
			mOrientationListener.disable();
			mOrientationListener = null;
		}
	}

	private void setPhotoFlashMode(int flashMode) {
		switch (flashMode) {
		case 0:
			mFlashImage.setImageResource(R.drawable.button_flash_auto);
			break;
		case 1:
			mFlashImage.setImageResource(R.drawable.button_flash_on);
			break;
		case 2:
			mFlashImage.setImageResource(R.drawable.button_flash_off);
			break;
		}
		// The icon, the camera setting and the stored preference are updated together, so they
		// agree after every call.
		mCallback.setFlashMode(flashMode);
		PrefsSys.setPhotoFlash(flashMode);
	}

	private void setPhotoSoundMode(boolean isSoundOn) {
		if (isSoundOn) { // 开启
			mSoundImageButton.setImageResource(R.drawable.button_sound_on);
		} else { // 关闭
			mSoundImageButton.setImageResource(R.drawable.button_sound_off);
		}
		mCallback.setSoundMode(isSoundOn);
		PrefsSys.setPhotoSound(isSoundOn);
	}
	
	// Only the four RotateImageView buttons turn; the rest of the layout keeps its orientation.
	private void setImageButtonOrientation(int orientation){
		mTakePhotoImageButton.setOrientation(orientation);
		mSwitchCameraImageButton.setOrientation(orientation);
		mFlashImage.setOrientation(orientation);
		mSoundImageButton.setOrientation(orientation);
	}
	
	/*
	 * 用来检测手机当前的方向
	 */
	public class MyOrientationEventListener extends OrientationEventListener {

		private int mLastOrientation;
		/**
		 * Starts true so events are ignored before enable. Enable clears it only after
		 * registering, and disable sets it before unregistering, so late events are dropped.
		 */
		private boolean mDisabled = true;

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void disable() {
			mDisabled = true;
			super.disable();
		}

		@Override
		public void enable() {
			super.enable();
			mDisabled = false;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN is reported when the device lies close to flat, so no rotation
			// is applied then.
			if (orientation == ORIENTATION_UNKNOWN || mDisabled) {
				return; // We can't say.
			}
			// The sensor angle is bucketed into one of four button rotations. Above 45 up to 135
			// gives 180, above 135 up to 225 gives 270, above 225 up to 315 gives 0, and 0 to 45
			// or above 315 gives 90. For example, 100 becomes 180 and 300 becomes 0.
			orientation = orientation % 360;
			if (orientation > 135 && orientation <= 225)
				orientation = 270;
			else if (orientation > 45 && orientation <= 315) {
				if (orientation > 45 && orientation <= 135) {
					orientation = 180;
				} else {
					orientation = 0;
				}
				if (mLastOrientation != orientation) {
					mLastOrientation = orientation;
				}
			} else
				orientation = 90;
			if (mLastOrientation != orientation) {
				mLastOrientation = orientation;
			}
			// Every accepted event pushes the bucketed value to both the callback and the buttons,
			// even when it equals the previous one.
			mCallback.setOrigentation(orientation);
			setImageButtonOrientation(orientation);
		}
	}
	
}
