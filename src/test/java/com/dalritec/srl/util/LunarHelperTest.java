/*
 * Checks that LunarHelper.getYinli returns the lunar month name for a date that starts a lunar
 * month, including a leap month, and the lunar day name for any other date.
 */
package com.dalritec.srl.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class LunarHelperTest {

	private static String yinli(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so month 1 becomes 0.
		calendar.set(year, month - 1, day, 23, 30);
		return new LunarHelper().getYinli(calendar);
	}

	@Test
	public void firstDayOfALunarMonthShowsTheMonthName() {
		assertEquals("正月", yinli(2023, 1, 22));
		assertEquals("腊月", yinli(2024, 1, 11));
		assertEquals("闰六月", yinli(2025, 7, 25));
	}

	@Test
	public void otherDaysShowTheDayName() {
		assertEquals("初二", yinli(2023, 1, 23));
		assertEquals("十五", yinli(2024, 2, 24));
		// This is the day before the 正月 date tested above, so it is day thirty of the previous
		// lunar month.
		assertEquals("三十", yinli(2023, 1, 21));
	}
}
