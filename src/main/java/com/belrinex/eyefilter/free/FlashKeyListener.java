/*
 * Attached by OptionFlash.showConfirmDialog and consumes only the back key. Back dismisses the
 * shared dialog and then unchecks the static switch, which makes FlashSwitchListener call
 * showFlashOff.
 */
package com.belrinex.eyefilter.free;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog and turns the switch back off, as the close button does.
 */
public class FlashKeyListener implements DialogInterface.OnKeyListener {
    private OptionFlash activity;

    public FlashKeyListener(OptionFlash activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dialog.dismiss();
            OptionFlash.flashSwitch.setChecked(false);
            // Returning true stops the key from reaching the dialog's default handling.
            return true;
        }
        return false;
    }
}
