package com.dalriria.leankit.engine.upload;

import com.dalriria.leankit.engine.EngineMgr;
import com.dalriria.leankit.model.message.IMFileMessage;

public class IMMessageUpload {
    private static final IMMessageUpload instance = new IMMessageUpload();

    public static IMMessageUpload getInstance() {
        return instance;
    }

    /** Hands a file message to the app's upload engine, which sends it once uploaded. */
    public void upload(IMFileMessage message) {
        IMUploadEngine engine = EngineMgr.getUploadEngine();
        if (engine != null && message != null) {
            engine.upload(message);
        }
    }
}
