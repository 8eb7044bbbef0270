package com.norvilia.loveyou.module.lockscreen.gesture;

import android.graphics.Color;

/**
 * Tip states of the lock screens (confirm on the gate, create when setting, close when turning
 * the lock off), each with the colour its tip text is drawn in.
 */
public enum Status {
    CONFIRM_DEFAULT(Color.parseColor("#FF333333")),
    CONFIRM_ERROR(Color.parseColor("#FFE53935")),
    CREATE_DEFAULT(Color.parseColor("#FF333333")),
    CREATE_CONFIRM_ERROR(Color.parseColor("#FFE53935")),
    CLOSE_DEFAULT(Color.parseColor("#FF333333")),
    CLOSE_ERROR(Color.parseColor("#FFE53935"));

    public final int color;

    Status(int color) {
        this.color = color;
    }
}
