/*
 * Shares an invitation to a group space through WeChat or QQ, using the handler that BaseShareKit
 * supplies through initShare. A group must be set before shareToPlatform or getInviteUrl, since
 * both read its name or id.
 */
package com.norvilia.loveyou.module.common.kit;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.ShareHandler;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

public class InviteShareKit extends BaseShareKit {

    /**
     * Assigned during the super constructor through initShare; it has no initializer, so that
     * assignment survives.
     */
    private ShareHandler shareHandler;

    private Group group;

    public InviteShareKit(BaseActivity activity) {
        super(activity);
    }

    public void shareToPlatform(int type, ShareCallback callback) {
        // Type 1 goes to WeChat and type 2 to QQ, each with the same title, a text naming the
        // group, and the invite URL. Any other type only shows a not-supported toast.
        switch (type) {
            case 1:
                shareHandler.setTitle("【黑凤梨】我为你预留了唯一席位");
                shareHandler.setContent("快来入驻\"" + group.getGroupName() + "\",这是你我的俩人世界");
                shareHandler.setTargetUrl(getInviteUrl());
                shareHandler.share(SHARE_MEDIA.WEIXIN, callback);
                break;
            case 2:
                shareHandler.setTitle("【黑凤梨】我为你预留了唯一席位");
                shareHandler.setContent("快来入驻\"" + group.getGroupName() + "\",这是你我的俩人世界");
                shareHandler.setTargetUrl(getInviteUrl());
                shareHandler.share(SHARE_MEDIA.QQ, callback);
                break;
            default:
                ToastUtils.showToast("暂不支持");
                break;
        }
    }


    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    protected void initShare(ShareHandler shareHelper) {
        shareHandler = shareHelper;
    }

    /**
     * Passes the string to the handler as the share image; the dialog passes the friend's photo.
     */
    public void sendText(String text) {
        shareHandler.setImage(text);
    }

    public String getInviteUrl() {
        // For group g1 and signed-in user u9, this is the InviteAgain address followed by
        // ?group_id=g1&uid=u9.
        return ApiConfig.InviteAgain.toString() + "?group_id=" + group.getGroupId() + "&uid=" + UserSession.getUserId();
    }
}
