package com.norvilia.loveyou.receiver.helper;

import android.content.Context;

/**
 * Static helper; its only method takes a Context.
 */
public class ReceiverHelper {

    /**
     * Calling this has no effect because the method body is empty.
     */
    public static void register(Context context){
    }

}
