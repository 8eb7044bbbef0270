/*
 * Checks that marking a node's message link read also marks the group message itself read. Message
 * m1 and its link to node n1 are both saved unread, n1 is marked read, and m1 is reloaded to see
 * its status.
 */
package com.norvilia.loveyou.cache;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Init;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NodeGroupMsgManagerTest {

    @Test
    public void readingItsLastNodeMarksTheMessageRead() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo info = new UserInfo();
        info.userId = "u1";
        UserSession.saveUserInfo(info);
        GroupMsg msg = new GroupMsg();
        msg.setGroupMsgId("m1");
        msg.setLocal_read_status(Init.UNREAD);
        GroupMsgManager.getInstance(context).saveMsg(msg);
        Node_GroupMsg link = new Node_GroupMsg();
        link.setGroupMsgId("m1");
        link.setNode_id("n1");
        link.setLocal_read_status(Init.UNREAD);
        NodeGroupMsgManager.getInstance(context).saveNodeMsg(link);

        // Only the node id is passed; the test relies on the saved link with groupMsgId m1 to
        // connect n1 to the message.
        NodeGroupMsgManager.getInstance(context).markReadByNodeId("n1");

        assertFalse(GroupMsgManager.getInstance(context).findByGroupMsgId("m1").isUnRead());
    }
}
