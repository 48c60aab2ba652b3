/*
 * Shows a signature pad in a popup with close, redo and confirm buttons, built in code around a
 * SimpleSignView. On confirm it takes the view's thumbnail bitmap, crops its transparent margins
 * and encodes it as Base64. It then saves the crop as a PNG in a background task, and afterwards
 * dismisses the popup and hands the path, bitmap and Base64 string to the subclass through
 * onConfirmBtnClick. Size, save directory and thumbnail scale can be set; a width and height of -1
 * pick a size from the screen.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenrito.mobile.base.async.EmopAsyncTask;
import com.fenrito.mobile.base.async.IBackProcesser;
import com.fenrito.mobile.base.graphics.BitmapUtils;
import com.fenrito.mobile.base.util.DateUtils;
import com.fenrito.mobile.base.util.DimensionUtils;
import com.fenrito.mobile.base.util.FileUtils;
import com.fenrito.mobile.base.util.ResourceUtils;

import java.util.Date;
import java.util.UUID;

/**
 * 签名界面—窗口类
 */
public  abstract class SignPopWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Button ids serve both as RelativeLayout anchors and to tell clicks apart in onClick.
	 */
	private static final int ID_CLOSE_BTN = 0x0001;
	private static final int ID_REDO_BTN = 0x0002;
	private static final int ID_CONFIRM_BTN = 0x0003;
	private SimpleSignView mSignView;
	private Context mContext;
	
	String savePath;
	
	int mWidth = -1;
	int mHeight = -1;
	
	/**
	 * Passed to the sign view while the layout is built, replacing that view's own default factor.
	 */
	private int mScaleFactor = 8;
	
	/**
	 * 构造签名窗口
	 * @param context	上下文对象
	 * @param w		窗口宽度，与高度同为-1时，如果是平板，则大小默认为屏幕宽高的3/4，如果不是平板，则默认为屏幕宽度,屏高的一半
	 * @param h		窗口高度
	 */
	public SignPopWindow(Context context,int w,int h) {
		mContext = context;
		mWidth = w;
		mHeight = h;
		inflateView(context);
		// Set after inflateView, so the default save directory sits under the external storage
		// root; setSavePath can replace it before confirm.
		savePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Boanda/SignCache/";
	}
	
	/**
	 * 构造一个默认大小的签名窗口
	 * @param context	上下文对象
	 */
	public SignPopWindow(Context context) {
		this(context, -1, -1);
	}
	/**
	 * 获取签名缩略图保存路径
	 */
	public String getSavePath() {
		return savePath;
	}

	/**
	 * 设置签名缩略图保存路径
	 * @param savePath
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	/**
	 * 获取签名控件
	 */
	public SimpleSignView getSignView() {
		return mSignView;
	}
	/**
	 * 设置签名生成的缩略图相对于原图的倍数
	 * @param factor
	 */
	public void setScaleFactor(int factor){
		// Goes straight to the sign view, which sizes its thumbnail from the factor only when it
		// is resized or cleared, so calling this after layout leaves the current thumbnail size
		// unchanged.
		mSignView.setScaleFactor(factor);
	}

	private void inflateView(final Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		int layoutBgId = ResourceUtils.getDrawableId(context, "base_sign_name_bg");
		layout.setBackgroundResource(layoutBgId);
		mSignView = new SimpleSignView(context);
		mSignView.setId("sign".hashCode());
		mSignView.setScaleFactor(mScaleFactor);
		int btnBgId = ResourceUtils.getDrawableId(context, "base_selector_confirm_button");
		Button close = new Button(context);
		close.setId(ID_CLOSE_BTN);
		close.setBackgroundResource(btnBgId);
		close.setTextColor(Color.parseColor("#FFFFFF"));
		close.setText("关闭");
		close.setOnClickListener(this);
		Button redo = new Button(context);
		redo.setId(ID_REDO_BTN);
		redo.setBackgroundResource(btnBgId);
		redo.setTextColor(Color.parseColor("#FFFFFF"));
		redo.setText("重写");
		redo.setOnClickListener(this);
		Button confirm = new Button(context);
		confirm.setId(ID_CONFIRM_BTN);
		confirm.setBackgroundResource(btnBgId);
		confirm.setTextColor(Color.parseColor("#FFFFFF"));
		confirm.setText("确定");
		confirm.setOnClickListener(this);
		RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutLP);
		RelativeLayout.LayoutParams signViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The pad fills everything above the confirm button with a 10dp gap, and the three buttons
		// share one 36dp height along the bottom edge.
		signViewLP.addRule(RelativeLayout.ABOVE, confirm.getId());
		signViewLP.bottomMargin = DimensionUtils.dip2Px(context, 10);
		mSignView.setLayoutParams(signViewLP);
		int btnHeight = DimensionUtils.dip2Px(context, 36);
		RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, btnHeight);
		closeLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		close.setLayoutParams(closeLP);
		RelativeLayout.LayoutParams redoLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, btnHeight);
		redoLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		redoLP.addRule(RelativeLayout.LEFT_OF, confirm.getId());
		redoLP.rightMargin = DimensionUtils.dip2Px(context, 5);
		redo.setLayoutParams(redoLP);
		RelativeLayout.LayoutParams confirmLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,btnHeight);
		confirmLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		confirm.setLayoutParams(confirmLP);
		
		layout.addView(mSignView);
		layout.addView(close);
		layout.addView(redo);
		layout.addView(confirm);
		setContentView(layout);
		// A default is chosen only when both are -1; e.g. a 1080 by 1920 phone gets a 1080 by 960
		// popup, and a 1600 by 2560 tablet gets 1200 by 1920.
		if (mWidth == -1 && mHeight == -1) {
			if (DimensionUtils.isTablet(context)) {
				mWidth = DimensionUtils.getScreenWidth(context) * 3 / 4;
				mHeight = DimensionUtils.getScreenHeight(context) * 3 / 4;
			} else {
				mWidth = DimensionUtils.getScreenWidth(context);
				mHeight = DimensionUtils.getScreenHeight(context) / 2;
			}
		}
		setWidth(mWidth);
		setHeight(mHeight);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId) {
		case ID_CLOSE_BTN: 
			dismiss();
			break;
		case ID_REDO_BTN: 
			mSignView.clear();
			break;
		case ID_CONFIRM_BTN: 
			// The thumbnail is null until a stroke has moved since creation or the last clear, and
			// in that case confirm just closes the popup.
			if (mSignView.getZoomOutBitmap() != null) {
				final Bitmap cb = cutBitmap(mSignView.getZoomOutBitmap());
				// Line breaks the Base64 encoder may insert are removed, so the callback gets one
				// continuous string.
				final String signBitmapStr = BitmapUtils.bitmapToBase64(cb).replaceAll("\n", "");
				// A yyyyMMdd_HHmmss stamp followed by a random UUID keeps file names from
				// colliding.
				final String name = DateUtils.formatDate(new Date(), "yyyyMMdd_HHmmss") 
											+ UUID.randomUUID().toString() + ".png";
				// Adding the slash here lets both the saved file and the path passed to the
				// callback be savePath plus name.
				if(!savePath.endsWith("/")){
					savePath += "/";
				}
				// The PNG is written off the UI thread; dismissal and the callback wait for
				// onPostExecute, so they run only after the write attempt has finished.
				new EmopAsyncTask(mContext, "正在保存签名...", new IBackProcesser<Object>() {
					
					@Override
					public Object doInBackground(Object... params) {
						FileUtils.saveBitmap(savePath, name, cb);
						return null;
					}
					
					@Override
					public void onPostExecute(Object result) {
						dismiss();
						onConfirmBtnClick(savePath + name,cb,signBitmapStr);
					}
				}).execute("");
			} else {
				dismiss();
			}
			break;
		default : 
			break;
		}
	}
	/**
	  * 确定按钮回调
 	  * @param fileName  签名缩略图的文件名(包含全路径)
	  * @param bitmap    签名图片
	  * @param signBitmapStr  签名图片转成的base64数据
	  */
	public abstract void onConfirmBtnClick(String fileName,Bitmap bitmap,String signBitmapStr);

	
	/**
	 * 裁掉图片四周的透明区域
	 */
	public Bitmap cutBitmap(Bitmap b) {
		// Scans inward from each edge, one column or row at a time, for the first pixel that is
		// not fully transparent black (value 0), then crops to the box enclosed by those four
		// edges.
		int w = b.getWidth();
		int h = b.getHeight();
		
		int lw = -1;
		int rw = -1;
		int th = -1;
		int bh = -1;
		int vb;
		int alphaArgh=Color.argb(0, 0, 0, 0);
		// The lw == -1 test ends the outer loop as soon as the inner loop has found a pixel.
		for (int i = 0; i < w && lw == -1; i++) {
			for (int j = 0; j < h; j++) {
				vb = b.getPixel(i, j);
				//判断alpha
				if(vb != alphaArgh){ //左边界
					lw = i;
					System.out.println("左边界："+lw + "#"+vb);
					break;
				}
			}
		}
		
		for (int i = w-1; i >=0 && rw == -1; i--) {
			for (int j = 0; j < h; j++) {
				vb = b.getPixel(i, j);
				if (vb != alphaArgh) {    //右边界
					rw = i;
					System.out.println("右边界："+rw + "#"+vb);
					break;
				}
			}
		}
		
		for (int i = 0; i < h && th == -1; i++) {
			for (int j = 0; j < w; j++) { 
				vb = b.getPixel(j, i);
				if (vb != alphaArgh) {    //上边界
					th = i;
					System.out.println("上边界："+th + "#"+vb);
					break;
				}
			}
		}
		
		for (int i = h-1; i >= 0 && bh == -1; i--) {
			for (int j = 0; j < w; j++) {
				vb = b.getPixel(j, i);
				if (vb != alphaArgh) {    //下边界
					bh = i;
					System.out.println("下边界："+bh + "#"+vb);
					break;
				}
			}
		}
		// 边界为闭区间，宽高需加1
		return Bitmap.createBitmap(b, lw, th, rw-lw+1, bh-th+1);
	}
}
