/*
 * Builds a launcher shortcut for the tapped row of ShortcutActivity, then shows a confirmation
 * dialog on both API paths without waiting for the launcher's answer. The row position drives the
 * label through shortcutNames, the extra and, from API 26, the shortcut id. The names array must
 * therefore follow the list's row order.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

/**
 * Asks the launcher for a shortcut that starts ShortcutServiceActivity with extra
 * shortcutFilterService = row + 1 (1 toggles, 2 turns on, 3 turns off, 4 to 23 set levels),
 * then tells the user in the dialog.
 */
public class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
    private ShortcutActivity activity;

    public ShortcutItemClickListener(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Context context = activity.appContext;
        String name = activity.shortcutNames[pos];
        Intent shortcutIntent = new Intent(context, ShortcutServiceActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        // Row 0 gives extra 1 and id EyefilterShortcut1; row 5 gives extra 6 and id
        // EyefilterShortcut6.
        shortcutIntent.putExtra("shortcutFilterService", pos + 1);
        // From API 26 pinning goes through ShortcutManager; earlier versions send the launcher's
        // INSTALL_SHORTCUT broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "EyefilterShortcut" + (pos + 1))
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
                    .setIntent(shortcutIntent)
                    .build();
            // With a null callback, nothing comes back to the app when the user accepts or
            // declines the pin.
            context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcutInfo, null);
        } else {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
            context.sendBroadcast(intent);
        }
        // For a row named N, the message is the prefix, N and the alert text joined by single
        // spaces.
        String prefix = activity.getString(R.string.filter_shortcut_prefix);
        activity.showConfirmDialog(activity.getString(R.string.setting_title_shortcut),
                prefix + " " + name + " " + activity.getString(R.string.filter_shortcut_icon_alert),
                activity.getString(R.string.shortcut_dialog_button));
    }
}
