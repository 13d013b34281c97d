/*
 * Close-button handler set by showConfirmDialog. Unchecking flashSwitch runs FlashSwitchListener's
 * off branch, which calls showFlashOff and so sends 40000 to FilterService.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes the dialog and turns the switch back off.
 */
public class FlashNegativeListener implements View.OnClickListener {
    private OptionFlash activity;

    public FlashNegativeListener(OptionFlash activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        OptionFlash.flashSwitch.setChecked(false);
    }
}
