/*
 * Abstract media base holding the shared type codes, with subclasses supplying a boxed Integer
 * type accessor.
 */
package com.norvilia.loveyou.model;

public abstract class Media extends GsonBean {
    public static final int TYPE_IMG = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public abstract Integer getType();
    public abstract void setType(Integer type);
}
