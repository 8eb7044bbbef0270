package com.norvilia.social.share;

/**
 * The platforms the share and sign-in wrapper knows.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, WEIBO
}
