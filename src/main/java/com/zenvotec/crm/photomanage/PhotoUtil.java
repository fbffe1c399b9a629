/*
 * Stores, decodes, stamps and caches job photos kept as files named by photo id plus ".jpg" under
 * the image directory. A single shared instance holds an LRU cache of small decoded thumbnails
 * keyed by photo id. The file helpers and getBitmap read through that cache. getBitmap(Bitmap,
 * ...) picks a target size from preferences or system codes, and transImage then rescales the
 * captured bitmap, draws time, location or shop text on it, writes it as JPEG, tells the media
 * scanner and refreshes the cache. The dot-matrix helpers turn a bitmap into bytes of eight
 * vertical pixels per column. They pass the scaled width and height through instance fields, so
 * the resize step must run right before the packing step.
 */
package com.zenvotec.crm.photomanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoUtil {
    private static final String TAG = "PhotoUtil";
    
    /**
     * Every path in this class is built as image directory + id + this suffix, so ids passed in
     * must not already carry an extension.
     */
    public static final String     POSTFIX       =        ".jpg";        
    private static PhotoUtil mInstance = null;
    /**
     * Both fields are written by getResizeBitmapDotData and read right after by
     * getBitmapDotData(Bitmap), so they only hold the size of the most recent conversion done on
     * the shared instance.
     */
    private int mNewWidth;  // 获取点阵数据时候改变到新点阵的宽度
    private int mNewHeight; // 获取点阵数据时候改变到新点阵的高度
    
    /**
     * 获取Instance单例对象
     * @return
     */
    public static PhotoUtil getInstance()
    {
        // Created on first call; later calls return the same object, so every caller shares the
        // one thumbnail cache below.
        if(mInstance == null)
        {
            mInstance = new PhotoUtil();
        }
        return mInstance;
    }
  
    /**
     *  申请1/8的内存空间作为照片缓存
     */
    private static final int CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory()/8);
    /**
     *   使用LruCache方法来进行图片存取
     */
    private LruCache<String,Bitmap> mPhotoCache = new LruCache<String,Bitmap>(CACHE_SIZE){
        /**
         *  Measure item size in bytes rather than units which is more practical
         *  for a bitmap cache
         */
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are counted in bytes so the limit is a byte budget; e.g. a 200x150 RGB_565
            // thumbnail has 400 row bytes and counts 400 × 150 = 60000.
            return value.getRowBytes()*value.getHeight();
        }

        /**
         * Notify the removed entry that it has been removed
         * An entry in the cache has been evicted out of;to make way for a new entry
         * or because the entry was specifically removed or because the key has 
         * already been removed
         */
        @Override
        protected void entryRemoved(boolean evicted, String key,
                Bitmap oldValue, Bitmap newValue) {
            // Super is a no-op hook; the recycling below is the real work.
            super.entryRemoved(evicted, key, oldValue, newValue);
            // 调用Bitmap的recycle()函数释放掉Bitmap资源
            if(evicted && oldValue != null)
            {
                // Only evicted entries are recycled; explicit remove() or replacement leaves the
                // bitmap alone. A caller still holding an evicted bitmap will find it recycled,
                // which is why getBitmap checks isRecycled on cache hits.
                oldValue.recycle();
            }
        }
    };
    /**
     * LruCache add the bitmap
     * @param id
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String id,Bitmap bitmap)
    {
        // An existing entry for the id is kept and the new bitmap ignored; null is skipped because
        // LruCache.put rejects null values. The lookup also marks the entry as recently used.
        if(getBitmapFromMemCache(id) == null && bitmap != null) //判断缓存是否已经存在
        {
            mPhotoCache.put(id, bitmap);
        }    
    }
    
    /**
     * LruCache get the bitmap
     * @param id
     * @return
     */
    public Bitmap getBitmapFromMemCache(String id)
    {
        // Returns null on a miss; a hit may be a bitmap that has since been recycled.
        return mPhotoCache.get(id);
    }
    
    /**
     * @return
     */
    public int getBitmapMapSize() {
        // Because sizeOf counts bytes, this is the total byte size of the cached bitmaps, not the
        // number of entries.
        return mPhotoCache.size();
    }
    
    /**
     * put bitmap to lrucache
     * @param id
     */
    public void putBitmaptoMap(String id)
    {
        // getBitmap(id) already inserts a freshly decoded thumbnail, and returns any cached,
        // non-recycled one first, so the add here only stores what is not yet present.
        addBitmapToMemoryCache(id,getBitmap(id));
    }
    /**
     * remove bitmap from lrucache
     * it will call entryRemoved callback function
     * @param id
     */
    public void removeBitmaptoMap(String id)
    {
        // Explicit removal reaches entryRemoved with evicted false, so the bitmap is dropped from
        // the cache without being recycled.
        mPhotoCache.remove(id);
    }
    /**
     * remove the bitmap of the id from lrucache
     * @param id
     */
    public void removeId2LockList(String id)
    {
        // Behaves exactly like removeBitmaptoMap.
        mPhotoCache.remove(id);
    }
    
    /**
     * @param id
     * @return
     */
    public boolean deletePhoto(String id)
    {
        String fileStr = Constant.FILE_IMAGE_DIR + id +POSTFIX;
        File f=new File(fileStr);
        boolean ret = false;     
        if(f.exists())
        {
            // The cached thumbnail is dropped before the file goes, so getBitmap cannot serve a
            // picture whose file no longer exists.
            removeBitmaptoMap(id); // 同时删除缓存中对应的图片
            ret = f.delete();
            // The scan broadcast lets the media store notice the deletion; it is sent even if
            // delete returned false.
            notifyFileScan(fileStr);
        }
        // False when the file was absent or could not be deleted.
        return ret;
    }
    
    /**
     * @param id
     * @return
     */
    public int getPhotoSize(String id)
    {
        String fileStr = Constant.FILE_IMAGE_DIR + id +POSTFIX;
        File f=new File(fileStr);
        if (!f.exists()) {
            // A missing file reports size 0, the same as an empty file.
            return 0;
        }
        else {
        return (int)f.length();
        }
        
    }
    
    /**
     * @param id
     * @return
     */
    public byte[] getPhotoData(String id)
    {
        byte[] data = null;
        FileInputStream fis = null;
        // Any failure to open or read leaves data null, and that null is what the caller receives.
        try {
            fis = new FileInputStream(Constant.FILE_IMAGE_DIR + id + POSTFIX);
            data = StreamUtil.inputStreamToByteArray(fis);
        }
         catch (Exception e) {
             e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
          }
        }
        return data;
    }
    /**
     * @param fileName
     * @return
     */
    public byte[] getPhotoDataByName(String fileName)
    {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            // Same as getPhotoData but takes a file name, and closes the stream only when it was
            // opened.
            fis = new FileInputStream(Constant.FILE_IMAGE_DIR + fileName + POSTFIX);
            data = StreamUtil.inputStreamToByteArray(fis);
        }
         catch (Exception e) {
             e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
    // 获取设置的照片宽度和高度值
    public int[] getBitMapWidthHeight(int photoType) {
        // Starts from the preference size; type 0 keeps it unchanged without any lookup.
        int[] bitmap = { PrefsSys.getPhotoWidth(), PrefsSys.getPhotoHeight() };

        if (photoType != 0) {
            String strPhotoResolution = null;
            if (photoType == PhotoType.SHOP.ordinal()) { // 门头照的照片格式取系统码ShopPhotoFormat的值
                strPhotoResolution = SystemCodeDB.getInstance().getSystemCode("ShopPhotoFormat");
            } else if (photoType == PhotoType.REALREPORT.ordinal()) {
                strPhotoResolution = SystemCodeDB.getInstance().getSystemCode("RealPhotoFormat");
            } else if (photoType == PhotoType.SIGNACTIVITY.ordinal()) {
                strPhotoResolution = SystemCodeDB.getInstance().getSystemCode("SignPhotoFormat");
            } else {
                // Every other type reads its own format string from the photo format table.
                strPhotoResolution = PhotoFormatDB.getInstance().getPhotoFormat(photoType);
            }

            if (null != strPhotoResolution && strPhotoResolution.length() > 0) {
                // The format is "width*height"; '*' is escaped because split takes a regex. For
                // example "1280*960" gives [1280, 960], while a value without '*' keeps the
                // preference defaults.
                String[] values = strPhotoResolution.split("\\*");
                if (values.length >= 2) {
                    bitmap[0] = GpsUtils.strToInt(values[0]);
                    bitmap[1] = GpsUtils.strToInt(values[1]);
                }
            }
        }
        return bitmap;
    }
    
    /**
     * @param reBitmap
     * @param sign
     * @param resolution
     * @param upLoadeId
     * @return
     */
    public Bitmap getBitmap(Bitmap reBitmap,int sign,int resolution,String upLoadeId) {
    	// The resolution argument is passed on as a photo type to getBitMapWidthHeight; a null
    	// source bitmap returns null at once.
    	Bitmap returnBitmap = null;
    	if (reBitmap == null) {
    		return null;
    	}
    	//set bitmap width and height value, according to which resolution it choose
    	int [] bmpWidthHeight = getBitMapWidthHeight(resolution);
    	
    	//set resolution level
    	int resolutionLevel = Constant.PicRes.DEFAULT.ordinal();
    	// The level depends only on the width: up to 240 gives LOW, exactly 480 NORMAL, exactly
    	// 960 MID, 1200 or more HIGH. Anything else, such as 640 or 1024, stays DEFAULT.
    	if (bmpWidthHeight[0]<=240) {
    		resolutionLevel = Constant.PicRes.LOWLEVEL.ordinal();
    	}else {
    		if (bmpWidthHeight[0] == 480) {
    			resolutionLevel = Constant.PicRes.NORMALLEVEL.ordinal();
    		} else {
    		    if (bmpWidthHeight[0] == 960) {
    		        resolutionLevel = Constant.PicRes.MIDLEVEL.ordinal();
    		    }
    		    else {
    		        if (bmpWidthHeight[0] >= 1200) {
    		            resolutionLevel = Constant.PicRes.HIGHLEVEL.ordinal();
    		        }
    		    }
        	}
    	}
    	
    	// transImage recycles reBitmap, so the caller must not use it after this call; JPEG
    	// quality is fixed at 80.
    	returnBitmap = transImage(reBitmap, upLoadeId,bmpWidthHeight[0],bmpWidthHeight[1],resolutionLevel, 80);
        return returnBitmap;
    }
    
	/**
	 * 按目标宽高计算采样率并解码图片
	 */
	public Bitmap getResizedBitmap(String imageFilePath,int wid,int hei) {
		// Decodes bounds only first, then derives inSampleSize so the decoded image is not far
		// larger than the wid × hei box.
		if (imageFilePath==null) {
			return null;
		}
		Bitmap b=null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, op);
		int wRatio,hRatio;
		// For landscape images the box is turned: width is compared with hei and height with wid.
		// For example, 4000x3000 into 960x1280 gives ceil(4000/1280)=4 and ceil(3000/960)=4, so a
		// sample size of 4.
		if(op.outWidth>op.outHeight) {
			wRatio=(int) Math.ceil((float) op.outWidth / (float) hei);
			hRatio=(int) Math.ceil((float) op.outHeight / (float) wid);
		}
		else {
			wRatio=(int) Math.ceil((float) op.outWidth / (float) wid);
			hRatio=(int) Math.ceil((float) op.outHeight / (float) hei);
		}
		YXLog.v(TAG,"Width Ratio: "+wRatio+" Height Ratio: "+hRatio);
		// Sampling is applied only when both ratios exceed 1; otherwise the file is decoded at
		// full size. Of two ratios such as 2 and 3, the larger wins, so both sides fit.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		// The real decode; returns null when the file cannot be decoded.
		b = BitmapFactory.decodeFile(imageFilePath, op);
		return b;
	}
	
	/**
	 * Returns a small thumbnail for the id. It tries the cache first, then decodes the file with
	 * sampling, and returns null for an empty id or a missing file.
	 */
	public Bitmap getBitmap(String id) {
		Bitmap tempBitMap = null;
        //第一步: 判断时候为空
		if (TextUtils.isEmpty(id)) {
		    return tempBitMap;
		}
		
		//第二步: 去缓存中找
		tempBitMap =  getBitmapFromMemCache(id);
		// Recycled cached bitmaps are not returned; the file is decoded again instead.
		if(tempBitMap !=null && !tempBitMap.isRecycled()) //判断LruCache是否有缓存的图片
        {
            return tempBitMap;
        }
 
		
		//第三步：到文件中找
		String strFilePath = Constant.FILE_IMAGE_DIR + id +POSTFIX;
		boolean fileIsExist = FileManager.fileIsExist(strFilePath);
		
		if (!fileIsExist) { //文件不存在
		    return tempBitMap;
		}

		// The longer image side is brought down to about this many pixels.
		int resDpi = GpsUtils.dip2px(40);
		
		//第四步: 解码文件
		
		//Decode just the boundaries. 作用是之判断边界
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(strFilePath,opts);
		int scale=1;
		int maxValue = opts.outWidth>opts.outHeight ? opts.outWidth : opts.outHeight;
        // For example, a 1280x960 file with resDpi 80 gives round(1280/80)=16, so a 80x60
        // thumbnail. A small image gives 0 or 1 and is decoded unscaled.
        scale = Math.round((float) maxValue / resDpi);
		
		if(scale >1) {
			opts.inSampleSize=scale;
		}
		opts.inJustDecodeBounds=false;  //这里一定要将其设为false，否则不能加载出图片
		tempBitMap = BitmapFactory.decodeFile(strFilePath,opts);
		
		// 添加bitmap到LruCache
		addBitmapToMemoryCache(id, tempBitMap);
		return tempBitMap;
	}
	
	
	/**
	 * 取第一个上传id的照片
	 * @param ids
	 * @return
	 */
	public Bitmap getBitmapByUpLoadId(String ids) {
	    // Only the first ';'-separated id is used; for ";abc" the first entry is empty and null is
	    // returned without trying "abc".
	    String[] uploadIds = ids.split(";");
	    
	    Bitmap bitmap = null;
	    if (null != uploadIds && uploadIds.length >= 1) {
	        if (!TextUtils.isEmpty(uploadIds[0])) {
	            bitmap = getBitmap(uploadIds[0]);
	        }
	    }
	    return bitmap;
	}
	
	/**
	 * 待审批页面, isBigPohot true:是大图， isBigPohot alse:是小图
	 * @param id
	 * @return
	 */
	public Bitmap getBitmap(String id, boolean isBigPhoto) {
	    
	    Bitmap bitmap = null;
	    // The large photo is decoded at full resolution on every call and is neither sampled nor
	    // cached; the small one comes through the thumbnail cache.
	    if (isBigPhoto == true) { // 拿大图
	        String strFilePath = Constant.FILE_IMAGE_DIR + id +POSTFIX;
	        boolean fileIsExist = FileManager.fileIsExist(strFilePath);
	        if (fileIsExist) {
	            bitmap = BitmapFactory.decodeFile(strFilePath);
	        }
	    }
	    else { // 拿小图
	        bitmap = getBitmap(id);
	    }
	    
	    return bitmap;
	}
	/**
	 * @param bitmap
	 * @param id
	 * @param width
	 * @param height
	 * @param quality
     * @return 
	 */
	private Bitmap transImage(Bitmap bitmap, String id,int width, int height,int resolution,int quality) {
		// Scales so the image covers the target box, turned for landscape as in getResizedBitmap,
		// with the larger factor used on both axes to keep the aspect ratio. For example,
		// 3000x2000 into 480x640 uses 640/3000≈0.213 and 480/2000=0.24, so 0.24, giving 720x480.
		Bitmap thumbnailbitmap = null;
		try {
			int bitmapWidth = bitmap.getWidth();
	        int bitmapHeight = bitmap.getHeight();
	        // 缩放图片的尺寸
	        int width_, height_;
	        if (bitmapWidth > bitmapHeight) {
	            width_ = height;
	            height_ = width;
	        } else {
	            width_ = width;
	            height_ = height;
	        }
	        float scaleWidth = (float) width_ / bitmapWidth;
	        float scaleHeight = (float) height_ / bitmapHeight;
	        if (scaleWidth > scaleHeight) {
	            scaleHeight = scaleWidth;
	        } else {
	            scaleWidth = scaleHeight;
	        }
	        // 产生resize后的Bitmap对象
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);

			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
			        bitmapHeight, matrix, true);
			// A mutable RGB_565 copy is needed because the text is drawn onto it through a Canvas.
			Bitmap tempBitmap = scaledBitmap.copy(Bitmap.Config.RGB_565,true);
			// createBitmap can hand back the source itself, so the scaled bitmap is recycled only
			// when it is a separate object.
			if (scaledBitmap != bitmap && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			if (!bitmap.isRecycled()) { // 判断该bitmap是否回收
				// The caller's input bitmap is recycled here in every successful run.
				bitmap.recycle();
			}
			
			//添加时间  城市  纬度   经度 等信息
			String photoTime = GpsUtils.getDateTime();
			String baiduLocation = GpsBaidu.getInstance().getPositionAddress(); //显示百度地图定位地址
			double baiduLatitude = PrefsSys.getBaiduLat();
			double baiduLongitude = PrefsSys.getBaiduLon();
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			// The stored coordinates are divided by 1000 and then by 3600 and shown with two
			// decimals; they are used only when no address text is available.
			String lon = decimalFormat.format(baiduLongitude/1000/3600);
	        String lat = decimalFormat.format(baiduLatitude/1000/3600);
			if (TextUtils.isEmpty(baiduLocation)) {
	            baiduLocation = "经度：" + lon + "  纬度：" + lat;
	        }
	        // A zero latitude or longitude replaces any address with the no-GPS message, even one
	        // the locator supplied.
	        if (baiduLatitude == 0.0 || baiduLongitude==0.0) {
	            baiduLocation = "未获取到GPS地址";
	        }

	        String shopName = "";
	        // Any mode other than 0 to 4 keeps both time and location, like mode 1. Mode 4 keeps
	        // both and may add a shop name.
	        int photoModel = SystemCodeDB.getInstance().getPhotoHasPOI();
	        if (photoModel == 1) {
	            // 1 有时间和位置信息
	        } else if (photoModel == 2) {
	            // 2 有时间无位置信息
	            baiduLocation = "";
	        } else if (photoModel == 3) {
                // 3 无时间有位置信息
	            photoTime = "";
	        } else if (photoModel == 4) {
	            PhotoMsgDBInfo photoMsgDBInfo = PhotoMsgDB.getInstance().getPhotoUploadInfo(id);
	            if (photoMsgDBInfo != null) {
	                int visitingShopId = VisitedShopDB.getInstance().getVisitingShopId();
	                // A shop name is added only while a shop visit is active (id not 0) and the
	                // photo's stored type qualifies; the temporary shop table is the fallback when
	                // the main one has no name.
	                if (visitingShopId != 0
	                        && (isShopVisitPhoto(photoMsgDBInfo.getPicType()) || isDisplayVisitPhoto(photoMsgDBInfo.getPicType()))) { //门头照和走访表单没有门店名称
	                    shopName = ShopDB.getInstance().getShopName(visitingShopId);
	                    if (shopName.length() == 0) {
	                        shopName = ShopTempDB.getInstance().getShopName(visitingShopId);
	                    }
	                }
	            }
	        } else if (photoModel == 0) {
	            // 0 没有时间和位置信息
	            photoTime = "";
	            baiduLocation = "";
            }
			
            // 照片上加上时间和地址
			thumbnailbitmap = addTimeOnPhoto(resolution, tempBitmap, photoTime, baiduLocation, shopName);
			File myCaptureFile = new File(Constant.FILE_IMAGE_DIR + id +POSTFIX);
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
			// Any existing file for the id is overwritten.
			FileOutputStream out = new FileOutputStream(myCaptureFile);				
			if (thumbnailbitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)){
				out.flush();
				out.close();
			}
			notifyFileScan(Constant.FILE_IMAGE_DIR + id +POSTFIX); // 通知媒体库扫描该文件
			// Refreshes the cache from the file just written, but an existing, non-recycled entry
			// for this id is kept.
			putBitmaptoMap(id);
		} catch (FileNotFoundException e) {
			// Write failures return null; by then the input bitmap has already been recycled.
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return thumbnailbitmap;
	}
	
	/**
	 * 判断拍照图片类型是否为DELIVER_TASK_ORDER及其之后的类型
	 * @param photoType
	 * @return
	 */
	private boolean isDisplayVisitPhoto(int photoType) {
	    // Depends on the declaration order of PhotoType: every constant declared at or after
	    // DELIVER_TASK_ORDER counts.
	    if (photoType >= PhotoType.DELIVER_TASK_ORDER.ordinal()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 
	 *Description:判断是否能打开拍照.
	 *功能说明：
	 */
	public boolean isCanOpenTakePhoto(Context context) {
		// The checks run in order; the first one that fails shows its toast and the method returns
		// false.
		boolean isStartCarmer = false;
		if (HardWare.isSDCardAvailable()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			if (sdcardDir == null) {// 没有sdcard
				Toast.makeText(context, "未检测到SD卡，无法启动拍照", Toast.LENGTH_SHORT).show();
			} else if (!HardWare.isMemEnough(6))  {
			    Toast.makeText(context, "手机内存不足，无法启动拍照,可关闭一些程序释放内存", Toast.LENGTH_SHORT).show();
			} else if (!HardWare.isStorageEnough(20)) {
				Toast.makeText(context, "可用存储空间不足，无法启动拍照", Toast.LENGTH_SHORT).show();
			} else {
				isStartCarmer = true;
			}
		} else {
			Toast.makeText(context, "未检测到SD卡，无法启动拍照", Toast.LENGTH_SHORT).show();
		}
		return isStartCarmer;
	}
	/**
	 * 
	 * Description:生成拍照Intent
	 * 功能说明：
	 */
	public Intent getPhotoIntent(){
		// Defaults to the system camera action; the preference switches to a custom action string.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 如果手机有系统自带相机,启动系统相机
    	if (PrefsSys.getIsZenvotecCamera()){
    		intent = new Intent ("com.zenvotec.crm.action.IMAGE_CAPTURE_JP");//启动定制相机
    	}
    	YXLog.v(TAG,"brand is" + Build.BRAND);

    	// Every capture writes to the same photo.jpg in the image directory; deleteOldPhoto clears
    	// that file.
    	intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constant.FILE_IMAGE_DIR + "photo.jpg")));
    	
    	return intent;
		
	}
	
	
	/**
	 * 获取指定文件大小
	 * @param path
	 * @return size 文件大小(单位：字节)
	 */
	public int getFileSize(String path)  
	{  
        File file = new File(path);  
	    
        // File.length returns 0 for a missing file, so a missing path reports size 0.
        int size = (int) file.length();
        return size;  
	    
	 }   
	
	/**
	 * 按给定规则生成图片的点阵数据
	 * @param pathName	图片文件路径
	 * @return 		点阵数据
	 */
	public  ArrayList <byte[]>getBitmapDotData(String pathName) {
		ArrayList <byte[]>imageByte = null;
		Bitmap mBitmap = null;
		try {
	        FileInputStream fis = new FileInputStream(pathName);
	        // A file that is not a decodable image gives a null bitmap, and the method then
	        // returns null.
	        mBitmap = BitmapFactory.decodeStream(fis);
	        // 注意关闭文件流 	
	        try {
	            fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return null;
	    } 
	    if (null != mBitmap) {
	    	imageByte = getBitmapDotData(mBitmap);
	    }
	    return imageByte;
	}
	
	   /**
	 * 按给定规则生成图片的点阵数据
	 * @param bm	按0、1生成的点阵数据，for循环遍历
	 * @return 		点阵数据
	 */
	private byte[] getResizeBitmapDotData(Bitmap bm) {
		//获取图片宽高，计算缩放比例
		int bmpWidth = bm.getWidth();
		// Images shorter than 24 px return null. Heights from 24 to 47 are scaled to 24, and
		// taller ones to 48, with width scaled by the same factor; e.g. 200x100 uses 0.48 and
		// becomes 96x48.
		int bmpHeight = bm.getHeight();
		byte[] alphaData = null;
		if (bmpHeight >= 24) {
			//新的缩放值，新宽高
			float bmpScaleValue;
			if (bmpHeight < 48) {
				bmpScaleValue = (float)24/bmpHeight;
			} else {
				bmpScaleValue = (float)48/bmpHeight;
			}
		    Matrix matrix = new Matrix();  
	        matrix.postScale(bmpScaleValue, bmpScaleValue);
	        
	        //大于48的，统一缩放到48个px
	        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bmpWidth, bmpHeight,  
	                matrix, true);
			//获取新宽高
			mNewWidth = newBm.getWidth();
			mNewHeight = newBm.getHeight();	
			//获取新点阵数据
			int[] pixels = new int[mNewWidth * mNewHeight];
			newBm.getPixels(pixels, 0, mNewWidth, 0, 0, mNewWidth, mNewHeight);
			System.out.println("the new width and height is:" +mNewWidth+":"+mNewHeight);
			alphaData = new byte[pixels.length];
			//根据指定值，转为0，1点阵
			for (int i = 0; i < pixels.length; i++) {
				// Alpha is masked off so the comparison runs on the 24-bit RGB value. Any value
				// below 0x00F7F7F7 becomes 1, so 0xFF000000 maps to 1 and 0xFFFFFFFF maps to 0;
				// red weighs most in this single-integer comparison.
				int x = pixels[i]&0x00FFFFFF;
				if (x < 0X00F7F7F7) {
					alphaData[i] = 1;
				} else {
					alphaData[i] = 0;
				}
			}
		}
		return alphaData;		
	}
	// 获取AlpahData数组数据
	public ArrayList <byte[]>getBitmapDotData(Bitmap bm) {
		// Must run first: it sets mNewWidth and mNewHeight, which the packing below reads.
		byte[] alphaData = getResizeBitmapDotData(bm);
		ArrayList <byte[]>imageByte = null;
		if (alphaData != null) {
			imageByte = new ArrayList <byte[]>();
			imageByte.clear();
			//行数
			int rows = (mNewHeight + 7) / 8; 
			for (int i = 0; i < rows; i++) {
				//每8行像素按列合成一个字节
				byte[] dotData = new byte[mNewWidth * 1]; 				
				for (int j = 0; j < mNewWidth; ++j) {
					//不考虑处理纵向不足的情况
					byte bit7 = (byte)(alphaData[mNewWidth * (i * 8 + 0) + j] << 7);  
					byte bit6 = (byte)(alphaData[mNewWidth * (i * 8 + 1) + j] << 6);  
					byte bit5 = (byte)(alphaData[mNewWidth * (i * 8 + 2) + j] << 5);  
					byte bit4 = (byte)(alphaData[mNewWidth * (i * 8 + 3) + j] << 4);  
					byte bit3 = (byte)(alphaData[mNewWidth * (i * 8 + 4) + j] << 3);  
					byte bit2 = (byte)(alphaData[mNewWidth * (i * 8 + 5) + j] << 2);  
					byte bit1 = (byte)(alphaData[mNewWidth * (i * 8 + 6) + j] << 1);  
					byte bit0 = (byte)(alphaData[mNewWidth * (i * 8 + 7) + j] << 0);
					byte data = (byte)(bit7 | bit6 | bit5 | bit4 | bit3 | bit2 | bit1 | bit0);
					dotData[j] = data;
				}
				imageByte.add(dotData);
			}
		}
		return imageByte;
	}
	
	/** 照片上添加时间信息 */ 
	private Bitmap addTimeOnPhoto(int resolution,Bitmap orgBitmap,String photoTime,String location,String shopName) {
		// If the bitmap, time or location is null, the bitmap is returned untouched; a null shop
		// name is treated as empty.
		if(orgBitmap!=null && photoTime!=null && location!=null) {
	        Canvas mCanvas = null; // 用来调用canvas防范
	        if (shopName == null) {
	            shopName = "";
            }
	        int fontSize = 25; // 设置字体大小
	        int mWidth = orgBitmap.getWidth(); // 获得图片宽度
	        int mHeight = orgBitmap.getHeight(); // 获得图片高度
	        try {
	            mCanvas = new Canvas(orgBitmap);
	            if (mCanvas == null) return orgBitmap;
	        } catch (Exception e) {
	            e.printStackTrace();
            } finally {
                if (mCanvas == null) {
                	return orgBitmap;
                }
            } 
	        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	        // Text size scales with the shorter side from a base of 25 at 480; a 960x1280 photo
	        // gets 25 × 960 / 480 = 50.
	        textPaint.setTextSize(fontSize * Math.min(mWidth, mHeight) / 480);
	        textPaint.setTypeface(Typeface.DEFAULT);
	        textPaint.setColor(Color.RED);
			
	        String strString = location + "\n" + photoTime;
	        float timeLen = 0, temptimeLen = 0; 
	        float addressLen = 0;
	        if (location != null) {
	            addressLen = textPaint.measureText(location);
                // An address wider than twice the image width is cut from the front. The loop
                // tries ever shorter tails and keeps the first "..."-prefixed one that measures
                // under that limit.
                if (addressLen > mWidth * 2) { // 当地址超出时需要截取
                    String temStr = "";
                    for (int i = location.length(); i > 0; i--) {
                        temStr = "..." + location.substring(location.length() - i,location.length());
                        timeLen = textPaint.measureText(temStr);  
                        if (timeLen < mWidth * 2) {  
                            break;  
                        }
                    }
                    strString = temStr + "\n" + photoTime;
                }
	        }
	        
	        // Names over 10 characters keep their first 9 plus "..."; a non-empty name becomes the
	        // first line, above location and time.
	        if (shopName.length() > 10) { 
                shopName = shopName.substring(0, 9) + "...";
            }
            if (shopName.length() > 0) {
                strString = shopName + "\n" + strString;
            }
	        if (photoTime != null) {  
	            temptimeLen = textPaint.measureText(photoTime);   
	        }
            // Uses the untruncated address width, so a cut address still moves the text to x 0
            // when its full width exceeded the image.
            timeLen = Math.max(temptimeLen, addressLen);   
            float drawTimesX = 0f;  
            float drawTimesY = 0f;
            // Photos 200 px tall or less get no text.
            if (mHeight > 200) {
                if (mWidth > timeLen) {  
                	drawTimesX = (mWidth - timeLen) / 2; // 时间需要绘制的x坐标
                } else {  
                	drawTimesX = 0f;  
                }     
                CharSequence tempStr = strString.subSequence(0, strString.length());
                StaticLayout layout = new StaticLayout(tempStr, textPaint,  
                        mWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); 
                // The block is lifted from the bottom by (index + addresslen) text heights. index
                // is GpsUtils.findCharNum's result plus 2, and addresslen is the address width
                // over the shorter side plus 1. For example, with index 3 and addresslen 2 on
                // 960x1280, y = 1280 - 5 × 50 = 1030.
                int index = GpsUtils.findCharNum(strString, '\n',strString.length()) + 2;
                int addresslen = (int) (addressLen / Math.min(mWidth, mHeight)) + 1;
                drawTimesY = (float) (mHeight - (index + addresslen) * fontSize * Math.min(mWidth, mHeight) / 480); // 时间需要绘制的y坐标
                mCanvas.translate(drawTimesX, drawTimesY);  
                layout.draw(mCanvas);  
                // The save and restore come after drawing, so the translate above stays applied to
                // this canvas.
                mCanvas.save(Canvas.ALL_SAVE_FLAG);
                mCanvas.restore();
            }  
		}
		return orgBitmap;
	}

	/**
	 * Scales like transImage, but without filtering, stamping or saving. Any exception returns
	 * null.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap,int width, int height){
		Bitmap thumbnailbitmap = null;
		try {
	        int bitmapWidth = bitmap.getWidth();
	        int bitmapHeight = bitmap.getHeight();
	        // 缩放图片的尺寸
	        int width_, height_;
	        if (bitmapWidth > bitmapHeight) {
	            width_ = height;
	            height_ = width;
	        } else {
	            width_ = width;
	            height_ = height;
	        }
	        float scaleWidth = (float) width_ / bitmapWidth;
	        float scaleHeight = (float) height_ / bitmapHeight;
	        if (scaleWidth > scaleHeight) {
	            scaleHeight = scaleWidth;
	        } else {
	            scaleWidth = scaleHeight;
	        }
	        // 产生resize后的Bitmap对象
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);

	        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
	                bitmapHeight, matrix, false);
	        // When createBitmap returned the source itself, a copy is made so the result survives
	        // the recycle of the source below.
	        if (tempBitmap.equals(bitmap)) {
	            thumbnailbitmap = tempBitmap.copy(Bitmap.Config.RGB_565,true);
	        } else {
	            thumbnailbitmap = tempBitmap;
	        }
	        if (!bitmap.isRecycled()) { // 判断该bitmap是否回收
	            // The input bitmap is recycled on every successful run, so callers must use only
	            // the returned one.
	            bitmap.recycle();
	        }
        } catch (Exception e) {
            thumbnailbitmap = null;
        }
        return thumbnailbitmap;
    }
	/*
	 *  是否为走访门店拍照：门头照、实时上报、签名活动及SHOP_FEE之后的类型除外
	 */
	private boolean isShopVisitPhoto(int photoType) {
	    // False for shop, real-time report and sign-activity photos, and for every type declared
	    // at or after SHOP_FEE; true for all others.
	    if ((photoType == PhotoType.SHOP.ordinal())
	            || (photoType == PhotoType.REALREPORT.ordinal())
	            || photoType == (PhotoType.SIGNACTIVITY.ordinal())
	            || photoType >= PhotoType.SHOP_FEE.ordinal()) {

	        return false;
	    } else {
	        return true;
	    }
	}
	/**
     * 判断图片在sd卡是否已存在
     * */
    public boolean isPhotoExist(String strPhotoId) {
        // An empty or null id counts as not existing.
        if (TextUtils.isEmpty(strPhotoId)) {
            return false;
        }
        String strFilePath = Constant.FILE_IMAGE_DIR + strPhotoId + POSTFIX;
        if (FileManager.fileIsExist(strFilePath)) {
            return true;
        }
        return false;
    }
    
    /**
    * Notify the system of a new media content.
    *
    * @param strFileUrl Represents the path of the file to scan
    */
   private void notifyFileScan(String strFileUrl) {
           final Uri contentUri = Uri.parse("file://" + strFileUrl);
           final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
           final CrmApplication crmApp = CrmApplication.getApp();
           crmApp.sendBroadcast(intent);
   }
   
   /**
    * @param takePictureTime 拍照返回时间
    * @return
    */
   public boolean isEffectivePhoto(String takePictureTime) {
        return true;
   }

   
   /**
    * 删除旧的photo.jpg
    * @return
    */
   public boolean deleteOldPhoto() {
       // Removes the shared capture file that getPhotoIntent points the camera at; returns false
       // when it was absent.
       String photoFilePath = Constant.FILE_IMAGE_DIR + "photo.jpg";
       File f=new File(photoFilePath);
       boolean ret = false;     
       if(f.exists())
       {         
           ret =f.delete();
           notifyFileScan(photoFilePath);
       }
       return ret;
   }
}
