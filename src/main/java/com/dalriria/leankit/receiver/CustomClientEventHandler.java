/*
 * Splits offline events by code: one code goes to loginAtOther and every other code goes to
 * loseClient. Both hooks are empty here, so a subclass overrides those two rather than
 * onClientOffline. Pause and resume events are ignored.
 */
package com.dalriria.leankit.receiver;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;

/** Connection events in the kit's terms: signed in elsewhere (4111) or lost for another reason. */
public class CustomClientEventHandler extends AVIMClientEventHandler {

    @Override
    public void onConnectionPaused(AVIMClient client) {
    }

    @Override
    public void onConnectionResume(AVIMClient client) {
    }

    @Override
    public void onClientOffline(AVIMClient client, int code) {
        if (code == 4111) {
            loginAtOther(client);
        } else {
            loseClient(client, code);
        }
    }

    public void loginAtOther(AVIMClient client) {
    }

    public void loseClient(AVIMClient client, int code) {
    }
}
