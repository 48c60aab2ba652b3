/*
 * Downloads files in the background, one MyDownloadThread per request, and shows a progress
 * notification for each. A client binds, passes the request, context and optional callback through
 * DownLoadBinder, then calls start. checkThread refuses a request whose stream path is already in
 * fileUrls. Each worker is numbered by its 1-based position in fileUrls and reports to mHandler,
 * quoting threadId - 1 as the notification index, which is the slot setUpNotification filled just
 * before. The handler redraws progress, swaps in a completion notification at 100%, runs the
 * callback when a stream ends and blanks the fileUrls entry when a worker stops.
 */
package com.fenrito.mobile.guizhou.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.guizhou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

	private DownLoadBinder binder;
	/**
	 * Index i belongs to the worker with threadId i + 1. Entries are blanked to "" instead of
	 * removed, so indices stay aligned with downLoadThread and mNotifications while the same path
	 * can be started again.
	 */
	private List<String> fileUrls; // 存放下载文件的ulr
	private boolean canceled;
	private int progress;
	private long fileLength = -1;
	private int lastRate = 0;
	/**
	 * Parallel to fileUrls; created together with it in checkThread.
	 */
	private List<MyDownloadThread> downLoadThread;
	private static final int NOTIFY_ID = 0;

	Runnable callback;
	/**
	 * Read by start, setUpNotification and the new worker, so setRequestInvoke must come before
	 * start.
	 */
	InvokeRequest request;
	NotificationManager mNotificationManager;
	/**
	 * A notification's list index is also its id for notify and cancel.
	 */
	List<Notification> mNotifications;
	Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyThread extends Thread {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownLoadBinder();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 在所有绑定unbind之后，再重新绑定时候，所调用的方法就是onRebind（）
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("downloadservice ondestroy");
	}

	public class DownLoadBinder extends Binder {

		/**
		 * Registration runs on a fresh thread. Its order matters: setUpNotification adds the
		 * notification first. For the first download the notification gets id 0, fileUrls grows to
		 * size 1, threadId is 1 and progress arrives with arg2 0.
		 */
		public void start() {
			if (checkThread(request)) {
				new Thread() {
					@Override
					public void run() {
						setUpNotification();
						fileUrls.add(request.getStreamPath());
						MyDownloadThread thread = new MyDownloadThread(fileUrls.size(), 0, 0, 0,request.getStreamPath(), request, mHandler);
						downLoadThread.add(thread);
						thread.start();
					}
				}.start();
			}
		}

		public void addCallback(Runnable callback) {
			DownloadService.this.callback = callback;
		}

		public void setRequestInvoke(InvokeRequest request) {
			DownloadService.this.request = request;
		}

		public void setContext(Context context) {
			DownloadService.this.mContext = context;
		}

		public void removeNotification(int positon) {
			mNotificationManager.cancel(positon);
		}

		/**
		 * Matches workers by stream path. setCanceled makes saveStream's loop stop after its
		 * current read, and the worker's notification id is threadId - 1. Exceptions are printed
		 * and ignored.
		 */
		public void changeThreadState(String fileurl) {
			try {
				for (int i = 1; i <= downLoadThread.size(); i++) {
					if (fileurl.equals(downLoadThread.get(i - 1).getRequest().getStreamPath())) {
						downLoadThread.get(i - 1).setCanceled(true);
						// 在点击取消之后就删除通知
						mNotificationManager.cancel(downLoadThread.get(i - 1).getThreadId() - 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查看是否新的request在fileUrls当中,在直接停掉service
	 */
	public boolean checkThread(InvokeRequest request) {
		// A duplicate path stops the service and returns false. Blanked "" entries never match a
		// real path, so finished downloads can be restarted. An empty or null list leads to both
		// lists being created anew.
		if (fileUrls != null && fileUrls.size() > 0) {
			for (String url : fileUrls) {
				if (url.equals(request.getStreamPath())) {
					stopSelf();
					return false;
				}
			}
			return true;
		} else {
			fileUrls = new ArrayList<String>();
			downLoadThread = new ArrayList<MyDownloadThread>();
			return true;
		}
	}

	private void setUpNotification() {
		try {
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = "开始下载";
			Notification mNotification = new Notification(icon, tickerText, System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
			String fileUrl = request.getStreamPath();
			// Shows the text after the last separator, so "/sdcard/app/b.apk" becomes
			// "b.apk正在下载...".
			contentView.setTextViewText(R.id.text_down_file_name, fileUrl.subSequence(fileUrl.lastIndexOf(File.separator) + 1, fileUrl.length()) + "正在下载...");
			mNotification.contentView = contentView;
			if (mNotifications == null) {
				mNotifications = new ArrayList<Notification>();
			}
			Intent notificationIntent = new Intent("gzhby_downstate_MyReceiver");
			notificationIntent.putExtra("gzhby_stopDownFile", fileUrl);
			notificationIntent.putExtra("sign", "cancle");
			// The request code is this notification's own index, so each notification keeps a
			// separate cancel intent. FLAG_CANCEL_CURRENT replaces any earlier intent with the
			// same code.
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, mNotifications.size(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.contentView.setOnClickPendingIntent(R.id.image_down_state, contentIntent);
			mNotifications.add(mNotification);
			mNotificationManager.notify(mNotifications.size() - 1, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position is both the index into downLoadThread and the notification id. The completion
	 * notice therefore takes the place of the canceled progress notice, and its tap broadcasts
	 * "open" with the index.
	 */
	private void setUpComplateNotification(int position) {
		try {
			String fileUrl = downLoadThread.get(position).getRequest().getStreamPath();
			int icon = R.drawable.icon_logo_complate;
			CharSequence tickerText = "下载完毕";
			Notification mNotification = new Notification();
			mNotification.icon = icon;
			mNotification.tickerText = tickerText;
			mNotification.when = System.currentTimeMillis();
			Intent notificationIntent = new Intent("gzhby_downstate_MyReceiver");
			notificationIntent.putExtra("gzhby_stopDownFile", fileUrl);
			notificationIntent.putExtra("sign", "open");
			notificationIntent.putExtra("index", position);
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, position, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(mContext, fileUrl.subSequence(fileUrl.lastIndexOf(File.separator) + 1, fileUrl.length()) + "下载完成", "已下载完毕", contentIntent);
			mNotificationManager.notify(position, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the percent in arg1 and the notification index in arg2. what 0 marks
			// the end of a stream. what 3, from MyDownloadThread.stopService when its thread ends,
			// frees its file for a new download. Any other value falls to default and does nothing.
			switch (msg.what) {
			case 1:
				RemoteViews contentview;
				int rate = msg.arg1;
				int index = msg.arg2;
				// Below 100 the stored RemoteViews is updated and reposted under the same id. At
				// 100 or more the ongoing notice is canceled and replaced by the completion
				// notice.
				if (rate < 100) {
					contentview = mNotifications.get(index).contentView;
					contentview.setTextViewText(R.id.text_down_baifenbi, rate + "%");
					contentview.setProgressBar(R.id.progressbar, 100, rate, false);
					mNotificationManager.notify(index, mNotifications.get(index));
				} else {
					mNotifications.get(index).flags = Notification.FLAG_AUTO_CANCEL;
					mNotifications.get(index).contentView = null;
					mNotificationManager.cancel(index);
					setUpComplateNotification(index);
				}
				break;
			case 0:
				installApk();
				break;
			case 3:
				// arg2 is threadId - 1, the worker's slot in fileUrls.
				fileUrls.set(msg.arg2, "");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs the client's callback on the handler's thread once a stream has ended.
	 */
	private void installApk() {
		if (callback != null) {
			callback.run();
		}
	}

}
