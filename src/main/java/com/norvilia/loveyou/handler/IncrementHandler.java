/*
 * Applies an incremental sync response to the local database. syncFromServer unwraps the response
 * data, then inside one database transaction imports nodes, photos, groups, group messages and
 * friends in that order. Each importer parses its own JSON array field and returns how many
 * entries it parsed. DbObserver's beginInterrupt and commit bracket the imports. The summed count
 * decides what the SyncCallback receives, and handleSyncResponse wraps this for the request and
 * callback style under a class-wide lock.
 */
package com.norvilia.loveyou.handler;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.dalriria.dblib.observer.DbObserver;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.cache.FriendCache;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.NodeGroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.handler.model.UFriends;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.handler.model.UGroupMsg;
import com.norvilia.loveyou.handler.model.UMember;
import com.norvilia.loveyou.handler.model.UNode;
import com.norvilia.loveyou.handler.model.UPhoto;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMUser;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class IncrementHandler extends BaseHandler {
    public IncrementHandler(Context context) {
        super(context);
    }

    /**
     * Parses the "node" array and upserts each node by server node id, first caching the publisher
     * as a user when it has a uid. It returns the number of parsed entries, not the number
     * changed, so any non-empty array counts toward the sync total.
     */
    private int importNodes(final JsonWrapper json) {
        String node_str = json.getString("node");
        Logger.logDebugTagged("IncrementHandler", "nodes:" + node_str);
        List<UNode> nodes = ResponseParser.fromJson(node_str, new TypeToken<List<UNode>>() {
        });
        if (nodes == null || nodes.size() == 0) {
            return 0;
        }
        NodeManager nodeManager = NodeManager.getInstance(getContext());
        UserCache cache = UserCache.getInstance(getContext());
        for (UNode node : nodes) {
            if (node.getPublisher() != null && !StringUtils.isEmptyOrNull(node.getPublisher().getUid()))
                cache.saveUser(node.getPublisher().toUser());
            // A miss creates a new Node carrying the server id; a hit reuses the stored object and
            // overwrites its fields before saving it again.
            Node storedNode = nodeManager.findByNodeId(node.getNodeId());
            if (storedNode == null) {
                storedNode = new Node();
                storedNode.setNode_id(node.getNodeId());
                storedNode.setStatus(node.getStatus());
                storedNode.setDevice_token(node.getDeviceToken());
                storedNode.setPublish_time(DateUtils2.formatTime(node.getPublishTimestamp()));
                storedNode.setContent(node.getContent());
                storedNode.setAddress(node.getAddress());
                storedNode.setNode_type(node.getType());
                storedNode.setLat(node.getLatitude());
                storedNode.setActiveNode(node.getActiveNode());
                storedNode.setLon(node.getLongitude());
                storedNode.setEffectTime(node.getEffectTime());
                storedNode.setPublish_uid(node.getPublisherUid());
                // post type 1 when the node's uid matches the publisher, otherwise 2
                storedNode.setPost_type(storedNode.getUid().equals(node.getPublisherUid()) ? 1 : 2);
                storedNode.setTimestamp(node.getPublishTimestamp());
                storedNode.setFrom_source(node.getFromSource());
                nodeManager.saveNode(storedNode);
            } else {
                storedNode.setStatus(node.getStatus());
                storedNode.setDevice_token(node.getDeviceToken());
                storedNode.setPublish_time(DateUtils2.formatTime(node.getPublishTimestamp()));
                storedNode.setContent(node.getContent());
                storedNode.setAddress(node.getAddress());
                storedNode.setNode_type(node.getType());
                storedNode.setLat(node.getLatitude());
                storedNode.setLon(node.getLongitude());
                storedNode.setEffectTime(node.getEffectTime());
                storedNode.setPublish_uid(node.getPublisherUid());
                storedNode.setActiveNode(node.getActiveNode());
                storedNode.setPost_type(storedNode.getUid().equals(node.getPublisherUid()) ? 1 : 2);
                storedNode.setTimestamp(node.getPublishTimestamp());
                storedNode.setFrom_source(node.getFromSource());
                // Only the update path clears from_group; a newly created node never has it set
                // here.
                storedNode.setFrom_group("");
                nodeManager.saveNode(storedNode);
            }
        }

        return nodes.size();
    }

    /**
     * Parses the "photos" array. A photo's fields are written only when it is new or its stored
     * remote address is still null, so a photo that already has a remote address keeps its stored
     * data. Every photo, whether written or not, is then linked to its node, and the parsed count
     * is returned.
     */
    private int importPhotos(final JsonWrapper json) {
        String photos_str = json.getString("photos");
        Logger.logDebugTagged("IncrementHandler", "photos:" + photos_str);
        List<UPhoto> photos = ResponseParser.fromJson(photos_str, new TypeToken<List<UPhoto>>() {
        });
        if (photos == null || photos.size() == 0) {
            return 0;
        }
        PhotoCache cache = PhotoCache.getInstance(getContext());
        for (UPhoto photo : photos) {
            Photo storedPhoto = cache.findByPhotoId(photo.getPhotoId());
            if (storedPhoto == null || storedPhoto.getPhoto_addr() == null) {
                if (storedPhoto == null)
                    storedPhoto = new Photo();
                storedPhoto.setPhoto_id(photo.getPhotoId());
                storedPhoto.setPhoto_addr(photo.getAddress());
                storedPhoto.setSmall_addr(photo.getSmallAddress());
                storedPhoto.setSource_addr(photo.getSourceAddress());
                storedPhoto.setWidth(photo.getWeight());
                storedPhoto.setHeight(photo.getHeight());
                storedPhoto.setKey(photo.getPhotoQiNiuKey());
                storedPhoto.setDevice_token(photo.getDeviceToken());
                storedPhoto.setFormat(photo.getFormat());
                storedPhoto.setPosition(photo.getPosition());
                storedPhoto.setTake_time(DateUtils2.formatTime(photo.getCameraTimestamp()));
                storedPhoto.setType(photo.getType());
                storedPhoto.setVideoUrl(photo.getVideoAddr());
                // The video key is the video URL with every occurrence of ApiConfig.QiNiu_Header's
                // text removed; for example a URL of that header text followed by "v1.mp4" gives
                // "v1.mp4". An empty or null URL leaves the key unset.
                if (!StringUtils.isEmptyOrNull(photo.getVideoAddr()))
                    storedPhoto.setVideo_key(photo.getVideoAddr().replace(ApiConfig.QiNiu_Header.toString(), ""));
                storedPhoto.setPosition(photo.getPosition());
                storedPhoto.setSize(photo.getAttachSize());
                PhotoCache.getInstance(getContext()).savePhoto(storedPhoto);
            }
            // If no node has this server id, a placeholder holding only that id is saved so the
            // link has a target. An existing node first has its invalid photo links removed
            // through deleteInvalidByNode before the new link is added.
            Node node = NodeManager.getInstance(getContext()).findByNodeId(photo.getNodeId());
            if (node == null) {
                node = new Node();
                node.setNode_id(photo.getNodeId());
                NodeManager.getInstance(getContext()).saveNode(node);
            } else {
                NodePhotoCache.getInstance(getContext()).deleteInvalidByNode(node.getNative_id());
            }
            NodePhotoCache.getInstance(getContext()).linkNodePhoto(node, storedPhoto);
        }

        return photos.size();
    }


    /**
     * Parses the "groups" array, hands each entry to importGroup and returns the parsed count.
     */
    public int importGroups(final JsonWrapper json) {
        String groups_str = json.getString("groups");
        Logger.logDebugTagged("IncrementHandler", "groups:" + groups_str);
        List<UGroup> groups = ResponseParser.fromJson(groups_str, new TypeToken<List<UGroup>>() {
        });
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        for (UGroup group : groups) {
            importGroup(group);
        }

        return groups.size();
    }


    /**
     * Parses the "groupMsgs" array. For each message it saves the sender as a user, imports the
     * message, then passes the message's show timestamp to the group's timestamp. When isCalRead
     * is false the local read status is forced to 0 before import; with true the parsed status is
     * kept.
     */
    public int importGroupMsgs(final JsonWrapper json, boolean isCalRead) {
        String group_msgs_str = json.getString("groupMsgs");
        Logger.logDebugTagged("IncrementHandler", "groupMsgs:" + group_msgs_str);
        List<UGroupMsg> groupMsgs = ResponseParser.fromJson(group_msgs_str, new TypeToken<List<UGroupMsg>>() {
        });
        if (groupMsgs == null || groupMsgs.size() == 0) {
            return 0;
        }
        NodeGroupMsgManager manager = NodeGroupMsgManager.getInstance(getContext());
        UserCache userCache = UserCache.getInstance(getContext());
        GroupCache groupCache = GroupCache.getInstance(getContext());
        for (UGroupMsg msg : groupMsgs) {
            WMUser user = msg.getSender();
            if (user != null) {
                userCache.saveUser(user.toUser());
            }
            if (!isCalRead) msg.setLocal_read_status(0);
            manager.importMessage(msg);
            groupCache.updateTimestamp(msg.getGroupId(), msg.getShowTimestamp());
        }

        return groupMsgs.size();
    }


    /**
     * Upserts one group by group id, then saves every listed member under that id; a null group is
     * ignored.
     */
    public void importGroup(UGroup ugroup) {
        if (ugroup != null) {
            GroupCache groupCache = GroupCache.getInstance(getContext());
            Group local = groupCache.findByGroupId(ugroup.getGroupId());
            if (local == null) {
                groupCache.saveGroup(ugroup.toGroup());
            } else {
                // For a known group the fresh server copy keeps the local id, timestamp and create
                // time instead of the server's, so local ordering data survives the save.
                Group group = ugroup.toGroup();
                group.setId(local.getId());
                group.setTimestamp(local.getTimestamp());
                group.setCreateTime(local.getCreateTime());
                groupCache.saveGroup(group);
            }
            // Members are only saved; members missing from the list are not removed here.
            if (ugroup.getUsers() != null && !ugroup.getUsers().isEmpty()) {
                List<UMember> users = ugroup.getUsers();
                GroupMemberCache memberCache = GroupMemberCache.getInstance(getContext());
                for (UMember member : users) {
                    memberCache.saveMember(member.toGroupMember(ugroup.getGroupId()));
                }
            }
        }
    }


    /**
     * Receives the single string that syncFromServer reports after the imports have run.
     */
    public interface SyncCallback {
        void onResult(String param);
    }

    /**
     * Reads the raw body from the "response" parameter and passes the sync result to the callback
     * with status 1 even when nothing was imported. The class-level lock keeps two syncs from
     * interleaving, even across separate IncrementHandler instances.
     */
    public void handleSyncResponse(RequestParams params, final ResultCallback callback) {
        synchronized (IncrementHandler.class) {
            String responseBody = (String) params.get("response");
            syncFromServer(responseBody, new SyncCallback() {
                @Override
                public void onResult(String date) {
                    callback.notifyResult(1, date);
                }
            });
        }
    }

    public void syncFromServer(String responseBody, final SyncCallback callback) {
        // All five importers and lastDate read from this unwrapped data object, not from the outer
        // response.
        final JsonWrapper json = new JsonWrapper(responseBody).getData();
        final String lastDate = json.getString("lastDate");
        // If any importer throws, the later importers, the callback and DbObserver.commit are all
        // skipped for this run.
        NodeManager.getInstance(getContext()).getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                DbObserver.getInstance().beginInterrupt();
                int count = 0;
                // Nodes are stored before photos, so importPhotos finds them and only makes
                // placeholders for node ids that the node array lacked.
                count += importNodes(json);
                count += importPhotos(json);
                count += importGroups(json);
                count += importReadGroupMsgs(json);
                count += importFriends(json);
                // "-1" is reported when nothing was imported
                if (count == 0) {
                    // The callback runs inside the transaction and before DbObserver.commit is
                    // called.
                    callback.onResult("-1");
                } else {
                    // For example 2 nodes and 5 photos give a count of 7, so lastDate is passed
                    // on.
                    callback.onResult(lastDate);
                }
                DbObserver.getInstance().commit();
            }
        });
    }

    /**
     * Sync entry for group messages: passes isCalRead as true, so each message keeps its parsed
     * read status.
     */
    public int importReadGroupMsgs(JsonWrapper json) {
        return importGroupMsgs(json, true);
    }

    /**
     * Parses the "friends" array, saves each converted friend and returns the parsed count.
     */
    public int importFriends(final JsonWrapper json) {
        String friends_str = json.getString("friends");
        Logger.logDebugTagged("IncrementHandler", "friends:" + friends_str);
        List<UFriends> friends = ResponseParser.fromJson(friends_str, new TypeToken<List<UFriends>>() {
        });
        if (friends == null || friends.size() == 0) {
            return 0;
        }
        FriendCache cache = FriendCache.getInstance(getContext());
        for (UFriends friend : friends) {
            cache.saveFriend(friend.toFriend());
        }
        return friends.size();
    }

}
