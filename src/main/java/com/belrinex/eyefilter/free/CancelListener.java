/*
 * Keeps the ExceptListActivity it was built with and, on a click, unchecks the shared static
 * toggleSwitch before dismissing that activity's confirmDialog.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Close of ExceptListActivity's usage-access dialog: turns the except switch off, which runs
 * disableExcept through its listener.
 */
public class CancelListener implements View.OnClickListener {

    private ExceptListActivity activity;

    public CancelListener(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ExceptListActivity.toggleSwitch.setChecked(false);
        // Dismissing comes after the uncheck, so the switch listener has already run when the
        // dialog closes.
        activity.confirmDialog.dismiss();
    }
}
