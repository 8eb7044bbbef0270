/*
 * Describes a chat member by id, photo, remark and nickname. Remark and nickname can be set but
 * have no getters here. The one-argument constructor gives a user with only an id, as MessageUtils
 * builds when no provider answers.
 */
package com.dalriria.leankit.model.user;

public class IMUser {
    private String userId;
    private String photo;
    private String remark;
    private String nickName;

    public IMUser() {
    }

    public IMUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
