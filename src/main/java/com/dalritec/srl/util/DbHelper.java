/*
 * Stores schedules in one SQLite table and converts rows to and from Schedule objects. The
 * constructor opens a writable database at once and creates the table on first use. Every query
 * and write goes through that handle until close is called, so each caller builds a helper, uses
 * it and closes it. Rows are keyed by the text column mid, and the year, month and day columns
 * serve the calendar queries. The malarm and malarmed columns decide which schedule gets the next
 * reminder.
 */
package com.dalritec.srl.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalritec.srl.bean.Schedule;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "com.dalritec.srl.db";

	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_SCHEDULE = "table_schedule";

	/**
	 * mstartdate holds the start in epoch milliseconds and is the sort key. minyear, minmonth and
	 * minday hold getInYear, getInMonth and getInDay, and they are the columns the calendar
	 * queries filter on.
	 */
	public static final String CREATE_TABLE_SCHEDULE_STRING = new StringBuffer("CREATE TABLE ")
			.append(TABLE_NAME_SCHEDULE).append(" (").append("mid").append(" TEXT, ").append("mtitle").append(" TEXT, ")
			.append("mstartdate").append(" INTEGER, ").append("minyear").append(" INTEGER, ").append("minmonth").append(" INTEGER, ")
			.append("minday").append(" INTEGER, ").append("mplace").append(" TEXT, ").append("malarm").append(" INTEGER, ")
			.append("mrealarm").append(" INTEGER, ").append("minfo").append(" TEXT, ").append("malarmed").append(" INTEGER").append(" );").toString();

	/**
	 * This handle is opened in the constructor and shared by every method; when it is null, each
	 * method returns null or false, or does nothing.
	 */
	private SQLiteDatabase mDb;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate when the database file does not exist yet.
		mDb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL(CREATE_TABLE_SCHEDULE_STRING);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the handle opened in the constructor, which all the other methods use.
	 */
	@Override
	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * Works as an upsert: it updates the row whose mid matches and inserts a new row when none
	 * matched. For example, a new schedule updates 0 rows the first time and is inserted; saving
	 * it again updates that row in place.
	 */
	public void updateSchedule(Schedule schedule) {
		if (mDb != null && schedule != null) {
			ContentValues values = new ContentValues();
			values.put("mid", schedule.mId);
			values.put("mtitle", schedule.mTitle);
			values.put("mstartdate", schedule.mStartTime.getTimeInMillis());
			values.put("minyear", schedule.getInYear());
			values.put("minmonth", schedule.getInMonth());
			values.put("minday", schedule.getInDay());
			values.put("mplace", schedule.mPlace);
			values.put("malarm", schedule.mAlarm);
			values.put("mrealarm", schedule.mRealarm);
			values.put("minfo", schedule.mInfo);
			// malarmed is stored as 1 for reminded and 2 otherwise; the readers test for 1, and
			// getMinScheduleAfterDate skips rows where it equals 1.
			values.put("malarmed", schedule.mAlarmed ? 1 : 2);
			int count = mDb.update(TABLE_NAME_SCHEDULE, values, "mid=?", new String[]{String.valueOf(schedule.mId)});
			if (count <= 0) {
				mDb.insert(TABLE_NAME_SCHEDULE, null, values);
			}
		}
	}

	/**
	 * Returns the schedules of one year and month sorted by start time. The list is empty when
	 * nothing matches or the query throws, and the method returns null only when no database
	 * handle is open.
	 */
	public List<Schedule> getAllSchedules(int year, int month) {
		if (mDb == null) return null;
		List<Schedule> schedules = new ArrayList<Schedule>();
		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_NAME_SCHEDULE, null, "minyear=? AND minmonth=?", new String[]{String.valueOf(year), String.valueOf(month)}, null, null, "mstartdate ASC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Schedule schedule = new Schedule(cursor.getString(cursor.getColumnIndex("mid")));
					schedule.mTitle = cursor.getString(cursor.getColumnIndex("mtitle"));
					schedule.setStartTimeByTimeInMillis(cursor.getLong(cursor.getColumnIndex("mstartdate")));
					schedule.mPlace = cursor.getString(cursor.getColumnIndex("mplace"));
					schedule.mAlarm = cursor.getInt(cursor.getColumnIndex("malarm"));
					schedule.mRealarm = cursor.getInt(cursor.getColumnIndex("mrealarm"));
					schedule.mInfo = cursor.getString(cursor.getColumnIndex("minfo"));
					schedule.mAlarmed = cursor.getInt(cursor.getColumnIndex("malarmed")) == 1;
					schedules.add(schedule);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return schedules;
	}

	/**
	 * Works like the month query, narrowed to a single day.
	 */
	public List<Schedule> getAllSchedules(int year, int month, int day) {
		if (mDb == null) return null;
		List<Schedule> schedules = new ArrayList<Schedule>();
		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_NAME_SCHEDULE, null, "minyear=? AND minmonth=? AND minday=?", new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)}, null, null, "mstartdate ASC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Schedule schedule = new Schedule(cursor.getString(cursor.getColumnIndex("mid")));
					schedule.mTitle = cursor.getString(cursor.getColumnIndex("mtitle"));
					schedule.setStartTimeByTimeInMillis(cursor.getLong(cursor.getColumnIndex("mstartdate")));
					schedule.mPlace = cursor.getString(cursor.getColumnIndex("mplace"));
					schedule.mAlarm = cursor.getInt(cursor.getColumnIndex("malarm"));
					schedule.mRealarm = cursor.getInt(cursor.getColumnIndex("mrealarm"));
					schedule.mInfo = cursor.getString(cursor.getColumnIndex("minfo"));
					schedule.mAlarmed = cursor.getInt(cursor.getColumnIndex("malarmed")) == 1;
					schedules.add(schedule);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return schedules;
	}

	/**
	 * Finds the earliest schedule that starts at or after milliseconds, has a reminder (malarm not
	 * 0) and has not yet been reminded. The ascending sort with LIMIT 1 yields just that row; with
	 * no match the method returns null.
	 */
	public Schedule getMinScheduleAfterDate(long milliseconds) {
		if (mDb == null) return null;
		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_NAME_SCHEDULE, null, "mstartdate>=" + milliseconds + " AND malarm<>0" + " AND malarmed<>1", null, null, null, "mstartdate ASC", "1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
                Schedule schedule = new Schedule(cursor.getString(cursor.getColumnIndex("mid")));
                schedule.mTitle = cursor.getString(cursor.getColumnIndex("mtitle"));
                schedule.setStartTimeByTimeInMillis(cursor.getLong(cursor.getColumnIndex("mstartdate")));
                schedule.mPlace = cursor.getString(cursor.getColumnIndex("mplace"));
                schedule.mAlarm = cursor.getInt(cursor.getColumnIndex("malarm"));
                schedule.mRealarm = cursor.getInt(cursor.getColumnIndex("mrealarm"));
                schedule.mInfo = cursor.getString(cursor.getColumnIndex("minfo"));
                schedule.mAlarmed = cursor.getInt(cursor.getColumnIndex("malarmed")) == 1;
                return schedule;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Finds a schedule whose start equals milliseconds exactly and that has a reminder, whether or
	 * not it was already reminded. If several schedules share that start, only one is returned.
	 */
	public Schedule getScheduleByDate(long milliseconds) {
		if (mDb == null) return null;
		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_NAME_SCHEDULE, null, "mstartdate=" + milliseconds + " AND malarm<>0", null, null, null, "mstartdate ASC", "1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
                Schedule schedule = new Schedule(cursor.getString(cursor.getColumnIndex("mid")));
                schedule.mTitle = cursor.getString(cursor.getColumnIndex("mtitle"));
                schedule.setStartTimeByTimeInMillis(cursor.getLong(cursor.getColumnIndex("mstartdate")));
                schedule.mPlace = cursor.getString(cursor.getColumnIndex("mplace"));
                schedule.mAlarm = cursor.getInt(cursor.getColumnIndex("malarm"));
                schedule.mRealarm = cursor.getInt(cursor.getColumnIndex("mrealarm"));
                schedule.mInfo = cursor.getString(cursor.getColumnIndex("minfo"));
                schedule.mAlarmed = cursor.getInt(cursor.getColumnIndex("malarmed")) == 1;
                return schedule;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Deletes by mid and reports whether at least one row was removed.
	 */
	public boolean deleteSchedule(String mid) {
		if (mDb == null) return false;
		int count = mDb.delete(TABLE_NAME_SCHEDULE, "mid=?", new String[]{String.valueOf(mid)});
		return count > 0;
	}

}
