/*
 * Button handler that acts on ShortcutActivity's dialog field, which must be set before any click.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes the dialog and the screen, as the confirm button does.
 */
public class ShortcutNegativeListener implements View.OnClickListener {
    private ShortcutActivity activity;

    public ShortcutNegativeListener(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.finish();
    }
}
