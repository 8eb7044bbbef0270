/*
 * Robolectric tests of the upload pipeline and the server change probe against a local server.
 * Before each test, logIn signs in as a new third-party user with a random open id, so data from
 * other tests stays in other accounts. pendingNode builds a local node with one photo file, and
 * submitAndWait sends it through UploadController in a given mode and waits for the batch
 * callback. The probe tests trigger UploadCheckService, wait for an UploadStateNotifier callback,
 * then read NodeManager. waitUntil runs the main looper for at most 15 seconds.
 */
package com.norvilia.loveyou.module.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.module.upload.model.NodeFile;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Pending nodes go to the file store, then to the server with NODE_BUILD; uploads wait off Wi-Fi. The change probe syncs. */
@RunWith(RobolectricTestRunner.class)
public class UploadPipelineTest {

    /**
     * Shared by the class: started once before the first test and stopped after the last.
     */
    private static StubServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Points Api at the local server, initialises QiNiuManager and logs in with a random open id
     * and login_type 2; changeProbeWithoutTokenDoesNotBlockTheNext calls it again to get a session
     * back after logging out.
     */
    @Before
    public void logIn() {
        Api.setServer(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        QiNiuManager.init(context);
        Params params = new Params();
        params.put("open_id", "open-" + new Random().nextLong());
        params.put("login_type", 2);
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(call(HTTP_REQUEST.THIRD_PARTY_LOGIN, params).toString()));
    }

    @Test
    public void pendingNodeWithPhotoIsStoredAndBuilt() throws Exception {
        UploadController.setAutoUpload(true);
        // A fixed seed gives the same 3000 bytes on each run, compared with the stored file at the
        // end.
        byte[] bytes = new byte[3000];
        new Random(1).nextBytes(bytes);
        String nativeId = pendingNode(bytes);

        // In mode 1 the batch must report success.
        assertEquals(true, submitAndWait(nativeId, 1));
        Node node = NodeManager.getInstance(context).findByNativeId(nativeId);
        assertFalse(node.getNode_id().isEmpty());
        Photo photo = NodeManager.getInstance(context).findWMByNativeId(nativeId).getOriPhotos().get(0);
        assertFalse(photo.getPhoto_id().isEmpty());
        // The server serves stored files under /file/ plus the photo key; the bytes read back must
        // equal the ones written.
        assertArrayEquals(bytes, read(server.getBaseUrl() + "/file/" + photo.getKey()));
    }

    @Test
    public void uploadsWaitOffWifiAndResumeOnWifi() throws Exception {
        // With auto upload off, a mode 0 batch must end with false and leave the node without a
        // server id.
        UploadController.setAutoUpload(false);
        final String nativeId = pendingNode(new byte[2000]);

        assertEquals(false, submitAndWait(nativeId, 0));
        assertNull(NodeManager.getInstance(context).findByNativeId(nativeId).getNode_id());

        // The service's start command runs with flags 0 and start id 1; once auto upload is on,
        // the node must gain its id with no new submit.
        Robolectric.buildService(UploadCheckService.class).create().startCommand(0, 1);
        UploadController.setAutoUpload(true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return NodeManager.getInstance(context).findByNativeId(nativeId).getNode_id() != null; }
        });
    }

    @Test
    public void changeProbePullsServerNodesIntoTheDatabase() {
        Params params = new Params();
        params.put("json", "{\"content\":\"from another phone\"}");
        // The node is made straight on the server, so only the probe can bring it into the local
        // database.
        String nodeId = new JsonWrapper(call(HTTP_REQUEST.NODE_BUILD, params)).getData().getArray("nodes").getItem(0).getString("nodeId");

        final Boolean[] state = {null};
        // Any state callback ends the wait; its value is not checked.
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override public void onStateChanged(boolean isUploading) { state[0] = isUploading; }
        });
        Robolectric.buildService(UploadCheckService.class).create().get().checkServerUpdate();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });
        assertEquals("from another phone", NodeManager.getInstance(context).findByNodeId(nodeId).getContent());
    }

    /** Submits the stored node for upload in the given mode and gives the batch's result once it ends. */
    private Object submitAndWait(String nativeId, int mode) {
        // Stays null until onFinished, so null means the batch has not ended; progress is ignored.
        final Object[] result = {null};
        UploadController.submitNodes(Collections.singletonList(new NodeFile(context, nativeId, mode)),
                new UploadListenerRegistry.NodeBatchCallback() {
                    @Override public void onProgress(double progress) { }
                    @Override public void onFinished(boolean success, List<NodeFile> nodeFiles) { result[0] = success; }
                });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return result[0] != null; } });
        return result[0];
    }

    // A stored node without a type is still built, as build type 1.
    @Test
    public void pendingNodeWithoutTypeIsBuilt() throws Exception {
        UploadController.setAutoUpload(true);
        String nativeId = pendingNode(new byte[1000]);
        Node node = NodeManager.getInstance(context).findByNativeId(nativeId);
        // The saved node loses its type before it is submitted.
        node.setNode_type(null);
        NodeManager.getInstance(context).saveNode(node);

        assertEquals(true, submitAndWait(nativeId, 1));
        assertFalse(NodeManager.getInstance(context).findByNativeId(nativeId).getNode_id().isEmpty());
    }

    // A probe started while no one is logged in ends and tells the listeners, so the next probe still syncs.
    @Test
    public void changeProbeWithoutTokenDoesNotBlockTheNext() {
        final Boolean[] state = {null};
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override public void onStateChanged(boolean isUploading) { state[0] = isUploading; }
        });
        UploadCheckService service = Robolectric.buildService(UploadCheckService.class).create().get();
        // The session is cleared after the service exists, so the probe runs with no token.
        UserSession.logout();
        service.requestIncrementAsync();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });

        logIn();
        Params params = new Params();
        params.put("json", "{\"content\":\"after login\"}");
        String nodeId = new JsonWrapper(call(HTTP_REQUEST.NODE_BUILD, params)).getData().getArray("nodes").getItem(0).getString("nodeId");
        // Reset so the second wait sees only the new probe's callback.
        state[0] = null;
        service.checkServerUpdate();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });
        assertEquals("after login", NodeManager.getInstance(context).findByNodeId(nodeId).getContent());
    }

    /** A local node with one photo, as publishing leaves it before upload. */
    private String pendingNode(byte[] bytes) throws Exception {
        // The photo is a temp file with the given bytes; the node and the photo are each saved
        // before they are linked.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
        Node node = new Node();
        node.setNode_type(0);
        node.setContent("hello");
        NodeManager.getInstance(context).saveNode(node);
        Photo photo = new Photo();
        photo.setSource_addr(file.getPath());
        PhotoCache.getInstance(context).savePhoto(photo);
        NodePhotoCache.getInstance(context).linkNodePhoto(node, photo);
        return node.getNative_id();
    }

    /**
     * Only success sets the reply, so a failed request leaves it null and the wait ends in a
     * timeout after 15 seconds.
     */
    private static JSONObject call(HTTP_REQUEST request, Params params) {
        final JSONObject[] reply = {null};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; }
        });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return reply[0] != null; } });
        return reply[0];
    }

    /**
     * Idles the main looper, checks the condition, then sleeps 5 ms, for up to 15 seconds. An
     * exception from the condition becomes an AssertionError, and a passed deadline throws one
     * saying timed out, with no last check.
     */
    private static void waitUntil(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1, the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
