/*
 * Handles key events on ExceptListActivity's dialog. Only the back key is taken: it unchecks the
 * shared static switch and dismisses the activity's confirmDialog, and every other key is left to
 * the dialog.
 */
package com.belrinex.eyefilter.free;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on ExceptListActivity's usage-access dialog, which is not cancelable, acts as its close
 * button.
 */
public class ConfirmKeyListener implements DialogInterface.OnKeyListener {

    private ExceptListActivity activity;

    public ConfirmKeyListener(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExceptListActivity.toggleSwitch.setChecked(false);
            activity.confirmDialog.dismiss();
            // Returning true consumes the back key, so the dialog's own back handling does not run
            // as well.
            return true;
        }
        // Keys other than back are reported as unhandled.
        return false;
    }
}
