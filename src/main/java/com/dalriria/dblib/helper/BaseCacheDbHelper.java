/*
 * Base class for greenDAO data helpers that keep a per-user, size-bounded, access-ordered memory
 * cache of beans keyed by getUniqueKey. Reads through unique fill the cache. saveInCache and
 * delete keep the cache in step and, when the concrete helper class is registered with DbObserver,
 * announce the key to observer nodes. When the uid reported by DbConfig's options changes, the
 * next cache access empties the cache. Beans are cloned on the way in and on the way out.
 */
package com.dalriria.dblib.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.DaoSession;
import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.observer.DbObserver;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存db Helper
 *
 */
public abstract class BaseCacheDbHelper<T extends BaseBean> {
    private Context context;
    private String ownerUid;
    /**
     * Zero or a negative value turns the size limit off. Shrinking the limit later trims only one
     * entry per following put.
     */
    private int cacheSize = 64;//缓存控制，默认只缓存64个，可取消缓存

    private Map<String, T> innerCache; //内部维护缓存

    public BaseCacheDbHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private Map<String, T> getCache() {
        // Rebuilds on first use or when the current uid differs from the one the cache was filled
        // for, so beans cached for one user are dropped before another user's lookups.
        if (innerCache == null
                || ownerUid == null
                || !getUid().equals(ownerUid)) {
            ownerUid = getUid();
            if (innerCache != null) {
                innerCache.clear();
            } else {
                // Access order makes iteration start at the least recently used entry, which is
                // what putInCache evicts.
                innerCache = Collections.synchronizedMap(new LinkedHashMap<String, T>(16, 0.75f, true));
            }
        }

        return innerCache;
    }

    /**
     * 根据obj获取其存储时候的K值
     *
     * @param obj
     * @return
     */
    public abstract String getUniqueKey(@NonNull T obj);

    /**
     * 获取字段的字符串
     *
     * @param obj
     * @return
     */
    private String uniqueKey(@NonNull T obj) {
        return getUniqueKey(obj);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        // Keeps ownerUid, so the cache is simply emptied for the same user.
        if (innerCache != null) {
            innerCache.clear();
        }
    }

    /**
     * 根据bean删除数据
     *
     * @param node
     * @param t
     */
    protected void delete(AbstractDao node, T t) {
        if ((t != null)) {
            // The cache entry is removed before the database row, and the observer is told after
            // both, with the same key.
            removeInCache(uniqueKey(t));
            node.delete(t);
            if (DbObserver.isObserved(this)) {
                DbObserver.getInstance().observerNodeChanged(getUniqueKey(t));
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public T getInCache(String key) {
        BaseBean bean = getCache().get(key);
        // Returns a clone, so replacing fields on the result does not touch the cached instance;
        // the lookup also marks the entry as recently used.
        return (bean != null) ? (T) bean.clone() : null;
    }

    @NonNull
    public DaoSession getSession() {
        return DbConfig.getDaoSession(getContext());
    }

    public String getUid() {
        return DbConfig.getOptions().getUid();
    }

    /**
     * 存入内存缓存
     *
     * @param key
     * @param t
     */
    protected void putInCache(String key, T t) {
        if (!TextUtils.isEmpty(key)) {
            Map<String, T> cache = getCache();
            // Passing null removes the key instead of storing null.
            if (t == null) {
                cache.remove(key);
            } else {
                // The put and the eviction run under the map's own lock, so no other
                // synchronized-map call falls between them. Example: with cacheSize 64, the 65th
                // distinct key raises the size to 65 and the least recently used entry is removed.
                synchronized (cache) {
                    cache.put(key, (T) t.clone());
                    //超出cacheSize时移除最久未访问的一项
                    if (cacheSize > 0 && cache.size() > cacheSize) {
                        Iterator<Map.Entry<String, T>> it = cache.entrySet().iterator();
                        if (it.hasNext()) {
                            it.next();
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    public void removeInCache(String key) {
        // Runs even for an empty key, so a uid change still clears the cache here.
        Map<String, T> cache = getCache();
        if (!TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

    /**
     * 保存
     *
     * @param t
     */
    protected void saveInCache(T t) {
        // Only updates memory; writing the bean to the database is left to the subclass.
        if (t != null) {
            putInCache(uniqueKey(t), t);
            if (DbObserver.isObserved(this)) {
                DbObserver.getInstance().observerNodeChanged(getUniqueKey(t));
            }
        }
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * 根据构造函数返回执行单一记录的返回
     *
     * @param uniqueBuilder
     * @return
     */
    public T unique(QueryBuilder<T> uniqueBuilder) {

        T result = null;

        // unique() throws when more than one row matches, among other failures; the fallback
        // reruns the query as a list and keeps the first row.
        try {
            result = uniqueBuilder.unique();
            if (result != null) {
                putInCache(uniqueKey(result), result);
            }
        } catch (Exception e) {
            List<T> obj = uniqueBuilder.list();
            if ((obj == null) || (obj.size() == 0)) {
                result = null;
            } else {
                result = obj.get(0);

                if (result != null) {
                    putInCache(uniqueKey(result), result);
                }
            }
        }

        return result;
    }
}
