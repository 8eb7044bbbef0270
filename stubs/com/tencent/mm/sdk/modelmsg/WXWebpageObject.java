/*
 * Stand-in for the WeChat SDK's web-page share object (plain stand-in, see openapi.WXAPIFactory).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
