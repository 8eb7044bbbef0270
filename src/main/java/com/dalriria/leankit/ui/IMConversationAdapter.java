/*
 * Adapts an in-memory list of stored Message rows to a list view. View types come from
 * ProviderFactory: each registered message type has its own index, and one extra index covers
 * types that nobody registered. Rows are recycled only among rows of the same type, so a recycled
 * view always holds a matching provider. newView builds the shared row frame with a fresh
 * provider. bindView sets the side, avatar and send status, lets the provider draw the content,
 * then calls onObserverView. Only the collection methods change the list, and each one notifies
 * the view.
 */
package com.dalriria.leankit.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.engine.imageloader.IMImageLoader;
import com.dalriria.leankit.engine.imageloader.ImgOpt;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.user.IMUser;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.factory.ProviderFactory;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.ui.widget.LeanImageView;
import com.dalriria.leankit.ui.widget.SendStatusView;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Chat rows over stored messages, oldest first: avatar on the sender's side, the content drawn by
 * the provider registered for the message type, and the send state of own messages.
 */
public abstract class IMConversationAdapter extends BaseAdapter {
    private final Context context;
    private final List<Message> messages = new ArrayList<>();

    public IMConversationAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Called last in bindView, after the provider has bound the content, so a subclass can adjust
     * the finished row.
     */
    public abstract void onObserverView(ViewHolder holder, int position, Message message);

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing, and getItemViewType and newView
        // treat that as an unregistered type.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted before or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One slot per registered type plus one for unknown types. With 3 registered types,
        // indexes 0 to 2 are theirs and 3 is the fallback, giving 4.
        return ProviderFactory.getTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Message m = (Message) getItem(position);
        // Must match the provider that newView picks, because a convertView is only handed back
        // for rows of the same view type.
        return ProviderFactory.indexOf(m == null ? null : m.getMessageType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries a provider for this type, so only new views are inflated
        // and get one.
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, (Message) getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup viewGroup) {
        // attachToRoot is false because the list attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.lean_im_item_conversation, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.row = (LinearLayout) view.findViewById(R.id.lean_im_row);
        holder.mLeftAvatar = (LeanImageView) view.findViewById(R.id.lean_im_left_avatar);
        holder.mRightAvatar = (LeanImageView) view.findViewById(R.id.lean_im_right_avatar);
        holder.sendStatus = (SendStatusView) view.findViewById(R.id.lean_im_send_status);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.lean_im_content);
        Message m = (Message) getItem(position);
        ItemProvider provider = ProviderFactory.create(context, m == null ? null : m.getMessageType());
        // Unregistered types get a placeholder text, which matches the extra view-type slot.
        holder.itemProvider = provider != null ? provider : new UnsupportedProvider(context);
        holder.contentView = holder.itemProvider.onCreateView(context, container);
        container.addView(holder.contentView);
        view.setTag(holder);
        return view;
    }

    protected void bindView(View view, int position, Message item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Own rows are found by comparing the signed-in id with the sender; a null sender never
        // matches, so that row is drawn as received.
        boolean self = LeanIM.getInstance().selfUid().equals(item.getFrom());
        holder.row.setGravity(self ? Gravity.END : Gravity.START);
        holder.mLeftAvatar.setVisibility(self ? View.GONE : View.VISIBLE);
        holder.mRightAvatar.setVisibility(self ? View.VISIBLE : View.GONE);
        IMUser user = MessageUtils.getUserFromMessage(item);
        String photo = user.getPhoto();
        // A photo starting with "http" loads as a URL; anything else, null included, is passed on
        // as a storage key.
        ImgOpt opt = photo != null && photo.startsWith("http") ? new ImgOpt().ofUrl(photo) : new ImgOpt().ofKey(photo);
        IMImageLoader.getInstance().displayImage(self ? holder.mRightAvatar : holder.mLeftAvatar, opt);
        // Received rows, and own rows with no stored status, are shown as STATUS_SENT.
        holder.sendStatus.setStatus(self && item.getStatus() != null ? item.getStatus() : MessageDbHelper.STATUS_SENT);
        holder.itemProvider.onBindView(holder.contentView, position, item);
        onObserverView(holder, position, item);
    }

    public void setCollection(Collection<Message> collection) {
        messages.clear();
        // A null collection just empties the list.
        if (collection != null) messages.addAll(collection);
        notifyDataSetChanged();
    }

    public void addCollection(Message[] items) {
        messages.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addCollection(int index, List<Message> items) {
        // Inserts before index, so index 0 puts the items ahead of all current rows; List.addAll
        // throws for an index outside 0 to getCount().
        messages.addAll(index, items);
        notifyDataSetChanged();
    }

    public int findPosition(String nativeMessageId) {
        for (int i = 0; i < messages.size(); i++) {
            // Returns the first match from a linear scan. Rows without a native id never match,
            // and a null argument finds nothing.
            if (messages.get(i).getNativeMessageId() != null && messages.get(i).getNativeMessageId().equals(nativeMessageId)) {
                return i;
            }
        }
        return -1;
    }

    public void remove(int position) {
        // Removes by position, not by object.
        messages.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Kept as the row view's tag, so bindView reaches the parts without calling findViewById
     * again.
     */
    public static class ViewHolder {
        public ItemProvider itemProvider;
        public View contentView;
        public LeanImageView mLeftAvatar;
        public LeanImageView mRightAvatar;
        public SendStatusView sendStatus;
        LinearLayout row;
    }

    /** Rows of a type this app version cannot draw. */
    private static class UnsupportedProvider extends ItemProvider<IMCustomMessage> {
        UnsupportedProvider(Context context) {
            super(context, new UIMessage(0));
        }

        @Override
        public IMCustomMessage messageTo(Message message) {
            return MessageUtils.messageToCustomMessage(message);
        }

        @Override
        public View onCreateView(Context context, ViewGroup group) {
            TextView text = new TextView(context);
            text.setText(R.string.lean_im_unsupported);
            return text;
        }

        /**
         * The placeholder text is fixed when the view is created, so binding has nothing to
         * update.
         */
        @Override
        public void onBindView(View view, int position, Message message) {
        }
    }
}
