/*
 * Builds the list of emoji shown in the chat panel once, from a fixed table of code points, and
 * hands the same list to every caller.
 */
package com.dalriria.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The system emoji offered by the chat input, in panel order.
 */
public class EmojiManager {

    /**
     * The order here is the panel order. Values above 0xFFFF are supplementary code points and
     * become two chars (a surrogate pair) in the String, while 0x2764 becomes a single char.
     */
    private static final int[] POPULAR = {
            0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x1F609, 0x1F60D, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D,
            0x1F633, 0x1F601, 0x1F614, 0x1F60C, 0x1F612, 0x1F61E, 0x1F623, 0x1F622, 0x1F602, 0x1F62D,
            0x1F62A, 0x1F625, 0x1F630, 0x1F605, 0x1F613, 0x1F629, 0x1F62B, 0x1F628, 0x1F631, 0x1F620,
            0x1F621, 0x1F624, 0x1F616, 0x1F606, 0x1F60B, 0x1F637, 0x1F60E, 0x1F634, 0x1F635, 0x1F632,
            0x1F61F, 0x1F626, 0x1F627, 0x1F608, 0x1F47F, 0x1F62E, 0x1F62C, 0x1F610, 0x1F615, 0x1F62F,
            0x1F636, 0x1F607, 0x1F60F, 0x1F611, 0x2764, 0x1F494, 0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F,
    };

    private static List<EmojiItem> popular;

    /**
     * synchronized so that two threads cannot both build the list. The cached list itself is
     * returned, so a caller that changes it changes it for every later caller.
     */
    public static synchronized List<EmojiItem> getPopularEmojis(Context context) {
        if (popular == null) {
            popular = new ArrayList<>(POPULAR.length);
            for (int codePoint : POPULAR) {
                popular.add(new EmojiItem(new String(Character.toChars(codePoint))));
            }
        }
        return popular;
    }
}
