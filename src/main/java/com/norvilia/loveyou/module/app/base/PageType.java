/*
 * Pairs a type code with arbitrary data, and both constructors stamp sign with the object's own
 * hashCode.
 */
package com.norvilia.loveyou.module.app.base;

import com.norvilia.loveyou.model.GsonBean;

public class PageType extends GsonBean {

    public PageType() {
        sign = hashCode();
    }

    public PageType(int type, Object data) {
        this.type = type;
        this.data = data;
        sign = hashCode();
    }

    public int type;
    public Object data;
    public int sign;
}
