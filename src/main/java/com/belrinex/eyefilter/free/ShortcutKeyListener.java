/*
 * Dialog key hook that acts through ShortcutActivity's dialog field, so that field must be set
 * before keys arrive.
 */
package com.belrinex.eyefilter.free;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog and the screen, as the buttons do.
 */
public class ShortcutKeyListener implements DialogInterface.OnKeyListener {
    private ShortcutActivity activity;

    public ShortcutKeyListener(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dialog.dismiss();
            activity.finish();
            // Returning true consumes the key; any other key returns false and gets normal
            // handling.
            return true;
        }
        return false;
    }
}
