/*
 * Holds one group message together with the nodes it groups, kept as two index-aligned lists
 * filled through addWMNode, and moves it between Android components as a Parcelable.
 * updateReadStatus refreshes the unread flags of the message and of each entry from the stored
 * GroupMsg and Node_GroupMsg records, which it fetches through the two managers. It needs a
 * Context and a groupMsgId that is already set. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.norvilia.loveyou.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeGroupMsgManager;

import java.util.ArrayList;
import java.util.List;

public class WMGroupMsg extends GsonBean implements Parcelable {
    public String groupId;
    public String message;
    public String groupMsgId;
    public Long showTimestamp;
    public Integer source;
    public Integer status;
    public Integer type;
    public Comment comments;
    public Integer effectTime;
    /**
     * nodes and node_groupMsgs are parallel: entry i of one belongs with entry i of the other,
     * which is why addWMNode appends to both.
     */
    public ArrayList<WMNode> nodes;
    public ArrayList<WMNodeGroupMsg> node_groupMsgs;
    public WMUser sender;
    /**
     * Set from the stored GroupMsg by updateReadStatus and carried across parcels as a single
     * byte.
     */
    boolean isUnRead;


    public static final int TYPE_NODE = 1;
    public static final int TYPE_COMMENT = 2;//评论

    /**
     * Both lists start empty rather than null, so addWMNode, isEmpty and updateReadStatus can use
     * them straight away.
     */
    public WMGroupMsg() {
        nodes = new ArrayList<>();
        node_groupMsgs = new ArrayList<>();
    }

    public void addWMNode(WMNodeGroupMsg nodeGroupMsg, WMNode node) {
        nodes.add(node);
        node_groupMsgs.add(nodeGroupMsg);
    }


    /**
     * Only nodes is checked, so a message with no node appended counts as empty whatever its text
     * says.
     */
    public boolean isEmpty() {
        return nodes.size() == 0;
    }


    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean unRead) {
        isUnRead = unRead;
    }

    @Override
    public String toString() {
        return "WMGroupMsg{" +
                "comments=" + comments +
                ", effectTime=" + effectTime +
                ", groupId='" + groupId + '\'' +
                ", message='" + message + '\'' +
                ", groupMsgId='" + groupMsgId + '\'' +
                ", showTimestamp=" + showTimestamp +
                ", source=" + source +
                ", status=" + status +
                ", type=" + type +
                ", nodes=" + nodes +
                ", node_groupMsgs=" + node_groupMsgs +
                ", sender=" + sender +
                ", isUnRead=" + isUnRead +
                '}';
    }

    /**
     * Leaves every flag unchanged when no stored GroupMsg has this groupMsgId.
     */
    public void updateReadStatus(Context context) {
        GroupMsg groupMsg = GroupMsgManager.getInstance(context).findByGroupMsgId(groupMsgId);
        if (groupMsg != null) {
            if (groupMsg.isUnRead()) {
                List<Node_GroupMsg> node_groupMsgs = NodeGroupMsgManager.getInstance(context).listByGroupMsgId(groupMsgId);
                if (node_groupMsgs != null && node_groupMsgs.size() > 0) {
                    // Pairs entries by position up to the shorter list. With 3 in-memory entries
                    // and 2 stored rows, only entries 0 and 1 change and entry 2 keeps its flag. A
                    // local_read_status of 1 means unread, as in the WMNodeGroupMsg constructor.
                    int limit = Math.min(this.node_groupMsgs.size(), node_groupMsgs.size());
                    for (int i = 0; i < limit; i++) {
                        this.node_groupMsgs.get(i).setUnRead(node_groupMsgs.get(i).getLocal_read_status() == 1);
                    }
                }
            } else {
                // No local list is declared in this branch, so node_groupMsgs here is the field; a
                // read message marks every entry read.
                for (int i = 0; i < node_groupMsgs.size(); i++) {
                    node_groupMsgs.get(i).setUnRead(false);
                }
            }
            setUnRead(groupMsg.isUnRead());
        }
    }

    protected WMGroupMsg(Parcel in) {
        // Boxed fields go through readValue, so a null written by writeValue comes back as null.
        // The order must match writeToParcel.
        effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        groupId = in.readString();
        message = in.readString();
        groupMsgId = in.readString();
        showTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        source = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        nodes = in.createTypedArrayList(WMNode.CREATOR);
        node_groupMsgs = new ArrayList<WMNodeGroupMsg>();
        in.readList(node_groupMsgs, WMNodeGroupMsg.class.getClassLoader());
        comments = in.readParcelable(Comment.class.getClassLoader());
        sender = in.readParcelable(WMUser.class.getClassLoader());
        isUnRead = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(effectTime);
        dest.writeString(groupId);
        dest.writeString(message);
        dest.writeString(groupMsgId);
        dest.writeValue(showTimestamp);
        dest.writeValue(source);
        dest.writeValue(status);
        dest.writeValue(type);
        dest.writeTypedList(nodes);
        dest.writeList(node_groupMsgs);
        dest.writeParcelable(comments, flags);
        dest.writeParcelable(sender, flags);
        // The boolean is stored as one byte, 1 for unread, and is read back as unread when the
        // byte is non-zero.
        dest.writeByte((byte) (isUnRead ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WMGroupMsg> CREATOR = new Parcelable.Creator<WMGroupMsg>() {
        @Override
        public WMGroupMsg createFromParcel(Parcel in) {
            return new WMGroupMsg(in);
        }

        @Override
        public WMGroupMsg[] newArray(int size) {
            return new WMGroupMsg[size];
        }
    };
}
