package com.dalriria.dblib.android;

import android.os.Parcelable;

import com.dalriria.dblib.util.Utils;

/**
 * Base of every entity: parcelable, and cloned by the caches so callers never hold the cached copy.
 */
public abstract class BaseBean implements Parcelable, Cloneable {

    @Override
    public BaseBean clone() {
        try {
            return (BaseBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The field values, so two beans with the same content print the same. */
    @Override
    public String toString() {
        return Utils.toStringDo(this);
    }
}
