/*
 * Receives push broadcasts, parses the JSON carried under the com.avos.avoscloud.Data extra, shows
 * it through PushNotifier, then broadcasts ACTION_PUSH_UPDATE so listeners refresh.
 */
package com.norvilia.loveyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.LogUtil;
import com.dalriria.config.Logger;

import org.json.JSONObject;

public class AvosPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil.log.d("AvosPushReceiver", "json: " + intent.getExtras());
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            LogUtil.log.d("AvosPushReceiver", "json: " + json);
            PushNotifier.showPushNotification(context, json);
            //通知刷新
            context.sendBroadcast(new Intent("ACTION_PUSH_UPDATE"));
        } catch (Exception e) {
            // Missing extras or malformed JSON end here; they are only logged, and the refresh
            // broadcast is not sent.
            Logger.logDebugTagged("AvosPushReceiver", "JSONException: " + e.getMessage());
        }
    }

}
