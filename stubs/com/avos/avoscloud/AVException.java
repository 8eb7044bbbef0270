// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves: the error type its callbacks carry.
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
