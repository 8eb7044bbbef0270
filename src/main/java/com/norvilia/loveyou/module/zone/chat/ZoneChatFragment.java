/*
 * Shows a group's chat messages from the local message store and keeps the list live.
 * onActivityCreated reads "group_id" from the arguments, builds the adapter and loads the newest
 * page of 20. Each load goes through getConversation, which looks the conversation up once, caches
 * it and registers a filter that appends incoming messages; if none exists, LeanIM is asked to
 * create one. Pulling to load prepends older pages while keeping the scroll position.
 * updateUnreadCount either marks the chat read or hands the stored unread count to the parent
 * ZoneHomeFragment, depending on whether the chat is visible and belongs to the current group.
 */
package com.norvilia.loveyou.module.zone.chat;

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
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullRefreshCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.dao.GroupDaoManager;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.app.base.FragmentAsyncTask;
import com.norvilia.loveyou.module.im.MessageAdapter;
import com.norvilia.loveyou.module.im.data.MessageRepository;
import com.norvilia.loveyou.module.im.receiver.ImMessageFilter;
import com.norvilia.loveyou.module.im.receiver.ImMessageRegistry;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.ui.listview.ConversationListView;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.util.HashSet;
import java.util.List;

public class ZoneChatFragment extends BaseFragment {

    private static String LOG_TAG = ZoneChatFragment.class.getSimpleName();


    private ConversationListView conversationListView;
    private MessageAdapter messageAdapter;
    private String groupId;

    /**
     * Null until the first lookup returns a conversation; after that getConversation answers from
     * this field without asking LeanIM again.
     */
    private AVIMConversation conversation;

    /**
     * A maxTimestamp of 0 loads the newest page and replaces the list. Any other value loads the
     * page before that timestamp and native message id and puts it in front of the current rows.
     */
    private void loadMessages(final long maxTimestamp, final String nativeMessageId) {
        getConversation(new IMConversationGetListener() {
            @Override
            public void onGet(final AVIMConversation avimConversation) {
                if (avimConversation != null) {
                    Log.i(LOG_TAG, "ConversationId= " + avimConversation.getConversationId());
                    new FragmentAsyncTask<Void, List<Message>>(ZoneChatFragment.this) {

                        @Override
                        public List<Message> runInBackground(Void... params) {
                            // If the fragment is no longer usable, the result is null, and
                            // onResult then returns without touching the list.
                            if (ZoneChatFragment.this.isInvalid()) {
                                return null;
                            }
                            return MessageRepository.getInstance(ZoneChatFragment.this.getActivity()).queryMessages(avimConversation.getConversationId(), maxTimestamp, nativeMessageId, 20);
                        }

                        @Override
                        public void onResult(List<Message> messages) {
                            if (ZoneChatFragment.this.isInvalid()) {
                                return;
                            }
                            // An empty page leaves the list as it is, for example when there are
                            // no older messages left.
                            if (messageAdapter == null || messages==null || messages.size() == 0) {
                                return;
                            }
                            if (maxTimestamp == 0) {
                                messageAdapter.setCollection(messages);
                            } else {
                                // The position is saved using the number of rows about to be
                                // added, then restored after they are inserted at index 0, so the
                                // rows the user was reading stay in place.
                                int[] pos = conversationListView.saveScrollPosition(messages.size());
                                messageAdapter.addCollection(0, messages);
                                if (pos != null) {
                                    conversationListView.restoreScrollPosition(pos[0], pos[1]);
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // No conversation exists yet for this group. After it is created,
                    // getConversation(null) only caches it and registers the filter, with no
                    // listener.
                    LeanIM.getInstance().createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(final AVIMConversation avimConversation, AVIMException e) {
                            Log.i(LOG_TAG, "createGroupConversation " + avimConversation);
                            if (avimConversation != null) {
                                getConversation(null);
                            }

                        }
                    });
                }
            }
        });
    }

    private void getConversation(final IMConversationGetListener imConversationGetListener) {
        // Only the first successful call queries LeanIM. Later calls hand the cached conversation
        // straight to the listener.
        if (conversation == null) {
            LeanIM.getInstance().getConversationByGroupId(groupId, new IMConversationGetListener() {
                @Override
                public void onGet(AVIMConversation avimConversation) {
                    Log.i(LOG_TAG, "getConversationBySignId " + avimConversation);
                    conversation = avimConversation;
                    if (conversation != null) {
                        // The filter is registered under this conversation's id, which onDestroy
                        // later uses to remove it.
                        ImMessageRegistry.register(new ImMessageFilter() {

                            @Override
                            public boolean onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                                // The stored row for the incoming message is read from the
                                // database, and its hide flag decides whether the message is
                                // shown.
                                Message msg = com.dalriria.leankit.db.MessageDbHelper.getInstance(getContext()).queryMessageByMessageId(message.getMessageId());
                                if (!msg.getHide().equals(1)) {
                                    // Auto-scrolls only when the user is at or near the bottom.
                                    // With 50 rows, a last visible position of 48 meets 48 >= 48
                                    // and scrolls; 40 appends without scrolling.
                                    if (conversationListView.getLastVisiblePosition() >= conversationListView.getCount() - 2) {
                                        messageAdapter.addCollection(new Message[]{msg});
                                        scrollToBottomDelayed(20);
                                    } else {
                                        messageAdapter.addCollection(new Message[]{msg});
                                    }
                                }
                                updateUnreadCount();
                                // Returns true only for a shown message in the current group while
                                // the parent fragment is visible; otherwise it returns false.
                                return !(msg.getHide().equals(1) || groupId == null || !groupId.equals(AppConfig.getCurrentGroupId()) || (getParentFragment().isHidden()));
                            }

                            @Override
                            public String getConversationId() {
                                return ZoneChatFragment.this.conversation.getConversationId();
                            }
                        });
                        updateUnreadCount();
                    }
                    if (imConversationGetListener != null) {
                        imConversationGetListener.onGet(conversation);
                    }
                }
            });
        } else {
            if (imConversationGetListener != null) {
                imConversationGetListener.onGet(conversation);
            }
        }
    }

    /**
     * 更新未读数
     */
    private void updateUnreadCount() {
        // When the chat is hidden, has no group or is not the current group, the parent only shows
        // the stored unread count (0 if the group row is missing). Otherwise the chat is marked
        // read below.
        if (isHidden() || groupId == null || !groupId.equals(AppConfig.getCurrentGroupId())) {
            Group group = GroupDaoManager.getInstance(getActivity()).queryGroup(groupId);
            if (group != null) {
                if (getZoneHomeFragment() != null) {
                    getZoneHomeFragment().setUnreadCount(group.getIm_unread());
                }
            } else {
                if (getZoneHomeFragment() != null) {
                    getZoneHomeFragment().setUnreadCount(0);

                }
            }
        } else {
            // The database work runs off the main thread.
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    final Group group = GroupDaoManager.getInstance(getActivity()).queryGroup(groupId);
                    if (group != null && group.getIm_unread() > 0) {
                        // A receipt broadcast with this group id under "group_id_set" is sent 300
                        // ms later, only when the group had unread messages.
                        postDelayed(new Runnable() {
                            @Override public void run() {
                                HashSet<String> set = new HashSet<>();
                                set.add(groupId);
                                Intent intent = new Intent("ACTION_IM_MESSAGE_RECEIPT");
                                intent.putExtra("group_id_set", set);
                                sendBroadcast(intent);
                            }
                        }, 300);

                    }
                    // All three callers reach this point only after conversation has been set, so
                    // the conversation id is available. The messages are marked read before the
                    // group's counter is reset to 0 and saved.
                    com.dalriria.leankit.db.MessageDbHelper.getInstance(getActivity()).setMessageReadByConversationId(conversation.getConversationId());
                    if (group != null) {
                        group.setIm_unread(0);
                        GroupDaoManager.getInstance(getActivity()).updateGroup(group);
                    }
                }
            });

            // The parent's badge is cleared at once, without waiting for the background task.
            if (getZoneHomeFragment() != null) {
                getZoneHomeFragment().setUnreadCount(0);
            }
        }
    }

    public void scrollToBottomDelayed(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (conversationListView != null) {
                    conversationListView.scrollToEnd();
                }
            }
        }, delayMillis);
    }


    /**
     * Sets the root view's bottom padding to the change in keyboard height. For example, going
     * from 0 to 700 px gives pad 700, and padding is set only when it differs from the current
     * value.
     */
    public void onKeyboardHeightChanged(int height, int newHeight) {
        if (isInvalid()) {
            return;
        }
        View rootView = findView(R.id.root_view);

        int pad = newHeight - height;

        if (rootView.getPaddingBottom() != pad) {
            rootView.setPadding(0, 0, 0, pad);
        }

        // Jumps to the newest message only for a change larger than 120 dp and when the list is
        // not mid-refresh.
        if (pad > ScreenUtils.dp2px(120.0F) && !conversationListView.isRefreshing()) {
            scrollToBottomDelayed(20);
        }
    }

    /**
     * Adds one message to the end of the list and always scrolls to it, whatever the current
     * scroll position.
     */
    public void appendMessage(Message message) {
        if (isInvalid()) {
            return;
        }
        Logger.d(LOG_TAG, "sendChatMessage:" + message);
        messageAdapter.addCollection(new Message[]{message});

        scrollToBottomDelayed(20);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationListView = findView(android.R.id.list);
        conversationListView.setLoadCallBack(new PullRefreshCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoad() {
                // Loads 500 ms after the pull. The first message in the adapter becomes the cursor
                // for the older page; an empty adapter falls back to the newest page.
                ZoneChatFragment.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = messageAdapter.getFirstMessage();
                        if (message != null) {
                            loadMessages(message.getTimestamp(), message.getNativeMessageId());
                        } else {
                            loadMessages(0, null);
                        }
                    }
                }, 500);
            }
        });
        // The group id must be present in the arguments before the adapter is built and the first
        // load runs.
        groupId = getArguments().getString("group_id");
        messageAdapter = new MessageAdapter(getActivity(), groupId);
        conversationListView.setAdapter(messageAdapter);
        messageAdapter.bindListView(conversationListView);
        loadMessages(0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_zone_chat_view);
    }


    @Override
    public void onDestroy() {
        // The filter is removed only if a conversation was found, because that is the only case in
        // which one was registered.
        if (conversation != null) {
            ImMessageRegistry.unregister(conversation.getConversationId());
        }
        if (messageAdapter != null) {
            messageAdapter.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Ignored until both the group id and the conversation are known, so updateUnreadCount
        // always finds a conversation here.
        if (groupId == null || conversation == null) {
            return;
        }
        updateUnreadCount();

        if (getZoneHomeFragment() != null) {
            getZoneHomeFragment().onChatHiddenChanged(hidden);
        }
    }

    private ZoneHomeFragment getZoneHomeFragment() {
        // Returns null when the parent is anything other than a ZoneHomeFragment, so callers check
        // for null before using it.
        return getParentFragment() instanceof ZoneHomeFragment ? (ZoneHomeFragment) getParentFragment() : null;
    }


}
