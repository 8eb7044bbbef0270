package com.dalriria.emoji;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * Emoji in text shown by the app's text views.
 */
public class EmojiUtils {

    /**
     * Emoji are drawn by the system font a little smaller than they come; this scales them to
     * the text around them.
     */
    private static final float EMOJI_SCALE = 1.2F;

    public static boolean containsEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * The text with a size span on each emoji; text without emoji comes back as it is.
     */
    public static CharSequence addEmojiSpans(CharSequence text, TextView view) {
        if (!containsEmoji(text)) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                builder.setSpan(new RelativeSizeSpan(EMOJI_SCALE), i, i + count,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += count;
        }
        return builder;
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x1F000 && codePoint <= 0x1F2FF);
    }
}
