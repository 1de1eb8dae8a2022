/*
 * Keeps one shared month view for a calendar screen. A static Calendar marks the shown date, and
 * each move to today or to the previous or next month or year rebuilds a fixed 6×7 grid of Day
 * cells that starts on Sunday. Cells outside the shown month are disabled. Cells inside it get
 * their time, lunar text and an entry in a day-to-cell lookup map. Today's date is captured only
 * by setTodayToShowCalendar, so no cell can be flagged as today until that method has run.
 */
package com.dalritec.srl.util;

import com.dalritec.srl.bean.Day;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LDate {
	private static Calendar mShowCalendar;
	/**
	 * Returned by getShowDate while no show calendar exists; callers get this same array instance,
	 * not a copy.
	 */
	private static final int[] INIT_DATE = {2011, 04, 16};
	
	/**
	 * Maps each day of the shown month to its {row, column} cell in mDays; cleared and refilled on
	 * every grid rebuild.
	 */
	private static HashMap<Integer, int[]> DAYATPOSITION = new HashMap<Integer, int[]>();
	private static Day[][] mDays = {
		{new Day(0,0),new Day(0,1),new Day(0,2),new Day(0,3),new Day(0,4),new Day(0,5),new Day(0,6),},
		{new Day(1,0),new Day(1,1),new Day(1,2),new Day(1,3),new Day(1,4),new Day(1,5),new Day(1,6),},
		{new Day(2,0),new Day(2,1),new Day(2,2),new Day(2,3),new Day(2,4),new Day(2,5),new Day(2,6),},
		{new Day(3,0),new Day(3,1),new Day(3,2),new Day(3,3),new Day(3,4),new Day(3,5),new Day(3,6),},
		{new Day(4,0),new Day(4,1),new Day(4,2),new Day(4,3),new Day(4,4),new Day(4,5),new Day(4,6),},
		{new Day(5,0),new Day(5,1),new Day(5,2),new Day(5,3),new Day(5,4),new Day(5,5),new Day(5,6),},
	};

	/**
	 * Today's year, zero-based month and day, copied from the show calendar by
	 * setTodayToShowCalendar.
	 */
	private static int mTodayYear = 1900;
	private static int mTodayMonth = 0;
	private static int mTodayDay = 1;
	
	public static long getTodayMilliseconds() {
		return System.currentTimeMillis();
	}
	
	public static long getFirstDayMilliseconds() {
		// Only year, month and day are set, so the result keeps the current time of day.
		Calendar cal = Calendar.getInstance();
		int[] date = LDate.getShowDate();
		cal.set(Calendar.YEAR, date[0]);
		cal.set(Calendar.MONTH, date[1]);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis();
	}
	
	public static boolean isShowToday() {
		int[] date = LDate.getShowDate();
		return mShowCalendar != null && mTodayYear == date[0] && mTodayMonth == date[1] && mTodayDay == date[2];
	}
	
	public static boolean isShowCalendarAfterToday() {
		Calendar today = Calendar.getInstance();
		return mShowCalendar != null && mShowCalendar.after(today);
	}
	
	/**
	 * Returns null for a day that is not in the shown month, or before the first grid build.
	 */
	public static int[] getDayPositionInShowMonth(int day) {
		return DAYATPOSITION.get(day);
	}
	
	public static final void setTodayToShowCalendar() {
		if (mShowCalendar == null) mShowCalendar = Calendar.getInstance();
		mShowCalendar.setTimeInMillis(System.currentTimeMillis());
		// Today is recorded before the grid is rebuilt so that the today flag in setShowDateDays
		// compares against the new date.
		mTodayYear = LDate.getShowDate()[0];
		mTodayMonth = LDate.getShowDate()[1];
		mTodayDay = LDate.getShowDate()[2];
		setShowDateDays();
	}
	
	/**
	 * With no show calendar yet, the first move lands on today instead of shifting. Calendar.add
	 * clamps the day, so 29 Feb 2012 minus one year gives 28 Feb 2011.
	 */
	public static final void setPrevYearToCalendar() {
		if (mShowCalendar == null) {
			setTodayToShowCalendar();
		} else {
			mShowCalendar.add(Calendar.YEAR, -1);
			setShowDateDays();
		}
	}
	
	public static final void setNextYearToCalendar() {
		if (mShowCalendar == null) {
			setTodayToShowCalendar();
		} else {
			mShowCalendar.add(Calendar.YEAR, 1);
			setShowDateDays();
		}
	}
	
	public static final void setPrevMonthToCalendar() {
		if (mShowCalendar == null) {
			setTodayToShowCalendar();
		} else {
			mShowCalendar.add(Calendar.MONTH, -1);
			setShowDateDays();
		}
	}
	
	public static final void setNextMonthToCalendar() {
		if (mShowCalendar == null) {
			setTodayToShowCalendar();
		} else {
			// Month steps also clamp: 31 January plus one month becomes the last day of February.
			mShowCalendar.add(Calendar.MONTH, 1);
			setShowDateDays();
		}
	}

	/**
	 * @return year, month, day
	 */
	public static final int[] getShowDate() {
		if (mShowCalendar == null) return INIT_DATE;
		return new int[]{mShowCalendar.get(Calendar.YEAR),
						 mShowCalendar.get(Calendar.MONTH),
						 mShowCalendar.get(Calendar.DAY_OF_MONTH)};
	}
	
	public static final Day[][] getShowDays() {
		return mDays;
	}
	
	public static final String getNowTime(String format) {
		String formatstr = (Tools.isEmpty(format)) ? "HH:mm:ss" : format;
		Date d = new Date();
		d.setTime(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
        return sdf.format(d);
	}
	
	private static void setShowDateDays() {
		// All 42 cells are reused, so each one is released before it is filled again.
		for (int i = 0; i < mDays.length; i++) {
			for (int j = 0; j < mDays[0].length; j++) {
				mDays[i][j].release();
			}
		}
		
		int index = 0;
		Calendar calendar = Calendar.getInstance();
		int[] showdate = LDate.getShowDate();
		calendar.set(showdate[0], showdate[1], 1);
		int firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7. A month that starts on a Wednesday (4) steps back
		// 3 days, fills columns 0 to 2 with disabled days of the previous month, and leaves index
		// at 3.
		if (firstWeekDay > 1) { // 月初第一天不是周日
			// 用上个月的最后几天填充第一行
			calendar.add(Calendar.DAY_OF_MONTH, -(firstWeekDay - 1));
			for (int i = 0; i < (firstWeekDay - 1); i++) {
				mDays[0][i].mYear = calendar.get(Calendar.YEAR);
				mDays[0][i].mMonth = calendar.get(Calendar.MONTH);
				mDays[0][i].mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mDays[0][i].mWeek = calendar.get(Calendar.DAY_OF_WEEK);
				mDays[0][i].mEnabled = false;
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				
				index++;
			}
		}
		
		LunarHelper lunarHelper = new LunarHelper();
		
		DAYATPOSITION.clear();
		calendar.set(showdate[0], showdate[1], 1);
		int row = 0;
		// Walks forward from the 1st until all 42 cells are filled. Each date goes in column
		// DAY_OF_WEEK - 1, and the row advances after Saturday, so the lead cells plus this walk
		// fill exactly six rows; days of the following month end up disabled.
		while (index < 42) {
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			mDays[row][week - 1].mYear = calendar.get(Calendar.YEAR);
			mDays[row][week - 1].mMonth = calendar.get(Calendar.MONTH);
			mDays[row][week - 1].mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mDays[row][week - 1].mWeek = week;
			mDays[row][week - 1].mEnabled = (mDays[row][week - 1].mMonth == showdate[1]);
			mDays[row][week - 1].mIsTodayDay =
					mDays[row][week - 1].mEnabled &&
					mDays[row][week - 1].mYear == mTodayYear &&
					mDays[row][week - 1].mMonth == mTodayMonth &&
					mDays[row][week - 1].mDay == mTodayDay;
			// Only days of the shown month get a time, lunar text and a position entry.
			if (mDays[row][week - 1].mMonth == showdate[1]) {
				mDays[row][week - 1].mMilliseconds = calendar.getTimeInMillis();
				mDays[row][week - 1].mLunar = lunarHelper.getYinli(calendar);
				DAYATPOSITION.put(mDays[row][week - 1].mDay, new int[]{row, week - 1});
			}
			
			if (week == 7) row++;
			
			index++;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
	}
}
