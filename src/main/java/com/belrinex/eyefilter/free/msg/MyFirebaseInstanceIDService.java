/*
 * Logs each instance ID token refresh together with the token then read from FirebaseInstanceId;
 * the token is only logged, neither sent nor stored.
 */
package com.belrinex.eyefilter.free.msg;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrinex.eyefilter.free.sub.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        DebugLog.log("onTokenRefresh () @" + getClass());

        String recentToken = FirebaseInstanceId.getInstance().getToken();
        DebugLog.log("token @ " + recentToken);
    }

}
