/*
 * Stores photo records for the signed-in user through greenDAO, with every database lookup scoped
 * by the current user id from UserSession. Reads by native id try the base class in-memory cache
 * first and then the database. Writes go through savePhoto, which reuses the stored row's id for
 * the same native id, writes only when the content changed, and then calls the base class save.
 * updateBySourceAddr copies server-side fields onto local photos that share a source address.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Photo;
import com.dalriria.dblib.android.PhotoDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PhotoCache extends BaseCache {

    private static PhotoCache instance = null;

    /**
     * Same lazy singleton as the other caches: it is recreated when the instance or its Photo DAO
     * is missing, with a second check under the class lock.
     */
    public static PhotoCache getInstance(Context context) {
        if (instance == null || instance.photoDao == null) {
            synchronized (PhotoCache.class) {
                if (instance == null || instance.photoDao == null) {
                    instance = new PhotoCache(context);
                    instance.photoDao = instance.getSession().getPhotoDao();
                }
            }
        }
        return instance;
    }

    private PhotoCache(Context context) {
        super(context);
    }

    private PhotoDao photoDao;

    /**
     * Returns null for an empty id. Otherwise a cached entry wins, and failing that the first
     * matching row for the current user is returned, or null when none match. A row read from the
     * database is not put into the cache here.
     */
    public Photo findByNativeId(String native_id) {
        if (StringUtils.isEmptyOrNull(native_id)) return null;
        if (getInCache(native_id) != null)
            return (Photo) getInCache(native_id);
        QueryBuilder<Photo> where = photoDao.queryBuilder();
        where.where(PhotoDao.Properties.Native_id.eq(native_id), PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
        List<Photo> list = where.list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public String buildKey(@NonNull Photo data) {
        return data.getNative_id();
    }

    @Override
    public void save(BaseBean baseBean) {
        savePhoto((Photo) baseBean);
    }

    /**
     * Runs only when the new data has a non-empty photo id that differs from its key. Each
     * current-user photo with the same source address that passes the check below gets the photo
     * address, key, token, small address and photo id copied over, and is saved through savePhoto.
     */
    public void updateBySourceAddr(String source_addr, Photo newData) {
        if (!StringUtils.isEmptyOrNull(source_addr) && newData != null && !StringUtils.isEmptyOrNull(newData.getPhoto_id()) && !newData.getPhoto_id().equals(newData.getKey())) {
            QueryBuilder<Photo> where = photoDao.queryBuilder();
            where.where(PhotoDao.Properties.Source_addr.eq(source_addr), PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
            List<Photo> photos = where.list();
            if (photos != null && photos.size() > 0) {
                for (Photo photo : photos) {
                    // Only photos whose photo id is empty or equals their key take the new data
                    if (StringUtils.isEmptyOrNull(photo.getPhoto_id()) || photo.getPhoto_id().equals(photo.getKey())) {
                        photo.setPhoto_addr(newData.getPhoto_addr());
                        photo.setKey(newData.getKey());
                        photo.setToken(newData.getToken());
                        photo.setSmall_addr(newData.getSmall_addr());
                        photo.setPhoto_id(newData.getPhoto_id());
                        savePhoto(photo);
                    }
                }
            }
        }
    }


    /**
     * Matches on photo id rather than native id, and skips the in-memory cache.
     */
    public Photo findByPhotoId(String photo_id) {
        if (StringUtils.isEmptyOrNull(photo_id)) return null;
        QueryBuilder<Photo> where = photoDao.queryBuilder();
        where.where(PhotoDao.Properties.Photo_id.eq(photo_id), PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
        return (Photo) unique(where);
    }

    /**
     * The stored row is found by native id only when the photo has no id, so a photo that arrives
     * with an id is compared against null. A photo with an id, given or adopted, is updated; one
     * without is inserted or replaced.
     */
    public void savePhoto(Photo photo) {
        if (photo != null) {
            Photo old = null;
            if (photo.getId() == null) {
                old = findByNativeId(photo.getNative_id());
                if (old != null)
                    photo.setId(old.getId());
            }


            if (!isSameContent(photo, old)) {
                if (photo.getId() != null) {
                    photoDao.update(photo);
                } else {
                    photoDao.insertOrReplace(photo);
                }
                super.save(photo);
            }
        }

    }

    @Override
    public String getUniqueKey(BaseBean data) {
        return buildKey((Photo) data);
    }

}
