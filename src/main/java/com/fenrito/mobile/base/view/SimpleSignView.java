/*
 * Captures each finger stroke twice. One copy is a full-size black stroke 12px wide, drawn on
 * screen and into mBitmap; the other is a 2px copy at coordinates divided by the scale factor,
 * drawn into a smaller thumbnail bitmap. Both bitmaps are created in onSizeChanged, strokes are
 * committed to them when the finger lifts, and getBitmap and getZoomOutBitmap return them only
 * after a stroke has moved since creation or the last clear.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleSignView extends View {
	/**
	 * Minimum move in pixels, on either axis, before the full-size path adds a curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path path;
	private Paint paint;
	
	private Bitmap zoomOutBitmap;
	private Canvas zoomOutCanvas;
	private Path zoomOutPath;
	private Paint zoomOutPaint;
	
	private float cur_x, cur_y;
	private float zoomOutCurX, zoomOutCurY;
	
	private int mScaleFactor = 3;
	
	private int bw = 0;
	private int bh = 0;
	
	private boolean hasDrawed = false;

	public SimpleSignView(Context context) {
		super(context);
		init();
	}

	public SimpleSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleSignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setBackgroundColor(Color.WHITE);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(12);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		path = new Path();
		
		zoomOutPaint = new Paint(Paint.DITHER_FLAG);
		zoomOutPaint.setColor(Color.BLACK);
		zoomOutPaint.setAntiAlias(true);
		zoomOutPaint.setDither(true);
		zoomOutPaint.setStrokeWidth(2);
		zoomOutPaint.setStyle(Paint.Style.STROKE);
		zoomOutPaint.setStrokeCap(Paint.Cap.ROUND);
		zoomOutPaint.setStrokeJoin(Paint.Join.ROUND);
		zoomOutPath = new Path();
	}
	
	/**
	 * 设置缩略图相对于原图的倍数
	 * @param s
	 */
	public void setScaleFactor(int s){
		mScaleFactor = s;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bw = w;
		bh = h;
		mBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// Integer division: with factor 3, an 800 by 400 view gives a 266 by 133 thumbnail.
		zoomOutBitmap = Bitmap.createBitmap(w / mScaleFactor, h / mScaleFactor, Config.ARGB_8888);
		zoomOutCanvas = new Canvas(zoomOutBitmap);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The colour is set on every draw because clear switches the shared paint to white.
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			touchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(x, y);
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
	
	private void touchDown(float x, float y) {
		float zX = x / mScaleFactor;
		float zY = y / mScaleFactor;
		cur_x = x;
		cur_y = y;
		path.moveTo(cur_x, cur_y);
		zoomOutCurX = zX;
		zoomOutCurY = zY;
		zoomOutPath.moveTo(zoomOutCurX, zoomOutCurY);
	}
	private void touchMove(float x, float y) {
		float zX = x / mScaleFactor;
		float zY = y / mScaleFactor;
		float dx = Math.abs(x - cur_x);
		float dy = Math.abs(y - cur_y);
		if(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint between the last kept point and the new one, using the last
			// point as the control, which smooths the line; small moves are skipped so points do
			// not pile up.
			path.quadTo(cur_x, cur_y, (cur_x + x) / 2, (cur_y + y) / 2);
			cur_x = x;
			cur_y = y;
		}
		
		// The thumbnail path takes every move without the tolerance test, and quadTo with the
		// control equal to the start point draws a straight segment.
		zoomOutPath.quadTo(zoomOutCurX, zoomOutCurY, zX, zY);
		zoomOutCurX = zX;
		zoomOutCurY = zY;
		hasDrawed = true;
	}
	
	private void touchUp(float x, float y) {
		// The display path ends at the point where the finger lifts.
		path.lineTo(x, y);
		//绘制于内存
		mCanvas.drawPath(path, paint);
		path.reset();
		
		zoomOutCanvas.drawPath(zoomOutPath, zoomOutPaint);
		zoomOutPath.reset();
	}
	
	/**
	 * 获取原图
	 */
	public Bitmap getBitmap() {
		return hasDrawed ? mBitmap : null;
	}
	/**
	 * 获取缩略图
	 */
	public Bitmap getZoomOutBitmap() {
		System.out.println("图宽：" + zoomOutBitmap.getWidth());
		System.out.println("图高：" + zoomOutBitmap.getHeight());
		return hasDrawed ? zoomOutBitmap : null;
	}
	
	public void clear() {
		if (mCanvas != null) {
			paint.setColor(Color.WHITE);
			// Floods the full-size bitmap white, while the thumbnail is replaced by a new
			// transparent bitmap sized from the current dimensions and factor.
			mCanvas.drawPaint(paint);
		}
		if (zoomOutCanvas != null) {
			zoomOutBitmap = Bitmap.createBitmap(bw / mScaleFactor, bh / mScaleFactor, Config.ARGB_8888);
			zoomOutCanvas = new Canvas(zoomOutBitmap);
		}
		hasDrawed = false;
		invalidate();
	}
}
