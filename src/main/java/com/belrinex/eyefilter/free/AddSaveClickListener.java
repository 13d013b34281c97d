/*
 * Save handler for AlramAdd: builds the cycle string from the seven weekday boxes, then writes one
 * alarm row through FilterService.database using AlramAdd's static time and filter-switch fields.
 * Only then does it schedule the alarm and finish.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.CheckBox;

/**
 * Stores the new alarm (weekdays as "Y;N;..." from Sunday, filter switch "Y"/"N", flag "Y"),
 * registers it under the new row's index through scheduleAlarm, and closes AlramAdd.
 */
public class AddSaveClickListener implements View.OnClickListener
{
	private AlramAdd activity;

	public AddSaveClickListener(AlramAdd activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The array order sets the slot order. Example: with only the second box checked, cycle
		// becomes "N;Y;N;N;N;N;N".
		CheckBox[] boxes = {activity.weekDay1Check, activity.weekDay2Check, activity.weekDay3Check,
				activity.weekDay4Check, activity.weekDay5Check, activity.weekDay6Check, activity.weekDay7Check};
		String cycle = "";
		for(int i = 0; i < boxes.length; i++)
		{
			cycle += (i > 0 ? ";" : "") + (boxes[i].isChecked() ? "Y" : "N");
		}
		// The title is derived from the stored time; hour 7 and minute 5 give "07:05".
		String title = String.format("%02d:%02d", AlramAdd.hourOfDay, AlramAdd.minuteOfHour);
		FilterService.database.insertAlarm(title, cycle, AlramAdd.hourOfDay, AlramAdd.minuteOfHour,
				AlramAdd.filterToggle.isChecked() ? "Y" : "N", "Y");
		// scheduleAlarm reads the newest row's index, which is the row just stored.
		activity.scheduleAlarm();
		activity.finish();
	}
}
