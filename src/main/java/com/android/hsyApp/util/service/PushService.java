package com.android.hsyApp.util.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.hsyApp.index.IndexActivity;

/**
 * 推送服务：显示闹钟（AlarmReceiver）交来的提醒通知，标题contentTitle，内容contentText，
 * 点击通知打开程序。
 */
public class PushService extends Service {
	private static final String CHANNEL_ID = "hsy_remind";
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String title = intent.getStringExtra("contentTitle");
			String text = intent.getStringExtra("contentText");
			if (title == null) {
				title = "";
			}
			if (text == null) {
				text = "";
			}
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// 点击通知打开程序的启动页面
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch == null) {
				launch = new Intent(this, IndexActivity.class);
			}
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				piFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent pi = PendingIntent.getActivity(this, 0, launch, piFlags);

			int icon = getApplicationInfo().icon; // 程序图标
			if (icon == 0) {
				icon = android.R.drawable.ic_dialog_info;
			}

			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						"项目提醒", NotificationManager.IMPORTANCE_DEFAULT);
				nm.createNotificationChannel(channel);
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setSmallIcon(icon)
					.setContentTitle(title)
					.setContentText(text)
					.setTicker(text)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pi)
					.setAutoCancel(true);
			nm.notify(NOTIFY_ID, builder.build());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
