/*
 * On any broadcast it receives, asks AlarmUpdateReceiver to queue the next schedule alarm.
 */
package com.dalritec.srl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 开机广播监听
		context.sendBroadcast(new Intent(AlarmUpdateReceiver.ACTION_NAME));
	}

}
