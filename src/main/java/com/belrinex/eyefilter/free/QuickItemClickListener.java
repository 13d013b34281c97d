/*
 * Handles a tap in QuickListActivity's list. The row position is saved first, and then the overlay
 * permission decides whether to ask for it or apply the choice. When QuickService is not running,
 * the saved index is picked up the next time showIcon runs.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of floating_icon_array as the floating icon and has a running QuickService
 * show it (20001). Without the overlay permission the dialog asks for it instead of closing.
 */
public class QuickItemClickListener implements AdapterView.OnItemClickListener {
    private QuickListActivity activity;

    public QuickItemClickListener(QuickListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saving before the permission check keeps the choice even when the user is sent to grant
        // permission; position 2 stores index 2, the third drawable in QuickService.icons.
        Main.settings.setQuickIcon(position);

        // Below API 23 the overlay permission needs no runtime grant, so the check applies only
        // from M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.showConfirmDialog(activity.getString(R.string.quick_permission_title),
                    activity.getString(R.string.quick_permission_message),
                    activity.getString(R.string.quick_permission_button));
            // The activity stays open so the dialog's buttons can close it or redirect the user.
            return;
        }

        if (Main.settings.isQuickServiceRunning()) {
            Context appContext = activity.getApplicationContext();
            Intent quickService = new Intent(appContext, QuickService.class);
            quickService.putExtra("actionEvent", 20001);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                appContext.startService(quickService);
            } else {
                appContext.startForegroundService(quickService);
            }
        }
        activity.finish();
    }
}
