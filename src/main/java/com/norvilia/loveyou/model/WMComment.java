/*
 * Parcelable comment record. writeToParcel writes the fields and the Parcel constructor reads them
 * back in the same fixed sequence, and CREATOR rebuilds instances and arrays through that
 * constructor. A new field must go into both methods at the same position, or every field after it
 * reads the wrong value.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMComment extends GsonBean implements Parcelable {

    public String commentId;
    public String content;
    public String nodeId;
    public Long postDate;
    public String preCommentId;
    public String recvUid;
    /**
     * The empty default applies only to instances built with the no-arg constructor; the Parcel
     * constructor overwrites it with whatever string was written, including null.
     */
    public String recvNickName = "";
    public String recvPhoto;
    public String recvRealName;
    public String sendNickName = "";
    public String sendPhoto;
    public String sendRealName;

    public int status;
    public String sendUid;

    public String native_comment_id;

    public WMComment(){}


    protected WMComment(Parcel in) {
        commentId = in.readString();
        content = in.readString();
        nodeId = in.readString();
        // writeValue and readValue are used instead of writeLong, so a null postDate survives the
        // round trip instead of failing on unboxing.
        postDate = (Long) in.readValue(Long.class.getClassLoader());
        preCommentId = in.readString();
        recvUid = in.readString();
        recvNickName = in.readString();
        recvPhoto = in.readString();
        recvRealName = in.readString();
        sendNickName = in.readString();
        sendPhoto = in.readString();
        sendRealName = in.readString();
        sendUid = in.readString();
        // status sits between sendUid and native_comment_id in both methods; the read order must
        // mirror the write order exactly.
        status = in.readInt();
        native_comment_id = in.readString();
    }

    public static final Creator<WMComment> CREATOR = new Creator<WMComment>() {
        // createFromParcel and newArray below simply delegate to these two helpers.
        public WMComment readFromParcel(Parcel in) {
            return new WMComment(in);
        }

        public WMComment[] newArrayOf(int size) {
            return new WMComment[size];
        }

        @Override
        public WMComment createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public WMComment[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    @Override
    public int describeContents() {
        // Zero because none of the fields hold file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(content);
        dest.writeString(nodeId);
        dest.writeValue(postDate);
        dest.writeString(preCommentId);
        dest.writeString(recvUid);

        dest.writeString(recvNickName);
        dest.writeString(recvPhoto);
        dest.writeString(recvRealName);
        dest.writeString(sendNickName);
        dest.writeString(sendPhoto);
        dest.writeString(sendRealName);
        dest.writeString(sendUid);

        dest.writeInt(status);
        dest.writeString(native_comment_id);
    }
}
