/*
 * Captures a freehand signature in the same way as the portrait view. Touch events grow a Path
 * that is drawn live, and lifting the finger commits it into a white bitmap that is sized in
 * onSizeChanged and read through getPaintView. Only the mRect region of the bitmap reaches the
 * screen. The prompt text is painted on the first onDraw only.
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

public class PaintViewLandscape extends View {
	
	/**
	 * true means the hint is still due, the reverse of the portrait view. onDraw clears it after
	 * one drawing, and no setter here turns it back on.
	 */
	private boolean mIsFirstTouch = true;
    
    private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint   mPaint;
    private float   mX, mY;
    private int     mPaintWidth, mPaintHeight;
    private final float WIDTH     = 480.0f;
    private final float HEIGHT    = 320.0f;
    private final float LUSPACE   =   4.0f;
    private final float PWIDTH    = 456.0f;
    private final float HINTX     = 200.0f;
    private final float HINTY     = 90.0f;
    /**
     * 4 / 480 ≈ 0.00833, so a screen height of 720 gives a left edge of 6.
     */
    private final float LUSPACE_SCALE = LUSPACE / WIDTH;
    /**
     * 456 / 480 = 0.95, so a screen height of 720 gives a right edge of 684.
     */
    private final float PWIDTH_SCALE  = PWIDTH / WIDTH;
    private final float HINTX_SCALE   = 0.41666666f;
    private final float HINTY_SCALE   = 0.28125f;
    private Rect mRect = null;
    
	public PaintViewLandscape(Context context) {
		super(context);
		init();
	}
	
    public PaintViewLandscape(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }
    
    public PaintViewLandscape(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }
    
	/**
	 * A zero or negative size makes createBitmap throw; the exception is dropped and the previous
	 * bitmap and canvas, or null, stay in place.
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
        
        // The bottom edge comes from the screen width minus dip2px(139) and dip2px(10).
        int paintheight = HardWare.getScreenWidth() - GpsUtils.dip2px(139.0f) - GpsUtils.dip2px(10.0f);
        // Both horizontal edges scale the screen height; the top edge is a fixed 4.
        mRect = new Rect((int)(HardWare.getScreenHeight()*LUSPACE_SCALE), (int)LUSPACE,
        		(int)(HardWare.getScreenHeight()*PWIDTH_SCALE), paintheight);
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
        // The same rect as source and destination copies that window of the bitmap pixel for
        // pixel.
        canvas.drawBitmap( mBitmap, mRect, mRect, mBitmapPaint);
        int count = canvas.save();
        // the signing hint is drawn only on the first pass
        if(mIsFirstTouch)
        {
        	mIsFirstTouch = false;
        	
        	Paint textPain = new Paint();
        	textPain.setColor(getResources().getColor(R.color.prompt_color));
        	textPain.setTextSize(18);
        	// The hint's x comes from the screen height and its y from the screen width: 1280 ×
        	// 0.28125 gives a baseline at 360.
        	canvas.drawText(getResources().getString(R.string.tools_signatureactivity_sign_area), 
        			(int)(HardWare.getScreenHeight()*HINTX_SCALE), (int)(HardWare.getScreenWidth()*HINTY_SCALE), textPain);
        }
        else
        {
        	canvas.restoreToCount(count);
        }
        // Shows the uncommitted stroke on top of the bitmap.
        canvas.drawPath(mPath, mPaint);
    }
    
    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
        // Uses the last sample as the control point, so the curve ends on the new touch point.
        mPath.quadTo(mX, mY, x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_up() {
        // Drawing into mCanvas before the reset keeps the finished stroke.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // Unmasked actions, such as a second pointer going down, fall through to the redraw only.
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
        
        // Returning true claims the whole gesture, so MOVE and UP keep arriving here.
        invalidate();
        return true;
    }
    
}
