/*
 * Callbacks for a tap and for a long press on one calendar Day.
 */
package com.dalritec.srl.inface;

import com.dalritec.srl.bean.Day;

public interface DayItemClickEvent {
	void onClick(Day day);

	void onLongClick(Day day);

}
