/*
 * Shared base for the entity caches. It hands a context to the database helper, falling back to
 * AppConfig.appContext when given null, and forwards saves to the helper's in-memory cache.
 * Subclasses call isSameContent to skip database writes that would change nothing.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.helper.BaseCacheDbHelper;
import com.dalriria.dblib.util.Utils;
import com.norvilia.loveyou.app.config.AppConfig;

public abstract class BaseCache<T extends BaseBean> extends BaseCacheDbHelper<T> {

    static String tag = BaseCache.class.getSimpleName();

    public BaseCache(Context context) {
        super(context == null ? AppConfig.appContext : context);
        this.tag = this.getClass().getSimpleName();
    }

    public void saveBean(T t) {
        super.saveInCache(t);
    }

    public void save(T t) {
        super.saveInCache(t);
    }

    /**
     * Returns false when either side is null, so a bean with no stored counterpart counts as
     * changed. It returns true only when the hash codes differ and the string forms from
     * Utils.toStringDo are equal.
     */
    protected boolean isSameContent(T left, T right){
        boolean isSame = false;
        if (left == null || right == null) {
            return isSame;
        }

        if (left.hashCode() == right.hashCode()) {
            Logger.d("BaseDbHelper", "compare hasCode same");
        } else if (Utils.toStringDo(left).equals(Utils.toStringDo(right))) {
            Logger.d("BaseDbHelper", "compare content same");
            isSame = true;
        }
        return isSame;
    }
}
