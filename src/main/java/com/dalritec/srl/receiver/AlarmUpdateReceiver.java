/*
 * Queues the wake-up alarm for the next schedule that still needs a reminder. On its broadcast, a
 * background task loads the earliest schedule that starts at or after
 * LDate.getTodayMilliseconds(), has a reminder and has not yet been reminded. The task records
 * that schedule's start time and sets an RTC_WAKEUP alarm for AlarmOperationReceiver, placed
 * earlier than the start by the schedule's reminder setting. It then broadcasts
 * MainAct.AFTER_UPDATE_ALARM_RECEIVER.
 */
package com.dalritec.srl.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalritec.srl.MainAct;
import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LDate;

import java.util.Calendar;

public class AlarmUpdateReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.dalritec.srl.receiver.UPDATE_ALARM_RECEIVER";

	/**
	 * Holds the start time of the queued schedule, or 0 when nothing is queued; it is static, so
	 * other classes read it directly.
	 */
	public static long mNextAlarmMilliseconds = 0;

	private Context mContext;
	private PendingResult mPendingResult;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (ACTION_NAME.equals(intent.getAction())) {
			// Searches from LDate.getTodayMilliseconds() rather than from the current time. goAsync
			// keeps the broadcast held until the task has queued the alarm.
			mPendingResult = goAsync();
			new UpdateAlarmTask().execute(LDate.getTodayMilliseconds());
		}
	}

	class UpdateAlarmTask extends AsyncTask<Long, String, Schedule> {
		private AlarmManager am;

		public UpdateAlarmTask() {
			am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		}

		@Override
		protected Schedule doInBackground(Long... milliseconds) {
			DbHelper dbHelper = new DbHelper(mContext);
			Schedule schedule = dbHelper.getMinScheduleAfterDate(milliseconds[0]);
			if (schedule == null) {
				mNextAlarmMilliseconds = 0L;
			} else {
				// 来一发Alarm排队
				mNextAlarmMilliseconds = schedule.mStartTime.getTimeInMillis();
				Intent alarmIntent = new Intent(
						AlarmOperationReceiver.ACTION_NAME);
				// The extra carries the start time rather than the trigger time because
				// AlarmOperationReceiver finds the schedule by its exact start.
				alarmIntent.putExtra("SCHEDULE_START_TIME",
						mNextAlarmMilliseconds);
				// The action and the request code are the same on every run, so
				// FLAG_CANCEL_CURRENT cancels the PendingIntent from an earlier run and the alarm
				// queued before does not fire as well.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						mContext, 108869, alarmIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP,
						getTriggerAtTime(schedule),
						pendingIntent);
			}
			dbHelper.close();
			mContext.sendBroadcast(new Intent(
					MainAct.AFTER_UPDATE_ALARM_RECEIVER));
			mPendingResult.finish();
			return schedule;
		}

		// 计算日程提醒的提前时间
		private long getTriggerAtTime(Schedule schedule) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(schedule.mStartTime.getTimeInMillis());
			long triggerAtTime = 0;
			switch (schedule.mAlarm) {
			case 1:
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 2:
				calendar.add(Calendar.MINUTE, -5);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 3:
				calendar.add(Calendar.MINUTE, -10);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 4:
				calendar.add(Calendar.MINUTE, -20);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 5:
				calendar.add(Calendar.MINUTE, -30);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 6:
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 7:
				calendar.add(Calendar.HOUR_OF_DAY, -2);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			case 8:
				calendar.add(Calendar.HOUR_OF_DAY, -3);
				triggerAtTime = calendar.getTimeInMillis();
				break;
			}
			return triggerAtTime;
		}
	}

}
