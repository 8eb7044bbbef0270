/*
 * Holds one row of a grouped menu list: a row kind from the TYPE_ constants, display text,
 * counters, and the group's messages and members. Every constructor funnels into the four-argument
 * one, which sets the defaults. update refills the row from the cached group, and getActionCount
 * turns the attached messages into a count of distinct days. The row can be passed as a
 * Parcelable, so writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order.
 */
package com.norvilia.loveyou.module.home.adapter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.utils.DateUtils2;
import com.dalriria.config.AppResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMenuType extends GsonBean implements Parcelable {
    /**
     * Values stored in type. Rows of TYPE_TITLE are told apart further by their message text,
     * through isMySpaceTitle and isUnconfirmTitle.
     */
    public static final int TYPE_TITLE = 1;//分割标题
    public static final int TYPE_UNCONFIRM = 2;//等添加的好友
    public static final int TYPE_SPACE = 3;//普通空间
    public static final int TYPE_SAFE_TITLE = 4;//隐私空间标题
    public static final int TYPE_SAFE_SPACE = 5;//隐私空间
    public static final int TYPE_SAFE_BOX = 6;

    public String avatar;
    public int type;
    public int spaceType;
    public String uid;
    public String groupId;
    public String groupName;
    public String message;
    public String background;
    public int meCareCount;
    public int youCareCount;
    public int unReadCount;
    /**
     * Boxed so it can be null; it is parceled with writeValue/readValue, so a null value comes
     * back as null.
     */
    public Integer status;
    /**
     * May be null; getActionCount then returns 0.
     */
    public ArrayList<GroupMsg> groupMsgs;
    public int msgCount;
    public String avatarPrev;
    public String avatarNickPrev;
    /**
     * Set to the construction time in milliseconds, as a string. It is not parceled, so a row
     * rebuilt from a Parcel has a null timestamp, as do uid and members.
     */
    public String timestamp;

    /**
     * Null or empty makes onlySelf return true.
     */
    public ArrayList<GroupMember> members;

    /**
     * Gives a TYPE_SPACE row with empty avatar, name and message.
     */
    public GroupMenuType() {
        this(TYPE_SPACE);
    }

    public GroupMenuType(int type) {
        this(type, "");
    }

    /**
     * The resource is resolved to text here, so the row keeps the string and not the id, and the
     * title checks below compare that text.
     */
    public GroupMenuType(int type, @StringRes int message) {
        this(type, "", "", AppResources.getString(message));
    }

    public GroupMenuType(int type, String message) {
        this(type, "", "", message);
    }

    /**
     * Counters start at 0 and spaceType defaults to 2. timestamp records when the row was built.
     */
    public GroupMenuType(int type, String avatar, String groupName, String message) {
        this.type = type;
        this.avatar = avatar;
        this.groupName = groupName;
        this.message = message;
        this.meCareCount = 0;
        this.youCareCount = 0;
        this.msgCount = 0;
        this.unReadCount = 0;
        this.spaceType = 2;
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * A title row counts as the my-space title only if its message equals the resolved my_space
     * text, so it must be built from that resource or from the same string.
     */
    public boolean isMySpaceTitle() {
        return type == TYPE_TITLE &&
                AppResources.getString(R.string.my_space).equals(message);
    }

    public boolean isUnconfirmTitle() {
        return type == TYPE_TITLE &&
                AppResources.getString(R.string.wait_add).equals(message);
    }

    public boolean onlySelf() {
        return members == null || members.size() == 0;
    }

    @Override
    public String toString() {
        return "GroupMenuType{" +
                "avatar='" + avatar + '\'' +
                ", type=" + type +
                ", spaceType=" + spaceType +
                ", uid='" + uid + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", message='" + message + '\'' +
                ", background='" + background + '\'' +
                ", meCareCount=" + meCareCount +
                ", youCareCount=" + youCareCount +
                ", unReadCount=" + unReadCount +
                ", status=" + status +
                ", msgCount=" + msgCount +
                ", avatarPrev='" + avatarPrev + '\'' +
                ", avatarNickPrev='" + avatarNickPrev + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    /**
     * Looks the group up by groupId in GroupCache. If the group is not cached, the row is left as
     * it is; otherwise GroupDataHelper.fillGroupMenu overwrites this row's fields from the group.
     */
    public void update(Context context) {
        Group group = GroupCache.getInstance(context).findByGroupId(groupId);
        if (group != null) {
            GroupDataHelper.fillGroupMenu(context, group, this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counts the distinct calendar days, keyed by yyyyMMdd of the node timestamp, on which
     * messages were sent by the session user (fromMe true) or by anyone else (fromMe false). For
     * example, two of my messages on one day and one the next day give 2.
     */
    public int getActionCount(boolean fromMe) {
        int count = 0;
        if (groupMsgs != null) {
            List<GroupMsg> groups = new ArrayList<>();
            for (int i = 0; i < groupMsgs.size(); i++) {
                // equals is called on the session user id, so a message with a null sender simply
                // does not match.
                if (fromMe && UserSession.getUserId().equals(groupMsgs.get(i).getSenderUid())) {
                    groups.add(groupMsgs.get(i));
                } else if (!fromMe && !UserSession.getUserId().equals(groupMsgs.get(i).getSenderUid())) {
                    groups.add(groupMsgs.get(i));
                }
            }
            if (groups.size() > 0) {
                Set<String> set = new HashSet<>();
                for (GroupMsg groupMsg : groups) {
                    // A message counts only when its node timestamp is positive and its effect
                    // time is 0; all others are skipped.
                    if (groupMsg.getNodeTimestamp() > 0 && groupMsg.getEffectTime() == 0) {
                        String s = DateUtils2.formatTimeWithPattern(groupMsg.getNodeTimestamp(), "yyyyMMdd");
                        if (!set.contains(s)) {
                            set.add(s);
                        }
                    }
                }
                count = set.size();
            }
        }
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. uid, timestamp and members are not
        // written.
        dest.writeInt(this.type);
        dest.writeInt(this.spaceType);
        dest.writeString(this.avatar);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.message);
        dest.writeString(this.background);
        dest.writeInt(this.meCareCount);
        dest.writeInt(this.youCareCount);
        dest.writeInt(this.unReadCount);
        dest.writeValue(this.status);
        dest.writeTypedList(this.groupMsgs);
        dest.writeInt(this.msgCount);
        dest.writeString(this.avatarPrev);
        dest.writeString(this.avatarNickPrev);
    }

    /**
     * Reads in the same order as writeToParcel. The other constructors are bypassed, so spaceType
     * and the counters come only from the parcel.
     */
    protected GroupMenuType(Parcel in) {
        this.type = in.readInt();
        this.spaceType = in.readInt();
        this.avatar = in.readString();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.message = in.readString();
        this.background = in.readString();
        this.meCareCount = in.readInt();
        this.youCareCount = in.readInt();
        this.unReadCount = in.readInt();
        // Uses Integer's class loader so the value written by writeValue comes back as a null or
        // an Integer.
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.groupMsgs = in.createTypedArrayList(GroupMsg.CREATOR);
        this.msgCount = in.readInt();
        this.avatarPrev = in.readString();
        this.avatarNickPrev = in.readString();
    }

    public static final Parcelable.Creator<GroupMenuType> CREATOR = new Parcelable.Creator<GroupMenuType>() {
        @Override
        public GroupMenuType createFromParcel(Parcel source) {
            return new GroupMenuType(source);
        }

        @Override
        public GroupMenuType[] newArray(int size) {
            return new GroupMenuType[size];
        }
    };
}
