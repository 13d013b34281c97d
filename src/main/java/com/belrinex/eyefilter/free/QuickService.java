/*
 * Turns start commands into adding or removing a single overlay ImageView through WindowManager;
 * onCreate prepares settings and the window manager before any command arrives. Each command first
 * posts the foreground notification and then runs showIcon or removeIcon. onDestroy removes the
 * icon as well, so no view outlives the service. The tap mode is a static field read by the click
 * listener and written by update, so a mode change reaches a live icon without a new command.
 */
package com.belrinex.eyefilter.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Foreground service that shows a small floating icon over other apps. Tapping it (mode 0) or
 * tapping it twice in quick succession (mode 1) sends 30003, which flips the filter.
 * actionEvent 20001 shows the icon or refreshes it, 20002 shows it, 20003 removes it and stops.
 */
public class QuickService extends Service {

    /**
     * One per entry of R.array.floating_icon_array (blue, green, orange, grey); the stored choice
     * is an index into it.
     */
    public static final int[] icons = {
            R.drawable.tab_quick_icon_1, R.drawable.tab_quick_icon_2, R.drawable.tab_quick_icon_3,
            R.drawable.tab_quick_icon_4
    };
    /**
     * Static so that update can change it without a service instance; 0 means every tap flips the
     * filter, and any other value needs a double tap.
     */
    private static int mode = 0;
    private AppSettings settings;
    private WindowManager windowManager;
    private ImageView iconView;
    /**
     * Uptime of a pending first tap in double-tap mode; 0 means no tap is pending.
     */
    private long lastTapTime = 0;

    /**
     * A running service takes the new tap mode at once.
     */
    public static void update(int quickFilterMode) {
        mode = quickFilterMode;
    }

    private void showIcon() {
        // Re-reading the setting on every show keeps mode matched to the stored value even when
        // update was not called.
        mode = settings.getQuickFilterMode();
        // The view is created and added only once; later 20001 or 20002 commands only swap its
        // image.
        if (iconView == null) {
            iconView = new ImageView(this);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long now = SystemClock.uptimeMillis();
                    // With a 300 ms double-tap timeout, taps at 1000 and 1250 ms flip the filter
                    // on the second tap, while taps at 1000 and 1400 ms only make 1400 the new
                    // pending tap.
                    if (mode == 0 || (lastTapTime > 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout())) {
                        // Clearing the pending tap makes a third quick tap start a new pair
                        // instead of flipping again.
                        lastTapTime = 0;
                        Intent intent = new Intent(QuickService.this, FilterService.class);
                        intent.putExtra("actionEvent", 30003);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(intent);
                        } else {
                            startForegroundService(intent);
                        }
                    } else {
                        lastTapTime = now;
                    }
                }
            });
            // From API 26 TYPE_APPLICATION_OVERLAY is the overlay type allowed for apps.
            // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            windowManager.addView(iconView, layoutParams);
        }
        // The stored icon index must be 0 to 3 to fall inside icons.
        iconView.setImageResource(icons[settings.getQuickIcon()]);
    }

    private void removeIcon() {
        if (iconView != null) {
            windowManager.removeView(iconView);
            // Nulling the field lets the next showIcon build and add a fresh view.
            iconView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new AppSettings(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        removeIcon();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, 20003 included, comes through startForegroundService on O and later.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this);
        } else {
            // Creating a channel that already exists leaves it unchanged, so this can run on every
            // command.
            notificationManager.createNotificationChannel(
                    new NotificationChannel("202", "EyeFilterQuickService", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "202");
        }
        builder.setSmallIcon(R.drawable.tab_quick_icon_1)
                .setContentTitle(getString(R.string.tab_quick_running));
        // A service started with startForegroundService must call startForeground promptly or the
        // system ends the app, which is why this comes before the switch.
        startForeground(202, builder.build());

        if (intent != null) {
            // An intent without actionEvent reads as 0 and only posts the notification.
            switch (intent.getIntExtra("actionEvent", 0)) {
                case 20001:
                case 20002:
                    showIcon();
                    break;
                case 20003:
                    removeIcon();
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // Not restarted by the system: FilterService.startQuickService starts it again with 20001.
        return START_NOT_STICKY;
    }
}
