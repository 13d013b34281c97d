/*
 * On a click, starts the system usage-access settings screen from the given ExceptListActivity and
 * then dismisses its confirmDialog, leaving the switch untouched.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Confirm of ExceptListActivity's usage-access dialog: opens the usage-access settings. The switch
 * stays on; onResume sets it from the stored state on return.
 */
public class ConfirmListener implements View.OnClickListener {

    private ExceptListActivity activity;

    public ConfirmListener(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The start goes through the activity rather than a bare context, so no new-task flag is
        // needed.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        activity.confirmDialog.dismiss();
    }
}
