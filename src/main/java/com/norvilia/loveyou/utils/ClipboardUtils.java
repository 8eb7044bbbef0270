/*
 * Copies plain text to the system clipboard as the primary clip with no label. Each call replaces
 * whatever was on the clipboard before.
 */
package com.norvilia.loveyou.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public final static String TAG = ClipboardUtils.class.getSimpleName();

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }
}
