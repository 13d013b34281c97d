/*
 * One instance re-posts itself on ExceptService's static handler, so the handler and settings must
 * exist before run is first called.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;

/**
 * ExceptService's polling loop: every 3000 ms, while except is on and the screen is on, it sends
 * the service an AppTask command, which checks the foreground app. Once either is off the loop
 * ends, and only a new startPolling call restarts it.
 */
public class TaskPollRunnable implements Runnable {

    private ExceptService service;

    public TaskPollRunnable(ExceptService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (ExceptService.settings.isExceptEnabled() && ExceptService.settings.isPollingEnabled()) {
            Intent intent = new Intent(service.appContext, ExceptService.class);
            intent.putExtra("AppTask", true);
            // startService on the running service delivers the AppTask extra to its onStartCommand
            // without creating a second instance.
            service.startService(intent);
            ExceptService.handler.postDelayed(this, 3000);
        }
    }
}
