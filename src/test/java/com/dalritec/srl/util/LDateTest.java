/*
 * Checks LDate's grid for the shown month. LDate's state is static and moved by the set calls in
 * order: today's month, then the next, then a year before that.
 */
package com.dalritec.srl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalritec.srl.bean.Day;

import java.util.Calendar;

import org.junit.Test;

public class LDateTest {

	/**
	 * Day 1 must sit in row 0 at its weekday's column, Sunday being 0. Enabled cells must be
	 * exactly the shown month's days, each mapping back to its own cell, and todays is the number
	 * of today marks expected.
	 */
	private static void assertMonthLayout(int todays) {
		int[] shown = LDate.getShowDate();
		Calendar first = Calendar.getInstance();
		first.set(shown[0], shown[1], 1);
		assertArrayEquals(new int[]{0, first.get(Calendar.DAY_OF_WEEK) - 1}, LDate.getDayPositionInShowMonth(1));
		int enabled = 0, marked = 0;
		Day[][] days = LDate.getShowDays();
		for (int i = 0; i < days.length; i++) {
			for (int j = 0; j < days[i].length; j++) {
				Day day = days[i][j];
				if (day.mEnabled) {
					enabled++;
					assertEquals(shown[1], day.mMonth);
					assertArrayEquals(new int[]{i, j}, LDate.getDayPositionInShowMonth(day.mDay));
				} else {
					assertNotEquals(shown[1], day.mMonth);
				}
				if (day.mIsTodayDay)
					marked++;
			}
		}
		assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH), enabled);
		assertEquals(todays, marked);
	}

	@Test
	public void theMonthStartsInItsWeekdayColumnAndOnlyItsOwnTodayIsMarked() {
		LDate.setTodayToShowCalendar();
		assertMonthLayout(1);
		LDate.setNextMonthToCalendar();
		assertMonthLayout(0);
		LDate.setPrevYearToCalendar();
		assertMonthLayout(0);
	}
}
