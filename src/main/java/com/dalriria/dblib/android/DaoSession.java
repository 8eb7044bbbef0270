/*
 * Builds one set of DAOs that share a single database handle and an identity scope of the chosen
 * type. For each of the fourteen DAOs, it copies the DaoConfig from DaoMaster's map, initializes
 * that copy's identity scope, builds the DAO on it with this session, and registers the DAO under
 * its entity class. The getters then return the same DAO instances for the whole life of the
 * session.
 */
package com.dalriria.dblib.android;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are this session's own copies, so each identity scope belongs to this session
     * alone and not to the shared map in DaoMaster.
     */
    private final DaoConfig accountDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupChatDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupMsgDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig nodeDaoConfig;
    private final DaoConfig node_GroupMsgDaoConfig;
    private final DaoConfig node_PhotoDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig thirdAccountDaoConfig;
    private final DaoConfig userDaoConfig;

    private final AccountDao accountDao;
    private final CommentDao commentDao;
    private final FriendDao friendDao;
    private final GroupDao groupDao;
    private final GroupChatDao groupChatDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupMsgDao groupMsgDao;
    private final MessageDao messageDao;
    private final NodeDao nodeDao;
    private final Node_GroupMsgDao node_GroupMsgDao;
    private final Node_PhotoDao node_PhotoDao;
    private final PhotoDao photoDao;
    private final ThirdAccountDao thirdAccountDao;
    private final UserDao userDao;

    /**
     * daoConfigMap must contain every DAO class used below. DaoMaster's constructor registers all
     * fourteen, so passing that master's map satisfies this.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before its scope is set. Without the clone, all sessions from one
        // DaoMaster would share one config object, and each initIdentityScope call would act on
        // that shared config.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        // type comes from DaoMaster.newSession. The no-argument form passes
        // IdentityScopeType.Session, so every DAO of this session gets a Session-type scope.
        accountDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupChatDaoConfig = daoConfigMap.get(GroupChatDao.class).clone();
        groupChatDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupMsgDaoConfig = daoConfigMap.get(GroupMsgDao.class).clone();
        groupMsgDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        nodeDaoConfig = daoConfigMap.get(NodeDao.class).clone();
        nodeDaoConfig.initIdentityScope(type);

        node_GroupMsgDaoConfig = daoConfigMap.get(Node_GroupMsgDao.class).clone();
        node_GroupMsgDaoConfig.initIdentityScope(type);

        node_PhotoDaoConfig = daoConfigMap.get(Node_PhotoDao.class).clone();
        node_PhotoDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        thirdAccountDaoConfig = daoConfigMap.get(ThirdAccountDao.class).clone();
        thirdAccountDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope. Each one also receives this
        // session, so it can reach the session it belongs to.
        accountDao = new AccountDao(accountDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupChatDao = new GroupChatDao(groupChatDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupMsgDao = new GroupMsgDao(groupMsgDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        nodeDao = new NodeDao(nodeDaoConfig, this);
        node_GroupMsgDao = new Node_GroupMsgDao(node_GroupMsgDaoConfig, this);
        node_PhotoDao = new Node_PhotoDao(node_PhotoDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        thirdAccountDao = new ThirdAccountDao(thirdAccountDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps each entity class to its DAO. This lets AbstractDaoSession's generic methods that
        // take an entity or an entity class, such as insert or load, find the matching DAO.
        registerDao(Account.class, accountDao);
        registerDao(Comment.class, commentDao);
        registerDao(Friend.class, friendDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupChat.class, groupChatDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupMsg.class, groupMsgDao);
        registerDao(Message.class, messageDao);
        registerDao(Node.class, nodeDao);
        registerDao(Node_GroupMsg.class, node_GroupMsgDao);
        registerDao(Node_Photo.class, node_PhotoDao);
        registerDao(Photo.class, photoDao);
        registerDao(ThirdAccount.class, thirdAccountDao);
        registerDao(User.class, userDao);
    }

    /**
     * Always returns the instance built in the constructor, so every caller of this session shares
     * the same AccountDao and its identity scope.
     */
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupChatDao getGroupChatDao() {
        return groupChatDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupMsgDao getGroupMsgDao() {
        return groupMsgDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public NodeDao getNodeDao() {
        return nodeDao;
    }

    public Node_GroupMsgDao getNode_GroupMsgDao() {
        return node_GroupMsgDao;
    }

    public Node_PhotoDao getNode_PhotoDao() {
        return node_PhotoDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public ThirdAccountDao getThirdAccountDao() {
        return thirdAccountDao;
    }

    /**
     * Same as the other getters: the fields are final and set once, so this returns the same
     * UserDao instance for the whole life of the session.
     */
    public UserDao getUserDao() {
        return userDao;
    }

}
