/*
 * Shows one card message as a view. setData keeps the card and fills the logo and text. The kept
 * card then drives isOthers and onCardClick, which opens TaskListActivity for its conversation
 * only when the context is an Activity.
 */
package com.norvilia.loveyou.module.im.input.card.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.input.card.CardTypeLogos;
import com.norvilia.loveyou.module.im.input.card.list.TaskListActivity;

/**
 * A task card: the type's logo and the task text. A tap opens the chat's task history.
 */
public class CardWidget {

    private final Context context;
    private final View view;
    private IMCardMessage card;

    public CardWidget(Context context) {
        this.context = context;
        // Inflated without a parent; the caller adds getView() to its own layout.
        this.view = LayoutInflater.from(context).inflate(R.layout.item_card_widget_chat, null);
    }

    public View getView() {
        return view;
    }

    public void setData(IMCardMessage card) {
        this.card = card;
        int type = card.getTaskType();
        ImageView logo = (ImageView) view.findViewById(R.id.card_logo);
        // Types from 1 to the logo count map to index type-1, and any other type falls back to the
        // first logo. With five logos, type 3 uses index 2, while type 0 or 6 uses index 0.
        logo.setImageResource(CardTypeLogos.logoResIds[type >= 1 && type <= CardTypeLogos.logoResIds.length ? type - 1 : 0]);
        ((TextView) view.findViewById(R.id.card_content)).setText(card.getContent());
    }

    public void onCardClick() {
        if (card != null && context instanceof Activity) {
            TaskListActivity.start((Activity) context, card.getConversationId());
        }
    }

    /** The task is the other one's when it was sent by someone else. */
    public boolean isOthers() {
        // False before any setData.
        return card != null && !LeanIM.getInstance().selfUid().equals(card.getFrom());
    }
}
