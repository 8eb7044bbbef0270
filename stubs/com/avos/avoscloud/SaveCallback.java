// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves: save result callback.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
