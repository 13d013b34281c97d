/*
 * Button handler that leaves QuickListActivity open, so the user comes back to the icon list after
 * the settings screen.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Closes the dialog and opens the screen that grants this app the overlay permission.
 */
public class QuickPositiveListener implements View.OnClickListener {
    private QuickListActivity activity;

    public QuickPositiveListener(QuickListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // The package: URI points the settings screen at this app's own entry rather than the full
        // app list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
