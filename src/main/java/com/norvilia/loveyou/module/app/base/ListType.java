/*
 * Pairs a type code with arbitrary data; sign is not set by the constructor and stays 0 unless
 * assigned.
 */
package com.norvilia.loveyou.module.app.base;

import com.norvilia.loveyou.model.GsonBean;

public class ListType extends GsonBean {

    public int type;
    public Object data;
    public int sign;

    public ListType(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
