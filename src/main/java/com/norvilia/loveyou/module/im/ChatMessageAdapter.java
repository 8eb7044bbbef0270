/*
 * Backs a chat screen's message list. It extends the library conversation adapter so each row gets
 * long-press actions (copy, collect, delete), avatar taps that open a user dialog, and a resend
 * prompt on failed outgoing messages. onObserverView is the per-row hook that attaches these
 * handlers, and it picks the self or other branch by comparing the sender with the current user.
 * With no messages the adapter still reports one row and inflates an empty-state layout for it.
 * Transcript mode is set to always-scroll before data lands and turned off by a delayed callback
 * from notifyDataSetChanged, so setListView must be called before data is set or refreshed.
 */
package com.norvilia.loveyou.module.im;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.user.IMUser;
import com.dalriria.leankit.ui.IMConversationAdapter;
import com.dalriria.leankit.ui.widget.SendStatusView;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.im.action.ImActionPopup;
import com.norvilia.loveyou.module.im.action.ZoneMessageRecorder;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.listview.ConversationListView;
import com.norvilia.loveyou.utils.ClipboardUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.Collection;

public class ChatMessageAdapter extends IMConversationAdapter {

    private ConversationListView listView;
    /**
     * Receives the row count after each refresh. It may stay null, in which case it is skipped.
     */
    private DataListAdapter.ItemCountListener countListener;

    /**
     * Marks the placeholder row. -1 is also the value ListView treats as a view type it does not
     * recycle.
     */
    private final int emptyViewType = -1;
    /**
     * Runs the delayed post-refresh callback and is cleared in clear().
     */
    private SafeHandler uiHandler = new SafeHandler();
    private ZoneMessageRecorder messageCollector;
    /**
     * Looked up once from the group cache in the constructor by conversation id, so it may be null
     * when the conversation is not a cached group.
     */
    private Group group;
    private String conversationId;


    public ChatMessageAdapter(Context context,String conversationId) {
        super(context);
        messageCollector =  new ZoneMessageRecorder(context);
        this.conversationId = conversationId;
        group = GroupCache.getInstance(context).findByGroupId(conversationId);
    }

    /**
     * Called for each bound message row. Action handlers are attached for every row, then avatar
     * handlers are attached according to the sender.
     */
    @Override
    public void onObserverView(ViewHolder holder, int position, Message message) {
        Log.i("MessageSR","onObserverView:"+message);

        Log.i("IMListAdapter", "position:" + position);
        bindMessageActions(holder, position, message);
        // Messages sent by the logged-in user get the right-hand avatar and resend handling. All
        // others get only the left avatar handler.
        if (UserSession.getUserId().equals(message.getFrom()))
            bindSelfMessage(holder, position, message);
        else
            bindOtherMessage(holder, position, message);
    }

    /**
     * The touch listener stores a copy of each event in the row's extras. This lets the
     * long-click, which carries no coordinates, place the popup at the finger.
     */
    private void bindMessageActions(final ViewHolder holder, int position, final Message message) {
        // keep the last touch so the long-press popup can open at the finger's position
        holder.itemProvider.getEventView(holder.contentView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                holder.itemProvider.getExtra().putParcelable("event", MotionEvent.obtain(motionEvent));
                // Returning false leaves the event unconsumed, so the view's own long-press
                // detection still runs.
                return false;
            }
        });
        holder.itemProvider.getEventView(holder.contentView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                float x = 0, y = 0;
                final ImActionPopup popup = new ImActionPopup((BaseActivity) getContext());
                // If no touch was recorded, the popup opens at 0,0.
                MotionEvent event = holder.itemProvider.getExtra().getParcelable("event");
                if (event != null) {
                    x = event.getRawX();
                    y = event.getRawY();
                    // Replaying the stored event as a cancel ends the gesture on the view.
                    // Together with setPressed(false) below, this clears the pressed highlight
                    // while the popup is open.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(event);
                }
                // The collect action gets a flag that is true only when the message has a
                // non-empty server message id. Copy and delete are added without a flag.
                popup.addAction(R.id.operation_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventAgent.logEvent("IM_FUNC_COPY2");
                        ClipboardUtils.copyToClipboard(getContext(), holder.itemProvider.getContentSummary(message).toString());
                        popup.dismiss();
                    }
                })
                .addAction(R.id.operation_collect, !StringUtils.isEmptyOrNull(message.getMessageId()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventAgent.logEvent("IM_FUNC_COLLECT_SUCCESS2");
                        messageCollector.record(message, conversationId);
                        popup.dismiss();
                    }
                })
                .addAction(R.id.operation_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database row is deleted first, and the in-memory list is then
                        // searched by the same native id. If the message is not in the list (-1),
                        // only the database deletion happens: there is no refresh and no delete
                        // event is logged.
                        MessageDbHelper dao = MessageDbHelper.getInstance(getContext());
                        dao.deleteMessageByNativeMessageId(message.getNativeMessageId());
                        int pos = findPosition(message.getNativeMessageId());
                        if (pos != -1) {
                            remove(pos);
                            notifyDataSetChanged();
                            EventAgent.logEvent("IM_FUNC_DELETE_SUCCESS2");
                        }
                        popup.dismiss();
                    }
                })
                .showAt(x, y);
                view.setPressed(false);
                return true;
            }
        });

    }

    private void bindSelfMessage(ViewHolder holder, int position, Message message) {

        // Sender info is resolved at bind time and captured by the avatar click handler.
        final IMUser user = MessageUtils.getUserFromMessage(message);
        holder.mRightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UserInfoDialog(getContext()).setGroup(GroupCache.getInstance(getContext()).findByGroupId(conversationId)).loadFriend(user.getUserId()).setGroup(group).show();
            }
        });
        // The status is read when the row is bound, so only rows already showing failure get the
        // resend dialog. Other rows have the listener removed because a recycled view may still
        // carry one from a failed message.
        if (holder.sendStatus.getStatus() == SendStatusView.STATUS_FAILED) {
            holder.sendStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setMessage("是否重发?").setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).setSureButtonRes(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming converts the stored message back to a custom message and
                            // sends it to its own conversation, with no callback.
                            LeanIM.getInstance().sendMessageToConversation(message.getConversationId(), MessageUtils.messageToCustomMessage(message), null);
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        } else {
            holder.sendStatus.setOnClickListener(null);
        }

    }

    private void bindOtherMessage(ViewHolder holder, int position, Message message) {
        final IMUser user = MessageUtils.getUserFromMessage(message);
        holder.mLeftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UserInfoDialog(getContext()).loadFriend(user.getUserId()).setGroup(group).show();
            }
        });
    }

    /**
     * Forces a jump to the last row on the next layout. The refresh also schedules transcript mode
     * to be turned off again.
     */
    public void scrollToBottom() {

        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        notifyDataSetChanged();
    }

    public void setListView(ConversationListView listView) {
        this.listView = listView;
    }

    @Override
    protected void bindView(View view, int position, final Message item) {
        // The placeholder row has nothing to bind, so the superclass binding is skipped for it.
        if (getItemViewType(position) != emptyViewType) {
            super.bindView(view, position, item);
        }
    }

    @Override
    public void clear() {
        // The handler is cleared before the data, so a pending post-refresh callback from an
        // earlier notifyDataSetChanged does not run afterwards.
        uiHandler.clearAll();
        super.clear();
    }

    @Override
    public int getCount() {
        // at least one row, shown as the empty view when there are no messages
        return Math.max(1, super.getCount());


    }

    @Override
    public int getItemViewType(int position) {
        // Uses the real message count, not getCount(), which is never below 1. With zero messages,
        // the single row at position 0 becomes the empty type.
        int count = super.getCount();
        if (count == 0) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {

        // Reserves one slot beyond the superclass's row types.
        return super.getViewTypeCount() + 1;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup) {
        // Despite its name, this holds a view type. The empty type inflates the empty-state layout
        // instead of a message row.
        int count = getItemViewType(position);
        if (count == emptyViewType)
            return LayoutInflater.from(context).inflate(R.layout.status_empty_for_im, viewGroup, false);

        return super.newView(context, position, viewGroup);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After 20 ms the listener gets getCount(), so an empty list reports 1, and transcript
        // mode is disabled so later refreshes stop pulling to the bottom. For example,
        // setCollection switches to always-scroll, the list lays out at the last message, and 20
        // ms after the refresh the user can scroll freely again.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countListener != null)
                    countListener.onCountChanged(getCount());
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            }
        }, 20);

    }

    @Override
    public void setCollection(Collection<Message> collection) {
        // Set before the collection is stored, so the layout that follows the new data lands on
        // the last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        super.setCollection(collection);
    }
}
