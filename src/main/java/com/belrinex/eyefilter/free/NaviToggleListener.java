/*
 * Fires on taps and on programmatic setChecked, and delegates entirely to FilterNaviActivity's
 * showFilterOn or showFilterOff, which store the setting and change the texts.
 */
package com.belrinex.eyefilter.free;

import android.widget.CompoundButton;

/**
 * FilterNaviActivity's toggle: stores the navigation-bar filter on or off and shows its texts.
 */
public class NaviToggleListener implements CompoundButton.OnCheckedChangeListener {
    private FilterNaviActivity activity;

    public NaviToggleListener(FilterNaviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.showFilterOn();
        } else {
            activity.showFilterOff();
        }
    }
}
