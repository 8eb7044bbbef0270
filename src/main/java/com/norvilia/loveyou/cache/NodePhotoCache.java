/*
 * Keeps node-to-photo link records for the signed-in user in the database, through a greenDAO DAO
 * taken once per singleton. Every query here filters on the current user id from UserSession as
 * well as on the node or photo native ids. Writes go through savePhotoRelation. It reuses an
 * existing row's id for the same node and photo pair, writes only when the content changed, and
 * then hands the record to the base class save. Photo lookups are delegated to PhotoCache.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Node_Photo;
import com.dalriria.dblib.android.Node_PhotoDao;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NodePhotoCache extends BaseCache {

    private static NodePhotoCache instance = null;

    /**
     * Builds the singleton on first use, and again if its DAO was never set. It creates the cache,
     * then takes the Node_Photo DAO from the base class session; the second check inside the class
     * lock keeps two threads from both creating one.
     */
    public static NodePhotoCache getInstance(Context context) {
        if (instance == null || instance.nodePhotoDao == null) {
            synchronized (NodePhotoCache.class) {
                if (instance == null || instance.nodePhotoDao == null) {
                    instance = new NodePhotoCache(context);
                    instance.nodePhotoDao = instance.getSession().getNode_PhotoDao();
                }
            }
        }
        return instance;
    }

    private NodePhotoCache(Context context) {
        super(context);
    }

    /**
     * Assigned right after construction in getInstance; every method here uses it.
     */
    private Node_PhotoDao nodePhotoDao;

    /**
     * Returns the link for this node and photo owned by the current user, as resolved by the base
     * class unique helper; savePhotoRelation uses it to find an existing row.
     */
    public Node_Photo findByNodeAndPhoto(String node_id, String photo_id) {
        QueryBuilder<Node_Photo> where = nodePhotoDao.queryBuilder();
        where.where(Node_PhotoDao.Properties.Native_node_id.eq(node_id), Node_PhotoDao.Properties.Native_photo_id.eq(photo_id), Node_PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
        return (Node_Photo) unique(where);
    }

    @Override
    public String getUniqueKey(BaseBean data) {
        return buildKey((Node_Photo) data);
    }

    /**
     * Concatenates the node id and then the photo id with no separator, so node "n1" and photo
     * "p2" give "n1p2"; getUniqueKey routes the base class through this.
     */
    public String buildKey(@NonNull Node_Photo data) {
        return data.getNative_node_id() + data.getNative_photo_id();
    }

    /**
     * Returns null for an empty or null id, and otherwise a list that may be empty. Links are read
     * first, then each photo is resolved through PhotoCache inside one session transaction. Links
     * whose photo is not found are skipped, so the result can be shorter than the link count.
     */
    public List<Photo> loadPhotos(final String native_id) {
        if (StringUtils.isEmptyOrNull(native_id)) {
            return null;
        } else {
            QueryBuilder<Node_Photo> where = nodePhotoDao.queryBuilder();
            where.where(Node_PhotoDao.Properties.Native_node_id.eq(native_id), Node_PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
            final List<Node_Photo> node_photos = where.list();
            return getSession().callInTxNoException(new Callable<List<Photo>>() {
                @Override
                public List<Photo> call() {
                    List<Photo> photos = new ArrayList<>();
                    int size = node_photos == null ? 0 : node_photos.size();
                    for (int i = 0; i < size; i++) {
                        Photo photo = PhotoCache.getInstance(getContext()).findByNativeId(node_photos.get(i).getNative_photo_id());
                        if (photo != null) {
                            photos.add(photo);
                        }
                    }
                    return photos;
                }
            });
        }
    }

    @Override
    public void save(BaseBean baseBean) {
        savePhotoRelation((Node_Photo) baseBean);
    }

    /**
     * Does nothing if either side is null. The new link carries only the two native ids and no row
     * id, so savePhotoRelation looks up and reuses any stored row for that pair.
     */
    public void linkNodePhoto(Node node, Photo photo) {
        if (node != null && photo != null) {
            Node_Photo node_photo = new Node_Photo();
            node_photo.setNative_node_id(node.getNative_id());
            node_photo.setNative_photo_id(photo.getNative_id());
            savePhotoRelation(node_photo);
        }
    }

    /**
     * Unlike loadPhotos, this does no photo lookup. Each returned Photo is a new object with only
     * its native id, copied from the link, one per link row.
     */
    public List<Photo> getPhotosByNode(String node_id) {
        if (StringUtils.isEmptyOrNull(node_id)) {
            return null;
        } else {
            QueryBuilder<Node_Photo> where = nodePhotoDao.queryBuilder();
            where.where(Node_PhotoDao.Properties.Native_node_id.eq(node_id), Node_PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
            List<Node_Photo> list = where.list();
            List<Photo> photos = new ArrayList<>();
            int size = list == null ? 0 : list.size();
            for (int i = 0; i < size; i++) {
                Photo photo = new Photo();
                photo.setNative_id(list.get(i).getNative_photo_id());
                photos.add(photo);
            }
            return photos;
        }
    }

    /**
     * The stored row is looked up only when the incoming link has no id, so a link that already
     * has an id is compared against null. When isSameContent reports a difference, a link without
     * an id is inserted or replaced and one with an id is updated, then the base class save runs;
     * an unchanged link causes no write.
     */
    public void savePhotoRelation(final Node_Photo photo_node) {
        if (photo_node != null) {
            Node_Photo old = null;
            if (photo_node.getId() == null) {
                old = findByNodeAndPhoto(photo_node.getNative_node_id(), photo_node.getNative_photo_id());
                // Adopting the stored id makes the later write update that row instead of adding a
                // second one for the same pair.
                if (old != null)
                    photo_node.setId(old.getId());
            }


            if (!isSameContent(photo_node, old)) {
                if (photo_node.getId() == null) {
                    nodePhotoDao.insertOrReplace(photo_node);
                } else {
                    nodePhotoDao.update(photo_node);
                }
                super.save(photo_node);
            }
        }
    }

    /**
     * Deletes every link of this node for the current user, one row at a time through the base
     * class delete helper; an id that matches no links deletes nothing.
     */
    public void deleteByNode(String node_id) {
        QueryBuilder<Node_Photo> where = nodePhotoDao.queryBuilder();
        where.where(Node_PhotoDao.Properties.Native_node_id.eq(node_id), Node_PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
        List<Node_Photo> need_delete = where.list();
        if (need_delete != null) {
            for (int i = 0; i < need_delete.size(); i++) {
                delete(nodePhotoDao, need_delete.get(i));
            }
            need_delete.clear();
        }
    }

    /**
     * Looks up each linked photo through PhotoCache. A link whose photo cannot be found is kept,
     * and only links that pass the check below are removed.
     */
    public void deleteInvalidByNode(String node_id) {
        QueryBuilder<Node_Photo> where = nodePhotoDao.queryBuilder();
        where.where(Node_PhotoDao.Properties.Native_node_id.eq(node_id), Node_PhotoDao.Properties.Uid.eq(UserSession.getUserId()));
        List<Node_Photo> node_photos = where.list();
        if (node_photos != null) {
            for (int i = 0; i < node_photos.size(); i++) {
                Photo photo = PhotoCache.getInstance(getContext()).findByNativeId(node_photos.get(i).getNative_photo_id());
                // Remove links to photos whose photo id is empty or equals their key
                if (photo != null && (StringUtils.isEmptyOrNull(photo.getPhoto_id()) || photo.getPhoto_id().equals(photo.getKey()))) {
                    delete(nodePhotoDao, node_photos.get(i));
                }
            }
            node_photos.clear();
        }
    }

}
