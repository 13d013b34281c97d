/*
 * Collects AlramEdit's seven weekday checkboxes, the chosen time and the filter switch into one
 * updateAlarm call on FilterService.database. The call goes to the row at activity.alarmIdx, and
 * scheduleAlarm and finish run only after that write.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.CheckBox;

/**
 * Updates the edited alarm's row, then scheduleAlarm cancels the old alarm and registers the new
 * one under the same index, and AlramEdit closes.
 */
public class EditSaveClickListener implements View.OnClickListener
{
	private AlramEdit activity;

	public EditSaveClickListener(AlramEdit activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		CheckBox[] boxes = {activity.weekDay1Check, activity.weekDay2Check, activity.weekDay3Check,
				activity.weekDay4Check, activity.weekDay5Check, activity.weekDay6Check, activity.weekDay7Check};
		String cycle = "";
		for(int i = 0; i < boxes.length; i++)
		{
			// Builds seven Y/N flags joined by ';'. For example, only the first and third boxes
			// checked gives "Y;N;Y;N;N;N;N".
			cycle += (i > 0 ? ";" : "") + (boxes[i].isChecked() ? "Y" : "N");
		}
		// Zero-padded 24-hour text, so hour 7 and minute 5 give "07:05".
		String title = String.format("%02d:%02d", AlramEdit.hourOfDay, AlramEdit.minuteOfHour);
		// The filter flag is "Y" when the switch is on, and the last argument is always "Y" from
		// this path.
		FilterService.database.updateAlarm(activity.alarmIdx, title, cycle, AlramEdit.hourOfDay, AlramEdit.minuteOfHour,
				AlramEdit.filterToggle.isChecked() ? "Y" : "N", "Y");
		activity.scheduleAlarm();
		activity.finish();
	}
}
