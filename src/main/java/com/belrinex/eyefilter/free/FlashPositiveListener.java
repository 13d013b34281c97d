/*
 * Confirm-button handler set by showConfirmDialog. It leaves the switch checked and hands off to
 * openAppSettings. When the settings screen returns, onResume sets the switch from the stored
 * setting.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Opens the app's settings screen (request 1001), where the camera permission can be granted.
 */
public class FlashPositiveListener implements View.OnClickListener {
    private OptionFlash activity;

    public FlashPositiveListener(OptionFlash activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        OptionFlash.openAppSettings(activity);
    }
}
