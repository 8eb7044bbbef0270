/*
 * Stand-in for the WeChat SDK (libammsdk, package com.tencent.mm.sdk), which no registry serves at this package
 * and which needs the WeChat app: plain stand-in, called members only. See openapi.WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
