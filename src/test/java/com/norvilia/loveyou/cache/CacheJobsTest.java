/*
 * Exercises the app's database caches by saving rows through each cache's singleton and reading
 * them back. It covers accounts and groups found by key, groups split by member status, photos
 * linked to a node, and links and comments that are removed or marked deleted. A u1 session is
 * saved before every test, ahead of any cache call. The asserted counts assume each test starts
 * with no rows left by another test.
 */
package com.norvilia.loveyou.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalriria.dblib.android.Account;
import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseApplication;
import com.norvilia.loveyou.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The caches on the app's own database, with user u1 logged in. */
@RunWith(RobolectricTestRunner.class)
public class CacheJobsTest {

    private Context context;

    @Before
    public void logIn() {
        // Runs before each test so every cache call finds a logged-in user; only userId is filled
        // in on the saved UserInfo.
        context = RuntimeEnvironment.getApplication();
        UserInfo info = new UserInfo();
        info.userId = "u1";
        UserSession.saveUserInfo(info);
    }

    @Test
    public void savedRowsAreFoundAgain() {
        Account account = new Account();
        account.setAccount("13800000000");
        AccountCache.getInstance(context).saveAccount(account);
        Account found = AccountCache.getInstance(context).findByAccount("13800000000");
        // A freshly saved account is expected to carry the same value for its first and last
        // timestamps.
        assertEquals(found.getFirstTimestamp(), found.getLastTimestamp());

        Group group = new Group();
        group.setGroupId("g1");
        GroupCache groups = GroupCache.getInstance(context);
        // The group cache is expected to work on the very DaoSession object the application hands
        // out, not on a separate one.
        assertSame(BaseApplication.getDaoSession(context), groups.getSession());
        groups.saveGroup(group);
        assertEquals("g1", groups.findByGroupId("g1").getGroupId());
        // Lookup goes by exact id: g12 starts with g1 but finds nothing, so the result is null.
        assertNull(groups.findByGroupId("g12"));
    }

    @Test
    public void hiddenSpacesListApart() {
        GroupCache groups = GroupCache.getInstance(context);
        groups.saveGroup(group("shown", Group.STATUS_OK));
        groups.saveGroup(group("hidden", Group.STATUS_HIDE));

        List<Group> hidden = groups.listHiddenGroups();
        // Only the STATUS_HIDE group is listed as hidden, while the active list still counts both
        // saved groups, the hidden one included.
        assertEquals(1, hidden.size());
        assertEquals("hidden", hidden.get(0).getGroupId());
        assertEquals(2, groups.listActiveGroups().size());
    }

    @Test
    public void linkedPhotosLoadWithTheirNode() {
        Node node = new Node();
        Photo photo = new Photo();
        photo.setSource_addr("/sdcard/a.jpg");
        // The photo is saved on its own before the link is made; the lookup then goes by the
        // node's native id as read after the link call.
        PhotoCache.getInstance(context).savePhoto(photo);

        NodePhotoCache.getInstance(context).linkNodePhoto(node, photo);

        List<Photo> photos = NodePhotoCache.getInstance(context).loadPhotos(node.getNative_id());
        assertEquals(1, photos.size());
        assertEquals("/sdcard/a.jpg", photos.get(0).getSource_addr());
    }

    @Test
    public void deletedLinksAndCommentsAreGone() {
        Node node = new Node();
        NodePhotoCache links = NodePhotoCache.getInstance(context);
        links.linkNodePhoto(node, new Photo());
        Comment comment = new Comment();
        comment.setComment_id("c1");
        comment.setNode_id("n2");
        CommentCache.getInstance(context).saveComment(comment);

        links.deleteByNode(node.getNative_id());
        CommentCache.getInstance(context).markDeleted("c1");

        // Deleting by node leaves no photo links for it, and a comment marked deleted no longer
        // shows when its node's comments are listed.
        assertTrue(links.getPhotosByNode(node.getNative_id()).isEmpty());
        assertTrue(CommentCache.getInstance(context).listByNode("n2").isEmpty());
    }

    /**
     * Builds a group with only its id and member status set; every other field keeps its default.
     */
    private Group group(String id, int memberStatus) {
        Group group = new Group();
        group.setGroupId(id);
        group.setMember_status(memberStatus);
        return group;
    }
}
