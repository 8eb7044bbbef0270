/*
 * Serializable base class whose toString delegates to Utils.toStringDo on the instance.
 */
package com.norvilia.loveyou.model;

import com.dalriria.dblib.util.Utils;

import java.io.Serializable;

public class GsonBean implements Serializable{
    @Override
    public String toString() {
        return Utils.toStringDo(this);
    }
}
