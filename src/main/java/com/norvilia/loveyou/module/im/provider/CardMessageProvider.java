/*
 * Renders a task-card chat message as a list row. Each row view gets a CardWidget added inside it,
 * and both are kept in a CardHolder stored as the view's tag. Each bind converts the raw Message
 * and picks the bubble background and padding by whether the sender is the current user. It then
 * hands the message to the widget and routes clicks on the holder's content view to the widget.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.input.card.widget.CardWidget;
import com.norvilia.loveyou.utils.ScreenUtils;

public class CardMessageProvider extends ItemProvider<IMCardMessage> {


    public CardMessageProvider(Context context, UIMessage uiMessage) {
        super(context, uiMessage);
    }

    @Override
    public IMCardMessage messageTo(Message message) {
        return MessageUtils.messageToIMCardMessage(message);
    }

    @Override
    public Spannable getContentSummary(Message message) {
        // The summary is the same fixed label for every card message; the message content is not
        // read.
        return new SpannableString("[情侣任务卡]");
    }

    @Override
    public View onCreateView(Context context, ViewGroup container) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_provider_card_item2, container, false);
        CardWidget cardWidget = new CardWidget(context);
        // The inflated root must be a ViewGroup, since the widget's view is added directly to it
        // and the root also serves as the holder's content view.
        ViewGroup cardWidgetContainer = (ViewGroup) rootView;
        cardWidgetContainer.addView(cardWidget.getView());
        rootView.setTag(new CardHolder(rootView,cardWidget));
        return rootView;
    }

    @Override
    public void onBindView(View view, int position, Message message) {
        IMCardMessage imCardMessage = messageTo(message);
        CardHolder holder = (CardHolder)view.getTag();
        // Messages sent by the current user get the right-side bubble with 1dp left and 7dp right
        // padding; all others get the left bubble with the padding mirrored.
        if(LeanIM.getInstance().selfUid().equals(imCardMessage.getFrom())){
            holder.contentView.setBackgroundResource(R.drawable.lean_im_conversation_content_bg_right_white);
            holder.contentView.setPadding(ScreenUtils.dpToPx(1.0F), 0, ScreenUtils.dpToPx(7.0F), 0);
        }else{
            holder.contentView.setBackgroundResource(R.drawable.lean_im_conversation_content_bg_left);
            holder.contentView.setPadding(ScreenUtils.dpToPx(7.0F), 0, ScreenUtils.dpToPx(1.0F), 0);
        }
        holder.cardWidget.setData(imCardMessage);
        // A new listener replaces the previous one on each bind, so a reused row opens the card it
        // currently shows.
        getEventView(view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                holder.cardWidget.onCardClick();
            }
        });
    }

    @Override
    public View getEventView(View view){
        // Falls back to the passed view when its tag is not a CardHolder; for rows built by
        // onCreateView the holder's content view is the root itself.
        View eventView = view;
        if(view.getTag() instanceof CardHolder){
            CardHolder holder = (CardHolder)view.getTag();
            if(holder!=null){
                eventView = holder.contentView;
            }
        }
        return eventView;
    }


    static class CardHolder {
        public View contentView;
        public CardWidget cardWidget;

        public CardHolder(View view,CardWidget cardWidget) {
            this.contentView = view;
            this.cardWidget = cardWidget;
        }
    }
}
