/*
 * Handles AlramAdd's time button by opening a TimePickerDialog. Its callback writes the chosen
 * time into AlramAdd's static fields, which AddSaveClickListener reads at save time. It also
 * replaces the placeholder views with the picked digits.
 */
package com.belrinex.eyefilter.free;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Opens a time picker on AlramAdd, starting at the screen's opening time. The choice is kept in
 * AlramAdd.hourOfDay and minuteOfHour and shown as HH:MM in place of the empty-clock message.
 */
public class AddTimeClickListener implements View.OnClickListener
{
	private AlramAdd activity;

	public AddTimeClickListener(AlramAdd activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The trailing true selects the 24-hour picker, matching the 0 to 23 hour that is stored
		// and shown.
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute)
			{
				AlramAdd.hourOfDay = hour;
				AlramAdd.minuteOfHour = minute;
				activity.noneClockImage.setVisibility(View.GONE);
				activity.noneMessageView.setVisibility(View.GONE);
				// %02d pads single digits, so 9:05 shows as "09", ":", "05".
				activity.hourView.setText(String.format("%02d", hour));
				activity.divisionView.setText(":");
				activity.minuteView.setText(String.format("%02d", minute));
			}
		}, activity.calendar.get(Calendar.HOUR_OF_DAY), activity.calendar.get(Calendar.MINUTE), true).show();
	}
}
