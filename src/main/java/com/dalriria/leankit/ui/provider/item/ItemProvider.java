package com.dalriria.leankit.ui.provider.item;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.ui.model.UIMessage;

/**
 * Draws the content of one chat row of one message type. One provider per row, so it may keep
 * per-row state (and its extras bundle).
 */
public abstract class ItemProvider<T extends IMCustomMessage> {
    private final Context context;
    private final UIMessage uiMessage;
    private final Bundle extra = new Bundle();

    public ItemProvider(Context context, UIMessage message) {
        this.context = context;
        this.uiMessage = message;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtra() {
        return extra;
    }

    public abstract T messageTo(Message message);

    /** Plain text of the message (copy, notifications). */
    public Spannable getContentSummary(Message message) {
        return new SpannableString("");
    }

    public abstract View onCreateView(Context context, ViewGroup group);

    public abstract void onBindView(View view, int position, Message message);

    /** The view that takes the row's taps and long presses. */
    public View getEventView(View view) {
        return view;
    }
}
