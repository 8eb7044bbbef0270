/*
 * Base for share helpers tied to a BaseActivity. It creates and initialises a ShareHandler,
 * forwards the activity's results to it through a registered listener, and hands it to the
 * subclass through initShare. release removes that listener and destroys the handler.
 */
package com.norvilia.loveyou.module.common.kit;

import android.content.Intent;

import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.social.ShareHandler;

public abstract class BaseShareKit {
    private ShareHandler shareHelper;
    private BaseActivity activity;
    private BaseActivity.OnResultListener activityResultCallback;

    public BaseShareKit(BaseActivity activity) {
        this.activity = activity;
        this.shareHelper = new ShareHandler(activity);
        shareHelper.init();

        this.activityResultCallback = new BaseActivity.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                shareHelper.handleActivityResult(requestCode, resultCode, data);
            }
        };
        this.activity.addResultListener(activityResultCallback);
        // Runs inside this constructor, before subclass field initializers, so a subclass field
        // assigned here must have no initializer or it would be overwritten.
        initShare(shareHelper);
    }

    public ShareHandler getShareHelper() {
        return shareHelper;
    }

    protected abstract void initShare(ShareHandler shareHandler);

    public void release() {
        if (this.activity != null) {
            this.activity.removeResultListener(this.activityResultCallback);
        }

        this.shareHelper.destroy();
    }
}
