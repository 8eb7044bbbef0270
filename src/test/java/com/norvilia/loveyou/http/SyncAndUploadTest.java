/*
 * Runs the app's sync and upload code against the same StubServer instance ServerCallsTest uses,
 * reusing its call, register, waitFor and read helpers. The sync test builds a group and node on
 * the server, feeds one increment page to IncrementHandler and then finds the node in the local
 * database. The upload test gets two file-store tokens and sends one small and one large file
 * through QiNiuManager, then reads each back by key and compares the bytes. Unlike
 * ServerCallsTest, this class runs with LoveApplication as its application.
 */
package com.norvilia.loveyou.http;

import static com.norvilia.loveyou.http.ServerCallsTest.call;
import static com.norvilia.loveyou.http.ServerCallsTest.read;
import static com.norvilia.loveyou.http.ServerCallsTest.register;
import static com.norvilia.loveyou.http.ServerCallsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.ServerCallsTest.Seen;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.stubserver.StubServer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/** Sync into the database and uploads to the file store, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoveApplication.class)
public class SyncAndUploadTest {

    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server started here is stored in ServerCallsTest.server, which both setUp and the
        // shared helpers read.
        ServerCallsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ServerCallsTest.stopServer();
    }

    @Before
    public void setUp() {
        // Points the app at the shared server again before each test.
        Api.setServer(ServerCallsTest.server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void syncBringsServerChangesIntoTheDatabase() {
        register("13800000031", "a");
        String gid = call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Sync").data().getString("groupId");
        String nodeId = call(HTTP_REQUEST.NODE_BUILD, "group_list", gid, "json", "{\"content\":\"synced\"}")
                .data().getArray("nodes").getItem(0).getString("nodeId");
        // After the node is built, INDEX reports pending changes with a hasUpdate above 0.
        assertTrue(call(HTTP_REQUEST.INDEX).data().getInt("hasUpdate") > 0);

        Seen page = call(HTTP_REQUEST.INCREMENT_UPDATE);
        final String[] lastDate = {null};
        // lastDate is checked right after this call with no waiting, so the test expects onResult
        // to run before syncFromServer returns.
        new IncrementHandler(context).syncFromServer(page.reply.toString(), new IncrementHandler.SyncCallback() {
            @Override public void onResult(String date) { lastDate[0] = date; }
        });
        // The date reported to the callback must equal the page's own lastDate.
        assertEquals(page.data().getString("lastDate"), lastDate[0]);
        assertEquals("synced", NodeManager.getInstance(context).findByNodeId(nodeId).getContent());
        // Asking again from that date returns no nodes, and INDEX then reports nothing pending.
        Seen next = call(HTTP_REQUEST.INCREMENT_UPDATE, "last_date", lastDate[0]);
        assertEquals(0, next.data().getArray("node").length());
        assertEquals(0, call(HTTP_REQUEST.INDEX).data().getInt("hasUpdate"));
    }

    @Test
    public void uploadsGoToTheFileStoreAndComeBackByKey() throws Exception {
        register("13800000041", "a");
        // QiNiuManager.init runs before getInstance is used in the loop.
        QiNiuManager.init(context);
        // Two tokens of type 2 are requested; each carries the key to upload under, in its photo
        // field, and the token itself.
        List<QNToken> tokens = ResponseParser.parseQNTokens(call(HTTP_REQUEST.TOKEN_GENERATE, "size", 2, "type", 2).reply.toString());
        for (int i = 0; i < 2; i++) {              // one form upload, one chunked (above the 512 KiB threshold)
            byte[] bytes = new byte[i == 0 ? 1000 : 700 * 1024];
            // Random is seeded with i, so each run writes the same bytes: 1000 for the first file
            // and 716800 for the second.
            new Random(i).nextBytes(bytes);
            File file = File.createTempFile("upload", ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
            final boolean[] done = {false};
            final ResponseInfo[] info = {null};
            // The upload uses the token's key and token with type 2; the handler stores the
            // ResponseInfo and sets the flag that waitFor polls.
            QiNiuManager.getInstance().enqueue(file.getPath(), 2, tokens.get(i).photo, tokens.get(i).token, new UpCompletionHandler() {
                @Override public void complete(String key, ResponseInfo responseInfo, JSONObject response) { info[0] = responseInfo; done[0] = true; }
            }, null);
            waitFor(done);
            assertTrue(info[0].toString(), info[0].isOK());
            // The file is read back from the file-store header plus the key and must match what
            // was written byte for byte.
            assertArrayEquals(bytes, read(ApiConfig.QiNiu_Header + tokens.get(i).photo));
        }
    }
}
