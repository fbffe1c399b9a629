/*
 * Holds decoded bitmaps in a process-wide LRU cache sized to one eighth of the heap limit, with
 * sizes counted in kilobytes. loadBitmap shows a cached bitmap at once, or shows a default and
 * fetches the image through ImageLoader, caching the result and setting it on the view if the view
 * still exists.
 */
package com.zenvotec.crm.photomanage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.zenvotec.crm.common.Constant;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebImageCache extends LruCache<String, Bitmap>{
  private static WebImageCache gWebImage = null;
  private String sDir = Constant.FILE_IMAGE_HEADICON_DIR;

  public static WebImageCache getInstance(){
    if(gWebImage == null) {
      // maxMemory is in bytes, so this is kilobytes; e.g. a 256 MB limit gives 262144 KB and a
      // 32768 KB cache.
      int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
      int cacheSize = maxMemory / 8;
      Log.i("WebImageCache", "WebImageCache cache size:" + cacheSize);
      gWebImage = new WebImageCache(cacheSize);
    }
    return gWebImage;
  }

  private WebImageCache(int maxSize){
    super(maxSize);
    // Creates the image directory when the cache is first built.
    File dir = new File(sDir);
    dir.mkdirs();
  }

  @Override
  protected int sizeOf(String key, Bitmap bitmap) {
    Log.e("WebImageCache","key"+key+"["+bitmap.getRowBytes()+" x "+bitmap.getHeight()+"]");
    // Returns kilobytes to match the cache size unit, e.g. 4000 row bytes by 1000 rows gives 3906.
    return bitmap.getRowBytes()*bitmap.getHeight()/1024;
  }

  public void loadBitmap(final ImageView imageView,final String photoId, final String imageURL, final Bitmap def, final BitmapHolder holder) {
    // A holder changes how the image is decoded, so its results are cached under "$" plus the id,
    // apart from plainly decoded ones.
    final String s = holder == null ? photoId : "$"+photoId;
    if ((!TextUtils.isEmpty(imageURL)) && (!TextUtils.isEmpty(s))) {
      // The weak reference lets the view be collected while a load is pending; the callback then
      // caches the bitmap without setting it.
      final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(imageView);
      Bitmap bmp = get(s);
      if (bmp != null) {
        imageView.setImageBitmap(bmp);
      } else {
        if (def != null) {
          imageView.setImageBitmap(def);
        }
        ImageLoader.loadImage(photoId, imageURL , new ImageLoader.LoaderCallBack() {
          @Override
          public void onLoadOver(Bitmap bitmap) {
            if (imageViewReference != null) {
              WebImageCache.this.put(s,bitmap);
              ImageView imageView = imageViewReference.get();
              if(imageView != null){
                imageView.setImageBitmap(bitmap);
              }
            }
          }

          @Override
          public void onError(Exception e) {
            e.printStackTrace();
          }

          @Override
          public void onDecodeFile(BitmapFactory.Options options) {
              // Gives the holder the decode options so it can change them before decoding.
              if(holder != null){
                  holder.decodeImage(options);
              }
          }
        });
      }
    }else{
      // With an empty URL or id, only the default is shown and nothing is loaded.
      if(def != null){
        imageView.setImageBitmap(def);
      }
    }

  }

  public void loadBitmap(final ImageView imageView,final String sName, final String imageURL, final Bitmap def) {
      loadBitmap(imageView,sName,imageURL,def,null);
  }

  /**
   * Its empty decodeImage leaves the options unchanged; callers can subclass it to change
   * decoding.
   */
  public static class BitmapHolder {
      public void decodeImage(BitmapFactory.Options preOption){}
  }
}
