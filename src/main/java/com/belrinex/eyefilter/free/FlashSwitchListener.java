/*
 * Checked-change handler for the static flashSwitch, fired by taps and by setChecked in
 * OptionFlash.onResume and in the Flash dialog listeners. Unchecking calls showFlashOff. Checking
 * calls showFlashOn only when ContextCompat reports CAMERA as granted; otherwise it opens the
 * confirm dialog with hideClose false. The switch then stays checked until a dialog button or back
 * decides.
 */
package com.belrinex.eyefilter.free;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;

/**
 * OptionFlash's switch: on allows the flash, or, while the camera permission is missing, asks for
 * it in a dialog; off disallows the flash and turns the torch off.
 */
public class FlashSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private OptionFlash activity;

    public FlashSwitchListener(OptionFlash activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking never needs the permission, so it is handled before the permission check.
        if (!isChecked) {
            activity.showFlashOff();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.showFlashOn();
        } else {
            activity.showConfirmDialog(activity.getString(R.string.flash_permission_title),
                    activity.getString(R.string.flash_permission_message),
                    activity.getString(R.string.flash_permission_button), false);
        }
    }
}
