/*
 * On each init it compares the popup address stored in shared preferences with the one already
 * fetched, and only when they differ downloads the image on a new thread with OkHttp, writes it
 * over getImageFile and records the address. getImageFile is the one place that names the file for
 * both writer and reader.
 */
package com.belrinex.eyefilter.free.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.ServerUrl;
import com.config.remote.util.PrefsNameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the stored popup image to a local file for App_Dialog. "currPopImg" keeps the address
 * of the image in the file, so each image is fetched once.
 */
public class PopupHelper {

    public static File getImageFile(Context context) {
        return new File(context.getFilesDir(), "popup_img");
    }

    public static void init(Activity activity) {
        // The background thread keeps the application context, not the activity.
        final Context context = activity.getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences(PrefsNameHelper.getPrefsName(context.getPackageName()), Context.MODE_PRIVATE);
        final String imageUrl = prefs.getString("global-app-popup-img", null);
        // Returns without fetching when no address is stored, it is empty, or it equals
        // currPopImg; stored "x" with currPopImg "x" fetches nothing, while a new "y" fetches
        // once.
        if (imageUrl == null || "".equals(imageUrl) || imageUrl.equals(prefs.getString("currPopImg", null))) {
            return;
        }
        // Android forbids network calls on the main thread, so the download runs on its own thread
        // and init returns at once.
        new Thread() {
            public void run() {
                DebugLog.log("fetch popup @" + imageUrl);
                // ServerUrl.of lets the eyefilter.server property redirect this request.
                Request request = new Request.Builder().url(ServerUrl.of(imageUrl)).build();
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // Each successful fetch overwrites the previous image in place.
                        FileOutputStream out = new FileOutputStream(getImageFile(context));
                        out.write(response.body().bytes());
                        out.close();
                        // Recorded only after the file is written, so a failed or unsuccessful
                        // fetch leaves currPopImg unchanged and the next init tries again; commit
                        // writes synchronously, which is acceptable off the main thread.
                        prefs.edit().putString("currPopImg", imageUrl).commit();
                    }
                    // Closed whether or not the response was successful.
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
