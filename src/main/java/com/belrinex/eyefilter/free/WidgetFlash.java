/*
 * Home-screen widget for the flash toggle. It follows the filter widget's pattern but is driven by
 * FilterService.flashOn and the flash fields of FilterService.sharedData. The flash icon style
 * picks the layout, flashOn picks the foreground icon, and getFlashIconIndex picks the background.
 * The first tap starts a 300 ms timer, and its Handler either opens Main for two or more taps or,
 * for a single tap, asks FilterService to switch the flash and redraws. The single-tap toggle only
 * happens when the device reports a camera feature. Redraws go through the custom update action,
 * onUpdate and updateWidgets.
 */
package com.belrinex.eyefilter.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

public class WidgetFlash extends AppWidgetProvider {

    /**
     * Overwritten on every onUpdate with the context of that call.
     */
    private Context context;

    /**
     * Targets this provider explicitly with the flash update action, which onReceive hands to
     * onUpdate for every instance.
     */
    public static void requestUpdate(Context context, AppWidgetManager manager, int widgetId) {
        Intent updateIntent = new Intent("com.belrinex.eyefilter.free.widget.flash.update");
        updateIntent.setComponent(new ComponentName(context, WidgetFlash.class));
        context.sendBroadcast(updateIntent);
    }

    /**
     * Draws nothing while sharedData is null. Flash style 1 to 6 chooses widget_flash_icon_1 to
     * widget_flash_icon_6, and any other value chooses widget_flash_icon_0. The same views go to
     * every id.
     */
    public void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (FilterService.sharedData != null) {
            RemoteViews views = null;
            if (FilterService.sharedData.getFlashIconStyle() == 1){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_1);
            }else if (FilterService.sharedData.getFlashIconStyle() == 2){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_2);
            }else if (FilterService.sharedData.getFlashIconStyle() == 3){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_3);
            }else if (FilterService.sharedData.getFlashIconStyle() == 4){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_4);
            }else if (FilterService.sharedData.getFlashIconStyle() == 5){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_5);
            }else if (FilterService.sharedData.getFlashIconStyle() == 6){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_6);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_flash_icon_0);
            }
            Intent tapIntent = new Intent(context, WidgetFlash.class);
            tapIntent.setAction("com.belrinex.eyefilter.free.widget.flash");
            // Request code 0 with FLAG_UPDATE_CURRENT gives every instance the same tap
            // PendingIntent, aimed back at onReceive.
            views.setOnClickPendingIntent(R.id.imgWidgetIconBg, PendingIntent.getBroadcast(context, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Only the foreground changes with flash state. getFlashIconIndex must be a valid
            // index into ThemeStyles.bgColors in both branches.
            if (FilterService.flashOn) {
                views.setImageViewResource(R.id.imgWidgetIcon, R.drawable.widget_icon_2_foc);
                views.setImageViewResource(R.id.imgWidgetIconBg, ThemeStyles.bgColors[FilterService.sharedData.getFlashIconIndex()]);
            } else {
                views.setImageViewResource(R.id.imgWidgetIcon, R.drawable.widget_icon_2);
                views.setImageViewResource(R.id.imgWidgetIconBg, ThemeStyles.bgColors[FilterService.sharedData.getFlashIconIndex()]);
            }
            for (int widgetId : appWidgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget actions to the lifecycle callbacks,
        // before the branches below run.
        super.onReceive(context, intent);
        final Context finalContext = context;

        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            // From Android O on, starting the service from the background requires the foreground
            // variant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, FilterService.class));
            } else {
                context.startForegroundService(new Intent(context, FilterService.class));
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            this.updateWidgets(context, appWidgetManager, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
        } else if ("com.belrinex.eyefilter.free.widget.flash".equals(action)) {
            if (FilterService.sharedData != null) {
                // The count is kept in shared service data because each broadcast can arrive at a
                // fresh receiver instance.
                int tapCount = FilterService.sharedData.getFlashTapCount();
                FilterService.sharedData.setFlashTapCount(++tapCount);
                // A second tap within the delay opens the main screen, a single tap toggles the flash
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // After a second tap within the window, the count is 2 when the message
                        // arrives, so Main opens and the flash is left alone.
                        if (FilterService.sharedData.getFlashTapCount() > 1) {
                            Intent mainIntent = new Intent(finalContext,Main.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(finalContext, 0, mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // FEATURE_CAMERA serves as the flash check. Without it, a single tap
                            // changes nothing but still resets the counter below.
                            boolean hasFlash = finalContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                            if (hasFlash) {
                                // Sends code 10005 while flashOn is true and 10004 otherwise.
                                // FilterService decides what each code does.
                                if (FilterService.flashOn) {
                                    Intent serviceFilterIntent = new Intent(finalContext,FilterService.class);
                                    serviceFilterIntent.putExtra("actionEvent",10005);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        finalContext.startForegroundService(serviceFilterIntent);
                                    } else {
                                        finalContext.startService(serviceFilterIntent);
                                    }
                                } else {
                                    Intent serviceFilterIntent = new Intent(finalContext,FilterService.class);
                                    serviceFilterIntent.putExtra("actionEvent",10004);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        finalContext.startForegroundService(serviceFilterIntent);
                                    } else {
                                        finalContext.startService(serviceFilterIntent);
                                    }
                                }
                                // A redraw follows only a toggle request, so on a device without
                                // the feature the tap triggers no redraw.
                                Intent updateIntent = new Intent("com.belrinex.eyefilter.free.widget.flash.update");
                                updateIntent.setComponent(new ComponentName(finalContext,WidgetFlash.class));
                                finalContext.sendBroadcast(updateIntent);
                            }
                        }
                        // Reset after every outcome, so the next tap opens a new window.
                        FilterService.sharedData.setFlashTapCount(0);
                    }
                };
                // Later taps in the same window only increment the count, and the single timer
                // thread delivers one message.
                if (tapCount == 1) {
                    Thread r = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Same timed pause as the filter widget, but fixed at 300 ms here
                                // instead of read from a field. An interrupt skips the message and
                                // the reset.
                                synchronized (this) {
                                    wait(300);
                                }
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                            }
                        }
                    };
                    r.start();
                }
            }
        } else if ("com.belrinex.eyefilter.free.widget.flash.update".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            // Redraw path shared by requestUpdate and the toggle above.
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            // Any action not matched above starts FilterService and redraws all instances.
            AppWidgetManager appWidgetManager = null;
            ComponentName thisAppWidgetComponentName = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, FilterService.class));
            } else {
                context.startForegroundService(new Intent(context, FilterService.class));
            }
            appWidgetManager = AppWidgetManager.getInstance(context);
            thisAppWidgetComponentName = new ComponentName(context.getPackageName(), getClass().getName());
            this.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Looks up the ids of every instance again, so the ids argument does not limit the redraw.
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName cn = new ComponentName(context,this.getClass());
        this.updateWidgets(context,appWidgetManager,appWidgetManager.getAppWidgetIds(cn));
    }
}
