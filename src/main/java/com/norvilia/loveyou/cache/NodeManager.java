/*
 * Keeps the current user's nodes (Node rows) with an in-memory cache keyed by native_id, the local
 * id, while node_id holds the server id. Nodes can be looked up either way, but only lookups by
 * native id consult the cache. saveNode merges an incoming node into the stored row with the same
 * native id before writing it, then updates the base cache.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.NodeDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NodeManager extends BaseCache {
    private static NodeManager instance;
    private NodeDao nodeDao;
    private NodeManager(Context context) {
        super(context);
    }

    public static NodeManager getInstance(Context context) {
        if (instance == null || instance.nodeDao == null) {
            synchronized (NodeManager.class) {
                if (instance == null || instance.nodeDao == null) {
                    instance = new NodeManager(context);
                    instance.nodeDao = instance.getSession().getNodeDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getUniqueKey(BaseBean item) {
        return keyOf((Node) item);
    }

    public String keyOf(@NonNull Node item) {
        return item.getNative_id();
    }

    /**
     * 未同步到服务器的数据
     */
    public List<Node> listPending() {
        // Pending means no server id yet, a node type that is set and is not 9, and a status below
        // 90.
        QueryBuilder<Node> builder = nodeDao.queryBuilder();
        builder.where(NodeDao.Properties.Node_id.isNull(),
                NodeDao.Properties.Node_type.isNotNull(),
                NodeDao.Properties.Node_type.notEq(9),
                NodeDao.Properties.Status.lt(90),
                NodeDao.Properties.Uid.eq(UserSession.getUserId()));
        return builder.list();
    }

    @Override
    public void save(BaseBean bean) {
        saveNode((Node) bean);
    }

    /**
     * 删除本地节点及其图片
     */
    public void deleteByNativeId(String nativeNodeId){
        Node node = findByNativeId(nativeNodeId);
        if (node != null) {
            NodePhotoCache nodePhotoCache = NodePhotoCache.getInstance(getContext());
            // Photos are removed by native id before the node row itself.
            nodePhotoCache.deleteByNode(nativeNodeId);
            delete(nodeDao,node);
        }
    }

    /**
     * 按服务器节点id查找
     */
    public Node findByNodeId(String nodeId){
        if(StringUtils.isEmptyOrNull(nodeId)) return null;
        // No cache lookup here, since the cache is keyed by native id.
        QueryBuilder<Node> builder = nodeDao.queryBuilder();
        builder.where(NodeDao.Properties.Node_id.eq(nodeId),
                NodeDao.Properties.Uid.eq(UserSession.getUserId()));
        return (Node) unique(builder);
    }

    public void saveNode(Node node){
        if(node==null) return;
        Node local = null;
        // A node without a row id takes the id of the stored node with the same native id. A node
        // that has only a server id and no native id finds no match and is inserted as new.
        if(node.getId()==null){  //通过id确定push和本地缓存是否已经存在
            local = findByNativeId(node.getNative_id());
            if(local!=null){
                node.setId(local.getId());
                // from_group survives only while the node is unsynced. It is copied from a stored
                // node that has no server id, and cleared to an empty string once the incoming
                // node has one. Example: a stored node with no node_id and from_group g gives an
                // incoming node without node_id the value g, while an incoming node with node_id n
                // ends with an empty from_group.
                if(StringUtils.isEmptyOrNull(local.getNode_id())){
                    node.setFrom_group(local.getFrom_group());
                }
            }
        }
        if (!StringUtils.isEmptyOrNull(node.getNode_id())) {
            node.setFrom_group("");
        }
        // Nothing is written or cached when isSameContent reports no change.
        if(isSameContent(node,local)) return;
        if(node.getId()!=null){  //本地已经存在， 如果有变则更新
            nodeDao.update(node);
        }else{   //未初始化id，说明不在本地
            nodeDao.insertOrReplace(node);
        }
        super.save(node);
    }

    public WMNode findWMByNodeId(final String nodeId){
        Node node = findByNodeId(nodeId);
        // Null when no node has this server id; otherwise GroupDataHelper converts the node.
        WMNode wmNode = node != null ? GroupDataHelper.toWMNode(getContext(),node) : null;
        return wmNode;
    }

    /**
     * 按本地节点id查找，先查缓存
     */
    public Node findByNativeId(String nativeNodeId){
        if (StringUtils.isEmptyOrNull(nativeNodeId)) return null;
        if (getInCache(nativeNodeId) != null) {
            Node node = (Node) getInCache(nativeNodeId);
            return node;
        }
        QueryBuilder<Node> builder = nodeDao.queryBuilder();
        builder.where(NodeDao.Properties.Native_id.eq(nativeNodeId),
                                                        NodeDao.Properties.Uid.eq(UserSession.getUserId()));
        return (Node) unique(builder);
    }

    public WMNode findWMByNativeId(final String nativeNodeId){
        Node node = findByNativeId(nativeNodeId);
        // Same null rule as findWMByNodeId, but the lookup goes through the cache by native id
        // first.
        WMNode wmNode = node != null ? GroupDataHelper.toWMNode(getContext(),node) : null;
        return wmNode;
    }

}
