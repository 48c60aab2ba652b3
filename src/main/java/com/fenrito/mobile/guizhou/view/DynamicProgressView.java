/*
 * Draws the welcome screen's progress strip. The background drawable is stretched over the view on
 * every frame. Once startDraw has set the flag, three spots that share one bitmap are drawn over
 * it. The spots are created on the first frame that has a size. Each drawn frame schedules the
 * next one 40 ms later, so startDraw's single invalidate keeps the animation going.
 */
package com.fenrito.mobile.guizhou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.LightSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页的动态进度条：底条 welcome_progress_bg 上，几个光点（welcome_progress_bt）循环向右移动
 */
public class DynamicProgressView extends View {
	private static final int SPOT_COUNT = 3;
	private static final long FRAME_DELAY = 40;

	private final Drawable background;
	private final Bitmap spotBitmap;
	private final List<LightSpot> spots = new ArrayList<LightSpot>();
	/**
	 * Stays false until startDraw is called, and nothing resets it.
	 */
	private boolean drawing = false;

	public DynamicProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = getResources().getDrawable(R.drawable.welcome_progress_bg);
		spotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_progress_bt);
	}

	/**
	 * 开始动画
	 */
	public void startDraw() {
		drawing = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		// Before startDraw, or when the view is no wider than a spot, only the background is drawn
		// and no next frame is posted.
		if (!drawing || width <= spotBitmap.getWidth()) {
			return;
		}
		// Spots are built only once, from this frame's size; a later size change does not rebuild
		// them.
		if (spots.isEmpty()) {
			float speed = getResources().getDisplayMetrics().density * 3;
			float offset = (height - spotBitmap.getHeight()) / 2f;
			for (int i = 0; i < SPOT_COUNT; i++) {
				// Start positions split the free width evenly. For example, width 300 and a 30 px
				// bitmap give x 0, 90 and 180. The offset is the vertical gap that centres the
				// bitmap.
				spots.add(new LightSpot(spotBitmap, (width - spotBitmap.getWidth()) * i / (float) SPOT_COUNT, 0, speed, offset));
			}
		}
		for (LightSpot spot : spots) {
			spot.canvasDraw(canvas, width, height);
		}
		// Each frame posts the next, about 25 frames a second.
		postInvalidateDelayed(FRAME_DELAY);
	}
}
