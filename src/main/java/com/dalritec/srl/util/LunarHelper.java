package com.dalritec.srl.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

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
		// Built from the calendar's own fields: the library reads a Date in China's time zone.
		Lunar lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
		// The month name gets 月 appended here; the day name is used as the library returns it.
		if (lunar.getDay() == 1)
			return lunar.getMonthInChinese() + "月";
		return lunar.getDayInChinese();
	}
}
