/*
 * Drives camera preview and capture for a custom camera screen. init picks the output file and
 * opens the back camera, and the SurfaceHolder callbacks start and stop the preview as the surface
 * comes and goes. takePhoto saves the JPEG and reports 0 or 1 to a Handler. mCamera is the single
 * shared state, and every public control checks it for null, so calls made before init or after
 * the surface is destroyed do nothing.
 */
package com.zenvotec.crm.photomanage;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.debug.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 定制相机(PhotoPreviewActivity)的取景和拍照，使用Android的Camera接口。
 * 照片写入调用者EXTRA_OUTPUT指定的文件(默认image目录下的photo.jpg)，拍照结果向Handler发送0成功、1失败
 */
@SuppressWarnings("deprecation")
public class PhotoPreviewCallback implements SurfaceHolder.Callback {
	private static final String TAG = PhotoPreviewCallback.class.getSimpleName();
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
			Camera.Parameters.FLASH_MODE_OFF };
	private Camera mCamera;
	/**
	 * Requested picture size in pixels; only the larger and smaller sides matter, so 1280 by 720
	 * and 720 by 1280 ask for the same thing.
	 */
	private final int mWidth;
	private final int mHeight;
	private File mOutput;
	/**
	 * Rotation applied to the picture at capture time; it stays 90 until setOrigentation is
	 * called.
	 */
	private int mOrientation = 90;

	public PhotoPreviewCallback(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 打开后置相机
	 * @return 相机不可用时为false
	 */
	public boolean init(Activity activity) {
		Uri uri = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Without an EXTRA_OUTPUT URI that has a path, the photo goes to photo.jpg in the image
		// directory.
		mOutput = new File(uri != null && uri.getPath() != null ? uri.getPath() : Constant.FILE_IMAGE_DIR + "photo.jpg");
		return openCamera(false);
	}

	private boolean openCamera(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// If no camera faces the requested way, id stays 0 and the first camera is opened.
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(id);
		} catch (RuntimeException e) {
			YXLog.e(TAG, "open camera fail: " + e);
			mCamera = null;
		}
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = getPictureSize(params);
		if (size != null) {
			params.setPictureSize(size.width, size.height);
		}
		mCamera.setParameters(params);
		// Turns the preview by 90 degrees for a portrait screen; this does not change the saved
		// JPEG.
		mCamera.setDisplayOrientation(90);
		return true;
	}

	/**
	 * 不小于要求尺寸的最小照片尺寸，都小于时取最大的
	 */
	private Camera.Size getPictureSize(Camera.Parameters params) {
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		Camera.Size best = null;
		Camera.Size largest = null;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// Example: asking for 1280x720 when the supported sizes are 1920x1080, 1280x960
				// and 640x480, both larger sizes qualify and 1280x960 wins because its area is
				// smaller. Asking for 4000x3000, no size qualifies, so the largest, 1920x1080, is
				// used.
				int w = Math.max(s.width, s.height), h = Math.min(s.width, s.height);
				if (w >= Math.max(mWidth, mHeight) && h >= Math.min(mWidth, mHeight)
						&& (best == null || s.width * s.height < best.width * best.height)) {
					best = s;
				}
				if (largest == null || s.width * s.height > largest.width * largest.height) {
					largest = s;
				}
			}
		}
		return best != null ? best : largest;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			// Stopping first lets surfaceChanged rebind a preview that is already running.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			YXLog.e(TAG, "preview fail: " + e);
		}
	}

	private void release() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public void switchCamera(SurfaceView view, boolean isFront) {
		// The current camera must be released before another can be opened; if opening fails,
		// mCamera stays null and the preview stays blank.
		release();
		if (openCamera(isFront)) {
			startPreview(view.getHolder());
		}
	}

	private boolean isSupported(List<String> modes, String mode) {
		return modes != null && modes.contains(mode);
	}

	public boolean isSupportedFlashMode() {
		return mCamera != null && isSupported(mCamera.getParameters().getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON);
	}

	public boolean isSupportedAutoFlashMode() {
		return mCamera != null && isSupported(mCamera.getParameters().getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_AUTO);
	}

	/**
	 * @param flashMode 0 自动，1 打开，2 关闭
	 */
	public void setFlashMode(int flashMode) {
		// Index 0 is auto, 1 is on and 2 is off, following FLASH_MODES; out-of-range values and
		// modes the camera lacks are ignored.
		if (mCamera == null || flashMode < 0 || flashMode >= FLASH_MODES.length) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		if (isSupported(params.getSupportedFlashModes(), FLASH_MODES[flashMode])) {
			params.setFlashMode(FLASH_MODES[flashMode]);
			mCamera.setParameters(params);
		}
	}

	public boolean isSupportedZoom() {
		return mCamera != null && mCamera.getParameters().isZoomSupported();
	}

	public int getMaxZoom() {
		return mCamera == null ? 0 : mCamera.getParameters().getMaxZoom();
	}

	public void setZoom(int zoom) {
		if (isSupportedZoom()) {
			Camera.Parameters params = mCamera.getParameters();
			// Only the upper bound is clamped, to the camera's maximum.
			params.setZoom(Math.min(zoom, params.getMaxZoom()));
			mCamera.setParameters(params);
		}
	}

	public void setSoundMode(boolean isSoundOn) {
		if (mCamera != null) {
			mCamera.enableShutterSound(isSoundOn);
		}
	}

	/**
	 * 手机方向(度)，拍出的照片按它旋转
	 */
	public void setOrigentation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * 点击取景区域对焦
	 */
	public void autoFocus(View view, MotionEvent event) {
		photoPreview();
	}

	/**
	 * 按下拍照键时先对焦
	 */
	public void photoPreview() {
		if (mCamera != null) {
			try {
				// Focus is started without a callback, so nothing waits for it to finish.
				mCamera.autoFocus(null);
			} catch (RuntimeException e) {
				YXLog.e(TAG, "focus fail: " + e);
			}
		}
	}

	public void takePhoto(final Handler handler) {
		if (mCamera == null) {
			handler.sendEmptyMessage(1);
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		// The rotation is set just before capture, so the latest value from setOrigentation is
		// used.
		params.setRotation(mOrientation);
		mCamera.setParameters(params);
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// 没有图像数据视为拍照失败，原照片文件不变
				boolean ok = data != null && data.length > 0;
				if (ok) {
					try {
						mOutput.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(mOutput);
						fos.write(data);
						fos.close();
					} catch (IOException e) {
						YXLog.e(TAG, "save photo fail: " + e);
						ok = false;
					}
				}
				// 0 means the file was written; 1 means there was no data or the write failed.
				handler.sendEmptyMessage(ok ? 0 : 1);
			}
		});
	}
}
