/*
 * Holds a card's type and text and can be sent in a Parcel. checkUsable decides whether the task
 * can be used and shows a toast naming the first rule it breaks. writeToParcel writes the type and
 * then the content, and the Parcel constructor reads them back in that same order.
 */
package com.norvilia.loveyou.module.im.input.card.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.norvilia.loveyou.utils.ToastUtils;

public class CardTask extends BaseBean {

    private static final int MIN = 2;
    private static final int MAX = 30;

    private int type;
    private String content;

    /**
     * The reads must keep the same order and types as writeToParcel; if one side changes without
     * the other, the fields come back wrong.
     */
    protected CardTask(Parcel in) {
        type = in.readInt();
        content = in.readString();
    }

    public static final Parcelable.Creator<CardTask> CREATOR = new Parcelable.Creator<CardTask>() {
        @Override
        public CardTask createFromParcel(Parcel in) {
            return new CardTask(in);
        }

        @Override
        public CardTask[] newArray(int size) {
            return new CardTask[size];
        }
    };

    /**
     * Content stays null here, so checkUsable fails the length rule until setContent is called.
     */
    public CardTask(int type) {
        this.type = type;
    }

    public CardTask(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The checks run in order: type known to IMCardMedia.hasType, then at least 2 characters, then
     * at most 30. For example, "hi" passes, null or "h" gets the too-short toast, and 31
     * characters gets the too-long toast. Only a full pass returns true.
     */
    public boolean checkUsable() {
        if(!IMCardMedia.hasType(type)) {
            ToastUtils.show("类型不匹配");
        } else if( content == null || content.length() < MIN) {
            ToastUtils.show("内容不能少于"+MIN+"个字");
        } else if(content == null || content.length() > MAX) {
            ToastUtils.show("内容不能多于"+MAX+"个字");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
    }
}
