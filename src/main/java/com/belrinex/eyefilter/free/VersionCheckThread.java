/*
 * Runs one blocking POST with OkHttp on its own thread, with the form field package set to the
 * given name. It posts the trimmed response body to the handler as a message with what 0, which
 * carries the result to the handler's thread. A failed request, a non-2xx reply and an I/O error
 * all leave the value as an empty string.
 */
package com.belrinex.eyefilter.free;

import android.os.Handler;

import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.ServerUrl;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the version server for the latest version of the package and hands it, or "" when there is
 * no answer, to the handler as the message's obj.
 */
public class VersionCheckThread extends Thread {

    private String versionUrl = ServerUrl.of("https://version.example/api/get-app-version.php");
    private Handler handler;
    private String packageName;

    public VersionCheckThread(Handler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        String version = "";
        Request request = new Request.Builder()
                .url(this.versionUrl)
                .post(new FormBody.Builder().add("package", this.packageName).build())
                .build();
        try {
            // execute blocks until the reply arrives, which is why this runs in its own Thread and
            // not on the main thread.
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                version = response.body().string().trim();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugLog.log("latest version @" + version);
        // The message is sent after a failure too, so the receiver gets one answer per run.
        this.handler.sendMessage(this.handler.obtainMessage(0, version));
    }
}
