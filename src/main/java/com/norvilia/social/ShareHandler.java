/*
 * Sends a web link with title, summary and picture through the QQ and WeChat SDKs, and reports the
 * outcome to ShareCallback with ShareManager's status codes. init must run before share, because
 * it creates the Tencent instance and registers the WeChat API that share uses. The setters only
 * store fields. setImageUrl, setImageRes and setBitmap each clear the other two, so the last one
 * called is the only picture source. For QQ, the activity must forward its results to
 * handleActivityResult so that they reach the listener that share stored; destroy detaches WeChat
 * and drops the listener and the bitmap.
 */
package com.norvilia.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a link (title, text, image) to WeChat, WeChat Moments or QQ. Set the content, then share.
 */
public class ShareHandler {

    private Activity activity;
    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Listener of the most recent QQ share. It is kept so that handleActivityResult can hand the
     * SDK result to it, and each QQ share replaces it.
     */
    private IUiListener qqListener;

    private String title;
    private String content;
    private String targetUrl;
    private String imageUrl;
    private Bitmap bitmap;
    /**
     * 0 means there is no resource image. Because of the setters, at most one of imageUrl, bitmap
     * and imageRes is set at a time.
     */
    private int imageRes;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        tencent = Tencent.createInstance(ShareManager.QQ_APP_ID, activity.getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), ShareManager.WEIXIN_APP_ID, true);
        wxApi.registerApp(ShareManager.WEIXIN_APP_ID);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setText(String text) {
        setContent(text);
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    /** The link the server made for this share (THIRD_SHARE). */
    public void setShareData(String data) {
        setTargetUrl(data);
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
        this.bitmap = null;
        this.imageRes = 0;
    }

    public void setImage(String url) {
        setImageUrl(url);
    }

    public void setImageRes(int resId) {
        this.imageRes = resId;
        this.imageUrl = null;
        this.bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageUrl = null;
        this.imageRes = 0;
    }

    public void useDefaultImage() {
        // The app's launcher icon from the manifest becomes the resource image. WeChat decodes it
        // into a thumbnail, while QQ gets no picture, since only imageUrl goes to QQ.
        setImageRes(activity.getApplicationInfo().icon);
    }

    public void shareTo(SHARE_MEDIA platform, ShareCallback callback) {
        share(platform, callback);
    }

    public void share(final SHARE_MEDIA platform, final ShareCallback callback) {
        switch (platform) {
            case QQ: {
                Bundle params = new Bundle();
                params.putString("title", title);
                params.putString("summary", content);
                params.putString("targetUrl", targetUrl);
                // Only a URL picture reaches QQ. With a bitmap or resource image set, the QQ share
                // goes out without a picture.
                if (imageUrl != null) params.putString("imageUrl", imageUrl);
                // The outcome arrives later through handleActivityResult. Complete maps to
                // STATUS_OK, error to STATUS_ERROR with the SDK's message, and cancel to
                // STATUS_CANCEL.
                qqListener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        if (callback != null) callback.onShareResult(platform, null, ShareManager.STATUS_OK);
                    }

                    @Override
                    public void onError(UiError error) {
                        if (callback != null) callback.onShareResult(platform, error.errorMessage, ShareManager.STATUS_ERROR);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) callback.onShareResult(platform, null, ShareManager.STATUS_CANCEL);
                    }
                };
                tencent.shareToQQ(activity, params, qqListener);
                break;
            }
            case WEIXIN:
            case WEIXIN_CIRCLE: {
                // Both WeChat cases build the same web-page message and differ only in scene:
                // WEIXIN goes to a chat session, WEIXIN_CIRCLE to the timeline.
                WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(targetUrl));
                message.title = title;
                message.description = content;
                // The thumbnail comes from the bitmap, or else from decoding imageRes. imageUrl is
                // never fetched, so a URL-only image leaves the WeChat message without a
                // thumbnail.
                Bitmap thumb = bitmap;
                if (thumb == null && imageRes != 0) {
                    thumb = BitmapFactory.decodeResource(activity.getResources(), imageRes);
                }
                if (thumb != null) message.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Tags the request with "share" followed by the current epoch milliseconds.
                req.transaction = "share" + System.currentTimeMillis();
                req.message = message;
                req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // Processes the activity's current intent and reacts only if it carries a WeChat
                // response. ERR_OK maps to STATUS_OK, ERR_USER_CANCEL to STATUS_CANCEL, and any
                // other code to STATUS_ERROR with errStr.
                wxApi.handleIntent(activity.getIntent(), new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq r) {
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        if (callback == null) return;
                        int status = resp.errCode == BaseResp.ErrCode.ERR_OK ? ShareManager.STATUS_OK
                                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? ShareManager.STATUS_CANCEL : ShareManager.STATUS_ERROR;
                        callback.onShareResult(platform, resp.errStr, status);
                    }
                });
                // When sendReq returns false, the failure is reported at once as STATUS_ERROR with
                // a fixed message.
                if (!wxApi.sendReq(req) && callback != null) {
                    callback.onShareResult(platform, "未安装微信", ShareManager.STATUS_ERROR);
                }
                break;
            }
            // WEIBO ends here at once with STATUS_ERROR and a fixed message.
            default:
                if (callback != null) callback.onShareResult(platform, "暂不支持", ShareManager.STATUS_ERROR);
        }
    }

    /**
     * The activity's onActivityResult must call this for QQ shares. Before any QQ share, or after
     * destroy, it does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * The activity and the Tencent instance stay referenced; only the WeChat link, the QQ listener
     * and the bitmap are released.
     */
    public void destroy() {
        if (wxApi != null) wxApi.detach();
        qqListener = null;
        bitmap = null;
    }
}
