/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves at this package and which needs
 * the WeChat app: plain stand-in, called members only. The real SDK answers a request through the app's
 * callback activity, which hands the intent to IWXAPI.handleIntent; with no WeChat app here, the answer goes
 * straight to the last handler given to handleIntent. Sign-in answers ERR_USER_CANCEL and shares
 * ERR_USER_CANCEL, unless a test first calls answerAuth(code) / answerShare().
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private static String nextAuthCode;
    private static boolean nextShareDone;

    /** For tests: the next sign-in answers with this OAuth code. */
    public static void answerAuth(String code) {
        nextAuthCode = code;
    }

    /** For tests: the next share answers as done. */
    public static void answerShare() {
        nextShareDone = true;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
                handler = h;
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                final BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp r = new SendAuth.Resp();
                    r.code = nextAuthCode;
                    r.state = ((SendAuth.Req) req).state;
                    r.errCode = nextAuthCode != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                    nextAuthCode = null;
                    resp = r;
                } else {
                    resp = new SendMessageToWX.Resp();
                    resp.errCode = nextShareDone ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                    nextShareDone = false;
                }
                resp.transaction = req.transaction;
                final IWXAPIEventHandler h = handler;
                if (h == null) return false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        h.onResp(resp);
                    }
                });
                return true;
            }

            @Override
            public void detach() {
                handler = null;
            }
        };
    }
}
