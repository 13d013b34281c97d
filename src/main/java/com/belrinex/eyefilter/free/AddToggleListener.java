/*
 * Keeps AlramAdd's filter title and feature texts in step with the switch. The value that gets
 * stored is read from AlramAdd.filterToggle by AddSaveClickListener at save time, not kept here.
 */
package com.belrinex.eyefilter.free;

import android.widget.CompoundButton;

/**
 * AlramAdd's filter switch: the title and feature texts tell whether the alarm turns the filter
 * on or off.
 */
public class AddToggleListener implements CompoundButton.OnCheckedChangeListener
{
	private AlramAdd activity;

	public AddToggleListener(AlramAdd activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			activity.filterTitleView.setText(R.string.alram_filter_on_title);
			activity.filterFeatureView.setText(R.string.alram_filter_on_feature);
		}
		else
		{
			activity.filterTitleView.setText(R.string.alram_filter_off_title);
			activity.filterFeatureView.setText(R.string.alram_filter_off_feature);
		}
	}
}
