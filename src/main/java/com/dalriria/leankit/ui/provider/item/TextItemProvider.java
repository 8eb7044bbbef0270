/*
 * Shows a text message as a padded 16sp bubble up to 240dp wide. The TextView keeps a ViewHolder
 * in its own tag, and onBindView reaches the text only through that tag, so the view it binds must
 * come from onCreateView.
 */
package com.dalriria.leankit.ui.provider.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.dalriria.leankit.util.Utils;
import com.norvilia.loveyou.R;

public class TextItemProvider extends ItemProvider<IMTextMessage> {

    public TextItemProvider(Context context, UIMessage message) {
        super(context, message);
    }

    @Override
    public IMTextMessage messageTo(Message message) {
        return MessageUtils.messageToIMTextMessage(message);
    }

    @Override
    public View onCreateView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        int pad = Utils.dp2px(context, 10);
        text.setPadding(pad, pad, pad, pad);
        // setTextSize with one argument is in sp.
        text.setTextSize(16);
        text.setMaxWidth(Utils.dp2px(context, 240));
        // This tag is on the content view, not the row, so it does not clash with the adapter's
        // holder on the row view.
        text.setTag(new ViewHolder(text));
        return text;
    }

    @Override
    public void onBindView(View view, int position, Message message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        IMTextMessage text = messageTo(message);
        // A row that does not parse shows an empty bubble instead of stale text.
        holder.contentText.setText(text == null ? "" : text.getText());
        // Set on every bind, because the same view may show own and received messages in turn.
        holder.contentText.setBackgroundResource(LeanIM.getInstance().selfUid().equals(message.getFrom())
                ? R.drawable.selector_lean_im_conversation_bg_right : R.drawable.selector_lean_im_conversation_bg_left);
    }

    public static class ViewHolder {
        public TextView contentText;

        public ViewHolder(TextView contentText) {
            this.contentText = contentText;
        }
    }
}
