/*
 * A TextView that shows an own message's send state, choosing text, color and visibility from one
 * status code that MessageDbHelper defines. Sending and failed each show a mark, and any other
 * code hides the view.
 */
package com.dalriria.leankit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dalriria.leankit.db.MessageDbHelper;

/** The send state beside an own message: "…" while sending, a red "!" when it failed. */
public class SendStatusView extends TextView {
    public static final int STATUS_SENDING = MessageDbHelper.STATUS_SENDING;
    public static final int STATUS_FAILED = MessageDbHelper.STATUS_FAILED;
    private int status = MessageDbHelper.STATUS_SENT;

    public SendStatusView(Context context) {
        this(context, null);
    }

    public SendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Runs the default through setStatus, so a new view's visibility matches its status from
        // the start.
        setStatus(status);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == STATUS_SENDING) {
            setText("…");
            setTextColor(Color.GRAY);
            setVisibility(VISIBLE);
        } else if (status == STATUS_FAILED) {
            setText("!");
            setTextColor(Color.RED);
            setVisibility(VISIBLE);
        } else {
            // Text and color are left as they were; the next sending or failed status sets them
            // again.
            setVisibility(GONE);
        }
    }
}
