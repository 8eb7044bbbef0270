package com.norvilia.loveyou.http;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;

import java.util.Locale;

/**
 * Every server call. Each is sent to getBaseURL() + "/api/" + its name in lower case: a POST form
 * carrying the session identity (uid, user_token), or a plain GET for the three calls that stand for
 * outside services (WeChat OAuth, URL shortener) and answer raw JSON.
 */
public enum HTTP_REQUEST {
    // account and session
    USER_LOGIN, THIRD_PARTY_LOGIN, MOBILE_VERIFY, SECURITY_CODE_GENERATE, CODE_VERIFY, PSW_UPDATE, PASSWORD_VERIFY,
    MOBILE_PASSWORD_SETTING_STATUS, MOBILE_CHANGE, THIRD_PARTY_BIND_MOBILE, USER_LOGOUT, USER_UPDATE, BIND_THIRD,
    UNBIND_THIRD, QUERY_THIRDS, DEVICE_INSTALL,
    // sync
    INDEX, INCREMENT_UPDATE,
    // spaces
    GROUP_BUILD, GROUP_UPDATE, GROUP_HIDE, GROUP_REMOVE, GROUP_JOIN_BY_CODE, GROUP_RETRIEVE, GROUP_REQUEST_CONFIRM,
    GROUP_JOIN_REJECT, GROUP_MSG_REMOVE,
    // friends and search
    FRIEND_RETRIEVE, FRIEND_UPDATE, MIXED_SEARCH,
    // nodes, comments, shares
    NODE_BUILD, NODE_EDIT, NODE_SHARE, THIRD_SHARE, COMMENT_INSERT, COMMENT_DEL,
    // storage tokens and catalogues
    TOKEN_GENERATE, NATION_RETRIEVE, HOUSE_TEMPLATE_RETRIEVE, EXPRESSION_RETRIEVE,
    // outside services
    WEIXIN_GET_TOKEN(true), WEIXIN_GET_USERINFO(true), HTTP_CHANGE(true);

    private final boolean outside;

    HTTP_REQUEST() {
        this(false);
    }

    HTTP_REQUEST(boolean outside) {
        this.outside = outside;
    }

    public String getBaseURL() {
        return Api.server();
    }

    public void execute(Params params, ResponseCallback callback) {
        String url = getBaseURL() + "/api/" + name().toLowerCase(Locale.US);
        callback.onStart();
        if (outside) {
            HttpManager.getInstance().getAsync(url, params, callback);
        } else {
            params.putIfAbsent("uid", UserSession.getUserId());
            params.putIfAbsent("user_token", UserSession.getUserToken());
            HttpManager.getInstance().postAsync(url, params, callback);
        }
    }
}
