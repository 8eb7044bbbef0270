package com.norvilia.social.callback;

import com.norvilia.social.share.SHARE_MEDIA;

/**
 * Answer of a sign-in or a share. status is {@link com.norvilia.social.ShareManager#STATUS_OK} (200) on
 * success; on failure result is the platform's message (a String) or null when the user cancelled.
 */
public interface ShareCallback {
    void onShareResult(SHARE_MEDIA platform, Object result, int status);
}
