/*
 * Dialog key hook that acts through QuickListActivity's dialog field, so that field must be set
 * before keys arrive.
 */
package com.belrinex.eyefilter.free;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog and the screen, as the close button does.
 */
public class QuickKeyListener implements DialogInterface.OnKeyListener {
    private QuickListActivity activity;

    public QuickKeyListener(QuickListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dialog.dismiss();
            activity.finish();
            // Returning true consumes the key so the dialog skips its own back handling; other
            // keys return false and pass on.
            return true;
        }
        return false;
    }
}
