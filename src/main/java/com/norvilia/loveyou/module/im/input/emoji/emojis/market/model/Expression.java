/*
 * Carries one emoji-market sticker-pack entry through plain getters and setters: download, id,
 * name, view and introduction strings, plus a preview list. It is passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.BaseBean;

import java.util.List;

public class Expression extends BaseBean {

    private String expressionDownload;
    private String expressionId;
    private String expressionName;
    private List<String> expressionPreviews;
    private String expressionView;
    private String expressionIntroduction;

    public String getExpressionDownload() {
        return expressionDownload;
    }

    public String getExpressionId() {
        return expressionId;
    }

    public String getExpressionIntroduction() {
        return expressionIntroduction;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public List<String> getExpressionPreviews() {
        return expressionPreviews;
    }

    public String getExpressionView() {
        return expressionView;
    }

    public void setExpressionDownload(String expressionDownload) {
        this.expressionDownload = expressionDownload;
    }

    public void setExpressionId(String expressionId) {
        this.expressionId = expressionId;
    }

    public void setExpressionIntroduction(String expressionIntroduction) {
        this.expressionIntroduction = expressionIntroduction;
    }

    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    public void setExpressionPreviews(List<String> expressionPreviews) {
        this.expressionPreviews = expressionPreviews;
    }

    public void setExpressionView(String expressionView) {
        this.expressionView = expressionView;
    }

    public Expression() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings go first and the previews list last. The Parcel constructor reads them back
        // in exactly this order, so a new field must be added at the same position in both.
        dest.writeString(this.expressionDownload);
        dest.writeString(this.expressionId);
        dest.writeString(this.expressionName);
        dest.writeString(this.expressionView);
        dest.writeString(this.expressionIntroduction);
        dest.writeStringList(this.expressionPreviews);
    }

    protected Expression(Parcel in) {
        this.expressionDownload = in.readString();
        this.expressionId = in.readString();
        this.expressionName = in.readString();
        this.expressionView = in.readString();
        this.expressionIntroduction = in.readString();
        // createStringArrayList builds a new ArrayList, or returns null if a null list was
        // written.
        this.expressionPreviews = in.createStringArrayList();
    }

    /**
     * Android reads this static field to recreate Expression objects, for example from Intent
     * extras.
     */
    public static final Parcelable.Creator<Expression> CREATOR = new Parcelable.Creator<Expression>() {
        @Override
        public Expression createFromParcel(Parcel source) {
            return new Expression(source);
        }

        @Override
        public Expression[] newArray(int size) {
            return new Expression[size];
        }
    };
}
