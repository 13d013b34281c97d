/*
 * Registers this device with the push server on an AsyncTask worker thread. doInBackground waits
 * up to about a minute for a Firebase token and posts it when it differs from the one stored under
 * "registerToken". Then, for each topic not yet stored, it subscribes to a five-minute time-slot
 * topic and to the shared "free" topic. Each subscription listener writes the topic name, or "" on
 * failure, into the preferences file named by PrefsNameHelper, and doInBackground polls that key
 * until the write appears before posting the topic. These preference keys carry state between
 * runs, so a later run redoes only the steps whose key is null or empty.
 */
package com.belrinex.eyefilter.free.msg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.config.remote.util.PrefsNameHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.ServerUrl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TokenTopicTask extends AsyncTask<Void, Void, Void> {

    /**
     * Each registration goes to its own script: one for the token, one for the time-slot topic and
     * one for the shared "free" topic.
     */
    private String registerTokenUrl = ServerUrl.of("https://push.example/eyefilter/free/api/register_token.php");
    private String registerTopicUrl = ServerUrl.of("https://push.example/eyefilter/free/api/register_topic.php");
    private String registerTopicAllUrl = ServerUrl.of("https://push.example/eyefilter/free/api/register_topic_all.php");
    /**
     * token, savedToken and version are set in doInBackground; registerToken and registerTopic
     * rewrite versionText before each post.
     */
    private String token = "";
    private String savedToken = "";
    private String versionText = "";
    /**
     * The activity supplies the package name and preferences and is held until the task ends,
     * which can be long after TP has closed.
     */
    private Activity activity;

    private int version;

    public TokenTopicTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    //--------------------------------------
    // 1. TOKEN  REGISTER.
    private void registerToken(String token, int version) {

        // Posts the token with the SDK level as text, so 33 becomes "33", to an address built the
        // same way as in MyFirebaseMessagingService.
        String prefsName =
                PrefsNameHelper.getPrefsName(activity.getPackageName());

        SharedPreferences prefs = activity.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        this.versionText = Integer.toString(version);

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("version", this.versionText)
                .build();
        Request request = new Request.Builder()
                .url(this.registerTokenUrl)
                .post(formBody)
                .build();

        try {
            // Runs on the AsyncTask worker thread, so the blocking call is allowed here. The token
            // is stored as registered only once posted, so a failed post is tried again next run.
            client.newCall(request).execute().close();
            editor.putString("registerToken", token);
            editor.commit();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }


    //-----------------------------------
    // 2. TOPIC ALL , CREATE.
    private void registerTopicAll(String topic, String priority) {

        // The priority, "high" or "low", is sent in the field named "version", so this post
        // carries no SDK level.
        DebugLog.log("registerTopicAll () @" + topic);

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("topic", topic)
                .add("version", priority)
                .build();
        Request request = new Request.Builder()
                .url(this.registerTopicAllUrl)
                .post(formBody)
                .build();

        try {
            // Only an IOException clears the stored topic; any server response, including an error
            // status, leaves it in place.
            client.newCall(request).execute().close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Not posted: forgotten, so the next run registers it again.
            activity.getSharedPreferences(PrefsNameHelper.getPrefsName(activity.getPackageName()),
                    Context.MODE_PRIVATE).edit().remove("registerTopicAll").commit();
        }
    }


    /**
     * Called from the subscription listener with "free" or "". The topic is committed first
     * because doInBackground polls that key. registerDate is shared with createTopic, so it holds
     * the time of whichever subscription finished last.
     */
    private void createTopicAll(String topic) {

        DebugLog.log("createTopicAll () @" + topic);

        String prefsName = PrefsNameHelper.getPrefsName(activity.getPackageName());

        SharedPreferences prefs = activity.getSharedPreferences(

                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registerTopicAll", topic);
        editor.commit();

        Date date = new Date();
        // Local time in the default time zone, to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = formatter.format(date);


        editor.putString("registerDate", strDate);
        editor.commit();
    }

    //-----------------------------------
    // 3. TOPIC , CREATE.
    private void registerTopic(String topic, int version) {

        DebugLog.log("registerTopic () @" + topic);

        // Unlike registerTopicAll, this post carries the SDK level as its version.
        this.versionText = Integer.toString(version);

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("topic", topic)
                .add("version", this.versionText)
                .build();
        Request request = new Request.Builder()
                .url(this.registerTopicUrl)
                .post(formBody)
                .build();

        try {
            client.newCall(request).execute().close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Not posted: forgotten, so the next run registers it again.
            activity.getSharedPreferences(PrefsNameHelper.getPrefsName(activity.getPackageName()),
                    Context.MODE_PRIVATE).edit().remove("registerTopic").commit();
        }
    }


    /**
     * Makes the same two commits as createTopicAll, under the time-slot key; a "" argument is
     * stored too and ends the wait in doInBackground.
     */
    private void createTopic(String topic) {

        DebugLog.log("createTopic () @" + topic);

        String prefsName = PrefsNameHelper.getPrefsName(activity.getPackageName());

        SharedPreferences prefs = activity.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registerTopic", topic);
        editor.commit();

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String registerDate = formatter.format(date);

        editor.putString("registerDate", registerDate);
        editor.commit();
    }


    @Override
    protected Void doInBackground(Void... params) {

        DebugLog.log("doInBackground () @" + getClass());

        String prefsName =
                PrefsNameHelper.getPrefsName(activity.getPackageName());

        SharedPreferences preferences =
                this.activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Hour and minute are both formatted from this one Date, so the slot cannot mix two
        // different hours.
        Date date = new Date();
        // HH yields 00 to 23 with a leading zero, so 9 a.m. gives "09" and slot names keep a fixed
        // width.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");    //24시
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");    //분

        //24시.
        String hour = hourFormat.format(date);
        String minute = minuteFormat.format(date);

        // The minute is 0 to 59, so "07" parses to 7.
        int timei = Integer.parseInt(minute);

        //--------------TOKEN-----------------
        this.savedToken = preferences.getString("registerToken", null);

        this.version = Build.VERSION.SDK_INT;

        // getToken can return null before Firebase has issued a token, and the loop below waits
        // that out.
        this.token = FirebaseInstanceId.getInstance().getToken();


        //--------------TOPIC-----------------
        String getTopic = preferences.getString("registerTopic", null);
        String getTopicAll = preferences.getString("registerTopicAll", null);


        //--------------TOKEN-----------------
        // 1. 토큰 발급 대기: a try a second for a minute at most. Without a token the task ends,
        // which frees the serial executor, and the next start waits again.
        int tokenTries = 0;
        while (this.token == null) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the task before anything is posted or stored.
                return null;
            }
            // The count rises after each sleep, so the task gives up on the 61st sleep after 60
            // re-reads, roughly 61 seconds.
            if (++tokenTries > 60) {
                return null;
            }
            DebugLog.log("while token null");
            this.token = FirebaseInstanceId.getInstance().getToken();
        }

        DebugLog.log("token () @" + this.token);
        // 2. 토큰 업데이트.
        // 저장된 토큰이 없거나 다르면 등록.
        if (this.savedToken == null || "".equals(this.savedToken) || !this.token.equals(this.savedToken)) {

            DebugLog.log("token null");
            registerToken(this.token, this.version);
        }

        //--------------TOPIC-----------------
        //1 조건, ( null )
        if (getTopic == null || "".equals(getTopic)) {

            DebugLog.log("getTopic null () @" + getTopic);

            String timeStr = "";
            final String topicName;

            // 분을 5분 단위로 나눈다.
            if (timei >= 0 && 5 > timei) {
                timeStr = "00";
            } else if (5 <= timei && 10 > timei) {
                timeStr = "05";
            } else if (10 <= timei && 15 > timei) {
                timeStr = "10";
            } else if (15 <= timei && 20 > timei) {
                timeStr = "15";
            } else if (20 <= timei && 25 > timei) {
                timeStr = "20";
            } else if (25 <= timei && 30 > timei) {
                timeStr = "25";
            } else if (30 <= timei && 35 > timei) {
                timeStr = "30";
            } else if (35 <= timei && 40 > timei) {
                timeStr = "35";
            } else if (40 <= timei && 45 > timei) {
                timeStr = "40";
            } else if (45 <= timei && 50 > timei) {
                timeStr = "45";
            } else if (50 <= timei && 55 > timei) {
                timeStr = "50";
            } else if (55 <= timei && 59 >= timei) {
                timeStr = "55";
            }

            //=======================
            String pkg = "OV";
            // The suffix splits each slot by release: "OV" from Android O on, "NV" below it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                pkg = "NV";                    //오레오 미만
            }
            //=======================
            topicName = hour + timeStr + pkg;



            // A "" left by a failed run must not release the loop below before this run's answer.
            getTopic = null;
            preferences.edit().remove("registerTopic").commit();

            //topic pkg (구분자 추가.)
            FirebaseMessaging.getInstance().subscribeToTopic(topicName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                    DebugLog.log("onComplete topic () @" + topicName);
                    // Stores the name once the task completes, or "" when it failed, which the
                    // next run takes as not registered; this write releases the loop below.
                    createTopic(task.isSuccessful() ? topicName : "");
                }
            });


            //토픽 등록 확인.
            while (getTopic == null) {

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return null;
                }
                getTopic = preferences.getString("registerTopic", null);
                DebugLog.log("while topic null");

                if (getTopic != null && !"".equals(getTopic)) {

                    DebugLog.log("while topic exist" + getTopic);
                    registerTopic(getTopic, this.version);
                }
            }
        }


        //    1 조건, ( null )  전체.
        if (getTopicAll == null || "".equals(getTopicAll)) {

            // Priority is "high" from Android O on and "low" below, and it is posted in place of
            // an SDK level.
            String priority = "high";
            //=============
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                priority = "low";                   //오레오 미만은 LOW 로 .

            }
            //=============

            getTopicAll = null;
            preferences.edit().remove("registerTopicAll").commit();

            // Every device joins the same "free" topic whatever its slot, and the listener stores
            // "free" or "" just as the slot listener does.
            FirebaseMessaging.getInstance().subscribeToTopic("free").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                    DebugLog.log("onComplete topic () @free");
                    createTopicAll(task.isSuccessful() ? "free" : "");
                }
            });


            //토픽 등록 확인.
            while (getTopicAll == null) {

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return null;
                }
                // Same polling as for the slot topic: a non-empty value is posted to the "free"
                // script once, and "" ends the wait.
                getTopicAll = preferences.getString("registerTopicAll", null);
                DebugLog.log("while topicAll null");

                if (getTopicAll != null && !"".equals(getTopicAll)) {

                    DebugLog.log("while getTopicAll exist" + getTopicAll);
                    registerTopicAll(getTopicAll, priority);
                }
            }
        }

        // The null result is ignored, since onPostExecute does nothing.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }
}
