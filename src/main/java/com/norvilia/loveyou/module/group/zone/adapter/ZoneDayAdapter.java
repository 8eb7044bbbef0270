/*
 * Adapter over a flat list of BaseData rows for a group's zone timeline. flattenDays replaces the
 * rows with the items of the non-empty days, in order. Each row's type field picks its view type,
 * and through ItemFactory the BaseItem view that bindView fills. bindView wires the content,
 * comment and avatar clicks. openDetail turns the current rows into detail pages, so the pager can
 * move across the node and audio rows.
 */
package com.norvilia.loveyou.module.group.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.dblib.android.Comment;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.MsgPromptActivity;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.AudioData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.BaseData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.CommentData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.GroupLimitData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.ItemDataDay;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.NodeData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.factory.ItemFactory;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The zone timeline: the day groups flattened into one list of rows, one row class per data type
 * (ItemFactory). A row's content or comments open the detail pager on every node of the list; a
 * time-limited row opens its prompt; the avatar opens the sender's card.
 */
public class ZoneDayAdapter extends DataListAdapter<BaseData> {

    private String groupId;

    public ZoneDayAdapter(Context context, String groupId) {
        super(context);
        this.groupId = groupId;
    }

    /**
     * A null list clears the rows. Days reporting isEmpty add nothing, and the rest keep their
     * order.
     */
    public void flattenDays(List<ItemDataDay> days) {
        List<BaseData> list = new ArrayList<>();
        if (days != null) {
            for (ItemDataDay day : days) {
                if (!day.isEmpty()) {
                    list.addAll(day.itemDataList);
                }
            }
        }
        setItems(list, true);
    }

    /** Row of the node with this native id, or -1. */
    public int indexOfMsgId(String nodeNativeId) {
        // Linear scan that returns the first match. nodeNativeId must not be null, since equals is
        // called on it. Audio and comment rows are checked as well as node rows.
        for (int i = 0; i < getCount(); i++) {
            if (nodeNativeId.equals(nativeIdOf(getItems().get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Gives how many of the group's messages are unread (the node tab badge). */
    public int refreshAsync() {
        // Returns the count straight from GroupMsgManager and leaves the adapter's rows unchanged.
        return GroupMsgManager.getInstance(getContext()).countUnread(groupId);
    }

    public void rebuildItems() {
        requestRefresh();
    }

    /**
     * Non-null only for node, audio and comment rows; a node row whose node is null also gives
     * null. openDetail uses null to leave a row out of the pager.
     */
    private static String nativeIdOf(BaseData data) {
        if (data instanceof NodeData) {
            return ((NodeData) data).getNode() == null ? null : ((NodeData) data).getNode().native_id;
        } else if (data instanceof AudioData) {
            return ((AudioData) data).getNative_node_id();
        } else if (data instanceof CommentData) {
            return ((CommentData) data).getNative_node_id();
        }
        return null;
    }

    private static String msgIdOf(BaseData data) {
        if (data instanceof NodeData) {
            return ((NodeData) data).getMsgId();
        } else if (data instanceof AudioData) {
            return ((AudioData) data).getMsg_id();
        } else if (data instanceof CommentData) {
            return ((CommentData) data).getMsg_id();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Reports 0 before any rows are set.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value returned by getItemViewType to be at least 0 and below this
        // count. Each row's type must therefore be one that ItemFactory knows.
        return ItemFactory.count();
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).type;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        // The view class follows the row's type, so recycled views only come back for rows of the
        // same type.
        return ItemFactory.createItem(getContext(), getItemViewType(position));
    }

    @Override
    public boolean isViewShowing(int position, View convertView) {
        return isShowing(getItems().get(position), convertView);
    }

    @Override
    public String getViewKey(int position, View convertView) {
        return keyOf(getItems().get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindView(final int position, View convertView) {
        final BaseData data = getItems().get(position);
        BaseItem item = (BaseItem) convertView;
        // The view binds its own data first. The listeners below are set on every bind, replacing
        // those of the previous row.
        item.onBindView(position, data);
        item.updateBaseUI(data);
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(data);
            }
        };
        // Only node and audio rows carry comments; other rows pass null.
        List<Comment> comments = null;
        if (data instanceof NodeData) {
            comments = ((NodeData) data).getComments();
        } else if (data instanceof AudioData) {
            comments = ((AudioData) data).getComments();
        }
        item.loadComments(openDetail, comments);
        item.setContentClickListener(openDetail);
        item.setAvatarImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's card. data.getUser() must not be null here.
                new UserInfoDialog(getContext()).loadFriend(data.getUser().getUid()).show();
            }
        });
    }

    private void openDetail(BaseData data) {
        // A time-limited row opens its prompt screen and never joins the pager.
        if (data instanceof GroupLimitData) {
            MsgPromptActivity.launch((Activity) getContext(), ((GroupLimitData) data).getGroupMsg());
            return;
        }
        List<PageType> pages = new ArrayList<>();
        int index = 0;
        // Pages come from every row with a native id except comment rows, so node and audio rows
        // each appear once, in list order.
        for (BaseData d : getItems()) {
            if (nativeIdOf(d) == null || d instanceof CommentData) {
                continue;
            }
            // The clicked row is found by identity. index stays 0 when that row is not among the
            // pages, as with a comment row. Example: with rows node A, comment on A, audio B,
            // clicking B gives pages A, B and index 1.
            if (d == data) {
                index = pages.size();
            }
            NodeBao node = new NodeBao();
            node.type = 3;
            node.msg_id = msgIdOf(d);
            node.native_node_id = nativeIdOf(d);
            pages.add(new PageType(3, node));
        }
        // A comment row opens only the page for its own native node id, not the list.
        if (data instanceof CommentData) {
            NodeBao node = new NodeBao();
            node.type = 3;
            node.msg_id = msgIdOf(data);
            node.native_node_id = nativeIdOf(data);
            FixDetailActivity.startWithPage(getContext(), new PageType(3, node));
        } else if (!pages.isEmpty()) {
            FixDetailActivity.startWithList(getContext(), index, pages);
        }
    }
}
