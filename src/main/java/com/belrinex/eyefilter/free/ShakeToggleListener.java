/*
 * Handler that works through FilterShakeActivity's public fields titleView, featureView and
 * context, so these must be set before the toggle can fire.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;

/**
 * FilterShakeActivity's toggle: stores shake on or off, shows the matching texts and starts or
 * stops OptionShakeService.
 */
public class ShakeToggleListener implements CompoundButton.OnCheckedChangeListener {
    private FilterShakeActivity activity;

    public ShakeToggleListener(FilterShakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is written before the service is started or stopped, and the labels change
        // in the same call, so the screen and the stored value agree.
        if (isChecked) {
            Main.settings.setShakeEnabled(true);
            activity.titleView.setText(R.string.shake_toggle_title_on);
            activity.featureView.setText(R.string.shake_toggle_feature_on);

            Intent shakeService = new Intent(activity.context, OptionShakeService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                activity.context.startService(shakeService);
            } else {
                activity.context.startForegroundService(shakeService);
            }
        } else {
            Main.settings.setShakeEnabled(false);
            activity.titleView.setText(R.string.shake_toggle_title_off);
            activity.featureView.setText(R.string.shake_toggle_feature_off);

            // Stopping a service that is not running only returns false, so a repeated off does
            // nothing more.
            activity.context.stopService(new Intent(activity.context, OptionShakeService.class));
        }
    }
}
