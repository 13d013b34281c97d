/*
 * AsyncTask that fills ExceptListActivity's list. onPreExecute shows the loading indicator,
 * doInBackground asks the package manager for the installed applications and builds the AppRow
 * objects, and onPostExecute puts them into the activity's adapter and hides the indicator. It
 * reads the activity's filterMode, packageName and taskPackages fields. Each flag reflects
 * taskPackages as it stands while the background work runs.
 */
package com.belrinex.eyefilter.free;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds ExceptListActivity's rows off the UI thread: every installed application, or only the
 * downloaded ones, without this app, sorted by name with the excepted ones first. The rows are
 * handed to the activity's adapter on the UI thread.
 */
public class AppListLoader extends AsyncTask<Void, Void, ArrayList<AppRow>> {

    private ExceptListActivity activity;

    public AppListLoader(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.setLoadingVisible(true);
    }

    @Override
    protected ArrayList<AppRow> doInBackground(Void... params) {
        activity.packageManager = activity.getPackageManager();
        List<ApplicationInfo> apps = activity.packageManager.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);

        AppRow.AppFilter filter = null;
        // In any other mode filter stays null and every application is kept.
        if (activity.filterMode == activity.downloadOption) {
            filter = AppRow.downloadFilter;
            filter.prepare();
        }

        ArrayList<AppRow> rows = new ArrayList<AppRow>();
        for (ApplicationInfo app : apps) {
            // The app's own package never gets a row.
            if (app.packageName.equals(activity.packageName)) continue;
            if (filter != null && !filter.accept(app)) continue;

            // Only label, package and flag are filled in; icon is left unset.
            AppRow row = new AppRow();
            row.label = app.loadLabel(activity.packageManager).toString();
            row.packageName = app.packageName;
            row.flag = activity.taskPackages.contains(app.packageName) ? "Y" : "N";
            rows.add(row);
        }

        // The sort is stable, so rows of equal flag stay in name order.
        Collections.sort(rows, AppRow.nameComparator);
        Collections.sort(rows, AppRow.flagComparator);
        return rows;
    }

    /**
     * onDestroy clears the adapter, so a load that ends after the screen is gone shows nothing.
     */
    @Override
    protected void onPostExecute(ArrayList<AppRow> rows) {
        if (activity.adapter == null) return;
        activity.adapter.rows = rows;
        activity.adapter.notifyDataSetChanged();
        activity.setLoadingVisible(false);
    }
}
