/*
 * Shows a location message as a padded text bubble with the address, at most 240dp wide. The view
 * is built once per row; each bind parses the row's JSON again and sets the text and the
 * background for the sender's side.
 */
package com.dalriria.leankit.ui.provider.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.dalriria.leankit.util.Utils;
import com.norvilia.loveyou.R;

/** The address of a location message. */
public class LocationItemProvider extends ItemProvider<IMLocationMessage> {

    public LocationItemProvider(Context context, UIMessage message) {
        super(context, message);
    }

    @Override
    public IMLocationMessage messageTo(Message message) {
        return MessageUtils.messageToIMLocationMessage(message);
    }

    @Override
    public View onCreateView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        int pad = Utils.dp2px(context, 10);
        text.setPadding(pad, pad, pad, pad);
        text.setMaxWidth(Utils.dp2px(context, 240));
        return text;
    }

    @Override
    public void onBindView(View view, int position, Message message) {
        TextView text = (TextView) view;
        IMLocationMessage m = messageTo(message);
        // A row that does not parse shows empty text instead of the previous row's address.
        text.setText(m == null ? "" : m.getAddress());
        // The background is set on every bind because a recycled view may be reused for a message
        // from the other side.
        text.setBackgroundResource(LeanIM.getInstance().selfUid().equals(message.getFrom())
                ? R.drawable.selector_lean_im_conversation_bg_right : R.drawable.selector_lean_im_conversation_bg_left);
    }
}
