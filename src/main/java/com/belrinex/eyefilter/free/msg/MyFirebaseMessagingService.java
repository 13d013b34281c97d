/*
 * Handles Firebase messaging callbacks for the app. A new token is posted with the device SDK
 * level to the push server. Once the post returns, the token is saved in the preferences file
 * named by PrefsNameHelper, the same file TokenTopicTask reads. Every incoming message first hands
 * this service to ManagerSingleton. When the service is destroyed below Android O, it starts AS
 * again unless AS is already running.
 */
package com.belrinex.eyefilter.free.msg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.config.remote.util.PrefsNameHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrinex.eyefilter.free.am.ManagerSingleton;
import com.belrinex.eyefilter.free.sub.AS;
import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.ServerUrl;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Server endpoint that receives the device token.
    private String tokenUrl = ServerUrl.of("https://push.example/eyefilter/free/api/register_token.php");

    /**
     * Saves the token under "registerToken" once it is posted; after a failed post TokenTopicTask
     * finds the stored token differs from the current one and posts it again.
     */
    private void registerToken(String token, int version) {

        DebugLog.log("registerToken () @" + token);

        SharedPreferences prefs = getSharedPreferences(
                PrefsNameHelper.getPrefsName(getPackageName()), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The version is the device SDK level as text, so 33 is sent as "33".
        String versionText = Integer.toString(version);

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("version", versionText)
                .build();
        Request request = new Request.Builder()
                .url(this.tokenUrl)
                .post(formBody)
                .build();

        try {
            // Only an IOException skips the save, so any server response, including an error
            // status, marks the token as registered; closing the response releases the connection.
            client.newCall(request).execute().close();
            editor.putString("registerToken", token);
            editor.commit();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        DebugLog.log("onMessageReceived @ " + remoteMessage);

        // Each message first passes this service, as a Context, to ManagerSingleton.
        ManagerSingleton.getInstance().manage(this);

        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String content = data.get("content");
    }

    @Override
    public void onNewToken(String token) {

        // The server receives the SDK level, not the app version, as version.
        int version = Build.VERSION.SDK_INT;
        DebugLog.log("onTokenRefresh () @" + getClass());
        super.onNewToken(token);
        DebugLog.log("token @ " + token);

        // Called after super.onNewToken, so the base handling has already run even if the post
        // blocks or fails.
        registerToken(token, version);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("onCreate () @" + getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy () @" + getClass());

        // Any failure in the lookup or the restart is printed and swallowed, so onDestroy always
        // returns normally.
        try {

            Context context = getApplicationContext();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the system will report, so no count
            // limit cuts the AS check short.
            List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);

            //서비스 실행 여부 확인
            boolean wakeJobFlag = true;
            // The loop has no break, so every matching entry is logged; wakeJobFlag stays true
            // only when no reported service has the class name of AS.
            for (ActivityManager.RunningServiceInfo service : runningService) {
                if (AS.class.getName().equals(service.service.getClassName())) {
                    wakeJobFlag = false;
                    DebugLog.log("=============");
                    DebugLog.log("GB.ALLO_WAKEUP_JOB [서비스 실행중][1440] [" + service.service.getClassName() + "]");
                    DebugLog.log("=============");
                }
            }

            // From Android O on, nothing is started even when AS is not running; only older
            // releases reach the restart below.
            if (wakeJobFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //오레오 이상에서는 서비스가 죽었을때 호출을 안한다.
            } else if (wakeJobFlag) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Uses the application context because this service is being torn down.
                    getApplicationContext().startService(new Intent(getApplicationContext(), AS.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
