/*
 * Models one scheduled event with an id, title, place, info, a Calendar start time and alarm
 * settings. Both constructors start the time at the current moment, and the no-argument one also
 * builds an id of 'S' followed by 14 random digits. cloneFromSrc copies another schedule's values
 * into this one, writing the start time into this object's own Calendar rather than sharing the
 * source's.
 */
package com.dalritec.srl.bean;

import android.content.Context;

import com.dalritec.srl.R;

import java.util.Calendar;
import java.util.Random;

public class Schedule {

	public boolean mAlarmed;
	public Calendar mStartTime;
	public String mId, mPlace, mTitle, mInfo;
	/**
	 * mAlarm is used as an index into R.array.alarm_list by getAlarmString, so it must stay within
	 * that array's bounds; it starts at 1.
	 */
	public int mAlarm = 1, mRealarm = 0;

	public Schedule() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append('S');
		// Seeded from the clock, so the digits depend only on the millisecond in which the
		// schedule is built.
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < 14; i++) {
			strbuf.append(random.nextInt(10));
		}
		this.mId = strbuf.toString();
		this.mStartTime = Calendar.getInstance();
		this.mStartTime.setTimeInMillis(System.currentTimeMillis());
	}

	public Schedule(String id) {
		this.mId = id;
		this.mStartTime = Calendar.getInstance();
		this.mStartTime.setTimeInMillis(System.currentTimeMillis());
	}

	public void cloneFromSrc(Schedule src) {
		if (src != null) {
			this.mId = src.mId;
			this.mTitle = src.mTitle;
			// Only the millisecond value is copied, so this object keeps its own Calendar
			// instance; a null src leaves every field unchanged.
			this.mStartTime.setTimeInMillis(src.mStartTime.getTimeInMillis());
			this.mPlace = src.mPlace;
			this.mAlarm = src.mAlarm;
			this.mRealarm = src.mRealarm;
			this.mInfo = src.mInfo;
			this.mAlarmed = src.mAlarmed;
		}
	}

	public void setStartTimeByTimeInMillis(long milliseconds) {
		this.mStartTime.setTimeInMillis(milliseconds);
	}

	public long getStartTimeMilliseconds() {
		return this.mStartTime.getTimeInMillis();
	}

	public int getInYear() {
		return this.mStartTime.get(Calendar.YEAR);
	}

	public int getInMonth() {
		// Calendar.MONTH is zero-based, so January returns 0.
		return this.mStartTime.get(Calendar.MONTH);
	}

	public int getInDay() {
		return this.mStartTime.get(Calendar.DAY_OF_MONTH);
	}

	public String getAlarmString(Context context) {
		String[] alarms = context.getResources().getStringArray(
				R.array.alarm_list);
		return alarms[mAlarm];
	}
}
