/*
 * Names the remote-config preferences file after the package and fetches the config by posting the
 * package name with OkHttp.
 */
package com.config.remote.util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the maker's helper library (not to be had here): the name of the preferences file
 * that keeps the remote config, and the fetch of that config from the config server.
 */
public class PrefsNameHelper {

    public static String getPrefsName(String packageName) {
        return packageName + ".remote_config";
    }

    // Posts the package name to the config server and returns the body it answers.
    public static String fetchConfig(String url, String packageName) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().add("package", packageName).build())
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        return response.body().string();
    }
}
