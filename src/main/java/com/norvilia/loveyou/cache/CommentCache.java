/*
 * Keeps comments in an in-memory cache keyed by comment id, backed by a table whose rows are
 * scoped to the logged-in user through the Uid column. Saves reject comments without a sender and
 * reuse the id of a stored comment with the same comment id. The cache is refreshed after each
 * write. Deletion is soft: markDeleted sets status 99, and both list queries return only status 90
 * or lower. Deleted comments therefore drop out of lists but are still found by id.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.CommentDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CommentCache extends BaseCache {

    private static CommentCache instance;

    private CommentDao commentDao;

    private CommentCache(Context context) {
        super(context);
    }

    public static CommentCache getInstance(Context context) {
        if (instance == null || instance.commentDao == null) {
            synchronized (CommentCache.class) {
                if (instance == null || instance.commentDao == null) {
                    instance = new CommentCache(context);
                    instance.commentDao = instance.getSession().getCommentDao();
                }
            }
        }
        return instance;
    }

    public String commentKey(@NonNull Comment comment){
        return comment.getComment_id();
    }

    /**
     * A cache hit is returned without checking the user. A miss queries by comment id and the
     * current user id, so a row stored under another user is not found.
     */
    public Comment findByCommentId(String comment_id) {
        if (StringUtils.isEmptyOrNull(comment_id)) {
            return null;
        }

        Comment result = null;
        if (null != getInCache(comment_id)) {
            result = (Comment) getInCache(comment_id);
        } else {
            QueryBuilder<Comment> qb = commentDao.queryBuilder();
            qb.where(CommentDao.Properties.Comment_id.eq(comment_id), CommentDao.Properties.Uid.eq(UserSession.getUserId()));
            result = (Comment) unique(qb);
        }
        return result;
    }

    @Override
    public void saveBean(BaseBean baseBean){
        saveComment((Comment)baseBean);
    }

    public void saveComment(Comment comment) {
        if (null != comment) {
            // Comments with an empty sender are dropped silently: nothing reaches the database or
            // the cache.
            if (StringUtils.isEmptyOrNull(comment.getSender_id())) {
                return;
            }
            // Only beans without an id are matched against a stored row; a bean that already has
            // an id is updated directly.
            if (comment.getId() == null) {
                Comment dup = findByCommentId(comment.getComment_id());
                if (dup != null) {
                    comment.setId(dup.getId());
                }
            }
            if (comment.getId() == null) {
                commentDao.insertOrReplace(comment);
            } else {
                commentDao.update(comment);
            }

            super.saveBean(comment);
        }
    }

    /**
     * Returns null for an empty node id. Otherwise it returns all of the current user's comments
     * on that node with status up to 90, in database order.
     */
    public List<Comment> listByNode(String node_id) {
        if (StringUtils.isEmptyOrNull(node_id)) {
            return null;
        }

        QueryBuilder<Comment> qb = commentDao.queryBuilder();
        qb.where(CommentDao.Properties.Node_id.eq(node_id), CommentDao.Properties.Uid.eq(UserSession.getUserId()), CommentDao.Properties.Status.le(90));
        List<Comment> result = qb.list();
        return result;
    }

    /**
     * Applies the same filter as listByNode, narrowed to one group and ordered oldest first by
     * Post_date. Returns null if either id is empty.
     */
    public List<Comment> findByGroupAndNode(String group_unique_id, String node_id) {
        if (StringUtils.isEmptyOrNull(group_unique_id) || StringUtils.isEmptyOrNull(node_id)) {
            return null;
        }

        QueryBuilder<Comment> qb = commentDao.queryBuilder();
        qb.where(CommentDao.Properties.GroupId.eq(group_unique_id), CommentDao.Properties.Node_id.eq(node_id), CommentDao.Properties.Uid.eq(UserSession.getUserId()), CommentDao.Properties.Status.le(90)).orderAsc(CommentDao.Properties.Post_date);
        List<Comment> result = qb.list();
        return result;
    }

    /**
     * A comment saved with status 99 fails the status-90 filter of both list queries but is still
     * returned by findByCommentId. Unknown ids are ignored.
     */
    public void markDeleted(String comment_id){
        Comment comment = getInstance(this.getContext()).findByCommentId(comment_id);
        if(comment != null){
            comment.setStatus(99);
            saveComment(comment);
        }
    }

    @Override
    public String getUniqueKey(BaseBean baseBean) {
        return commentKey((Comment) baseBean);
    }
}
