package com.norvilia.loveyou.module.im.util;

import android.os.Parcelable;

import com.dalriria.leankit.model.message.IMPiTuMessage;

/**
 * Reads a PiTu message handed over in an intent extra; null when the extra holds none.
 */
public class IMMessageUtils {

    public static IMPiTuMessage asPiTuMessage(Parcelable extra) {
        return extra instanceof IMPiTuMessage ? (IMPiTuMessage) extra : null;
    }
}
