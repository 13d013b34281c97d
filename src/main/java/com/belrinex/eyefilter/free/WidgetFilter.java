/*
 * Home-screen widget that shows the screen filter's on/off state and turns taps into either a
 * toggle or opening Main. Its state lives in FilterService.sharedData. The icon style picks the
 * layout, isFilterOn picks the foreground icon, and a shared counter tracks taps across
 * broadcasts. The first tap starts a thread that waits updateDelay and then posts to a Handler,
 * which reads the counter once: two or more taps open Main, one tap sends the service an action
 * code and requests a redraw, and either way the counter is reset to 0. Nothing is drawn while
 * sharedData is null.
 */
package com.belrinex.eyefilter.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.belrinex.eyefilter.free.sub.DebugLog;

public class WidgetFilter extends AppWidgetProvider {

    /**
     * Double-tap window in milliseconds used by the tap thread. A second tap must arrive within it
     * to count toward opening Main.
     */
    private static int updateDelay = 300;
    private Context context;

    /**
     * Sends the custom update action explicitly to this provider. onReceive routes it to onUpdate,
     * which redraws every instance.
     */
    public static void requestUpdate(Context context, AppWidgetManager manager, int widgetId) {
        Intent updateIntent = new Intent("com.belrinex.eyefilter.free.widget.filter.update");
        updateIntent.setComponent(new ComponentName(context,WidgetFilter.class));
        context.sendBroadcast(updateIntent);
    }

    /**
     * Builds one RemoteViews and pushes it to every id in appWidgetIds. Icon style 1 to 6 selects
     * the matching layout, for example style 4 gives widget_filter_icon_4. Any other value,
     * including 0 or a negative number, falls back to widget_filter_icon_0.
     */
    public void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (FilterService.sharedData != null) {
            DebugLog.log("WidgetFilter FilterService.mSharedData != null");
            RemoteViews views = null;
            if (FilterService.sharedData.getIconStyle() == 1){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_1);
            }else if (FilterService.sharedData.getIconStyle() == 2){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_2);
            }else if (FilterService.sharedData.getIconStyle() == 3){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_3);
            }else if (FilterService.sharedData.getIconStyle() == 4){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_4);
            }else if (FilterService.sharedData.getIconStyle() == 5){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_5);
            }else if (FilterService.sharedData.getIconStyle() == 6){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_6);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_filter_icon_0);
            }
            // The explicit component plus the custom action sends the click back to this
            // provider's onReceive. With request code 0 and FLAG_UPDATE_CURRENT, all instances
            // share one PendingIntent.
            Intent tapIntent = new Intent(context,WidgetFilter.class);
            tapIntent.setAction("com.belrinex.eyefilter.free.widget.filter");
            views.setOnClickPendingIntent(R.id.imgWidgetIconBg, PendingIntent.getBroadcast(context, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // The background is the same in both states and only the foreground icon changes.
            // getFilterWidgetStyle() must be a valid index into ThemeStyles.bgColors.
            if (FilterService.sharedData.isFilterOn()) {
                DebugLog.log("WidgetFilter Icon ON");
                views.setImageViewResource(R.id.imgWidgetIcon, R.drawable.widget_icon_1_foc);
                views.setImageViewResource(R.id.imgWidgetIconBg, ThemeStyles.bgColors[FilterService.sharedData.getFilterWidgetStyle()]);
            } else {
                DebugLog.log("WidgetFilter Icon OFF");
                views.setImageViewResource(R.id.imgWidgetIcon, R.drawable.widget_icon_1);
                views.setImageViewResource(R.id.imgWidgetIconBg, ThemeStyles.bgColors[FilterService.sharedData.getFilterWidgetStyle()]);
            }
            // An empty id array leaves every widget unchanged.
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
        // AppWidgetProvider.onReceive already dispatches the standard widget actions to the
        // lifecycle callbacks. A system update broadcast therefore reaches onUpdate there and then
        // updateWidgets again in the branch below.
        super.onReceive(context, intent);
        final Context finalContext = context;

        String action = intent.getAction();
        DebugLog.log("WidgetFilter action : " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            // From Android O on, a background start must use startForegroundService, and the
            // service is then expected to call startForeground shortly after.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, FilterService.class));
            } else {
                context.startForegroundService(new Intent(context, FilterService.class));
            }
        }else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            this.updateWidgets(context, appWidgetManager, appWidgetIds);
        }else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
        }else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
        }else if ("com.belrinex.eyefilter.free.widget.filter".equals(action)) {
            if (FilterService.sharedData != null) {
                // The counter lives in the shared service data rather than in this receiver,
                // because a manifest receiver gets a new instance for each broadcast.
                int tapCount = FilterService.sharedData.getWidgetTapCount();
                FilterService.sharedData.setWidgetTapCount(++tapCount);
                // A second tap within the delay opens the main screen, a single tap toggles the filter
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Trace: the first tap sets the count to 1 and starts the timer. A second
                        // tap within 300 ms sets it to 2 without starting another timer, so the
                        // message sees 2 and opens Main.
                        if (FilterService.sharedData.getWidgetTapCount() > 1) {
                            Intent mainIntent = new Intent(finalContext,Main.class);
                            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing Main in
                            // its task instead of stacking another copy on top.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(finalContext, 0, mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Sends 50002 while the filter is on and 50001 while it is off.
                            // FilterService decides what each code does.
                            if (FilterService.sharedData.isFilterOn()) {
                                Intent serviceFilterIntent = new Intent(finalContext,FilterService.class);
                                serviceFilterIntent.putExtra("actionEvent",50002);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    finalContext.startForegroundService(serviceFilterIntent);
                                } else {
                                    finalContext.startService(serviceFilterIntent);
                                }
                            } else {
                                Intent serviceFilterIntent = new Intent(finalContext,FilterService.class);
                                serviceFilterIntent.putExtra("actionEvent",50001);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    finalContext.startForegroundService(serviceFilterIntent);
                                } else {
                                    finalContext.startService(serviceFilterIntent);
                                }
                            }
                            // Redraws all instances through the custom update action, so the icon
                            // follows the state sharedData reports when that broadcast is handled.
                            Intent updateIntent = new Intent("com.belrinex.eyefilter.free.widget.filter.update");
                            updateIntent.setComponent(new ComponentName(finalContext,WidgetFilter.class));
                            finalContext.sendBroadcast(updateIntent);
                        }
                        // Reset after either outcome, so the next tap opens a fresh window.
                        FilterService.sharedData.setWidgetTapCount(0);
                    }
                };
                // Only the first tap of a window starts a timer. Later taps only raise the count,
                // so each window produces one message.
                if (tapCount == 1) {
                    Thread r = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // wait needs the monitor of the object it is called on, here the
                                // thread itself. It serves as a timed pause that nothing notifies.
                                // An interrupt ends the thread without sending the message or
                                // resetting the count.
                                synchronized (this) {
                                    wait(updateDelay);
                                }
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                            }
                        }
                    };
                    r.start();
                }
            }
        } else if ("com.belrinex.eyefilter.free.widget.filter.update".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            // Goes through onUpdate, which looks up the instance ids again itself before drawing.
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            // Any action not matched above starts FilterService and redraws every instance of this
            // provider.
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
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        // Keeps the latest context in the field. The ids argument is replaced by a fresh lookup of
        // all instances, so a partial id list still redraws all of them.
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName cn = new ComponentName(context,this.getClass());
        this.updateWidgets(context,appWidgetManager,appWidgetManager.getAppWidgetIds(cn));
    }
}
