/*
 * Finishing the bound AlramEdit discards the edits, because nothing is written to
 * FilterService.database and no alarm is scheduled.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes AlramEdit without storing anything.
 */
public class EditCancelClickListener implements View.OnClickListener
{
	private AlramEdit activity;

	public EditCancelClickListener(AlramEdit activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
