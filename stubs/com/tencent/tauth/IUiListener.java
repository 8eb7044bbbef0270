/*
 * Stand-in for the QQ Connect SDK (Tencent open platform sign-in and share), which no registry serves and
 * which talks to the QQ app and Tencent's servers: plain stand-in, called members only. See Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
