/*
 * Posts and clears one status-bar notice for a schedule. The notice shows the schedule title above
 * its start time and place, and tapping it opens the main activity in a new task. Both methods use
 * the same fixed id, so each new notice replaces the previous one.
 */
package com.dalritec.srl.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalritec.srl.MainAct;
import com.dalritec.srl.R;
import com.dalritec.srl.bean.Schedule;

public class LNotification {

	public static void addNotification(Context context, Schedule s) {
		Intent notificationIntent = new Intent(context, MainAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code before the
        // new one is created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 8868, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
		CharSequence contentTitle = s.mTitle;
        // An empty place leaves just the formatted time followed by a space.
        CharSequence contentText = Tools.calendarToString(context, s.mStartTime) + " " + (Tools.isEmpty(s.mPlace) ? "" : s.mPlace);
        
		Notification notification = new Notification(); 
		// Auto-cancel removes the notice once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.icon;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		NotificationManager mNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr.notify(8869, notification);
	}
	
	public static void delNotification(Context context){
		NotificationManager mNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr.cancel(8869);
	}
}
