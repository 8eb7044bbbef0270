/*
 * Fills in a share handler with the user's QR card URL, a title, text and avatar, then shares to
 * QQ or WeChat. share() reads the handler stored by initShare, so initShare must run first or
 * shareParams is null.
 */
package com.norvilia.loveyou.module.qrcode;

import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.common.kit.BaseShareKit;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.ShareHandler;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

public class QrCodeShareHelper extends BaseShareKit {

    /**
     * Holds the handler passed to initShare and is reused for every later share.
     */
    private ShareHandler shareParams;

    public QrCodeShareHelper(BaseActivity activity) {
        super(activity);
    }

    private String getShareUrl() {
        return QrCodeUtils.buildQrCodeUrl();
    }

    @Override
    public void initShare(ShareHandler shareParams) {
        this.shareParams = shareParams;
    }

    /**
     * The QQ and WeChat cases differ only in their title and text. The inner callback forwards
     * each result, which lets the caller pass a null callback.
     */
    public void share(SHARE_MEDIA platform, final ShareCallback callback) {
        String url = getShareUrl();
        switch (platform) {
            case QQ:
                shareParams.setTargetUrl(url);
                shareParams.setTitle("下载【黑凤梨】,扫名片加我空间。");
                shareParams.setContent("这是一款情侣软件,加我空间,有内涵...");
                shareParams.setImageUrl(UserSession.getAvatar());
                shareParams.share(SHARE_MEDIA.QQ, new ShareCallback() {
                    @Override
                    public void onShareResult(SHARE_MEDIA platform, Object logData, int status) {
                        if (callback != null) callback.onShareResult(platform, logData, status);
                    }
                });
                break;
            case WEIXIN:
                shareParams.setTargetUrl(url);
                shareParams.setTitle("【黑凤梨】我的空间名片");
                shareParams.setContent("我正在使用一款名叫黑凤梨的情侣软件,点击扫一扫,就能与我单独建空间");
                shareParams.setImageUrl(UserSession.getAvatar());
                shareParams.share(SHARE_MEDIA.WEIXIN, new ShareCallback() {
                    @Override
                    public void onShareResult(SHARE_MEDIA platform, Object logData, int status) {
                        if (callback != null) callback.onShareResult(platform, logData, status);

                    }
                });
                break;
            // Any other platform only shows a toast and never calls the callback.
            default:
                ToastUtils.showToast("暂不支持");
                break;
        }
    }



}
