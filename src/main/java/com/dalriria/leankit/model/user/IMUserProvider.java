package com.dalriria.leankit.model.user;

/** Supplied by the app: the name and photo of a chat member. */
public interface IMUserProvider {
    IMUser getIMUser(String userId);
}
