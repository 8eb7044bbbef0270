/*
 * Shows a GIF emoji chat message as a list row. onCreateView inflates the row and stores a
 * GifEmojiHolder in its tag. onBindView converts the raw Message and loads the GIF into the
 * holder's image view through ImageLoader, using the holder's lastContent to skip repeat loads.
 * The summary shows the GIF's name, and touch events go to the image view rather than the whole
 * row.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.model.message.IMGifEmojiMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import pl.droidsonroids.gif.GifImageView;
import com.norvilia.loveyou.utils.StringUtils;

public class GifEmojiMessageProvider extends ItemProvider<IMGifEmojiMessage> {


    private String lastContent;



    public GifEmojiMessageProvider(Context context, UIMessage uiMessage) {
        super(context, uiMessage);
    }

    @Override
    public IMGifEmojiMessage messageTo(Message message) {
        return MessageUtils.messageToIMGifEmojiMessage(message);
    }

    @Override
    public Spannable getContentSummary(Message message) {
        IMGifEmojiMessage emojiMessage = messageTo(message);
        // Falls back to the fixed "[GIF]" label when the message carries no GIF name; a message
        // whose GIF name is "hug" is summarised as "hug".
        String content = "[GIF]";
        if(!StringUtils.isEmpty(emojiMessage.getGif_name())){
            content = emojiMessage.getGif_name();
        }
        return new SpannableString(content);
    }

    @Override
    public View onCreateView(Context context, ViewGroup container) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_provider_gif_emoji_item,container,false);
        rootView.setTag(new GifEmojiHolder(rootView));
        return rootView;
    }


    @Override
    public void onBindView(View view, int position, Message message) {
        IMGifEmojiMessage imGifEmojiMessage = messageTo(message);
        // The tag cast relies on the view having been built by onCreateView.
        GifEmojiHolder holder = (GifEmojiHolder)view.getTag();
        // The load is skipped when this message's extra string equals the one bound last to this
        // row, so binding the same message again does not restart the GIF.
        if(!imGifEmojiMessage.getExtraStr().equals(holder.lastContent)){
            holder.lastContent = imGifEmojiMessage.getExtraStr();
            ImageLoader.getInstance().loadGif(holder.gifView, imGifEmojiMessage.getGif());
        }
    }


    @Override
    public View getEventView(View view){
        // A view whose tag is not a GifEmojiHolder is returned as it is.
        View eventView = view;
        if(view.getTag() instanceof GifEmojiHolder){
            GifEmojiHolder holder = (GifEmojiHolder)view.getTag();
            if(holder!=null){
                eventView = holder.gifView;
            }
        }
        return eventView;
    }

    static class GifEmojiHolder {
        public View rootView;
        public GifImageView gifView;
        /**
         * Extra string of the message last bound to this row, compared on each bind; it is null
         * until the first bind, so the first bind loads the GIF.
         */
        public String lastContent;

        public GifEmojiHolder(View rootView){
            this.rootView = rootView;
            this.gifView = (GifImageView)rootView.findViewById(R.id.gifview);
        }

    }
}
