/*
 * Switch handler that hands the work to ExceptListActivity; usage access is checked only when
 * turning on, so turning off is never blocked.
 */
package com.belrinex.eyefilter.free;

import android.os.Build;
import android.widget.CompoundButton;

/**
 * ExceptListActivity's except switch. On API 22+ without usage access it shows the access dialog
 * (with its close button) and leaves the switch as it is; otherwise on turns except on and off
 * turns it off.
 */
public class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private ExceptListActivity activity;

    public ToggleCheckedListener(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Usage access is checked from API 22; below that, turning on goes straight to
            // enableExcept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && !ExceptListActivity.hasUsageAccess(activity.appContext)) {
                activity.showConfirm(activity.getResources().getString(R.string.permission_except_title),
                        activity.getResources().getString(R.string.permission_except_messgae),
                        activity.getResources().getString(R.string.permission_btn_access), false);
                // Returning skips enableExcept, so except is not turned on until access is
                // granted.
                return;
            }
            activity.enableExcept();
        } else {
            activity.disableExcept();
        }
    }
}
