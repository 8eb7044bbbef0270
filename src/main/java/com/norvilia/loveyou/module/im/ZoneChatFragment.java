package com.norvilia.loveyou.module.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.IMConversationGetListener;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.im.cache.MessageDaoWrapper;
import com.norvilia.loveyou.module.im.dispatch.MessageDispatcher;
import com.norvilia.loveyou.module.im.dispatch.MessageInterceptor;
import com.norvilia.loveyou.module.im.util.ReadReceiptSender;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.ui.listview.ConversationListView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Chat list for one group on the zone home screen. It loads stored messages in pages of 20 and
 * appends live messages from the dispatcher. It also keeps the unread badge and read receipts in
 * step with whether this chat is on screen.
 */
public class ZoneChatFragment extends BaseFragment {

    private static String TAG = ZoneChatFragment.class.getSimpleName();

    private String groupId;
    private ConversationListView listView;
    private ChatMessageAdapter chatAdapter;

    private AVIMConversation conversation;

    /**
     * Set when a live message arrives while the fragment is finishing or destroyed, so that
     * onResume reloads the newest page. Every load clears it.
     */
    private boolean pendingRefresh = false;

    /**
     * A timestamp of 0 with a null id loads the newest page and replaces the list. Any other pair
     * is the oldest message shown, and the page before it is put on top. For example, 20 older
     * rows go in above, and the list keeps the same row on screen.
     */
    private void loadMessages(final long timestamp, final String nativeMessageId) {
        pendingRefresh = false;
        fetchConversation(new IMConversationGetListener() {
            @Override
            public void onGet(final AVIMConversation conversation) {
                if (conversation != null) {
                    Log.i(TAG, "ConversationId= " + conversation.getConversationId());
                    new LifecycleAsyncTask<Void, List<Message>>(ZoneChatFragment.this) {
                        @Override
                        public List<Message> runInBackground(Void... params) {
                            // The fragment can be torn down between scheduling and running.
                            // Returning null here makes onSuccess return without touching the
                            // adapter.
                            if (ZoneChatFragment.this.isFinishingOrDestroyed()) {
                                return null;
                            }
                            return MessageDaoWrapper.getInstance(ZoneChatFragment.this.getActivity())
                                    .loadConversationMessages(conversation.getConversationId(), timestamp, nativeMessageId, 20);
                        }

                        @Override
                        public void onSuccess(List<Message> result) {
                            // An empty page is dropped. A first load with no messages leaves the
                            // adapter as it is, and load-more at the top changes nothing.
                            if (ZoneChatFragment.this.isFinishingOrDestroyed() || chatAdapter == null || result == null || result.size() == 0) {
                                return;
                            }
                            if (timestamp == 0) {
                                chatAdapter.setCollection(result);
                            } else {
                                // Remembers the position by the number of rows about to be
                                // inserted above, so the visible row stays put after the insert.
                                listView.rememberPosition(result.size());
                                chatAdapter.addCollection(0, result);
                                listView.restorePosition();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // No conversation exists yet for the group. This creates one, then fetches
                    // again with no listener, which caches it and registers the live listener but
                    // loads no messages.
                    LeanIM.getInstance().createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(AVIMConversation avimConversation, AVIMException e) {
                            Log.i(TAG, "createGroupConversation " + avimConversation);
                            if (avimConversation != null) {
                                fetchConversation(null);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Looks up the conversation once and caches it in the field; later calls answer from the
     * cache. The listener gets null when the lookup yields nothing or an empty id. The cache then
     * stays empty, so the next call looks again.
     */
    private void fetchConversation(final IMConversationGetListener listener) {
        if (conversation == null) {
            LeanIM.getInstance().getConversationByGroupId(groupId, new IMConversationGetListener() {
                @Override
                public void onGet(AVIMConversation avimConversation) {
                    Log.i(TAG, "getConversationBySignId " + avimConversation);
                    if (avimConversation != null && !StringUtils.isEmptyOrNull(avimConversation.getConversationId())) {
                        // The message listener and read state are set up only on the lookup that
                        // fills the cache. Later calls take the cached branch.
                        conversation = avimConversation;
                        registerMessageListener();
                        updateReadState();
                    }
                    if (listener != null) {
                        listener.onGet(conversation);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onGet(conversation);
            }
        }
    }

    /**
     * Called from onCreate, before any view exists. A refresh broadcast reloads the newest page
     * and replaces the list.
     */
    private void registerReceivers() {
        /* Register broadcast receivers here */
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMessages(0, null);
            }
        }, new String[]{"ACTION_REFRESH_IM"});
    }

    /**
     * The interceptor is named by conversation id, and onDestroy unregisters by that same id.
     */
    private void registerMessageListener() {
        MessageDispatcher.register(new MessageInterceptor() {

            @Override
            public String getName() {
                return conversation.getConversationId();
            }

            @Override
            public boolean intercept(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // Flags a reload for onResume instead of touching views that may be gone.
                if (isFinishingOrDestroyed()) {
                    pendingRefresh = true;
                    return false;
                }
                Message dbMessage = MessageDbHelper.getInstance(getActivity()).queryMessageByMessageId(message.getMessageId());

                // Messages with hide equal to 1 are neither shown nor counted in the return value.
                if (!dbMessage.getHide().equals(1)) {
                    // The list is at the bottom when the last visible row is one of the last two,
                    // and only then does it scroll to follow the new message. For example, with 30
                    // rows and index 28 visible, 28 >= 28, so it follows.
                    boolean atBottom = listView.getLastVisiblePosition() >= listView.getCount() - 2;
                    if (atBottom) {
                        chatAdapter.addCollection(new Message[]{dbMessage});
                        refreshMessageList();
                    } else {
                        chatAdapter.addCollection(new Message[]{dbMessage});
                    }
                }
                updateReadState();
                // True only for a shown message of the current group while the parent fragment is
                // visible.
                boolean shouldIntercept = !dbMessage.getHide().equals(1) && groupId != null && groupId.equals(UserSession.getCurrentGroupId()) && !getParentFragment().isHidden();
                return shouldIntercept;
            }
        });
    }

    /**
     * Off screen means hidden or not the current group. In that case the parent badge shows the
     * cached unread count, or 0 if the group is not cached, and nothing is marked read. On screen,
     * unread state is cleared in the background and the badge is set to 0.
     */
    private void updateReadState() {
        if (isHidden() || groupId == null || !groupId.equals(UserSession.getCurrentGroupId())) {
            Group group = GroupCache.getInstance(getActivity()).findByGroupId(groupId);
            if (group != null) {
                if (getZoneHomeParent() != null) {
                    getZoneHomeParent().setChatUnreadCount(group.getIm_unread().intValue());
                }
            } else {
                if (getZoneHomeParent() != null) {
                    getZoneHomeParent().setChatUnreadCount(0);
                }
            }
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Cache reads and database writes run on a background thread.
                final Group group = GroupCache.getInstance(getActivity()).findByGroupId(groupId);
                // Checked before the count is zeroed below, so the receipt broadcast goes out only
                // when something was unread. It is posted after 300 ms.
                if (group != null && group.getIm_unread().intValue() > 0) {
                    postDelayedSafe(new Runnable() {
                        @Override
                        public void run() {
                            HashSet<String> groupIdSet = new HashSet<String>();
                            groupIdSet.add(groupId);
                            Intent intent = new Intent("ACTION_IM_MESSAGE_RECEIPT");
                            intent.putExtra("group_id_set", groupIdSet);
                            sendBroadcastSafe(intent);
                        }
                    }, 300);
                }
                if (conversation != null) {
                    MessageDbHelper.getInstance(getActivity()).setMessageReadByConversationId(conversation.getConversationId());
                    if (group != null) {
                        group.setIm_unread(0);
                        GroupCache.getInstance(getActivity()).saveGroup(group);
                    }
                    ReadReceiptSender.sendReadReceiptById(getActivity(), conversation.getConversationId());
                }
            }
        });
        // The badge is cleared at once, without waiting for the background work.
        if (getZoneHomeParent() != null) {
            getZoneHomeParent().setChatUnreadCount(0);
        }
    }

    private ZoneHomeFragment getZoneHomeParent() {
        return getParentFragment() instanceof ZoneHomeFragment ? (ZoneHomeFragment) getParentFragment() : null;
    }

    public void refreshMessageList() {
        chatAdapter.scrollToBottom();
    }

    /**
     * Padding is applied only when it is smaller than the root view's height. For example, with a
     * height of 1200, a padding of 1300 is ignored and the old padding stays.
     */
    public void setBottomPadding(final int bottomPadding) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        View rootView = findViewTyped(R.id.root_view);
        if (bottomPadding < rootView.getHeight()) {
            rootView.setPadding(0, 0, 0, bottomPadding);
        }
    }

    public void onMessageSent(Message message) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        EventAgent.logEvent("IM_SEND_MESSAGE_SUCCESS2");
        Logger.logDebugTagged(TAG, "sendChatMessage:" + message);
        chatAdapter.addCollection(new Message[]{message});
        refreshMessageList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below is keyed on the "group_id" argument.
        groupId = getArguments().getString("group_id");
        listView = findViewTyped(android.R.id.list);
        listView.setLoadCallBack(new LoadCallback() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {
                // Item 0 is the oldest message shown; its timestamp and native id anchor the older
                // page. When item 0 is null, the newest page is loaded instead. The load runs 500
                // ms after the pull.
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        Message oldestMessage = (Message) chatAdapter.getItem(0);
                        if (oldestMessage != null) {
                            loadMessages(oldestMessage.getTimestamp(), oldestMessage.getNativeMessageId());
                        } else {
                            loadMessages(0, null);
                        }
                    }
                }, 500);
            }
        });
        // The adapter must exist before the first load, because onSuccess drops results while
        // chatAdapter is null.
        chatAdapter = new ChatMessageAdapter(getActivity(), groupId);
        chatAdapter.setListView(listView);
        listView.setAdapter(chatAdapter);
        loadMessages(0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_zone_chat_view);
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Nothing was registered if the conversation never resolved.
        if (conversation != null) {
            MessageDispatcher.unregister(conversation.getConversationId());
        }
        if (chatAdapter != null) {
            chatAdapter.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing to sync until the conversation resolves. fetchConversation calls updateReadState
        // itself when it does.
        if (groupId == null || conversation == null) {
            return;
        }
        updateReadState();
        if (getZoneHomeParent() != null) {
            getZoneHomeParent().setChatInputHidden(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on live messages that arrived while the fragment was finishing or destroyed.
        if (pendingRefresh) {
            loadMessages(0, null);
        }
    }
}
