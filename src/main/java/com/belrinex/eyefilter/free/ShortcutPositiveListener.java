/*
 * Button handler tied to ShortcutActivity; it only closes the dialog and the screen and does no
 * shortcut work itself.
 */
package com.belrinex.eyefilter.free;

import android.view.View;

/**
 * Closes the dialog and the screen once the shortcut has been requested.
 */
public class ShortcutPositiveListener implements View.OnClickListener {
    private ShortcutActivity activity;

    public ShortcutPositiveListener(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.finish();
    }
}
