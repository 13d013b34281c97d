/*
 * Button handler that acts on QuickListActivity's dialog field, which must be set before any
 * click.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes the dialog and the screen.
 */
public class QuickNegativeListener implements View.OnClickListener {
    private QuickListActivity activity;

    public QuickNegativeListener(QuickListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.finish();
    }
}
