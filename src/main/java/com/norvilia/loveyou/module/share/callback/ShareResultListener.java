/*
 * Reacts to a finished share. Any status other than 200 shows a toast, using the String payload
 * when one is passed and a cancel message otherwise. Whatever the status, release() is then called
 * on the given kit 100 ms later.
 */
package com.norvilia.loveyou.module.share.callback;

import android.os.Handler;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.common.kit.BaseShareKit;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

public class ShareResultListener implements ShareCallback {

    private BaseShareKit listener;

    /**
     * With this constructor no kit is held, so the delayed release is skipped.
     */
    public ShareResultListener(){}

    public ShareResultListener(BaseShareKit listener) {
        this.listener = listener;
    }

    @Override
    public void onShareResult(SHARE_MEDIA share_media, Object obj, int statusCode) {
        if(statusCode != 200){
            if(obj != null && obj instanceof String)
                ToastUtils.showToast((String)obj);
            else
                ToastUtils.showToast(R.string.cancel_share);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null)
                    listener.release();
            }
        }, 100);
    }
}
