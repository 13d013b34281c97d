/*
 * Each click builds a new TimePickerDialog in 24-hour mode, seeded from AlramEdit's static hour
 * and minute. The callback writes the picked values back to those statics, which
 * EditSaveClickListener later reads, and updates the two text views.
 */
package com.belrinex.eyefilter.free;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

/**
 * Opens a time picker on AlramEdit, starting at the alarm's time. The choice is kept in
 * AlramEdit.hourOfDay and minuteOfHour and shown as HH:MM.
 */
public class EditTimeClickListener implements View.OnClickListener
{
	private AlramEdit activity;

	public EditTimeClickListener(AlramEdit activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute)
			{
				AlramEdit.hourOfDay = hour;
				AlramEdit.minuteOfHour = minute;
				// %02d pads to two digits, so hour 9 shows as "09".
				activity.hourView.setText(String.format("%02d", hour));
				activity.minuteView.setText(String.format("%02d", minute));
			}
		}, AlramEdit.hourOfDay, AlramEdit.minuteOfHour, true).show();
	}
}
