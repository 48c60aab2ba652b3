/*
 * Moves one bitmap from left to right across a canvas. Each canvasDraw call draws it at its
 * current spot plus offset, then advances x by speed and wraps it back near the right edge.
 */
package com.fenrito.mobile.guizhou.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class LightSpot {
	public Bitmap bitmap;
	public float x;
	public float y;
	public float speed;
	public float offset;
	private Random random = new Random();

	public LightSpot(Bitmap bitmap, float x, float y, float speed, float offset) {
		super();
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.offset = offset;
	}

	public void canvasDraw(Canvas canvas , float maxWidth,float hight) {

		Matrix matrix = new Matrix();

		// The position comes from x before the wrap check. With maxWidth 100, bitmap width 20, x
		// 85 and speed 5, it draws at 90, then x resets to 0 and ends at 5.
		matrix.setTranslate(x + speed, y+offset);
		if (x > maxWidth - bitmap.getWidth()) {
			 x = 0;
		}
		x += speed;

		canvas.drawBitmap(bitmap, matrix, null);
	}

}
