/*
 * Shows a short startup screen. When a network connection is active, it downloads a remote JSON
 * config on a background thread and stores a timestamp and up to two popup strings in the app's
 * SharedPreferences. onCreate checks connectivity and starts the fetch thread. Separately, it
 * schedules the switch to Main after one second, so Main can start before the preferences are
 * written.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.config.remote.util.PrefsNameHelper;
import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.ServerUrl;

public class SplashActivity extends AppCompatActivity {

    /**
     * Runs on the fetch thread. Parses jsonData, expects a top-level "response" object, and
     * commits each key through its own editor. Any parse, cast or null error is caught and
     * printed, and keys already committed stay in place.
     */
    private void updateConfig(Context context, String jsonData) {
        DebugLog.log("updateConfigDone () @" + getClass());
        try {
            SharedPreferences prefs = context.getSharedPreferences(PrefsNameHelper.getPrefsName(context.getPackageName()), Context.MODE_PRIVATE);
            Date dateNow = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONParser parser = new JSONParser();
            JSONObject obj = (JSONObject) parser.parse(jsonData);
            JSONObject responseObj = (JSONObject) obj.get("response");
            // The date is committed before either popup key is read, so a response with neither
            // key still refreshes "global-config-date". If "response" itself is absent, the date
            // is still stored and the next get throws into the catch.
            String dateStr = formatter.format(dateNow);
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putString("global-config-date", dateStr);
            editor1.commit();

            // A missing key leaves the previously stored value as it was instead of clearing it. A
            // non-string value throws ClassCastException, which the catch handles.
            if (responseObj.get("allo_app_popup_img") != null) {
                String imgUrl = ((String) responseObj.get("allo_app_popup_img")).trim();
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString("global-app-popup-img", imgUrl);
                editor2.commit();
            }

            if (responseObj.get("allo_app_popup_url") != null) {
                String popupUrl = ((String) responseObj.get("allo_app_popup_url")).trim();
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putString("global-app-popup-url", popupUrl);
                editor3.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the system reports an active network that is connected. With no active
     * network, netInfo is null and the result is false.
     */
    private boolean isOnline(Context context) {
        DebugLog.log("isOnline () @" + getClass());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * finish() removes the splash from the back stack, so Back from Main does not return here.
     */
    private void openMain() {
        Intent i = new Intent(this, Main.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An offline launch skips the fetch entirely but still reaches Main through the delayed
        // post below.
        if (isOnline(this)) {
            try {
                final String url = ServerUrl.of("https://config.example/api/cube-get-app-config.php");
                final String name = getPackageName();
                final Context activity = this;
                // Fetch the remote app config in the background and store it in the preferences
                Thread r = new Thread() {
                    public void run() {
                        try {
                            String data = PrefsNameHelper.fetchConfig(url, name);

                            DebugLog.log("data : " + data);
                            DebugLog.log("name : " + name);

                            updateConfig(activity, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                r.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The no-argument Handler binds to the main looper here, so openMain runs on the UI thread
        // 1000 ms after onCreate, whether or not the fetch has finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                openMain();
            }
        }, 1000);
    }
}
