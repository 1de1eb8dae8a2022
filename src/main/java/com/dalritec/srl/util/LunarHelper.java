package com.dalritec.srl.util;

import com.nlf.calendar.Lunar;

import java.util.Calendar;

/**
 * Chinese lunar-calendar label of a day, drawn under its day number in the month grid.
 */
public class LunarHelper {

	/**
	 * On the first day of a lunar month the month's name (正月 … 腊月, a leap month as 闰六月),
	 * on other days the day's name (初二 … 三十).
	 */
	public String getYinli(Calendar calendar) {
		Lunar lunar = Lunar.fromDate(calendar.getTime());
		if (lunar.getDay() == 1)
			return lunar.getMonthInChinese() + "月";
		return lunar.getDayInChinese();
	}
}
