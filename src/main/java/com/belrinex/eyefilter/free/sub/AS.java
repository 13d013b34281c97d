/*
 * Returns START_STICKY from every start so the system recreates the service after killing the
 * process, and refuses binding by returning null from onBind.
 */
package com.belrinex.eyefilter.free.sub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service: it does no work, it only keeps the process running and asks to be restarted.
 */
public class AS extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand () @" + getClass());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
