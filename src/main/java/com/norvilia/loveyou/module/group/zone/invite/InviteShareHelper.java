/*
 * Builds the invite share content for a group and sends it through the ShareHandler that the base
 * kit provides via initShare. setGroup sets the share image on that handler, so it needs initShare
 * to have run first. share and getInviteUrl both need a group to be set.
 */
package com.norvilia.loveyou.module.group.zone.invite;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.common.kit.BaseShareKit;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.ShareHandler;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

public class InviteShareHelper extends BaseShareKit {

    private Group group;
    private ShareHandler shareApi;

    public InviteShareHelper(BaseActivity activity) {
        super(activity);
    }

    /**
     * 1 shares to WeChat and 2 shares to QQ, each with its own text and the same title and invite
     * URL. Any other value only shows a toast.
     */
    public void share(int medio, ShareCallback callback) {
        switch (medio) {
            case 1:
                shareApi.setTitle("【限量邀请码】邀请喜欢的TA:");
                shareApi.setText("加入空间【" + group.getGroupName() + "】一起记录共同走过的时光");
                shareApi.setTargetUrl(getInviteUrl());
                shareApi.share(SHARE_MEDIA.WEIXIN, callback);
                break;
            case 2:
                shareApi.setTitle("【限量邀请码】邀请喜欢的TA:");
                shareApi.setText("查看\"" + group.getGroupName() + "\"空间邀请");
                shareApi.setTargetUrl(getInviteUrl());
                shareApi.share(SHARE_MEDIA.QQ, callback);
                break;
            default:
                ToastUtils.showToast("暂不支持");
                break;
        }
    }

    public void setGroup(Group group) {
        this.group = group;
        shareApi.setImageUrl(group.getGroupBackground());
    }

    @Override
    protected void initShare(ShareHandler handler) {
        this.shareApi = handler;
    }

    public String getInviteUrl() {
        // With group id g1 and user id 42, this gives the InviteGroup address followed by
        // ?group_id=g1&uid=42. Values are added as they are, without URL encoding.
        return ApiConfig.InviteGroup.toString() + "?group_id=" + group.getGroupId() + "&uid=" + UserSession.getUserId();
    }
}
