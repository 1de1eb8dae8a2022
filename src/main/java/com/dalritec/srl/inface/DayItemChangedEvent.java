package com.dalritec.srl.inface;

/**
 * Called after the grid is given a new month, with the shown date as year, zero-based month, day.
 */
public interface DayItemChangedEvent {
	void onChanged(int[] date);

}
