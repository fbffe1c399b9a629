/*
 * Captures a freehand signature. Touch events build a Path that onDraw shows live, and each
 * finished stroke is drawn into an off-screen white bitmap that getPaintView returns.
 * onSizeChanged sizes that bitmap to the view, and clear replaces it with a blank one. onDraw
 * copies only the mRect region of the bitmap to the screen, so strokes outside that rectangle are
 * kept in the bitmap but never shown. A prompt string is painted once, on the first onDraw while
 * mIsFirstTouch is false, and setFirstTouch(false) brings it back on the next redraw.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.utils.GpsUtils;

public class PaintView extends View {
	/**
	 * false means the hint is still due; onDraw sets it to true after painting it once.
	 */
	private boolean mIsFirstTouch = false;
	
	private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint   mPaint;
    private float   mX, mY;
    private int     mPaintWidth, mPaintHeight;
    private final float WIDTH     = 320.0f;
    private final float HEIGHT    = 480.0f;
    private final float LUSPACE   =   4.0f;
    private final float PWIDTH    = 296.0f;
    private final float HINTX     = 125.0f;
    private final float HINTY     = 170.0f;
    
    private final float LUSPACE_SCALE = 0.008333334f;
    /**
     * 296 / 320 = 0.925, so a 720-pixel-wide screen gives a right edge of 666.
     */
    private final float PWIDTH_SCALE  = PWIDTH / WIDTH;
    private final float HINTX_SCALE   = 0.390625f;
    private final float HINTY_SCALE   = HINTY / HEIGHT;
    /**
     * Set once in init from the screen size; later size changes leave it unchanged.
     */
    private Rect mRect = null;
	
	public PaintView(Context context) {
		super(context);
		init();
	}
	
    public PaintView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }
    
    public PaintView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }
    
	/**
	 * If either size is zero or negative, createBitmap throws and the exception is dropped, so
	 * mBitmap and mCanvas keep what they held before, which is null on the first call.
	 */
	public void loadBitmap() {
		try {
			mBitmap = Bitmap.createBitmap(mPaintWidth, mPaintHeight, Bitmap.Config.ARGB_8888);
        	mCanvas = new Canvas(mBitmap);
        	mCanvas.drawColor(Color.WHITE);
    	} catch (Exception e) {
    	}
	}
	
    private void init() {
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);
        
        // Bottom edge of the visible area: the screen height minus dip2px(139) and dip2px(10).
        int paintheight = HardWare.getScreenHeight() - GpsUtils.dip2px(139.0f) - GpsUtils.dip2px(10.0f);
        // The left edge scales the screen height, not the width: a height of 1280 gives (int)10.67
        // = 10. The top edge is a fixed 4.
        mRect = new Rect((int)(HardWare.getScreenHeight()*LUSPACE_SCALE), (int)LUSPACE,
        		(int)(HardWare.getScreenWidth()*PWIDTH_SCALE), paintheight);
    }

    public Bitmap getPaintView() {
    	return mBitmap;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPaintWidth  = w;
        mPaintHeight = h;
        loadBitmap();
    }

    public void clear() {
    	loadBitmap();
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The same rect is both source and destination, so bitmap pixels map one to one and only
        // that window is copied.
        canvas.drawBitmap( mBitmap, mRect, mRect, mBitmapPaint);
        
        int count = canvas.save();
        // the signing hint is drawn only on the first pass
        if(mIsFirstTouch == false)
        {
        	mIsFirstTouch = true;
        	
        	Paint textPain = new Paint();
        	textPain.setColor(getResources().getColor(R.color.prompt_color));
        	textPain.setTextSize(18);
        	canvas.drawText(getResources().getString(R.string.tools_signatureactivity_sign_area), (int)(HardWare.getScreenWidth()*HINTX_SCALE), 
        			(int)(HardWare.getScreenHeight()*HINTY_SCALE), textPain);
        }
        else
        {
        	canvas.restoreToCount(count);
        }
        
        // The stroke in progress is drawn over the bitmap on every frame until touch_up commits
        // it.
        canvas.drawPath(mPath, mPaint);
    }
    
    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
        // The previous sample is the control point and the new sample is the end point, so each
        // move adds a curve that ends exactly at the finger position.
        mPath.quadTo(mX, mY, x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_up() {
        // Commits the stroke into the bitmap so that it survives the path reset that follows.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // getAction is not masked, so multi-pointer actions match no case and only cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
        }
        
        // Every event, handled or not, triggers a redraw; returning true keeps the following MOVE
        // and UP events coming to this view.
        invalidate();
        return true;
    }

	public boolean isFirstTouch() {
		return mIsFirstTouch;
	}

	public void setFirstTouch(boolean isFirstTouch) {
		this.mIsFirstTouch = isFirstTouch;
	}
    
}
