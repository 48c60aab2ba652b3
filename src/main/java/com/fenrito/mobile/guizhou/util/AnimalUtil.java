/*
 * Starts and stops an endless spinning animation on an ImageView, used as a waiting indicator.
 */
package com.fenrito.mobile.guizhou.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenrito.mobile.guizhou.R;

public class AnimalUtil {
	public static void AnimalRun(Context context,RotateAnimation rotate,ImageView iv) {
		iv.setBackgroundResource(R.anim.reflush_wait);
		// A rotation built here is not handed back, so a caller that passes null gets a new one on
		// every call.
		if (rotate == null) {
			// One full turn about the view's centre every 1500 ms, repeated forever.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			rotate.setDuration(1500);
			rotate.setFillAfter(true);
			rotate.setRepeatCount(Animation.INFINITE);
		}
		iv.startAnimation(rotate);
	}
	@SuppressLint("NewApi")
	public static void stopAnimalRun(ImageView iv) {
		iv.clearAnimation();
	}

}
