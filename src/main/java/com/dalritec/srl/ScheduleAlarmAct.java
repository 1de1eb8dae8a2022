/*
 * Alarm screen for one schedule: it looks the schedule up by the start time in the
 * SCHEDULE_START_TIME extra and shows its title, start time with alarm text, and place. Back is
 * ignored, so the close button or a FINISH_RECEIVER broadcast ends it, and both of those go
 * through the overridden finish, which also removes the notification through LNotification.
 */
package com.dalritec.srl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LNotification;
import com.dalritec.srl.util.Tools;

public class ScheduleAlarmAct extends RootAct {
	
	/**
	 * Broadcast action that closes an open alarm screen from elsewhere; the receiver is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	public static final String FINISH_RECEIVER = "com.dalritec.srl.ScheduleAlarmAct.FINISH_RECEIVER";
	
	private Schedule mSchedule;
	
	private TextView mTvTitle, mTvStartTime, mTvPlace;
	private Button mBClose;
	
	private FinishReceiver mFinishReceiver;
	
	class FinishReceiver extends BroadcastReceiver {   
		@Override
		public void onReceive(Context context, Intent intent) {   
			// Finishing here also removes the notification, through the overridden finish.
			if (FINISH_RECEIVER.equals(intent.getAction())) { 
				ScheduleAlarmAct.this.finish();
			} 
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.schedule_alarm);
		
		mFinishReceiver = new FinishReceiver();
		registerReceiver(mFinishReceiver, new IntentFilter(FINISH_RECEIVER));
		
		mTvTitle = (TextView)findViewById(R.id.TextViewTitle);
		mTvStartTime = (TextView)findViewById(R.id.TextViewStartTime);
		mTvPlace = (TextView)findViewById(R.id.TextViewPlace);
		mBClose = (Button)findViewById(R.id.ButtonClose);
		
		mBClose.setOnClickListener(buttonClickListener);
		
		DbHelper dbHelper = new DbHelper(ScheduleAlarmAct.this);
		// A missing extra queries with 0; the fields below read mSchedule directly, so the lookup
		// is expected to return a schedule.
		mSchedule = dbHelper.getScheduleByDate(getIntent().getLongExtra("SCHEDULE_START_TIME", 0));
		dbHelper.close();
		
		mTvTitle.setText(mSchedule.mTitle);
		mTvStartTime.setText(Tools.calendarToString(this, mSchedule.mStartTime) + " (" + mSchedule.getAlarmString(this) + ")");
		mTvPlace.setText(mSchedule.mPlace);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters only a receiver that onCreate actually created.
		if (mFinishReceiver != null)
			unregisterReceiver(mFinishReceiver);
	}
	
	// Swallow the back key so the alarm can only be dismissed with the close button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode)
			return true;
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// The close button and the broadcast both end here, so the notification is removed
		// whichever of them dismisses the alarm.
		super.finish();
		LNotification.delNotification(this);
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonClose:
				ScheduleAlarmAct.this.finish();
				break;

			default:
				break;
			}
		}
	};
	
}
