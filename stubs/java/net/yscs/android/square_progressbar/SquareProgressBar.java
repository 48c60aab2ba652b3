/*
 * Stand-in for SquareProgressBar of the square-progressbar library (net.yscs.android), which no
 * package registry serves: a view showing an image with a square progress outline around it.
 * It keeps only the members the app calls.
 */
package net.yscs.android.square_progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 带方形进度边框的图片：进度从上边中点起顺时针沿边框画出
 */
public class SquareProgressBar extends FrameLayout {
	private final ImageView imageView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float strokeWidth;
	private int progress;

	public SquareProgressBar(Context context) {
		this(context, null);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 4 * getResources().getDisplayMetrics().density;
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int pad = (int) strokeWidth;
		imageView.setPadding(pad, pad, pad, pad);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
	}

	/** 设置显示的图片 */
	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	/** 设置进度（0-100） */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (progress == 0) {
			return;
		}
		float half = strokeWidth / 2, right = getWidth() - half, bottom = getHeight() - half;
		Path square = new Path();
		square.moveTo(getWidth() / 2f, half);
		square.lineTo(right, half);
		square.lineTo(right, bottom);
		square.lineTo(half, bottom);
		square.lineTo(half, half);
		square.close();
		PathMeasure measure = new PathMeasure(square, true);
		Path done = new Path();
		measure.getSegment(0, measure.getLength() * progress / 100f, done, true);
		canvas.drawPath(done, paint);
	}
}
