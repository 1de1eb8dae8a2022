/*
 * Handles a schedule alarm when it fires. The start time carried in the intent selects the
 * schedule, which then gets a notification through LNotification, opens ScheduleAlarmAct and is
 * saved as alarmed. The database work runs in an AsyncTask while goAsync keeps the broadcast open.
 * The task ends by asking AlarmUpdateReceiver to queue the next alarm.
 */
package com.dalritec.srl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalritec.srl.ScheduleAlarmAct;
import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LNotification;

public class AlarmOperationReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.dalritec.srl.receiver.ALARM_OPERATION_RECEIVER";

	private Context mContext;
	private PendingResult mPendingResult;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (ACTION_NAME.equals(intent.getAction())) {
			// If the extra is missing, 0 is used as the start time to look up.
			long scheduleDate = intent
					.getLongExtra("SCHEDULE_START_TIME", 0L);

			// goAsync keeps the broadcast, and the wake lock of the alarm that sent it, held until
			// the task has finished.
			mPendingResult = goAsync();
			new AlarmOperationTask().execute(scheduleDate);
		}
	}

	// 开启提醒主界面
	private void startActivity(Schedule schedule) {
		Intent intent = new Intent(mContext, ScheduleAlarmAct.class);
		// A receiver's context has no activity task, so NEW_TASK is needed to start the activity
		// from here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SCHEDULE_START_TIME", schedule.mStartTime
				.getTimeInMillis());
		mContext.startActivity(intent);
	}

	class AlarmOperationTask extends AsyncTask<Long, String, Schedule> {
		@Override
		protected Schedule doInBackground(Long... milliseconds) {
			DbHelper dbHelper = new DbHelper(mContext);
			Schedule schedule = dbHelper.getScheduleByDate(milliseconds[0]);
			if (schedule != null) {
				// 创建通知栏通知
				LNotification.addNotification(mContext, schedule);
				startActivity(schedule);
				// 更改为已提醒
				schedule.mAlarmed = true;
				dbHelper.updateSchedule(schedule);
			}
			dbHelper.close();
			mContext.sendBroadcast(new Intent(
					AlarmUpdateReceiver.ACTION_NAME));
			mPendingResult.finish();
			return schedule;
		}
	}

}
