/*
 * Turns automatic uploading on or off to match network availability each time this broadcast
 * arrives.
 */
package com.norvilia.loveyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.utils.NetworkUtils;

/**
 * 检测网络状态变化
 */
public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UploadController.setAutoUpload(NetworkUtils.isNetworkAvailable(context));
    }
}
