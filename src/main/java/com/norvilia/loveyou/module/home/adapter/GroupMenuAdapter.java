/*
 * Drives the home screen's group menu list, which shows section titles, pending join requests,
 * ordinary spaces, a hidden-space title and hidden spaces, and a safe-box entry. skipAsyncLoad
 * stores the item list and indexes it by groupId. createView inflates a layout per row type and
 * tags it. getViewKey fills in the row's content, and bindView attaches click and swipe handlers.
 * Every swipe row records itself in the shared openMenus registry so that closeOpenMenus can
 * collapse it later, and selectedPosition marks which space row is highlighted. refreshGroups
 * reloads chosen groups in the background and re-sorts the rows below the first space row by
 * timestamp, newest first.
 */
package com.norvilia.loveyou.module.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.group.SendConfirmMsgActivity;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.group.zone.invite.InvitePopupWindow;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.home.VerifySafeBoxActivity;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.login.BindMobileActivity;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.view.FrameDarkView;
import com.norvilia.loveyou.ui.view.swipe.SwipeMenuLayout;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each item's type field picks the row kind. The tag set in createView depends on that kind:
 * unconfirm rows carry their SwipeMenuLayout directly, while space and safe-space rows carry a
 * ViewHolder. bindView and bindDarkView cast the tag to match, so a change to one side must be
 * made in both.
 */
public class GroupMenuAdapter extends DataListAdapter<GroupMenuType> {

    private LayoutInflater inflater;

    /**
     * This is the same list object handed to skipAsyncLoad, not a copy. refreshGroups clears and
     * refills it in place, so the caller's list sees the new order too.
     */
    private List<GroupMenuType> items;

    /**
     * A groupId lookup over the current items, rebuilt on each skipAsyncLoad. refreshGroups uses
     * it to find the entries it must update without scanning the list.
     */
    private Map<String, GroupMenuType> itemsById = new HashMap<>();

    /**
     * Used for dialogs, cache lookups and starting screens. The rename path casts it to
     * HomePageActivity and the invite path casts it to BaseActivity, so those handlers expect such
     * an activity.
     */
    private Activity activity;

    /**
     * Holds whichever parent the most recent createView call received. It is only passed on to
     * each ItemClickListener.
     */
    private ViewGroup parent;

    public GroupMenuAdapter(Context context, Activity activity) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        // Field initializers run before the constructor body, so openMenus already exists here;
        // the call just starts the registry out empty.
        openMenus.clear();
        this.activity = activity;
    }

    /**
     * Reads the space row's FrameDarkView through the ViewHolder tag and hands it all display
     * values in one bindData call. If the tag is not a ViewHolder, nothing is bound.
     */
    private void bindDarkView(View convertView, int position) {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            String background = items.get(position).background;
            String avatar = items.get(position).avatar;
            // A null or empty group name falls back to the localized default name. The avatar
            // click handlers compare against that same string to decide whether to ask for a
            // rename.
            String groupName = StringUtils.defaultIfEmpty(items.get(position).groupName, activity.getString(R.string.default_group_name));
            String startTime = items.get(position).message;
            // The message count is formatted into a localized template. The unread count goes
            // through numberOrText with a limit of 100 and the text "N".
            String countStr = String.format(getContext().getString(R.string.care_timeline_msg_cnt), items.get(position).msgCount);
            String placeTime = StringUtils.numberOrText(items.get(position).unReadCount, 100, "N");

            FrameDarkView itemView = (FrameDarkView) holder.swipeLayout.findViewById(R.id.frame_dark_view);
            ImageOptions options = new ImageOptions();
            // A group with no members gets the add-member icon as its placeholder, and any other
            // group gets the generic icon. The URL set next is still the group's avatar.
            if (items.get(position).members.isEmpty())
                options.ofDefaultImage(R.drawable.ic_add_member);
            else
                options.ofDefaultImage(R.drawable.ic_default_icon);
            options.ofUrl(avatar);
            itemView.bindData(background, options, groupName, startTime, countStr, placeTime);
        }
    }

    /**
     * Unlike space rows, the unconfirm row is looked up through findViewById on each bind, because
     * its tag holds the SwipeMenuLayout rather than a ViewHolder.
     */
    private void bindUnconfirmView(View convertView, int position) {

        ImageOptions avatarOptions = new ImageOptions();
        avatarOptions.ofDefaultImage(R.drawable.ic_default_icon).ofUrl(items.get(position).avatar);
        ImageLoader.getInstance().display((ImageView) convertView.findViewById(R.id.avatar), avatarOptions);
        ((TextView) convertView.findViewById(R.id.title)).setText(items.get(position).groupName);
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(items.get(position).message);
    }

    /**
     * Opens the follow-up screen after a join request is accepted. It passes the group id and the
     * original request message under the keys that SendConfirmMsgActivity reads.
     */
    private void sendConfirmMessage(int position) {
        Intent intent = new Intent(getContext(), SendConfirmMsgActivity.class);
        intent.putExtra("groupId", items.get(position).groupId);
        intent.putExtra("requestMessage", items.get(position).message);
        getContext().startActivity(intent);
    }

    /**
     * Only inflates the layout and attaches a tag. Content is filled in by getViewKey, and
     * listeners are attached by bindView. The position is stored in the ViewHolder only at
     * creation time.
     */
    @Override
    public View createView(final int position, ViewGroup parent) {
        this.parent = parent;
        switch (getItemViewType(position)) {
            case GroupMenuType.TYPE_TITLE: {
                return inflater.inflate(R.layout.item_group_menu_title_view, parent, false);
            }

            case GroupMenuType.TYPE_SAFE_TITLE: {
                View convertView = inflater.inflate(R.layout.item_group_menu_safe_title_view, parent, false);
                ((WMTextView) convertView.findViewById(R.id.title)).setText(R.string.hided_space);
                return convertView;
            }

            case GroupMenuType.TYPE_UNCONFIRM: {
                View convertView = inflater.inflate(R.layout.item_group_menu_unconfirm_view, parent, false);
                // The swipe layout itself becomes the tag here. bindView casts it back to
                // SwipeMenuLayout and uses it as the key holder for openMenus.
                convertView.setTag((SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout));
                return convertView;
            }

            case GroupMenuType.TYPE_SPACE: {
                View convertView = inflater.inflate(R.layout.item_group_menu_space_view, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.space_swipe_layout);
                // Both space row kinds open their swipe menu at a 0.1 fraction, per
                // SwipeMenuLayout's setOpenPercent.
                holder.swipeLayout.setOpenPercent(0.1f);
                holder.position = position;
                convertView.setTag(holder);
                return convertView;
            }

            case GroupMenuType.TYPE_SAFE_BOX: {
                View convertView = inflater.inflate(R.layout.item_group_menu_safebox_view, parent, false);
                ((WMImageView) convertView.findViewById(R.id.avatar)).setImageResource(R.drawable.ic_safebox_small);
                ((WMTextView) convertView.findViewById(R.id.title)).setText(R.string.hided_space);
                ((WMTextView) convertView.findViewById(R.id.subtitle)).setText(R.string.only_watch_through_mobile);
                return convertView;
            }

            case GroupMenuType.TYPE_SAFE_SPACE: {
                View convertView = inflater.inflate(R.layout.item_group_menu_safebox_space_view, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.space_swipe_layout);
                holder.swipeLayout.setOpenPercent(0.1f);
                holder.position = position;
                convertView.setTag(holder);
                return convertView;
            }
        }
        // Any unknown type, including -1 when items is null, gets an empty plain View, so the list
        // never receives a null.
        return new View(getContext());
    }

    /**
     * Keys are just each object's toString, the same string getViewKey returns for a position.
     */
    @Override
    protected String keyOf(Object o) {
        return o.toString();
    }

    /**
     * Asks the item at this position to refresh itself from the context once its row is bound. The
     * bounds check skips positions past the end, for example after the list has shrunk.
     */
    @Override
    public void onItemBound(int position) {
        if (items != null && position < items.size())
            items.get(position).update(getContext());
    }

    /**
     * Delegates to the base class's isShowing, using the item at this position.
     */
    @Override
    public boolean isViewShowing(int position, View view) {
        return isShowing(items.get(position), view);
    }

    /**
     * Besides returning the key, this method fills in the visible content. Titles get the item's
     * message text, unconfirm rows get their avatar, name and message, and both space kinds go
     * through bindDarkView. Other types get no content here.
     */
    @Override
    public String getViewKey(int position, View convertView) {
        switch (getItemViewType(position)) {
            case GroupMenuType.TYPE_TITLE: {
                ((TextView) convertView.findViewById(R.id.title)).setText(items.get(position).message);
                break;
            }
            case GroupMenuType.TYPE_UNCONFIRM: {
                bindUnconfirmView(convertView, position);
                break;
            }
            // Space and hidden-space rows share one layout shape, a FrameDarkView inside a swipe
            // layout, so they bind the same way.
            case GroupMenuType.TYPE_SPACE:
            case GroupMenuType.TYPE_SAFE_SPACE: {
                bindDarkView(convertView, position);
            }
        }
        return items.get(position).toString();
    }

    /**
     * Maps each open SwipeMenuLayout by its hashCode. Swipe listeners add an entry when a menu
     * opens and delete it when it closes, and closeOpenMenus reads the map to collapse them.
     */
    private SparseArray<SwipeMenuLayout> openMenus = new SparseArray<>();

    /**
     * Closes every registered menu except one whose row is directly above the given position, and
     * removes each one it closes from the map. It returns true if at least one menu was closed.
     * Passing -1 closes them all, because a stored position plus one is never -1.
     */
    public boolean closeOpenMenus(int position) {
        boolean closed = false;
        if (openMenus != null && openMenus.size() > 0) {
            // The loop walks backwards because entries are removed during the loop, and this keeps
            // the remaining indices valid.
            for (int i = openMenus.size() - 1; i >= 0; i--) {
                int idx = openMenus.keyAt(i);
                SwipeMenuLayout openMenu = openMenus.get(idx);
                // The tag is the row position set in bindView. With position 4, a menu tagged 3
                // gives 3 + 1 = 4 and stays open, while a menu tagged 7 is closed.
                if (openMenu != null && position != ((int) openMenu.getTag()) + 1) {
                    openMenu.closeMenu();
                    closed = true;
                    openMenus.remove(idx);
                }
            }
        }
        return closed;
    }

    /**
     * Attaches listeners for each row type. Every handler captures the bind-time position and
     * calls items.get(position) only when clicked, so it reads whatever item sits at that index at
     * that moment.
     */
    @Override
    public void bindView(final int position, View convertView) {
        switch (getItemViewType(position)) {
            case GroupMenuType.TYPE_UNCONFIRM: {
                convertView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //"同意"
                        EventAgent.logEvent("AGREE_AGREE_CLICK2");
                        // Accepting a request runs three steps in order on server success. First
                        // it resets selection and closes menus, then it opens the confirm-message
                        // screen, then it makes this group the current one.
                        GroupRequests.confirmJoinRequest(activity, items.get(position).groupId, new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject data) {
                                super.onSuccessData(data);
                                destroy();
                                sendConfirmMessage(position);
                                UserSession.setCurrentGroupId(items.get(position).groupId);
                            }
                        });
                    }
                });

                convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //"拒绝"
                        EventAgent.logEvent("AGREE_DELETE_CLICK2");
                        // Rejecting a request resets adapter state on success and broadcasts
                        // ACTION_UPDATE_GROUP with close_menu set to false, so the listening
                        // screen reloads its groups.
                        GroupRequests.rejectJoinRequest(activity, items.get(position).groupId, new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject data) {
                                super.onSuccessData(data);
                                destroy();
                                HomePageActivity.isTopActivity = true;
                                Intent intent = new Intent("ACTION_UPDATE_GROUP");
                                intent.putExtra("close_menu", false);
                                getContext().sendBroadcast(intent);
                            }
                        });
                    }
                });

                // Reads back the SwipeMenuLayout that createView stored as the tag. The row
                // position is then written on it, and closeOpenMenus reads that position.
                SwipeMenuLayout swipeLayout = (SwipeMenuLayout) convertView.getTag();
                swipeLayout.setTag(position);
                if (swipeLayout != null) {
                    // An open state registers the layout in openMenus and a closed state removes
                    // it, so the map tracks exactly the menus the user left open.
                    swipeLayout.setSwipeListener(new SwipeMenuLayout.OnSwipeListener() {
                        @Override
                        public void onSwipeStateChanged(boolean log, View view) {
                            if (log)
                                openMenus.put(view.hashCode(), (SwipeMenuLayout) view);
                            else
                                openMenus.delete(view.hashCode());
                        }
                    });
                }
                break;
            }

            case GroupMenuType.TYPE_SPACE: {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null) {
                    FrameDarkView itemView = (FrameDarkView) holder.swipeLayout.findViewById(R.id.frame_dark_view);
                    // Only the row at selectedPosition keeps the fixed highlighted background.
                    // After a selection changes, notifyDataSetChanged rebinds the rows and moves
                    // the highlight.
                    itemView.setFixBackground(position == selectedPosition);
                    itemView.setOnClickListener(new ItemClickListener(this, position, parent, convertView));
                    itemView.setOnAvatarClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String groupId = items.get(position).groupId;
                            final Group group = GroupCache.getInstance(activity).findByGroupId(groupId);
                            // A group where the user is the only member leads to inviting someone.
                            // Otherwise the avatar opens the first listed member's profile.
                            if (items.get(position).onlySelf()) {
                                final String groupName = items.get(position).groupName;
                                // Inviting is blocked while the group still has no name or carries
                                // the default name. The dialog's confirm button then opens this
                                // group's settings in HomePageActivity.
                                if (StringUtils.isEmptyOrNull(groupName) || activity.getString(R.string.default_group_name).equals(groupName)) {
                                    final MessageDialog dialog = new MessageDialog(activity);
                                    dialog.setDialogTitleRes(R.string.kindly_reminder);
                                    dialog.setMessageRes(R.string.invite_after_rename);
                                    dialog.setCancelButtonRes(R.string.cancel, null);
                                    dialog.setSureButtonRes(R.string.rename_space, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            ((HomePageActivity) activity).openGroupSetting(group);
                                        }
                                    }).show();
                                } else {
                                    if (group != null)
                                        new InvitePopupWindow((BaseActivity) activity, group).showCentered();
                                    // This early return skips the analytics event at the end of
                                    // the handler, so the event fires only for the rename prompt
                                    // and the member profile.
                                    return;
                                }
                            } else {
                                List<GroupMember> memberList = items.get(position).members;
                                if (memberList != null && memberList.size() > 0) {
                                    // The profile dialog shows the first member. A user status of
                                    // 90 or more adds a message that the user has left the group.
                                    new UserInfoDialog(getContext())
                                            .loadFriend(memberList.get(0).getMemberUid())
                                            .setGroup(group)
                                            .setErrorMessage(memberList.get(0).getUserStatus() >= 90 ? "此用户已不在该群!" : "").show();
                                }
                            }
                            EventAgent.logEvent("EVENT_MUTUAL_AVATAR_CLICK2");
                        }
                    });

                    convertView.findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This action needs a bound mobile number. Without one, the dialog
                            // offers to go to BindMobileActivity, passing the "from" extra of 11.
                            if (StringUtils.isEmptyOrNull(UserSession.getMobile())) {
                                final MessageDialog dialog = new MessageDialog(activity);
                                dialog.setDialogTitleRes(R.string.hide_space2);
                                dialog.setMessageRes(R.string.hide_space_after_band_mobile);
                                dialog.setCancelButtonRes(R.string.think_again, null);
                                dialog.setSureButtonRes(R.string.go_band_mobile, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(activity, BindMobileActivity.class);
                                        intent.putExtra("from", 11);
                                        activity.startActivity(intent);
                                    }
                                }).show();
                            } else {
                                // All open swipe menus are collapsed before the request is sent.
                                // The request passes false as setGroupHidden's flag, and on
                                // success the adapter broadcasts an update so the list reloads.
                                closeOpenMenus(-1);
                                GroupRequests.setGroupHidden(activity, items.get(position).groupId, false, new EmptyResponseCallback() {
                                    @Override
                                    public void onSuccessData(JSONObject data) {
                                        super.onSuccessData(data);
                                        HomePageActivity.isTopActivity = true;
                                        Intent intent = new Intent("ACTION_UPDATE_GROUP");
                                        intent.putExtra("close_menu", false);
                                        getContext().sendBroadcast(intent);
                                    }
                                });
                                EventAgent.logEvent("EVENT_MUTUAL_HIDE_SPACE_BY_SLIDE2");
                            }
                        }
                    });

                    itemView.setOnSetupListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("EVENT_MUTUAL_SETTING_FROM_ITEM2");
                            Intent intent = new Intent(getContext(), GroupSettingActivity.class);
                            intent.putExtra("group_id", items.get(position).groupId);
                            getContext().startActivity(intent);
                        }
                    });

                    // Stores the current position on the swipe layout, because a recycled view
                    // still carries the position from its earlier binding.
                    holder.swipeLayout.setTag(position);
                    holder.swipeLayout.setSwipeListener(new SwipeMenuLayout.OnSwipeListener() {
                        @Override
                        public void onSwipeStateChanged(boolean log, View view) {
                            if (log)
                                openMenus.put(view.hashCode(), (SwipeMenuLayout) view);
                            else
                                openMenus.delete(view.hashCode());
                        }
                    });
                }
                break;
            }
            case GroupMenuType.TYPE_SAFE_TITLE: {
                // Tapping the hidden-space title locks the safe box in the session and broadcasts
                // an update, so the list is rebuilt under the new lock state.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserSession.setLockSafebox(true);
                        Intent intent = new Intent("ACTION_UPDATE_GROUP");
                        intent.putExtra("close_menu", false);
                        getContext().sendBroadcast(intent);
                    }
                });
                break;
            }
            case GroupMenuType.TYPE_SAFE_SPACE: {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null) {
                    FrameDarkView itemView = (FrameDarkView) holder.swipeLayout.findViewById(R.id.frame_dark_view);
                    itemView.setFixBackground(position == selectedPosition);
                    itemView.setOnClickListener(new ItemClickListener(this, position, parent, convertView));
                    // Behaves like the space-row avatar handler, except that it logs no analytics
                    // event, and the invite popup opens only when the group is found in the cache.
                    itemView.setOnAvatarClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String groupId = items.get(position).groupId;
                            final Group group = GroupCache.getInstance(activity).findByGroupId(groupId);
                            if (items.get(position).onlySelf()) {
                                String groupName = items.get(position).groupName;
                                if (StringUtils.isEmptyOrNull(groupName) || activity.getString(R.string.default_group_name).equals(groupName)) {
                                    final MessageDialog dialog = new MessageDialog(activity);
                                    dialog.setDialogTitleRes(R.string.kindly_reminder);
                                    dialog.setMessageRes(R.string.invite_after_rename);
                                    dialog.setCancelButtonRes(R.string.cancel, null);
                                    dialog.setSureButtonRes(R.string.rename_space, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            ((HomePageActivity) activity).openGroupSetting(group);
                                        }
                                    }).show();
                                } else if (group != null) {
                                    new InvitePopupWindow((BaseActivity) activity, group).showCentered();
                                }
                            } else {
                                List<GroupMember> memberList = items.get(position).members;
                                if (memberList != null && memberList.size() > 0) {
                                    new UserInfoDialog(getContext())
                                            .loadFriend(memberList.get(0).getMemberUid())
                                            .setGroup(group)
                                            .setErrorMessage(memberList.get(0).getUserStatus() >= 90 ? "此用户已不在该群!" : "").show();
                                }
                            }
                        }
                    });
                    itemView.setOnSetupListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("EVENT_MUTUAL_SETTING_FROM_ITEM2");
                            Intent intent = new Intent(getContext(), GroupSettingActivity.class);
                            intent.putExtra("group_id", items.get(position).groupId);
                            getContext().startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeOpenMenus(-1);
                            // The same flow as the space row's hide button, but it passes true to
                            // setGroupHidden. Unlike that button, it does not check for a bound
                            // mobile number first.
                            GroupRequests.setGroupHidden(activity, items.get(position).groupId, true, new EmptyResponseCallback() {
                                @Override
                                public void onSuccessData(JSONObject data) {
                                    super.onSuccessData(data);
                                    HomePageActivity.isTopActivity = true;
                                    Intent intent = new Intent("ACTION_UPDATE_GROUP");
                                    intent.putExtra("close_menu", false);
                                    getContext().sendBroadcast(intent);
                                }
                            });
                        }
                    });

                    holder.swipeLayout.setTag(position);
                    holder.swipeLayout.setSwipeListener(new SwipeMenuLayout.OnSwipeListener() {
                        @Override
                        public void onSwipeStateChanged(boolean log, View view) {
                            if (log)
                                openMenus.put(view.hashCode(), (SwipeMenuLayout) view);
                            else
                                openMenus.delete(view.hashCode());
                        }
                    });
                }
                break;
            }
            case GroupMenuType.TYPE_SAFE_BOX: {
                // Opening the safe box needs a bound mobile number. Without one, the user is sent
                // to bind it first; with one, VerifySafeBoxActivity opens.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isEmptyOrNull(UserSession.getMobile())) {
                            final MessageDialog dialog = new MessageDialog(activity);
                            dialog.setDialogTitleRes(R.string.hide_space2);
                            dialog.setMessageRes(R.string.hide_space_after_band_mobile);
                            dialog.setCancelButtonRes(R.string.think_again, null);
                            dialog.setSureButtonRes(R.string.go_band_mobile, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    activity.startActivity(new Intent(activity, BindMobileActivity.class));
                                }
                            }).show();
                        } else {
                            activity.startActivity(new Intent(activity, VerifySafeBoxActivity.class));
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Both start at -1, meaning no selection. skipAsyncLoad and destroy reset them to -1.
     * previousPosition keeps the last selection before the current one.
     */
    private int previousPosition = -1;
    private int selectedPosition = -1;

    /**
     * Click handler for a space row body. It stores the adapter, the parent and the row view, but
     * onClick uses only the position.
     */
    public class ItemClickListener implements View.OnClickListener {
        private int position;
        private GroupMenuAdapter adapter;
        private ViewGroup parent;
        private View anchorView;

        public ItemClickListener(GroupMenuAdapter adp, int pos, ViewGroup parent, View anchor) {
            this.adapter = adp;
            this.position = pos;
            this.parent = parent;
            this.anchorView = anchor;
        }

        @Override
        public void onClick(View v) {
            // selectPosition has already stored the group id in UserSession, so openGroupPage
            // opens the newly selected group. The rebind then moves the highlight.
            if (selectPosition(position)) {
                GroupRequests.openGroupPage(getContext(), UserSession.getCurrentGroupId(), false);
                notifyDataSetChanged();
            }

            // The home menu is asked to close after 100 ms whether or not the selection changed,
            // so tapping the selected row also closes the menu.
            if (activity instanceof HomePageActivity)
                ((HomePageActivity) activity).closeMenuDelayed(100);
        }
    }

    /**
     * Returns true only for a new, valid position. If the selection is 2 and position 5 is passed,
     * previousPosition becomes 2, selectedPosition becomes 5, and the current group id becomes
     * item 5's id. Passing 5 again, or -1, changes nothing and returns false.
     */
    public boolean selectPosition(int position) {
        boolean selected = false;
        if (position != -1 && position != selectedPosition) {
            if (previousPosition != selectedPosition)
                previousPosition = selectedPosition;
            selectedPosition = position;
            selected = true;
            UserSession.setCurrentGroupId(items.get(position).groupId);
        }
        return selected;
    }


    /**
     * Takes the list synchronously and returns true. It rebuilds the groupId index and clears any
     * selection, since old positions may point at different items now.
     */
    @Override
    public boolean skipAsyncLoad(List<GroupMenuType> itemList) {
        this.items = itemList;
        itemsById.clear();
        for (GroupMenuType item : this.items) {
            // If two items share a groupId, the later one replaces the earlier one in the index,
            // so refreshGroups updates only that later item.
            itemsById.put(item.groupId, item);
        }
        selectedPosition = -1;
        previousPosition = -1;
        return true;
    }

    @Override
    public int getCount() {
        return items == null ? 0 :
                items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null :
                items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's own type field is returned directly. createView, getViewKey and bindView all
        // switch on this value.
        return items == null ? -1 : items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Seven is the number of view types reported to the list for recycling.
        return 7;
    }

    /**
     * Does nothing when no ids are given or there are no items. Otherwise a LifecycleAsyncTask
     * tied to the activity updates only the named groups off the main thread and then applies the
     * new row order on the UI thread.
     */
    public void refreshGroups(final List<String> groupIds) {
        if (groupIds == null || groupIds.size() == 0 || items == null || items.size() == 0)
            return;
        new LifecycleAsyncTask<Void, List<GroupMenuType>>(activity) {
            @Override
            public List<GroupMenuType> runInBackground(Void... params) {
                if (itemsById == null)
                    return null;
                for (String groupId : groupIds) {
                    // Ids that are not in the current index are skipped.
                    GroupMenuType item = itemsById.get(groupId);
                    if (item != null) {
                        item.update(getContext());
                    }
                }

                // Work on a copy. onTop and below are views of itemsCopy, so clearing items later
                // does not empty them. Sorting below reorders only the copy.
                List<GroupMenuType> itemsCopy = new ArrayList<>(items);
                // Rows before the first space row, such as titles and join requests, keep their
                // order. Only the first space row and everything after it may be reordered.
                int end = findFirstSpaceIndex();
                List<GroupMenuType> onTop = itemsCopy.subList(0, end);
                List<GroupMenuType> below = itemsCopy.subList(end, itemsCopy.size());
                // This block sorts only when more than two rows are below the split. With rows
                // timestamped 1, 3 and 2 below it, the order becomes 3, 2, 1. Two rows below the
                // split keep their existing order.
                if (below.size() > 2) {
                    Collections.sort(below, new Comparator<GroupMenuType>() {
                        @Override
                        public int compare(GroupMenuType lhs, GroupMenuType rhs) {
                            // The arguments are swapped, so newer timestamps come first. A null
                            // timestamp on either side of the comparison would throw.
                            return rhs.timestamp.compareTo(lhs.timestamp);
                        }
                    });
                }
                // The new order is returned, and items is refilled with it on the UI thread.
                List<GroupMenuType> result = new ArrayList<>(onTop);
                result.addAll(below);

                return result;
            }

            @Override
            public void onSuccess(List<GroupMenuType> itemList) {
                // The existing list object is refilled instead of being replaced, so the items
                // reference and the list the caller handed over stay the same object.
                items.clear();
                items.addAll(itemList);
                setItems(items);
                notifyDataSetChanged();
            }
        }.execute();
    }

    // Index of the first space item (view type 3), or 0 if there is none
    private int findFirstSpaceIndex() {
        // Starting at 0 means that when no space row exists, onTop is empty and every row falls
        // into the sortable part.
        int result = 0;
        for (int i = 0; i < items.size(); i++) {
            int type = getItemViewType(i);
            if (GroupMenuType.TYPE_SPACE == type) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Clears the selection and collapses every open swipe menu. The accept and reject handlers
     * call it before they change the group list.
     */
    @Override
    public void destroy() {
        selectedPosition = -1;
        previousPosition = -1;
        closeOpenMenus(-1);
        if (openMenus != null) {
            openMenus.clear();
        }
    }

    /**
     * Tag for both space row kinds. swipeLayout gives bindView and bindDarkView direct access to
     * the row's content, and position records the index the view was created for.
     */
    public static class ViewHolder {
        public SwipeMenuLayout swipeLayout;
        public int position;
    }

}
