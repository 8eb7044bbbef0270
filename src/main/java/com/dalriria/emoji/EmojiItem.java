package com.dalriria.emoji;

/**
 * One system emoji: its Unicode text.
 */
public class EmojiItem {

    public final String text;

    public EmojiItem(String text) {
        this.text = text;
    }
}
