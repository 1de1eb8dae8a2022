package com.dalritec.srl.inface;

/**
 * Called with the day values after a change; the meaning of the array depends on the caller.
 */
public interface DayItemChangedEvent {
	void onChanged(int[] days);

}
