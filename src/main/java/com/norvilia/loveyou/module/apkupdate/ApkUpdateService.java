/*
 * Downloads an APK in the background and reports progress, failure and completion through one
 * status-bar notification. onStartCommand reads the URL, name and version from the intent extras
 * and resolves the save path. It then shows the notification and only after that starts a worker
 * thread, because the download code updates that notification's builder. The worker streams the
 * response into a temp file, renames it to the save path, and posts message 0 or 1 to a
 * main-thread handler. The handler switches the notification to a failure or tap-to-install state
 * and stops the service.
 */
package com.norvilia.loveyou.module.apkupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 下载新版本Service
 */
public class ApkUpdateService extends Service {
	private String downloadUrl;//apk下载地址
	private String appName;//apk 名称
	private String version; //apk版本名称
	/**
	 * Set in onStartCommand; the worker renames the finished file here, the handler deletes it on
	 * failure or passes it to the installer on success.
	 */
	private String savePath;//下载完存储地址
	/**
	 * Fixed id, so every notify call replaces the same notification instead of adding a new one.
	 */
	private final int notificationId = 0x5357;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;



	//主要和通知status有关的一些东西
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the default constructor while the service is created, so messages are
			// handled on the main thread; what 0 means failure and 1 means success, as posted by
			// DownloadThread.
			switch (msg.what) {
				case 0:
					notificationBuilder.setContentTitle(appName + "下载失败");
					notificationBuilder.setContentText("请检查网络");
					notificationBuilder.setTicker(appName+"下载失败");
					// A zero max with indeterminate false removes the progress bar.
					notificationBuilder.setProgress(0,0,false);
					notificationManager.notify(notificationId, notificationBuilder.build());

					// Removes a file left at the save path, such as an empty download that was
					// already renamed there.
					File file = new File(savePath);
					if(file.exists()) file.delete();
					stopSelf();
					break;
				case 1:
					Uri uri = Uri.fromFile(new File(savePath));
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(uri, "application/vnd.android.package-archive");
					// Tapping the notification opens the downloaded file with the package-archive
					// viewer, which is the installer.
					PendingIntent pIntent = PendingIntent.getActivity(ApkUpdateService.this, 0, install, 0);
                    notificationBuilder.setContentIntent(pIntent);
                    notificationBuilder.setContentTitle(appName + "下载完成");
                    notificationBuilder.setContentText("点击安装更新");
					notificationBuilder.setTicker(appName+"下载完成");
					notificationBuilder.setProgress(0,0,false);
					notificationManager.notify(notificationId, notificationBuilder.build());

					ApkFileHelper.scanFile(getApplicationContext(), savePath);
					stopSelf();
					break;
				default:
					break;
			}
		}
	};


	private class DownloadThread extends Thread {

		@Override
		public void run() {
			// One message is sent per run: 1 on success, 0 on a false result or any exception;
			// either way the handler then stops the service.
			Message message = new Message();
			try {
				if (downloadFile(downloadUrl,savePath)) {
					message.what = 1;
					handler.sendMessage(message);
				} else {
					message.what = 0;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 0;
				handler.sendMessage(message);
			}
		}
	};


	/**
	 * Keeps the network work off the main thread; the result comes back through handler.
	 */
	public void startDownload() {


		new DownloadThread().start();
	}


	//-------------------------------直接下载文件-----------------------------
	public boolean downloadFile(String url, String file) throws Exception {
		int length = 0;
		File tmpFile = null;

		URL wUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) wUrl.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		// Can be -1 when the server sends no length; progress then updates only once, on the first
		// chunk.
		length = conn.getContentLength();
		int responseCode = conn.getResponseCode();
		// Only 404 is treated as an error here; other response codes go on to read the stream.
		if (responseCode == 404) {
			throw new Exception("fail!");
		}
		//初始化临时文件
		tmpFile = File.createTempFile(UUID.randomUUID().toString(), ".tmp",
				new File(ImageStorage.getInstance().getCacheDir()));

		InputStream is = null;
		OutputStream os = null;
		// Total bytes written; a zero total makes the method return false even after a successful
		// rename.
		int count = 0;
		try {
		// 获取下载文件输入流
		is = conn.getInputStream();
		// 获取存储空间的输出流
		os = new FileOutputStream(tmpFile, false);

		// ---------------进度条每次进度改变有重新赋值-------------

		byte[] buffer = new byte[1024];
		int readNum = 0;
		int progress = 0;
		while ((readNum = is.read(buffer)) != -1) {
			os.write(buffer, 0, readNum);
			count += readNum;
			// Shown progress moves in steps of 3: the first chunk sets it to 3, then it advances
			// by 3 whenever the real percentage leads by at least 3. For example, length 1000 and
			// count 60 gives 6 - 3 = 3, so progress becomes 6. The long multiply keeps count * 100
			// from overflowing int.
			if (progress == 0 || (length > 0 && count * 100L / length - progress >= 3)) {
				progress += 3;
				notificationBuilder.setContentTitle("正在下载"+appName);
				notificationBuilder.setTicker("正在下载 " +progress +"%");
				notificationBuilder.setContentText( progress +"%");
				notificationBuilder.setProgress(100,progress,false);
				notificationManager
						.notify(notificationId, notificationBuilder.build());

			}

		}

		} finally {
			// Nested finally blocks close the input, then the output, then disconnect, each
			// running even if the previous close throws.
			try {
				if (is != null) is.close();
			} finally {
				try {
					if (os != null) os.close();
				} finally {
					conn.disconnect();
				}
			}
		}
		// Writing to a temp file first and renaming it keeps a half-written APK from appearing at
		// the save path.
		if (!tmpFile.renameTo(new File(file)))
			return false;

		if (count > 0)
			return true;
		return false;
	}


	/**
	 * Must run before startDownload, because downloadFile and the handler use the builder and
	 * manager created here; autoCancel dismisses the notification when tapped.
	 */
	public void showNotification() {
		notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_start_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(AppConfig.app.getResources(), R.drawable.ic_launcher))
					.setContentTitle(getResources().getString(R.string.app_name_loveyou) + "正在下载...")
					.setContentText("正在下载..")
					.setTicker("正在下载..")
					.setAutoCancel(true);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notificationBuilder.build());

	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent or no URL, only this start request is stopped and nothing is downloaded.
		if (intent == null || intent.getStringExtra("DOWN_URL") == null) {
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}
		appName = intent.getStringExtra("DOWN_NAME");
		// Falls back to the app's own name when no name extra is given.
		if(StringUtils.isEmpty(appName)) appName = getResources().getString(R.string.app_name_loveyou);
		version = intent.getStringExtra("DOWN_VERSION");
		downloadUrl = intent.getStringExtra("DOWN_URL");
		if(!downloadUrl.startsWith("http")){
			downloadUrl = "http://" + downloadUrl;
		}


		savePath = ApkFileHelper.getSavePath(version);
		if(StringUtils.isEmpty(savePath)) {
			Toast.makeText(this, "找不到储存路径", Toast.LENGTH_SHORT).show();
			stopSelf();
		}else {
			File file = new File(savePath);
			// Clears any earlier file at this path before a new download starts.
			if(file.exists()) file.delete();
			showNotification();
			startDownload();
		}
		return super.onStartCommand(intent, flags, startId);
	}





}
