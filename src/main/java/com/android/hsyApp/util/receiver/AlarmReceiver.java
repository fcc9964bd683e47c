/*
 * Starts the push service whenever a broadcast arrives, passing a fixed reminder title and text as
 * extras.
 */
package com.android.hsyApp.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.hsyApp.util.service.PushService;

/**
 * 闹钟触发时启动推送服务，显示项目即将开始的提醒。
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The incoming intent is ignored, so every broadcast yields the same message.
		Intent intents = new Intent(context, PushService.class);
		intents.putExtra("contentTitle", "示例平台提醒");
		intents.putExtra("contentText", "项目即将开始，抓紧做好投标准备！");
		context.startService(intents);
	}
}
