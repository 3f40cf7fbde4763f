/*
 * Downloads an update file while showing its progress in a notification, then offers the file for
 * installation. onStartCommand posts a progress notification (id 1003), creates the static
 * DownloadHandler on the calling thread's looper and passes the FILEPATH entry of
 * UpdateUtil.responseMap to a new UpdateDownloader. Messages to the handler drive the
 * notifications: what 1 shows a connection error (1005) and stops the service, what 3 updates the
 * percent bar, and what 5 replaces the progress notification with a tap-to-install one (1004) and
 * then stops the service. The finished flag keeps late progress messages from reposting 1003 after
 * completion.
 */
package com.cn.solvetec.mobileplatform.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;

import java.io.File;

public class DownLoadService extends SolvetecBaseService {

	/**
	 * Static and assigned in onCreate; both the handler and showConnectionError call notify on it,
	 * so they need onCreate to have run first.
	 */
	public static NotificationManager notificationManager;
	private Notification notification = null;
	public static DownLoadService instance;
	public static DownloadHandler handler;
	private RemoteViews remoteViews;
	public UpdateDownloader downloader;
	

	/**
	 * Runs on the looper passed in, the one onStartCommand was called on, so notification updates
	 * happen on that thread; obj carries an error text for what 1 and a percent for what 3.
	 */
	class DownloadHandler extends Handler {
		private Context context = null;

		public DownloadHandler(Looper looper, Context paramContext) {
			super(looper);
			this.context = paramContext;
		}

		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			if (paramMessage != null) {
				Logger.debug("DownloadService", "msg.what:" + paramMessage.what);
				switch (paramMessage.what) {

				// 连接异常
				case 1:
					DownLoadService.this.showConnectionError(paramMessage.obj
							.toString());
					break;

				// 正在下载
				case 3:
					// Once case 5 has run, a progress message still in the queue would otherwise
					// repost notification 1003 after cancelAll.
					if (finished) {
						return;
					}
					remoteViews.setTextViewText(R.id.solvetec_tvLoad,String.format(ResourceUtil2.getString2(R.string.downloadservice_download), ResourceUtil2.getString2(R.string.app_name)) +paramMessage.obj + "%");
					// obj must be an integer string from 0 to 100, the maximum set here; for
					// example obj 42 draws 42 of 100 and the text ends in "42%".
					remoteViews.setProgressBar(R.id.solvetec_progressBar, 100,Integer.parseInt(paramMessage.obj.toString()), false);
					notification.contentView = remoteViews;
					notificationManager.notify(1003, notification);
					break;

				// 下载成功
				case 5:
					if (notificationManager != null) {
						notificationManager.cancelAll();
					}
					finished = true;

					// 下载成功后安装

					String enCodeString = DesCipher.encryptToHex("temp file path");
					// The path is stored under a hex-encrypted key and read back through
					// decryptFromHex; if the key is absent, the default is the encrypted
					// AppConfig.lastPhone value.
					String oldString = UpdateDownloader.preferences.getString(
							enCodeString, DesCipher.encryptToHex(AppConfig.lastPhone));
					String desString = DesCipher.decryptFromHex(oldString);
					File file = new File(desString);
				    UpdateUtil.grantFullPermission(file);
					Logger.info("DownloadService", "apk安装包路径：" + file.getAbsolutePath());
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					Logger.info("DownloadService", "Build.VERSION.SDK_INT：" + Build.VERSION.SDK_INT);
					if(Build.VERSION.SDK_INT>23){
						Uri fromFile = FileProvider.getUriForFile(context, "com.cn.solvetec.mobileplatform.fileprovider", file);
						String mimeType = getMimeType(file);
						installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
						installIntent.setDataAndType(fromFile,mimeType);
					}else{
						installIntent.setDataAndType(android.net.Uri.fromFile(file), getMimeType(file));
					}
					PendingIntent pIntent = PendingIntent.getActivity(DownLoadService.this, 0,installIntent, PendingIntent.FLAG_IMMUTABLE);
					android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, notificationChannel());
					notification = builder
							.setSmallIcon(R.mipmap.icon)
							.setContentIntent(pIntent)
							.setContentTitle(String.format(ResourceUtil2.getString2(R.string.downloadservice_bankname), ResourceUtil2.getString2(R.string.app_name)))
							.setContentText(ResourceUtil2.getString2(R.string.downloadservice_download_finish))
							.setTicker(ResourceUtil2.getString2(R.string.downloadservice_download_finish))
							.setWhen(System.currentTimeMillis()).build();
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(1004,notification);

					// 重置已下载文件的大小
					SharedPreferences.Editor editor = UpdateDownloader.preferences.edit();
					// Key and value are hex-encrypted in the same way as the path key read above,
					// and commit writes them synchronously before stopSelf.
					editor.putString(
							DesCipher.encryptToHex("temp file size"),
							DesCipher.encryptToHex("0"));
					editor.commit();

					DownLoadService.this.stopSelf();
					break;

				}
			}
		}
	}


	public class DownloadBinder extends Binder {

	}
	private LinearLayout layout = null;
	private TextView textView = null;
	private ProgressBar progressBar = null;
	/**
	 * Reset to false on each onStartCommand and set to true only in case 5.
	 */
	private boolean finished = false;

	public String getMimeType(File file) {

		String type = "*";
		String fileName = file.getName(); //文件名
		//获取后缀名前的分隔符"."在fileName中的位置。
		int dotIndex = fileName.lastIndexOf(".");
		//获取文件的后缀名 .后面的字符串。

		String end = fileName.substring(dotIndex + 1, fileName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
			return type;
		} else {
			return type + "/*";
		}
	}


	/**
	 * Clears every notification from this app, the progress one included, before posting 1005 with
	 * the given message, then stops the service.
	 */
	public void showConnectionError(String desMsg) {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		notification = new android.support.v4.app.NotificationCompat.Builder(this, notificationChannel()).setSmallIcon(R.mipmap.icon)
				.setContentTitle(ResourceUtil2.getString2(R.string.downloadservice_timeout))
				.setContentText(desMsg)
				.setTicker(ResourceUtil2.getString2(R.string.downloadservice_connectionerror))
				.setWhen(System.currentTimeMillis()).build();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1005, notification);
		DownLoadService.this.stopSelf();
	}


	private final IBinder binder = new DownloadBinder();
	
	@Override
	public IBinder onBind(Intent paramIntent) {
		return binder;
	}	

	@Override  
	public void onCreate() {
		Logger.error("DownloadService","onCreate....");
		// instance is published here and cleared in onDestroy, so static readers see null once the
		// service is destroyed.
		DownLoadService.instance = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownLoadService.instance = null;
		Logger.info("DownloadService", "*****DownLoadService***********onDestroy");
	}

	 @Override
	 public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		 Logger.error("DownloadService","onStartCommand....");
		 // Without the update response there is no FILEPATH to download, so the service stops at
		 // once and asks not to be restarted.
		 if(UpdateUtil.responseMap == null){
			 Logger.error("DownloadService","UpdateUtil.apkHshMp is null");
				stopSelf();
			    return START_NOT_STICKY;
		 }else{
			 
		finished = false;
		// The custom layout's text and progress bar are filled in later by what-3 messages, so the
		// builder's title and text are left empty.
		remoteViews = new RemoteViews(getPackageName(), R.layout.solvetec_notification);
		notification = new android.support.v4.app.NotificationCompat.Builder(this, notificationChannel()).setSmallIcon(R.mipmap.icon).setContentTitle("").setContentText("")
						.setTicker(String.format(ResourceUtil2.getString2(R.string.downloadservice_update),ResourceUtil2.getString2(R.string.app_name)))
				.setWhen(System.currentTimeMillis()).setContent(remoteViews).setDefaults(4).build();	
		
        notificationManager.notify(1003, notification);

		// A new handler replaces the static one on each start, so messages sent to
		// DownLoadService.handler reach the service run that started most recently.
		handler = new DownloadHandler(Looper.myLooper(),this);
		// Queues what 3 with obj 0, so the bar shows 0% before the first real progress arrives.
		Message msg = handler.obtainMessage(3,0);
		handler.sendMessage(msg);
		downloader = new UpdateDownloader();
		// The downloader gets this service, the remote file path and the private "anhuifroad"
		// preferences.
		downloader.startDownload(this,
				UpdateUtil.responseMap.get("FILEPATH"),
				getSharedPreferences("anhuifroad", Context.MODE_PRIVATE));
		return super.onStartCommand(paramIntent, paramInt1, paramInt2);
		}
	}	 


}
