/*
 * A lazily created process-wide instance whose init passes the application context to manage, so
 * no activity is held. manage asks ActivityManager for every running service and starts AS only
 * when no entry's class name matches, so repeated calls do nothing while it runs.
 */
package com.belrinex.eyefilter.free.am;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belrinex.eyefilter.free.sub.AS;
import com.belrinex.eyefilter.free.sub.DebugLog;

/**
 * Keeps the keep-alive service AS running below API 26 (from 26 on, background starts are not
 * allowed).
 */
public class ManagerSingleton {

    private static ManagerSingleton instance;

    /**
     * synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized ManagerSingleton getInstance() {
        if (instance == null) {
            instance = new ManagerSingleton();
        }
        return instance;
    }

    public void init(Context context) {
        manage(context.getApplicationContext());
    }

    // Starts AS when it is not among the running services.
    public void manage(Context context) {
        DebugLog.log("manage () @" + getClass());
        // Returns before touching ActivityManager, so on API 26 and later manage only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AS.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, AS.class));
    }
}
