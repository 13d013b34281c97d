/*
 * Click handler for AlramAdd's cancel button: finishing the activity closes the screen before
 * anything reaches the database.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes AlramAdd without storing anything.
 */
public class AddCancelClickListener implements View.OnClickListener
{
	private AlramAdd activity;

	public AddCancelClickListener(AlramAdd activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
