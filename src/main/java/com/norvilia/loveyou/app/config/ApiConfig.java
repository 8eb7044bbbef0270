package com.norvilia.loveyou.app.config;

/**
 * Addresses and keys the app reads through toString(). Addresses are paths under the server setting
 * ({@link Api#server()}); the LeanCloud id and key are plain values.
 */
public enum ApiConfig {
    QiNiu_Header("/file/", null),
    LeanAppID(null, "loveyou-im-app"),
    LeanAppKey(null, "loveyou-im-key"),
    InviteGroup("/invite/group", null),
    InviteAgain("/invite/again", null),
    Contact_Help("/help/contact", null),
    Help_Center("/help/center", null),
    QrCode("/qrcode", null);

    private final String path;
    private final String value;

    ApiConfig(String path, String value) {
        this.path = path;
        this.value = value;
    }

    @Override
    public String toString() {
        return path != null ? Api.server() + path : value;
    }
}
