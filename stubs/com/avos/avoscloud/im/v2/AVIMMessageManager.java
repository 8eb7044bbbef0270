// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: the process-wide message handler registration.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static volatile AVIMMessageHandler defaultHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }
}
