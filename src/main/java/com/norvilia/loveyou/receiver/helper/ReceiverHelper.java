package com.norvilia.loveyou.receiver.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norvilia.loveyou.receiver.NetWorkReceiver;

/**
 * Static helper; its only method takes a Context.
 */
public class ReceiverHelper {

    /**
     * Registers the network-change receiver on the application context. Connectivity changes are
     * no longer delivered to receivers declared only in the manifest, so it is registered here.
     */
    public static void register(Context context){
        context.getApplicationContext().registerReceiver(new NetWorkReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
