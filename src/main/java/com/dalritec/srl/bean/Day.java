/*
 * Holds one calendar cell: its date fields, lunar text, today and enabled flags, and its grid row
 * and column. copyFromDay copies every field, position included, and release resets the cell to an
 * empty state with row and column set to -1.
 */
package com.dalritec.srl.bean;

public class Day {
	public long mMilliseconds;
	public int mYear, mMonth, mDay;
	public int mWeek;
	public String mLunar;
	public boolean mIsTodayDay = false;
	public boolean mEnabled = true;

	private int mRow, mColumn;

	public Day(int row, int column) {
		mRow = row;
		mColumn = column;
	}

	public int getRow() {
		return mRow;
	}

	public int getColumn() {
		return mColumn;
	}

	public void copyFromDay(Day day) {
		mMilliseconds = day.mMilliseconds;
		mYear = day.mYear;
		mMonth = day.mMonth;
		mDay = day.mDay;
		mWeek = day.mWeek;
		mLunar = day.mLunar;
		mIsTodayDay = day.mIsTodayDay;
		mEnabled = day.mEnabled;
		mRow = day.mRow;
		mColumn = day.mColumn;
	}
	
	public void release() {
		mMilliseconds = 0;
		mYear = 0;
		mMonth = 0;
		mDay = 0;
		mWeek = 0;
		mLunar = "";
		mIsTodayDay = false;
		mEnabled = true;
		mRow = -1;
		mColumn = -1;
	}
}
