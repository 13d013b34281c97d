/*
 * Runs a started Android service that lays a translucent overlay over the whole display to tint
 * and dim it, and also switches the camera torch, refreshes two home-screen widgets, starts
 * optional companion services and re-registers stored filter alarms. Commands arrive as Intents
 * whose integer extra actionEvent selects a case in onStartCommand, and after each handled intent
 * the notification is rebuilt and posted with startForeground. The overlay is a FrameLayout
 * holding a color layer and, in dual mode, a black brightness layer above it. The static setters
 * turn a progress value into ARGB colors, save them in the AppSettings store and paint the layers
 * only while the filter is marked enabled. The public static fields (service, sharedData, the
 * layouts, flashOn) are set in onCreate and showFilter and read by the static methods, so onCreate
 * must run before any of those methods are called.
 */
package com.belrinex.eyefilter.free;

import android.support.v4.content.ContextCompat;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belrinex.eyefilter.free.db.DatabaseHelper;
import com.belrinex.eyefilter.free.sub.DebugLog;

import java.io.IOException;
import java.util.Calendar;

public class FilterService extends Service {

    private final String tag = "FilterService";
    /**
     * Fetched in showFilter and reused by hideFilter and onConfigurationChanged to add, remove and
     * resize filterLayout; it stays null until the first showFilter call.
     */
    public WindowManager windowManager = null;
    /**
     * Window parameters built by showFilter for the current orientation, SDK level and
     * navigation-bar setting; onConfigurationChanged edits their width and height in place and
     * reapplies them to the same window.
     */
    public WindowManager.LayoutParams layoutParams = null;
    public boolean pendingFlag1 = false;
    public boolean pendingFlag2 = false;
    public boolean pendingFlag3 = false;
    public boolean pendingFlag4 = false;
    public boolean pendingFlag5 = false;
    /**
     * Used only on API 23 and later, where the torch is switched through setTorchMode on cameraId
     * without opening the camera.
     */
    public CameraManager cameraManager;
    /**
     * First id from getCameraIdList, read once in onCreate; it stays null if the list is empty or
     * the lookup throws.
     */
    public String cameraId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives the screen and package
     * broadcasts only while this service is alive.
     */
    public EventReceiver eventReceiver;

    /**
     * The running instance, assigned in onCreate; applyAnimation uses it as the Context for
     * loading animations, and the widget refreshes pass it to requestUpdate.
     */
    public static Service service;
    /**
     * Settings store created in onCreate; every static setter reads and writes through it, so
     * calling one before onCreate throws a NullPointerException, which the setters that have a try
     * block catch and print.
     */
    public static AppSettings sharedData;
    /**
     * Opened in onCreate and closed in onDestroy; rescheduleAlarms reads the stored alarm rows
     * from it.
     */
    public static DatabaseHelper database;
    /**
     * Holds the alarm rows from the last rescheduleAlarms call; it stays open until the next call
     * replaces it or onDestroy closes it.
     */
    public static Cursor cursor;
    /**
     * Custom notification layout, rebuilt by updateNotification for the function style and the
     * legacy style; the action-button style does not use it.
     */
    RemoteViews notificationViews;
    /**
     * Root overlay view that the window manager holds; it is non-null from showFilter until
     * hideFilter, and that is all isFilterShown tests.
     */
    public static FrameLayout filterLayout;
    /**
     * Tinted layer that is always a child of filterLayout; applyIntensityColor and
     * setIntensityProgress paint it.
     */
    public static RelativeLayout colorLayout;
    /**
     * Black dimming layer that sits above colorLayout only in dual mode; it is still created, and
     * still animated, in single mode.
     */
    public static RelativeLayout brightnessLayout;
    private NotificationManager notificationManager;
    /**
     * The animation that applyAnimation loaded last; both layers run the same object so they move
     * together.
     */
    public static Animation animation;
    /**
     * Whether this service believes the torch is on. It is a boxed Boolean, so it must be assigned
     * (onCreate sets false) before any if (flashOn) unboxes it.
     */
    public static Boolean flashOn;
    /**
     * Widget id passed to both WidgetFilter.requestUpdate and WidgetFlash.requestUpdate.
     */
    public static int appWidgetId;
    private NotificationChannel notificationChannel;

    /**
     * Used before API 23: turnFlashOn opens and configures this camera, and turnFlashOff reuses
     * the same camera and parameters to switch the torch off and release it.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;

    public FilterService() {

    }


    /**
     * Paints colorLayout in single mode. It takes the RGB of the stored auto color and replaces
     * the alpha with progress scaled so that 80 maps to 180. For example, progress 40 gives
     * 40/80*180 = 90 and progress 100 gives 225, overriding the alpha that applyIntensityColor
     * stored. colorLayout must already exist.
     */
    public static void setAutoChangeProgress(int progress) {

        // The int cast truncates, so progress 1 gives 2.25, which becomes 2, and progress 0 gives
        // a fully transparent layer.
        int alpha = (int) (progress / 80.0f * 180.0f);
        Paint paint = new Paint();
        paint.setColor(sharedData.getFilterAutoColor());
        // setAlpha changes only the alpha byte of the color set just above, so setColor must come
        // first or the RGB would be lost.
        paint.setAlpha(alpha);

        Log.d("FilterService", "setFilterAutoChangeProgress : " + progress);
        Log.d("FilterService", "CommmSharedData.getFilterAutoColor : " + sharedData.getFilterAutoColor());
        Log.d("FilterService", "setFilterAutoChangeAplha : " + alpha);

        colorLayout.setBackgroundColor(paint.getColor());
    }

    /**
     * Loads the entry animation picked by the stored index 0–6 and starts it on both layers. When
     * defaults is false, or the index is outside 0–6, no animation starts. It needs the static
     * service as context and both layouts already created, which is why showFilter calls it right
     * after making them.
     */
    public static void applyAnimation(boolean defaults) {

        if (defaults) {

            switch (sharedData.getFilterAnimation()) {
                case 0:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_slide_left);
                    break;
                case 1:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_slide_right);
                    break;
                case 2:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_grow_left);
                    break;
                case 3:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_grow_right);
                    break;
                case 4:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_rotate);
                    break;
                case 5:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_zoom_out);
                    break;
                case 6:
                    animation = AnimationUtils.loadAnimation(service, R.anim.filter_fade_in);
                    break;
                default:
                    // Returning here skips startAnimation, so an unknown index leaves the layers
                    // without animation and keeps the previous value in the animation field.
                    return;
            }

            // The same Animation instance runs on both layers, so they move in step whichever
            // layer is on top.
            colorLayout.startAnimation(animation);
            brightnessLayout.startAnimation(animation);

        }
    }

    public static boolean isFilterShown() {
        return filterLayout != null;
    }

    /**
     * Paints colorLayout in dual mode. It uses the stored temperature color's RGB with alpha
     * progress/180*180, which comes out at about the progress value itself; for example, 90 gives
     * alpha 90. It also saves progress as the color progress, the same value
     * setTemperatureProgress saved just before calling it.
     */
    public static void setIntensityProgress(int progress) {

        sharedData.setFilterColorProgress(progress);

        int alpha = (int) (progress / 180.0f * 180.0f);
        Paint paint = new Paint();
        paint.setColor(sharedData.getFilterColor());
        paint.setAlpha(alpha);

        Log.d("FilterService", "setFilterIntensityChangeProgress : " + progress);
        Log.d("FilterService", "setFilterIntensityChangeAplha : " + alpha);

        colorLayout.setBackgroundColor(paint.getColor());

    }

    /**
     * Paints brightnessLayout with alpha progress/80*180. A new Paint's color is opaque black, so
     * setAlpha only changes how much black covers the screen. For example, 40 gives 90 and 100
     * gives 225. brightnessLayout must already exist.
     */
    public static void setBrightnessProgress(int progress) {

        int alpha = (int) (progress / 80.0f * 180.0f);
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        Log.d("FilterService", "setFilterBrightnessChangeProgress : " + progress);
        Log.d("FilterService", "setFilterBrightnessChangeAplha : " + alpha);

        brightnessLayout.setBackgroundColor(paint.getColor());
    }

    /**
     * Sets the single-mode intensity. It picks a color from a table chosen by the stored filter
     * set and index, scales it by progress, saves it as the auto color, saves progress, and
     * repaints colorLayout if the filter is enabled. In most entries alpha is
     * 180+60*(progress-85)/15 and each channel c becomes c-c*(progress-85)/15. At progress 85 the
     * base values apply; at 100 alpha is 240 and the channels reach 0. Any exception is printed
     * and the remaining steps are skipped.
     */
    public static void applyIntensityColor(int progress) {
        try {

            // Set 1 has 32 entries (indexes 0–31); any other set value uses the 8-entry table in
            // the else branch. The index comes from settings, not from the caller.
            if (sharedData.getFilterSet() == 1) {
                switch (sharedData.getFilterIndex()) {
                    // Traced for index 0. At progress 100 the factor (100-85)/15 is 1, giving
                    // alpha 240 and red, green and blue all 0. At progress 70 the factor is -1,
                    // giving alpha 120 and red and green 20.
                    case 0:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 1:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (20.0 - (20.0 * ((progress - 85) / 15.0))),
                                        (int) (20.0 - (20.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 2:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (16.0 - (16.0 * ((progress - 85) / 15.0))),
                                        (int) (16.0 - (16.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 3:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    // Ignores progress and stores black with alpha 220; when painted,
                    // setAutoChangeProgress replaces that alpha, so only the 0,0,0 RGB reaches the
                    // screen.
                    case 4:
                        sharedData.setFilterAutoColor(
                                Color.argb(220, 0, 0, 0));

                        break;
                    case 5:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (5.0 - (5.0 * ((progress - 85) / 15.0))),
                                        (int) (2.0 - (2.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 6:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (5.0 - (5.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 7:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (6.0 - (6.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    // Here blue starts at 11 and is written as 11 + (-11 * factor), which reaches
                    // 0 at progress 100 just as the other channels do.
                    case 8:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (18.0 - (18.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (11.0 + (-11.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 9:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (24.0 - (24.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 10:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (14.0 - (14.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 11:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (31.0 - (31.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 + (-1.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 12:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (34.0 - (34.0 * ((progress - 85) / 15.0))),
                                        (int) (4.0 - (4.0 * ((progress - 85) / 15.0))),
                                        (int) (5.0 + (-5.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 13:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 14:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (12.0 - (12.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 15:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (18.0 - (18.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 16:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (23.0 - (23.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 17:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (26.0 - (26.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 18:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 19:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (33.0 - (33.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 20:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (34.0 - (34.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 21:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (31.0 - (31.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (8.0 + (-8.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 22:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (24.0 - (24.0 * ((progress - 85) / 15.0))),
                                        (int) (27.0 - (27.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 + (-13.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 23:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (12.0 - (12.0 * ((progress - 85) / 15.0))),
                                        (int) (26.0 - (26.0 * ((progress - 85) / 15.0))),
                                        (int) (12.0 - (12.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 24:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 25:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0))),
                                        (int) (19.0 - (19.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 + (-1.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 26:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 - (1.0 * ((progress - 85) / 15.0))),
                                        (int) (14.0 - (14.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 - (1.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 27:
                        // Green uses a slope of 4 on a base of 5, so at progress 100 it ends at 1
                        // instead of 0, while red and blue reach 0.
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (20.0 - (20.0 * ((progress - 85) / 15.0))),
                                        (int) (5.0 - (4.0 * ((progress - 85) / 15.0))),
                                        (int) (34.0 + (-34.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 28:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (25.0 - (25.0 * ((progress - 85) / 15.0))),
                                        (int) (11.0 - (11.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 + (-38.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 29:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (29.0 - (29.0 * ((progress - 85) / 15.0))),
                                        (int) (11.0 - (11.0 * ((progress - 85) / 15.0))),
                                        (int) (37.0 + (-37.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 30:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (31.0 - (31.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 + (-1.0 * ((progress - 85) / 15.0))),
                                        (int) (31.0 - (31.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 31:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (24.0 - (24.0 * ((progress - 85) / 15.0))),
                                        (int) (1.0 + (-1.0 * ((progress - 85) / 15.0))),
                                        (int) (25.0 + (-25.0 * ((progress - 85) / 15.0)))));

                        // An index above 31 matches no case, so the stored auto color keeps its
                        // old value; the progress below is still saved and painted with that old
                        // color.
                        break;
                }

            } else {
                // This table has eight entries, and several reuse set-1 colors at different
                // indexes: index 1 here is set 1's constant black at index 4, and index 2 here is
                // set 1's index 8.
                switch (sharedData.getFilterIndex()) {
                    case 0:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 1:
                        sharedData.setFilterAutoColor(
                                Color.argb(220, 0, 0, 0));

                        break;
                    case 2:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (18.0 - (18.0 * ((progress - 85) / 15.0))),
                                        (int) (13.0 - (13.0 * ((progress - 85) / 15.0))),
                                        (int) (11.0 + (-11.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 3:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 4:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 - (38.0 * ((progress - 85) / 15.0))),
                                        (int) (23.0 - (23.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 5:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (20.0 - (20.0 * ((progress - 85) / 15.0))),
                                        (int) (20.0 - (20.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 6:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (10.0 - (10.0 * ((progress - 85) / 15.0))),
                                        (int) (30.0 - (30.0 * ((progress - 85) / 15.0))),
                                        (int) (0.0 + (0.0 * ((progress - 85) / 15.0)))));

                        break;
                    case 7:
                        sharedData.setFilterAutoColor(
                                Color.argb(
                                        (int) (180.0 + (60.0 * ((progress - 85) / 15.0))),
                                        (int) (25.0 - (25.0 * ((progress - 85) / 15.0))),
                                        (int) (11.0 - (11.0 * ((progress - 85) / 15.0))),
                                        (int) (38.0 + (-38.0 * ((progress - 85) / 15.0)))));

                        break;

                }

            }


            // Saved even when no table entry matched, so the notification percent and the
            // 10006/10007 step buttons work from the new value.
            sharedData.setFilterAutoProgress(progress);

            // With the filter disabled only the stored values change; showFilter later replays
            // them from settings when it builds the layers.
            if (sharedData.isFilterEnabled()) {
                setAutoChangeProgress(progress);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Sets the dual-mode color. It picks a fixed RGB by filter set and index, stores it as the
     * filter color with alpha 180+60*(progress-85)/15, saves progress, and repaints colorLayout
     * through setIntensityProgress when enabled. Unlike applyIntensityColor, the RGB does not
     * change with progress, and the painted alpha comes from setIntensityProgress, not from this
     * stored alpha.
     */
    public static void setTemperatureProgress(int progress) {

        Log.d("Main", "onProgressChanged : " + progress);

        try {

            // Set 1 has 32 colors at indexes 0–31; other sets use the eight below, and an index
            // with no case leaves the stored filter color unchanged.
            if (sharedData.getFilterSet() == 1) {

                switch (sharedData.getFilterIndex()) {
                    // At progress 90, (90-85)/15 is about 0.333, so alpha is 180+20 = 200 with RGB
                    // 175,180,43. At 85 alpha is 180, and at 100 it is 240.
                    case 0:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 175, 180, 43));

                        break;
                    case 1:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 135, 135, 0));

                        break;
                    case 2:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 105, 105, 0));

                        break;
                    case 3:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 77, 7, 0));

                        break;
                    case 4:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 0, 0, 0));

                        break;
                    case 5:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 29, 16, 1));

                        break;
                    case 6:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 68, 34, 0));

                        break;
                    case 7:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 87, 37, 0));

                        break;
                    case 8:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 108, 68, 54));

                        break;
                    case 9:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 160, 82, 46));

                        break;
                    case 10:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 201, 90, 0));

                        break;
                    case 11:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 204, 0, 7));

                        break;
                    case 12:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 230, 25, 32));

                        break;
                    case 13:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 0, 0));

                        break;
                    case 14:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 78, 0));

                        break;
                    case 15:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 120, 0));

                        break;
                    case 16:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 152, 0));

                        break;
                    case 17:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 174, 0));

                        break;
                    case 18:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 198, 0));

                        break;
                    case 19:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 218, 0));

                        break;
                    case 20:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 228, 0));

                        break;
                    case 21:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 208, 199, 55));

                        break;
                    case 22:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 157, 178, 84));

                        break;
                    case 23:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 78, 174, 77));

                        break;
                    case 24:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 30, 152, 29));

                        break;
                    case 25:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 0, 128, 2));

                        break;
                    case 26:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 6, 95, 3));

                        break;
                    case 27:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 132, 27, 237));

                        break;
                    case 28:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 116, 77, 255));

                        break;
                    case 29:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 196, 72, 242));

                        break;
                    case 30:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 210, 5, 203));

                        break;
                    case 31:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 159, 5, 164));

                        break;

                }

            } else {

                switch (sharedData.getFilterIndex()) {
                    case 0:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 175, 180, 43));

                        break;
                    case 1:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 0, 0, 0));

                        break;
                    case 2:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 108, 68, 54));

                        break;
                    case 3:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 0, 0));

                        break;
                    case 4:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 255, 0));

                        break;
                    case 5:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 255, 216, 0));

                        break;
                    case 6:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 0, 255, 0));

                        break;
                    case 7:

                        sharedData.setFilterColor(Color
                                .argb((int) (180.0 + (60.0 * ((progress - 85) / 15.0))), 116, 77, 255));

                        break;
                }

            }

            // Saved before the enabled check, so the value persists while the overlay is hidden
            // and showFilter can replay it.
            sharedData.setFilterColorProgress(progress);

            // setIntensityProgress reads back the filter color stored just above, so the color
            // must be saved before this call.
            if (sharedData.isFilterEnabled()) {
                setIntensityProgress(progress);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Saves the brightness progress and repaints brightnessLayout only while the filter is
     * enabled. Any exception, for example when settings are not loaded yet, is printed instead of
     * reaching the caller.
     */
    public static void setBrightnessValue(int progress) {

        try {

            sharedData.setBrightnessProgress(progress);

            if (sharedData.isFilterEnabled()) {
                setBrightnessProgress(progress);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Binding is not supported; callers control the service only through start intents handled in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * When the orientation changes while the overlay is shown, resizes it to the screen size plus
     * twice the navigation bar height in each direction and reapplies layoutParams. For example,
     * 1920x1080 with a 126 px bar gives 2172x1332. This size is applied for every SDK level and
     * navigation-bar setting.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (isFilterShown()) {

            DebugLog.log("getFilterEnable()");

            int DOUBLE = 2;

            Resources resources = getResources();
            // Looks up the platform's navigation_bar_height dimen by name. If the lookup returns
            // 0, getDimensionPixelSize throws Resources.NotFoundException.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            int realNavigationbarHeight = navigationBarHeight * DOUBLE;

            DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            layoutParams.width = screenWidth + realNavigationbarHeight;
            layoutParams.height = screenHeight + realNavigationbarHeight;

            // Both orientations run the same update; any other orientation value leaves the window
            // as it was.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                DebugLog.log("세로 : " + layoutParams.width + " // " + layoutParams.height);

                windowManager.updateViewLayout(filterLayout, layoutParams);

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                DebugLog.log("가로 : " + layoutParams.width + " // " + layoutParams.height);

                windowManager.updateViewLayout(filterLayout, layoutParams);

            }

        }

        Log.d("onConfigurationChanged", "onConfigurationChanged");

    }

    /**
     * Sets the static service and settings first, because the static setters and widget refreshes
     * read them. It then opens the database that rescheduleAlarms reads, registers the receiver
     * for screen, boot and package broadcasts, and marks the torch off, since a new instance holds
     * no camera.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        service = this;
        sharedData = new AppSettings(this);
        database = new DatabaseHelper(this);
        database.openDatabase();

        // 이벤트 수신을 위한 리시버 등록
        eventReceiver = new EventReceiver();
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(Intent.ACTION_SCREEN_ON);
        eventFilter.addAction(Intent.ACTION_SCREEN_OFF);
        eventFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        eventFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        eventFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        eventFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // A receiver registered here lives only as long as this service; onDestroy unregisters the
        // same object.
        registerReceiver(eventReceiver, eventFilter);

        flashOn = false;


        // CameraManager torch control exists only from API 23; older devices go through the legacy
        // Camera path in turnFlashOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

            try {
                // An empty id list throws ArrayIndexOutOfBoundsException, which is caught here and
                // leaves cameraId null; later setTorchMode calls then fail inside turnFlashOn's or
                // turnFlashOff's own catch.
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Tears down in roughly the reverse order of setup: it removes the overlay window, switches
     * off the torch, unregisters the receiver, and closes the database and any alarm cursor.
     */
    @Override
    public void onDestroy() {

        if (isFilterShown()) {
            // hideFilter also saves the filter as disabled, so a later 30000 or 30001 command
            // replays it as off rather than restoring it.
            hideFilter();
        }

        // A torch left on is turned off with the service; onCreate then finds it off.
        if (flashOn) {
            turnFlashOff();
            flashOn = false;
        }

        unregisterReceiver(eventReceiver);
        database.closeDatabase();
        if (cursor != null) {
            cursor.close();
        }

        super.onDestroy();

    }


    /**
     * Reads the integer extra actionEvent (0 when absent, which matches no case), runs the
     * matching command and then rebuilds the notification. A null intent, as on a sticky restart,
     * skips both. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        try {
            if (intent != null) {
                int actionEvent = intent.getIntExtra("actionEvent", 0);
                switch (actionEvent) {
                    // Turns the torch off directly and refreshes the flash widget.
                    case 40000:
                        turnFlashOff();
                        flashOn = false;
                        updateWidgetFlash();
                        break;

                    // Only redraws the flash widget, for example after the torch changed
                    // elsewhere.
                    case 40001:
                        updateWidgetFlash();
                        break;

                    // 위젯 새로고침
                    case 40002:
                        updateWidgetFilter();
                        break;

                    // 30000 and 30001 replay the saved enabled flag through sendFilterToggle,
                    // which sends 10001 or 10002 back to this service, then refresh the widgets
                    // and start the optional services. That command is handled in a later
                    // onStartCommand call, so the widget refreshes here still show the earlier
                    // state. Only 30000 also re-registers the stored alarms.
                    case 30000:
                        sendFilterToggle();
                        updateWidgetFilter();
                        updateWidgetFlash();
                        startQuickService();
                        startShakeService();
                        startExceptService();
                        rescheduleAlarms();

                        break;
                    case 30001:
                        sendFilterToggle();
                        updateWidgetFilter();
                        updateWidgetFlash();
                        startQuickService();
                        startShakeService();
                        startExceptService();
                        break;
                    // Reapplies the current mode. A hidden filter is built from scratch; a shown
                    // one gets its brightness layer attached or detached and its colors replayed
                    // from settings.
                    case 30002:

                        if (!isFilterShown()) {

                            showFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();
                            startShakeService();
                            startExceptService();

                        } else {

                            // A mode change attaches or detaches the brightness layer, as showFilter would.
                            if (sharedData.isDualFilterMode()) {
                                // addView throws IllegalStateException for a child that already
                                // has a parent, so the parent check keeps a second dual-mode
                                // command from failing.
                                if (brightnessLayout.getParent() == null) {
                                    filterLayout.addView(brightnessLayout);
                                }
                                setTemperatureProgress(sharedData.getFilterColorProgress());
                                setBrightnessValue(sharedData.getBrightnessProgress());
                            } else {
                                filterLayout.removeView(brightnessLayout);
                                applyIntensityColor(sharedData.getFilterAutoProgress());
                            }

                        }

                        break;
                    // Toggles the overlay; the widgets and the quick service are refreshed in both
                    // branches, and the shake and except services start afterwards.
                    case 30003:
                        DebugLog.log("Definition.SERVICE_FILTER_ON_OFF");

                        if (!isFilterShown()) {

                            showFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();

                        } else {

                            hideFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();

                        }
                        startShakeService();
                        startExceptService();

                        break;
                    // Replays the stored values onto a shown overlay without changing them; a
                    // hidden overlay is shown instead.
                    case 30004:
                        DebugLog.log("Definition.SERVICE_SHORTCUT_PERCENT");

                        if (!isFilterShown()) {

                            showFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();
                            startShakeService();
                            startExceptService();

                        } else {

                            if (sharedData.isDualFilterMode()) {
                                setTemperatureProgress(sharedData.getFilterColorProgress());
                                setBrightnessValue(sharedData.getBrightnessProgress());
                            } else {
                                applyIntensityColor(sharedData.getFilterAutoProgress());
                            }

                        }

                        break;

                    // Shows the overlay only when it is hidden, so a repeated 10001 does not add a
                    // second window and lose track of the first.
                    case 10001:
                        if (!isFilterShown()) {
                            showFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();
                            startShakeService();
                            startExceptService();
                        }

                        break;
                    // Hides the overlay only when it is shown; when it is already hidden, nothing
                    // is refreshed except the notification below.
                    case 10002:
                        if (isFilterShown()) {
                            hideFilter();
                            updateWidgetFilter();
                            updateWidgetFlash();
                            startQuickService();
                            startShakeService();
                            startExceptService();
                        }
                        break;

                    // Hides the overlay, refreshes the widgets, removes the foreground
                    // notification and asks the system to stop this service, which leads to
                    // onDestroy.
                    case 10003:
                        Log.d("FilterService", "ACTCIN : FILTER_SERVICE_FILTER_STOP");
                        if (isFilterShown()) {
                            hideFilter();
                        }
                        updateWidgetFilter();
                        updateWidgetFlash();
                        stopForeground(true);
                        stopService(new Intent(this, FilterService.class));
                        break;
                    // Both 10004 and 10005 call toggleFlash, so either one flips the torch from
                    // whatever flashOn holds instead of forcing a particular state.
                    case 10004:
                        DebugLog.log("Definition.FILTER_SERVICE_FLASH_ON");

                        toggleFlash();
                        updateWidgetFlash();

                        break;

                    case 10005:
                        DebugLog.log("Definition.FILTER_SERVICE_FLASH_OFF");

                        toggleFlash();

                        updateWidgetFlash();

                        break;

                    // Moves the value shown in the notification up by the stored step and clamps
                    // it to 0..100. In dual mode this is the brightness; otherwise it is the
                    // single-mode intensity. For example, brightness 95 with step 10 gives 105,
                    // which is clamped to 100.
                    case 10006:
                        if (sharedData.isDualFilterMode()) {
                            int Incpercent = sharedData.getBrightnessProgress() + sharedData.getPercentStep();
                            if (Incpercent > 100) {Incpercent = 100;}
                            // The lower clamp matters only if the stored step is negative.
                            if (Incpercent < 0) {Incpercent = 0;}
                            setBrightnessValue(Incpercent);
                        } else {
                            int Incpercent = sharedData.getFilterAutoProgress() + sharedData.getPercentStep();
                            if (Incpercent > 100) {Incpercent = 100;}
                            if (Incpercent < 0) {Incpercent = 0;}
                            applyIntensityColor(Incpercent);
                        }
                        break;

                    // Moves the same value down by the step and clamps it; for example, intensity
                    // 5 with step 10 gives -5, which is clamped to 0.
                    case 10007:
                        if (sharedData.isDualFilterMode()) {
                            int Decpercent = sharedData.getBrightnessProgress() - sharedData.getPercentStep();
                            if (Decpercent > 100) {Decpercent = 100;}
                            if (Decpercent < 0) {Decpercent = 0;}
                            setBrightnessValue(Decpercent);
                        } else {
                            int Decpercent = sharedData.getFilterAutoProgress() - sharedData.getPercentStep();
                            if (Decpercent > 100) {Decpercent = 100;}
                            if (Decpercent < 0) {Decpercent = 0;}
                            applyIntensityColor(Decpercent);
                        }
                        break;

                    // Widget-driven show; unlike 10001 it does not refresh the widgets, and the
                    // optional services start only when the overlay was hidden.
                    case 50001:

                        DebugLog.log("Definition.WIDGET_SERVICE_FILTER_ON");

                        if (!isFilterShown()) {
                            showFilter();
                            startQuickService();
                            startShakeService();
                            startExceptService();
                        }

                        break;

                    case 50002:

                        DebugLog.log("Definition.WIDGET_SERVICE_FILTER_OFF");

                        if (isFilterShown()) {
                            hideFilter();
                            startQuickService();
                            startShakeService();
                            startExceptService();
                        }

                        break;

                    // 화면의 SeekBar 값으로 필터를 맞춤
                    case 10008:
                        // Reads the slider straight from FilterFragment's static fields. If those
                        // views do not exist yet, the exception falls to the catch below, which
                        // still rebuilds the notification.
                        if (sharedData.isDualFilterMode()) {
                            int percent = FilterFragment.brightnessSeekBar.getProgress();
                            setBrightnessValue(percent);
                        } else {
                            int percent = FilterFragment.intensitySeekBar.getProgress();
                            applyIntensityColor(percent);
                        }
                        break;
                    // Runs exactly the same steps as 10008.
                    case 10009:
                        if (sharedData.isDualFilterMode()) {
                            int percent = FilterFragment.brightnessSeekBar.getProgress();
                            setBrightnessValue(percent);
                        } else {
                            int percent = FilterFragment.intensitySeekBar.getProgress();
                            applyIntensityColor(percent);
                        }
                        break;

                }
                // Runs after every handled intent, including unknown codes, so the notification's
                // percent and button tints match the change just made.
                updateNotification();
            }
        } catch (Exception e) {
            // A failed command still posts the notification: on O and later the
            // startForegroundService call that sent it needs startForeground.
            updateNotification();
        }
        return START_STICKY;
    }

    /**
     * Maps a button code to the PendingIntent it should fire, or returns null for unknown codes.
     * Every service PendingIntent uses request code 0, so they differ only by action. Codes that
     * share an action, such as 10004 and 10005 on action_flash, resolve to one PendingIntent, and
     * FLAG_UPDATE_CURRENT gives it the extras from the latest call.
     */
    private PendingIntent buildActionIntent(int buttonIndex) {
        Intent intent = null;

        PendingIntent pendingIntent = null;

        switch (buttonIndex) {
            case 10000:
                // 필터 켜기/끄기
                intent = new Intent(this, FilterService.class);
                intent.setAction("action_filter");
                // The code is fixed when the intent is built: 10002 while the overlay is shown and
                // 10001 otherwise. It stays correct only because the notification is rebuilt after
                // each command.
                intent.putExtra("actionEvent", !isFilterShown() ? 10001 : 10002);
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;

            case 10004:
                //엑션버튼(플레시)
                intent = new Intent(this, FilterService.class);
                intent.setAction("action_flash");
                intent.putExtra("actionEvent", 10004);
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            case 10005:
                //엑션버튼(플레시)
                intent = new Intent(this, FilterService.class);
                intent.setAction("action_flash");
                intent.putExtra("actionEvent", 10005);
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            case 10006:
                //엑션버튼(밝기증가)
                intent = new Intent(this, FilterService.class);
                intent.setAction("action_increase");
                intent.putExtra("actionEvent", 10006);
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            case 10007:
                //엑션버튼(밝기감소)
                intent = new Intent(this, FilterService.class);
                intent.setAction("action_decrease");
                intent.putExtra("actionEvent", 10007);
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            // Opens Main instead of sending a command; CLEAR_TOP reuses an existing Main at the
            // top of its task, and filterAnimationNone is passed along to it.
            case 10010:
                //엑션버튼(설정부분)
                intent = new Intent(this, Main.class);
                intent.setAction("action_setting");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("filterAnimationNone", 1);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            default:
                return null;

        }
    }

    /**
     * Builds the foreground notification in one of three styles, chosen by the stored notification
     * type and the SDK level, and posts it with startForeground. The title is always the stored
     * title; the text is the stored on or off text depending on isFilterShown.
     */
    private void updateNotification() {


        int iconIndex = sharedData.getIconIndex();

        // On API 26 and later the channel is created on every call; creating a channel whose id
        // already exists does not add a second one.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("201", "EyeFilterService", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The builder's channel id must match the "201" channel above for the notification to
        // appear on API 26 and later.
        android.support.v4.app.NotificationCompat.Builder notificationCompat = new android.support.v4.app.NotificationCompat.Builder(this, "201");

        String sTitle = null;
        String sSubtext = null;
        // VISIBILITY_SECRET keeps the notification off the secure lock screen.
        notificationCompat.setVisibility(Notification.VISIBILITY_SECRET);

        if (!isFilterShown()) {
            sTitle = sharedData.getNotificationTitle();
            sSubtext = sharedData.getNotificationOffText();
        } else {
            sTitle = sharedData.getNotificationTitle();
            sSubtext = sharedData.getNotificationOnText();
        }

        String sText = sSubtext;

        // A stored 0 selects maximum priority and any other value minimum. This priority applies
        // before API 26; from then on the LOW channel importance decides.
        if (sharedData.getNotificationPriority() == 0) {
            notificationCompat.setPriority(Notification.PRIORITY_MAX);
        } else {
            notificationCompat.setPriority(Notification.PRIORITY_MIN);
        }


        // Type 1 uses a custom layout with filter, flash, step and settings buttons plus a percent
        // label.
        if (sharedData.getNotificationType() == 1) {

            // 밝기 조절 버튼이 있는 알림
            int percent = sharedData.isDualFilterMode() ? sharedData.getBrightnessProgress() : sharedData.getFilterAutoProgress();

            // The percent shows the same value the 10006/10007 buttons change: brightness in dual
            // mode, single-mode intensity otherwise.
            notificationViews = new RemoteViews(getPackageName(), R.layout.option_notification_function);
            notificationViews.setTextViewText(R.id.txtPercent, String.valueOf(percent) + "%");

            notificationCompat.setSmallIcon(ThemeStyles.icons[iconIndex]);
            notificationCompat.setContentTitle(sTitle);
            notificationCompat.setContentText(sText);
            notificationCompat.setColor(ContextCompat.getColor(this, R.color.primary_dark_blue));
            notificationCompat.setWhen(System.currentTimeMillis());
            notificationCompat.setShowWhen(false);
            notificationCompat.setSubText(null);
            notificationCompat.setContent(notificationViews);
            notificationCompat.setAutoCancel(false);
            notificationCompat.setOngoing(false);
            notificationCompat.setOnlyAlertOnce(false);

            // 노티피케이션 백그라운드 색상
            int mColorIndex = sharedData.getNotificationColor();

            // Indexes 0–2 give solid dark backgrounds, and any other index leaves the background
            // transparent. Index 3 also turns the icons and text below gray instead of white.
            switch (mColorIndex) {
                case 0:
                    notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#000000"));
                    break;
                case 1:
                    notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#252525"));
                    break;
                case 2:
                    notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.parseColor("#263238"));
                    break;
                default:
                    notificationViews.setInt(R.id.llNotificationBg, "setBackgroundColor", Color.TRANSPARENT);
                    break;
            }


            //필터버튼
            Intent intent = new Intent(getApplicationContext(), FilterService.class);
            intent.setAction("action_filter");
            intent.putExtra("actionEvent", !isFilterShown() ? 10001 : 10002);
            // Same class, action and request code as buildActionIntent(10000), so this is the same
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras for both uses.
            PendingIntent filterPending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnFilter, filterPending);
            notificationViews.setImageViewResource(R.id.imgFilter, ThemeStyles.icons[iconIndex]);

            // The theme color marks a shown filter; while hidden the icon is white, or gray on the
            // transparent index-3 background.
            if (isFilterShown()) {
                notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.parseColor(getResources().getString(ThemeStyles.colorCodes[sharedData.getThemeIndex()])));
            } else if (mColorIndex != 3) {
                notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.WHITE);
            } else {
                //회색모드에서 필터버튼 회색
                notificationViews.setInt(R.id.imgFilter, "setColorFilter", Color.parseColor("#5D5D5D"));
            }

            //플레시버튼
            intent = new Intent(getApplicationContext(), FilterService.class);
            intent.setAction("action_flash");
            // Always 10004 here, which is enough because toggleFlash flips either way; the tint
            // below shows the current torch state.
            intent.putExtra("actionEvent", 10004);

            // FLAG_CANCEL_CURRENT cancels any earlier action_flash PendingIntent before making a
            // new one, so copies held by older notifications or widgets stop firing.
            PendingIntent flashPending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnFlash, flashPending);

            if (flashOn) {
                notificationViews.setInt(R.id.imgFlash, "setColorFilter", Color.parseColor(getResources().getString(ThemeStyles.colorCodes[sharedData.getThemeIndex()])));
            } else {
                if (mColorIndex == 3) {
                    notificationViews.setInt(R.id.imgFlash, "setColorFilter", Color.parseColor("#5D5D5D"));
                } else {
                    notificationViews.setInt(R.id.imgFlash, "setColorFilter", Color.WHITE);
                }
            }

            //밝기증가
            intent = new Intent(getApplicationContext(), FilterService.class);
            intent.setAction("action_increase");
            intent.putExtra("actionEvent", 10006);
            // Increase and decrease have their own actions, so their PendingIntents stay separate
            // even though both use request code 0.
            PendingIntent increasePending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnIncrease, increasePending);

            //밝기감소
            intent = new Intent(getApplicationContext(), FilterService.class);
            intent.setAction("action_decrease");
            intent.putExtra("actionEvent", 10007);
            PendingIntent decreasePending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnDecrease, decreasePending);

            //설정버튼
            if (mColorIndex == 3) {
                notificationViews.setInt(R.id.imgSetting, "setColorFilter", Color.parseColor("#5D5D5D"));
                //밝기감소 btnDecrease
                notificationViews.setInt(R.id.imgDecrease, "setColorFilter", Color.parseColor("#5D5D5D"));
                //밝기증가 btnIncrease
                notificationViews.setInt(R.id.imgIncrease, "setColorFilter", Color.parseColor("#5D5D5D"));
                //퍼센트 텍스트
                notificationViews.setInt(R.id.txtPercent, "setTextColor", Color.parseColor("#4C4C4C"));
            } else {
                notificationViews.setInt(R.id.imgSetting, "setColorFilter", Color.WHITE);
                //밝기감소 btnDecrease
                notificationViews.setInt(R.id.imgDecrease, "setColorFilter", Color.WHITE);
                //밝기증가 btnIncrease
                notificationViews.setInt(R.id.imgIncrease, "setColorFilter", Color.WHITE);
                //퍼센트 텍스트
                notificationViews.setInt(R.id.txtPercent, "setTextColor", Color.WHITE);
            }

            // The settings button opens Main with the same flags and extra as
            // buildActionIntent(10010).
            intent = new Intent(getApplicationContext(), Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("action_setting");
            intent.putExtra("filterAnimationNone", 1);
            PendingIntent setting = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnSetting, setting);

        } else if (sharedData.getNotificationType() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // 기본 알림 (액션 버튼)
            notificationCompat.setSmallIcon(ThemeStyles.icons[iconIndex]);
            notificationCompat.setContentText(sText);
            notificationCompat.setColor(ContextCompat.getColor(this, ThemeStyles.colors[sharedData.getThemeIndex()]));
            notificationCompat.setWhen(System.currentTimeMillis());
            notificationCompat.setShowWhen(false);
            notificationCompat.setSubText(null);
            notificationCompat.setAutoCancel(false);
            notificationCompat.setOngoing(false);
            notificationCompat.setOnlyAlertOnce(false);
            // Tapping the body toggles the filter through the 10001/10002 intent chosen by the
            // current overlay state.
            notificationCompat.setContentIntent(buildActionIntent(10000));

            String sFlash;
            PendingIntent flashAction;

            // The branches differ only in the filter label; the flash label and its 10004 or 10005
            // action depend on flashOn alone.
            if (!isFilterShown()) {
                notificationCompat.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_filter_off), buildActionIntent(10000));
                if (flashOn) {
                    sFlash = getResources().getString(R.string.noti_edit_type_basic_flash_on);
                    flashAction = buildActionIntent(10005);
                } else {
                    sFlash = getResources().getString(R.string.noti_edit_type_basic_flash_off);
                    flashAction = buildActionIntent(10004);
                }
            } else {
                notificationCompat.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_filter_on), buildActionIntent(10000));

                if (flashOn) {
                    sFlash = getResources().getString(R.string.noti_edit_type_basic_flash_on);
                    flashAction = buildActionIntent(10005);
                } else {
                    sFlash = getResources().getString(R.string.noti_edit_type_basic_flash_off);
                    flashAction = buildActionIntent(10004);
                }
            }

            notificationCompat.addAction(android.R.color.transparent, sFlash, flashAction);
            notificationCompat.addAction(android.R.color.transparent, getResources().getString(R.string.noti_edit_type_basic_setting), buildActionIntent(10010));

        } else {

            // The lollipop layout is used above KITKAT and the jellybean layout otherwise; both
            // are filled through the same view ids below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notificationViews = new RemoteViews(getPackageName(), R.layout.option_notification_lollipop);
            } else {
                notificationViews = new RemoteViews(getPackageName(), R.layout.option_notification_jellybean);
            }

            notificationViews.setTextViewText(R.id.txtIconName, sTitle);
            notificationViews.setTextViewText(R.id.stl2, sText);

            // The flash image replaces the theme icon only when the device has a camera and the
            // torch is on.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                if (flashOn) {
                    notificationViews.setImageViewResource(R.id.imgIcon, R.drawable.ic_notification_flash);
                } else {
                    notificationViews.setImageViewResource(R.id.imgIcon, ThemeStyles.icons[iconIndex]);
                }
            } else {
                notificationViews.setImageViewResource(R.id.imgIcon, ThemeStyles.icons[iconIndex]);
            }

            //설정버튼
            Intent activityIntent = new Intent(getApplicationContext(), Main.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.setAction("action_setting");
            activityIntent.putExtra("filterAnimationNone", 1);
            PendingIntent activitySetting = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnSetting, activitySetting);

            // flash
            Intent flashIntent;
            // Sends 10005 while the torch is on and 10004 while it is off; both commands end in
            // toggleFlash.
            if (flashOn) {
                flashIntent = new Intent(getApplicationContext(), FilterService.class);
                flashIntent.setAction("action_flash");
                flashIntent.putExtra("actionEvent", 10005);
            } else {
                flashIntent = new Intent(getApplicationContext(), FilterService.class);
                flashIntent.setAction("action_flash");
                flashIntent.putExtra("actionEvent", 10004);
            }

            PendingIntent flashPending = PendingIntent.getService(getApplicationContext(), 0, flashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btnFlash, flashPending);


            notificationCompat.setSmallIcon(ThemeStyles.icons[iconIndex]);
            notificationCompat.setContentTitle(sTitle);
            notificationCompat.setContentText(sText);
            notificationCompat.setColor(ContextCompat.getColor(this, ThemeStyles.colors[sharedData.getThemeIndex()]));
            notificationCompat.setWhen(System.currentTimeMillis());
            notificationCompat.setSubText(null);
            notificationCompat.setContent(notificationViews);
            notificationCompat.setContentIntent(buildActionIntent(10000));
            notificationCompat.setAutoCancel(false);
            notificationCompat.setOngoing(false);
            notificationCompat.setOnlyAlertOnce(false);
        }

        // Id 1 is reused on every call, so each post replaces the previous notification. Calling
        // startForeground here also meets the requirement after a startForegroundService call on
        // API 26 and later.
        startForeground(1, notificationCompat.build());
    }


    /**
     * Marks the filter enabled, builds window parameters for orientation, SDK level and the
     * navigation-bar setting, creates fresh layers, paints them from stored progress and adds the
     * root to the window manager. The enabled flag must be set first, because the setters called
     * below only paint while it is true. Calling this while an overlay is shown would add a second
     * window, so callers check isFilterShown first.
     */
    public void showFilter() {

        DebugLog.log("setFilter Show");

        sharedData.setFilterEnabled(true);

        int DOUBLE = 2;

        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = resources.getDimensionPixelSize(resourceId);

        // Adding twice the bar height to each side makes the window larger than the reported
        // screen; for example, 1080x1920 with a 126 px bar gives 1332x2172.
        int realNavigationbarHeight = navigationBarHeight * DOUBLE;

        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        Configuration currentConfig = getResources().getConfiguration();

        if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Without the navigation-bar option, API 26 and later use the enlarged size, and older
            // versions use a MATCH_PARENT system overlay.
            if (!sharedData.isNavigationBarFilter()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // TYPE_APPLICATION_OVERLAY is the overlay window type for API 26 and later.
                    // NOT_FOCUSABLE and NOT_TOUCHABLE let key and touch input reach the apps
                    // beneath.
                    layoutParams = new WindowManager.LayoutParams(
                            screenWidth + realNavigationbarHeight, screenHeight + realNavigationbarHeight,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            PixelFormat.TRANSLUCENT);

                } else {

                    // Before API 26 the overlay uses TYPE_SYSTEM_OVERLAY with only NOT_FOCUSABLE
                    // and LAYOUT_IN_SCREEN, filling the parent instead of an enlarged size.
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            PixelFormat.TRANSLUCENT);

                }

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // In portrait with the navigation-bar option on API 26 and later, only the
                    // height is enlarged; the width stays at the screen width.
                    layoutParams = new WindowManager.LayoutParams(screenWidth, screenHeight + realNavigationbarHeight,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            PixelFormat.TRANSLUCENT);

                } else {
                    DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;

                    // This constructor takes width, height, x and y. The height is the screen
                    // height plus the width, for example 1920+1080 = 3000 px, placed at 0,0, and
                    // LAYOUT_NO_LIMITS lets it extend past the screen edge.
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height + width,
                            0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            PixelFormat.TRANSLUCENT);

                }

            }

        } else if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape follows the same split as portrait, first by the navigation-bar option and
            // then by SDK level.
            if (!sharedData.isNavigationBarFilter()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams = new WindowManager.LayoutParams(screenWidth + realNavigationbarHeight,
                            screenHeight + realNavigationbarHeight, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            PixelFormat.TRANSLUCENT);

                } else {

                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            PixelFormat.TRANSLUCENT);

                }

            } else {

                // In landscape on API 26 and later, the navigation-bar option uses the same
                // enlarged size in both directions as the branch without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams = new WindowManager.LayoutParams(screenWidth + realNavigationbarHeight,
                            screenHeight + realNavigationbarHeight, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            PixelFormat.TRANSLUCENT);

                } else {
                    DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;

                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height + width,
                            0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            PixelFormat.TRANSLUCENT);

                }

            }

        }

        // New layers are created on each call; views from an earlier show are not reused, and
        // these replace the static references.
        colorLayout = new RelativeLayout(this);
        filterLayout = new FrameLayout(this);
        brightnessLayout = new RelativeLayout(this);

        // The animation is set on the layers before they are attached and plays once the window
        // shows them.
        applyAnimation(true);

        // In dual mode the brightness layer is added after the color layer, so it draws on top;
        // single mode leaves brightnessLayout detached.
        if (sharedData.isDualFilterMode()) {

            filterLayout.addView(colorLayout); // Intesity Temperature
            filterLayout.addView(brightnessLayout); // Brightness
            setTemperatureProgress(sharedData.getFilterColorProgress());
            setBrightnessValue(sharedData.getBrightnessProgress());
        } else {

            filterLayout.addView(colorLayout); // Intesity
            applyIntensityColor(sharedData.getFilterAutoProgress());

        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // If the overlay cannot be added, for example without the overlay permission, this throws
        // to the caller; inside onStartCommand that ends in the catch, which still posts the
        // notification.
        windowManager.addView(filterLayout, layoutParams);
        // Lets the settings screen redraw its on/off state through a static call on
        // FilterFragment.
        FilterFragment.showFilterState();

    }

    /**
     * Saves the filter as disabled first, then removes the window and clears filterLayout so
     * isFilterShown turns false. The null check makes a repeated call do nothing but the settings
     * write and the fragment refresh.
     */
    public void hideFilter() {

        sharedData.setFilterEnabled(false);

        if (filterLayout != null) {
            windowManager.removeView(filterLayout);
            filterLayout = null;
        }
        FilterFragment.showFilterState();

    }

    /**
     * Replays the stored enabled flag as a 10001 or 10002 command to this same service; it runs in
     * a later onStartCommand call, not inline. On API 26 and later startForegroundService is used,
     * and the updateNotification that follows that command supplies the required startForeground.
     */
    public void sendFilterToggle() {

        if (sharedData.isFilterEnabled()) {

            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra("actionEvent", 10001);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }

        } else {

            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra("actionEvent", 10002);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }

        }

    }

    /**
     * Switches the torch, but first returns early with a toast when the device has no flash, or
     * opens the OptionFlash screen while the settings flag disallows it. Otherwise it turns the
     * torch off if flashOn is true, or tries to turn it on.
     */
    public void toggleFlash() {

        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            Toast.makeText(this, "Your device doesn't support flash light!", Toast.LENGTH_SHORT).show();

            return;
        }

        if (!sharedData.isFlashAllowed()) {

            Intent intent = new Intent(this, OptionFlash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The activity is launched through a PendingIntent sent from this service; if sending
            // fails, the exception is printed and the torch stays unchanged.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            return;
        }

        Boolean SwitchFlash;

        // turnFlashOn and turnFlashOff handle their own errors, so flashOn is updated after either
        // call returns; a torch that failed to come on leaves it false.
        if (flashOn) {

            turnFlashOff();
            SwitchFlash = false;

        } else {

            SwitchFlash = turnFlashOn();

        }

        flashOn = SwitchFlash;

    }


    /**
     * Turns the torch on. Failures are printed and give false.
     */
    public boolean turnFlashOn() {

        try {


            // From API 23 the torch is switched through CameraManager without opening the camera;
            // older devices must open the camera, set torch mode and run a preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraManager.setTorchMode(cameraId, true);

            } else {

                // Camera.open opens the first back-facing camera and throws if it cannot be
                // opened, for example while another app holds it. The opened camera stays in the
                // field for turnFlashOff.
                camera = Camera.open();
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // startPreview needs a preview target; an unattached SurfaceTexture is given
                    // as one from LOLLIPOP on, and an IOException from setting it is ignored.
                    SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
                    try {
                        camera.setPreviewTexture(mPreviewTexture);
                    } catch (IOException ex) {
                    }
                }
                camera.startPreview();

            }


        } catch (Exception e) {

            e.printStackTrace();
            // A legacy camera opened before the failure is released for other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && camera != null) {
                camera.release();
            }
            return false;

        }

        return true;
    }


    /**
     * From API 23 this clears torch mode; older versions reuse the camera and parameters from
     * turnFlashOn, then stop the preview and release the camera. If turnFlashOn never opened a
     * camera, those fields are null, and the resulting exception is printed and swallowed.
     */
    public void turnFlashOff() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraManager.setTorchMode(cameraId, false);

            } else {

                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
                // Releasing frees the camera for other apps; the field keeps pointing at the
                // released object until the next turnFlashOn replaces it.
                camera.release();

            }

        } catch (Exception e) {

            e.printStackTrace();
            return;

        }

    }

    /**
     * Starts QuickService with command 20001, and only when it is enabled in settings. API 26 and
     * later use startForegroundService because a plain startService from the background is not
     * allowed there.
     */
    public void startQuickService() {

        if (sharedData.isQuickServiceEnabled()) {


            Intent intent = new Intent(this, QuickService.class);
            intent.putExtra("actionEvent", 20001);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }

        }

    }

    /**
     * Starts OptionShakeService, without extras, only when shaking is enabled in settings; the SDK
     * split is the same as in startQuickService.
     */
    public void startShakeService() {

        if (sharedData.isShakeEnabled()) {
            Intent intent = new Intent(this, OptionShakeService.class);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }

        }

    }

    /**
     * Starts OptionExceptService with AppTask set to true, only when the exception feature is
     * enabled in settings.
     */
    public void startExceptService() {

        if (sharedData.isExceptEnabled()) {


            Intent intent = new Intent(this, OptionExceptService.class);
            intent.putExtra("AppTask", true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }

        }

    }

    /**
     * Counts the placed WidgetFilter instances and, if there is at least one, asks WidgetFilter to
     * redraw through requestUpdate with the static service and appWidgetId.
     */
    public void updateWidgetFilter() {

        ComponentName widget = new ComponentName(this, WidgetFilter.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int widgetCount = appWidgetManager.getAppWidgetIds(widget).length;

        if (widgetCount > 0) {

            AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(service);
            WidgetFilter.requestUpdate(service, appWidgetManager2, appWidgetId);

        }

    }

    /**
     * Same as updateWidgetFilter but for WidgetFlash, so the flash widget can show the current
     * torch state.
     */
    public void updateWidgetFlash() {

        ComponentName widget = new ComponentName(this, WidgetFlash.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int widgetCount = appWidgetManager.getAppWidgetIds(widget).length;

        if (widgetCount > 0) {

            AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(service);
            WidgetFlash.requestUpdate(service, appWidgetManager2, appWidgetId);

        }

    }


    // 알람관리

    public void rescheduleAlarms() {

        // Re-registers every stored alarm with AlarmManager from the database rows. It is only
        // called from 30000. Exceptions reach onStartCommand's catch and stop the loop.
        Log.d("FilterService", "AlramUpdate");

        // The previous cursor is closed before it is replaced.
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        // The rows are read by column name below, so the alarm table's column names must match
        // these strings exactly.
        cursor = database.getAlarmCursor();

        // 등록된 알람이 있으면 하나씩 다시 등록
        if (cursor.moveToFirst()) {

            // Loops by row count and advances with moveToNext at the end of the body, visiting
            // each row once; an empty cursor fails moveToFirst and nothing is registered.
            for (int i = 0; i < cursor.getCount(); i++) {

                // id value
                int idIdx = cursor.getColumnIndex("alramIdx");
                int dbAlramIdx = cursor.getInt(idIdx);

                // title value
                int titleIdx = cursor.getColumnIndex("alramTitle");
                String dbAlramTitle = cursor.getString(titleIdx);

                // cycle value
                int cycleIdx = cursor.getColumnIndex("alramCycle");
                String dbAlramCycle = cursor.getString(cycleIdx);

                // hour value
                int hourIdx = cursor.getColumnIndex("alramHour");
                String dbAlramHour = cursor.getString(hourIdx);

                // minute value
                int minuteIdx = cursor.getColumnIndex("alramMinute");
                String dbAlramMinute = cursor.getString(minuteIdx);

                // Filter Switch value
                int filterSwitchIdx = cursor.getColumnIndex("alramFilterSwitch");
                String dbAlramFilterSwitch = cursor.getString(filterSwitchIdx);

                // Filter Intensity value
                int filterIntensityIdx = cursor.getColumnIndex("alramFilterIntensity");
                int dbAlramFilterIntensity = cursor.getInt(filterIntensityIdx);

                // Filter ScreenDim value
                int filterScreenDimIdx = cursor.getColumnIndex("alramFilterScreenDim");
                int dbAlramFilterScreenDim = cursor.getInt(filterScreenDimIdx);

                // Filter Type value
                int filterTypeIdx = cursor.getColumnIndex("alramFilterType");
                int dbAlramFilterType = cursor.getInt(filterTypeIdx);

                // Filter Color value
                int filterColorIdx = cursor.getColumnIndex("alramFilterColor");
                int dbAlramFilterColor = cursor.getInt(filterColorIdx);

                // Filter MOde value
                int filterModeIdx = cursor.getColumnIndex("alramFilterMode");
                int dbAlramFilterMode = cursor.getInt(filterModeIdx);

                // Flag value
                int flagIdx = cursor.getColumnIndex("alramFlag");
                String dbAlramFlag = cursor.getString(flagIdx);

                boolean bAlramFilterSwitch = false;
                boolean bAlramFlag = false;

                // Only the exact string "Y" counts as true; a NULL column makes getString return
                // null, and equals on it throws.
                if (dbAlramFilterSwitch.equals("Y")) {
                    bAlramFilterSwitch = true;
                }

                if (dbAlramFlag.equals("Y")) {
                    bAlramFlag = true;
                }


                long mAlramTime;

                long now = System.currentTimeMillis();

                // Uses today's date at the stored hour and minute with seconds and milliseconds
                // zeroed; parseInt throws NumberFormatException for non-numeric text, ending the
                // loop.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dbAlramHour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(dbAlramMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                mAlramTime = calendar.getTimeInMillis();

                // 이미 지난 시간이면 다음 날로
                if (now > mAlramTime) {
                    // For example, at 22:30 an alarm stored as 07:00 becomes 07:00 tomorrow, while
                    // a time exactly equal to now is kept. INTERVAL_DAY adds a fixed 24 hours.
                    mAlramTime = mAlramTime + AlarmManager.INTERVAL_DAY;
                }

                // 등록된 알람 시간 cycle 가져와서 문자열 분리
                String[] aDayOfWeek = dbAlramCycle.split(";");

                // Index 0 stays false, so parts 0–6 of the cycle land at indexes 1–7, the range
                // Calendar.DAY_OF_WEEK uses. For example, "Y;N;N;N;N;N;Y" sets indexes 1 and 7.
                // split drops trailing empty strings, and fewer than seven parts throw
                // ArrayIndexOutOfBoundsException out of this method.
                boolean[] week = new boolean[8];
                week[0] = false;

                for (int j = 1; j < week.length; j++) {

                    week[j] = aDayOfWeek[j - 1].equals("Y");

                }
                // Any true day makes the alarm repeating; all false makes it a one-time alarm.
                boolean bAlramRepeat = false;

                for (boolean currentWeek : week) {

                    if (currentWeek) {
                        bAlramRepeat = true;
                        break;
                    }

                }

                Log.d("FilterService", "AlramUpdateList : " + bAlramRepeat);

                // bAlramRepeat(true) = 반복있음 , false = 반복없음
                if (bAlramRepeat) {

                    Intent intent = new Intent(this, EventReceiver.class);
                    intent.setAction("ACTION.Alram.FilterService");

                    intent.putExtra("alramOneTime", false);
                    intent.putExtra("alramFilterFlag", bAlramFilterSwitch);
                    intent.putExtra("alramDayOfWeek", week);
                    intent.putExtra("alramFilterIntensity", dbAlramFilterIntensity);
                    intent.putExtra("alramFilterScreenDim", dbAlramFilterScreenDim);
                    intent.putExtra("alramFilterType", dbAlramFilterType);
                    intent.putExtra("alramFilterMode", dbAlramFilterMode);
                    intent.putExtra("alramIdx", dbAlramIdx);

                    // The request code is the row id, so each alarm has its own PendingIntent.
                    // Registering again with the same PendingIntent replaces that alarm instead of
                    // adding a second one, and FLAG_UPDATE_CURRENT gives it this row's extras.
                    PendingIntent sender = PendingIntent.getBroadcast(this, dbAlramIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

                    // Registers an exact wake-up alarm: setExactAndAllowWhileIdle also fires
                    // during Doze from API 23, setExact is used on API 19–22, and set, which is
                    // already exact before API 19, is used below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    }

                } else {

                    // Sends the same extras as the repeating branch except alramOneTime, which is
                    // true here, and the week array, which is all false.
                    Intent intent = new Intent(this, EventReceiver.class);
                    intent.setAction("ACTION.Alram.FilterService");

                    // cycle이 별도로 없다면 한 번만 실행
                    intent.putExtra("alramOneTime", true);
                    intent.putExtra("alramFilterFlag", bAlramFilterSwitch);
                    intent.putExtra("alramDayOfWeek", week);
                    intent.putExtra("alramFilterIntensity", dbAlramFilterIntensity);
                    intent.putExtra("alramFilterScreenDim", dbAlramFilterScreenDim);
                    intent.putExtra("alramFilterType", dbAlramFilterType);
                    intent.putExtra("alramFilterMode", dbAlramFilterMode);
                    intent.putExtra("alramIdx", dbAlramIdx);

                    // Uses the same row-id request code as the repeating branch, so a row that
                    // switches between one-time and repeating replaces its earlier registration.
                    PendingIntent sender = PendingIntent.getBroadcast(this, dbAlramIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, mAlramTime, sender);
                    }

                }

                System.out.println(" ================== mAlramIdx :" + dbAlramIdx);
                System.out.println(" ================== mAlramTime :" + mAlramTime);
                System.out.println(" ================== bAlramFilterSwitch :" + bAlramFilterSwitch);
                System.out.println(" ================== week :" + week);
                System.out.println(" ================== _dbAlramFilterIntensity :" + dbAlramFilterIntensity);
                System.out.println(" ================== _dbAlramFilterScreenDim :" + dbAlramFilterScreenDim);
                System.out.println(" ================== _dbAlramFilterType :" + dbAlramFilterType);
                System.out.println(" ================== _dbAlramFilterMode :" + dbAlramFilterMode);

                // Advancing at the end keeps the column reads above on the current row; after the
                // last row the loop count stops before any read past the end.
                cursor.moveToNext();

            }

        }


    }

}
