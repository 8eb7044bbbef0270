/*
 * Drives the app's request enum against a local StubServer, one test per area: accounts and
 * third-party sign-in, groups and friends, nodes with comments and shares, and catalogues with
 * their downloadable files. Each request goes through call, which fills Params from name/value
 * pairs and pumps the main looper until a Seen callback holds a reply. register chains the mobile
 * sign-up calls and saves the logged-in user into UserSession, so later calls act as whoever
 * registered or was saved last. The server is static and shared by all tests in the class, and
 * also by SyncAndUploadTest, so each test uses its own mobile numbers.
 */
package com.norvilia.loveyou.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UrlShortener;
import com.norvilia.stubserver.StubServer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Each group of server calls, run through the app's http classes against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerCallsTest {

    /**
     * Static so the BeforeClass and AfterClass hooks, and SyncAndUploadTest, can reach the one
     * running instance.
     */
    static StubServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // The base URL is read back from the running server rather than fixed, and is then handed
        // to the app both as a system property and through Api.setServer in setUp.
        server = new StubServer().start(0);
        System.setProperty("loveyou.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Api.setServer(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // AppConfig and ToastUtils get the application here, before any request runs; the toast
        // text checked in accountCallsAndAnErrorAnswer is read through ShadowToast.
        AppConfig.init(RuntimeEnvironment.getApplication());
        ToastUtils.init(context);
    }

    /** What a callback saw, in order. */
    static class Seen extends EmptyResponseCallback {
        /**
         * Records callback names in arrival order, so a test can compare the whole sequence as a
         * string such as "[finish, error -5]".
         */
        final List<String> events = new ArrayList<>();
        JSONObject reply;
        /**
         * Set only by onSuccessData and onStatusData; onSuccess and onError just record events, so
         * an error answer ends a call only if onStatusData also arrives with it.
         */
        boolean done;

        @Override public void onSuccess() { events.add("finish"); }
        @Override public void onSuccessData(JSONObject data) { events.add("data"); reply = data; done = true; }
        @Override public void onError(int status, String msg) { events.add("error " + status); }
        @Override public void onStatusData(int status, JSONObject data) { reply = data; done = true; }
        /**
         * Wraps the last reply and returns its data part, on which tests read fields such as
         * existStatus or groupId.
         */
        JsonWrapper data() { return new JsonWrapper(reply).getData(); }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper so posted callbacks run and yielding so
     * background request threads can progress; fails with "no answer" if the flag is still false.
     */
    static void waitFor(boolean[] flag) {
        for (long end = System.currentTimeMillis() + 10000; !flag[0] && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("no answer", flag[0]);
    }

    /**
     * kv alternates names and values, so call(X, "mobile", m, "nation_code", "86") puts two
     * params; an odd count throws at kv[i + 1], and a non-String name throws on the cast.
     */
    static Seen call(HTTP_REQUEST request, Object... kv) {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final Seen seen = new Seen();
        request.execute(params, seen);
        // Same 10-second pump as waitFor, but it stops on seen.done; an unanswered request fails
        // the test with its own name.
        for (long end = System.currentTimeMillis() + 10000; !seen.done && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(request + " got no answer", seen.done);
        return seen;
    }

    /** Registers a mobile by SMS code and logs it in; the session then belongs to it. */
    static UserInfo register(String mobile, String password) {
        // existStatus 0 means the mobile is not yet known, so each call of register needs a mobile
        // no earlier test has used on this server.
        assertEquals(0, call(HTTP_REQUEST.MOBILE_VERIFY, "mobile", mobile, "nation_code", "86").data().getInt("existStatus"));
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        // The code can only be read after SECURITY_CODE_GENERATE has run for this mobile; the
        // server keeps the last code it issued per number.
        String code = server.lastCode(mobile);
        assertEquals(1, call(HTTP_REQUEST.CODE_VERIFY, "mobile", mobile, "code", code).data().getInt("verifyResult"));
        // Passwords go out as MD5 hashes both when set and at login, so the same hashing must be
        // used on each side.
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86");
        Seen login = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86");
        // Saving the parsed login makes this user the session owner for every later call until
        // another user is saved.
        UserInfo info = ResponseParser.parseUserInfo(login.reply.toString());
        UserSession.saveUserInfo(info);
        return info;
    }

    @Test
    public void accountCallsAndAnErrorAnswer() {
        UserInfo me = register("13800000001", "secret1");
        assertEquals(me.getUid(), UserSession.getUserId());

        // A wrong password yields onSuccess first and then onError with -5, recorded as "finish"
        // and "error -5".
        Seen wrong = call(HTTP_REQUEST.USER_LOGIN, "mobile", "13800000001", "password", RequestSigner.md5("nope"));
        assertEquals("[finish, error -5]", wrong.events.toString());
        final boolean[] refused = {false};
        AccountApi.verifyPassword("13800000001", "nope", new ErrorToastCallback() {
            // refused turns true only for code 0; the super call still shows the error toast that
            // is checked next.
            @Override public void onError(int code, String message) { refused[0] = code == 0; super.onError(code, message); }
        });
        waitFor(refused);
        assertEquals("验证密码不正确", ShadowToast.getTextOfLatestToast());

        assertEquals(1, call(HTTP_REQUEST.PASSWORD_VERIFY, "mobile", "13800000001", "password", RequestSigner.md5("secret1")).data().getInt("verifyResult"));
        assertEquals(1, call(HTTP_REQUEST.MOBILE_PASSWORD_SETTING_STATUS, "mobile", "13800000001").data().getInt("passwordSettingStatus"));
        assertEquals("me2", call(HTTP_REQUEST.USER_UPDATE, "unique_code", "me2", "nick_name", "Ann").data().getString("uniqueCode"));
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", "13900000009");
        // The new number needs its own freshly generated code before the change is sent.
        call(HTTP_REQUEST.MOBILE_CHANGE, "old_mobile", "13800000001", "new_mobile", "13900000009", "code", server.lastCode("13900000009"));
        call(HTTP_REQUEST.DEVICE_INSTALL, "notification_token", "inst-1", "device_type", "android");
        call(HTTP_REQUEST.BIND_THIRD, "login_type", 3, "open_id", "qq-1", "union_id", "uq-1");
        // Binding one QQ account gives one third-party entry, and unbinding it brings the count
        // back to zero.
        assertEquals(1, ResponseParser.parseThirdAccounts(call(HTTP_REQUEST.QUERY_THIRDS).reply.toString()).size());
        call(HTTP_REQUEST.UNBIND_THIRD, "login_type", 3, "open_id", "qq-1", "union_id", "uq-1");
        assertEquals(0, ResponseParser.parseThirdAccounts(call(HTTP_REQUEST.QUERY_THIRDS).reply.toString()).size());

        // WeChat sign-in: token, profile, then the app's own third-party login and mobile binding
        Seen token = call(HTTP_REQUEST.WEIXIN_GET_TOKEN, "appid", "app", "secret", "s", "code", "c1", "grant_type", "authorization_code");
        // The token reply supplies both openid and access_token, which the profile call then
        // needs.
        String openId = new JsonWrapper(token.reply).getString("openid");
        Seen profile = call(HTTP_REQUEST.WEIXIN_GET_USERINFO, "access_token", new JsonWrapper(token.reply).getString("access_token"), "openid", openId);
        Seen third = call(HTTP_REQUEST.THIRD_PARTY_LOGIN, "open_id", openId, "login_type", 2, "nick_name",
                new JsonWrapper(profile.reply).getString("nickname"), "union_id", new JsonWrapper(profile.reply).getString("unionid"));
        // The third-party login becomes the session owner, so binding the mobile applies to that
        // account.
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(third.reply.toString()));
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", "13700000007");
        call(HTTP_REQUEST.THIRD_PARTY_BIND_MOBILE, "open_id", openId, "login_type", 2, "mobile", "13700000007",
                "password", RequestSigner.md5("pw"), "code", server.lastCode("13700000007"));
        // existStatus 1 shows the bound mobile is now known, so a password login with it works
        // next.
        assertEquals(1, call(HTTP_REQUEST.MOBILE_VERIFY, "mobile", "13700000007").data().getInt("existStatus"));
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(call(HTTP_REQUEST.USER_LOGIN, "mobile", "13700000007",
                "password", RequestSigner.md5("pw")).reply.toString()));
        call(HTTP_REQUEST.USER_LOGOUT);
        // Once logged out, INDEX answers with error -3 instead of data.
        assertEquals("[finish, error -3]", call(HTTP_REQUEST.INDEX).events.toString());
    }

    @Test
    public void groupsFriendsAndSearch() {
        UserInfo ann = register("13800000011", "a");
        // Bob registers last, so he is the session owner who builds the group and invites Ann.
        UserInfo bob = register("13800000012", "b");
        UGroup built = ResponseParser.fromJsonData(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Home", "max_group_person_num", "2",
                "user_json", "[{\"friend_uid\":\"" + ann.getUid() + "\"}]").reply.toString(), new TypeToken<UGroup>() {});
        String gid = built.getGroupId();
        // Right after building, one visible member is counted; after Ann confirms, the count is 2,
        // which reaches the limit of 2.
        assertEquals(1, built.getVisibleMemCnt());
        UserSession.saveUserInfo(ann);
        // The session is switched to Ann first, because confirming, hiding and updating act as
        // her.
        Seen confirmed = call(HTTP_REQUEST.GROUP_REQUEST_CONFIRM, "group_id", gid);
        assertEquals(2, ResponseParser.fromJsonData(confirmed.reply.toString(), new TypeToken<UGroup>() {}).getVisibleMemCnt());
        call(HTTP_REQUEST.GROUP_HIDE, "group_id", gid, "hide_status", 1);
        call(HTTP_REQUEST.GROUP_UPDATE, "group_id", gid, "group_name", "Our home", "disturb_status", 1);
        call(HTTP_REQUEST.FRIEND_UPDATE, "friend_uid", bob.getUid(), "friend_remark", "B");
        assertEquals(bob.getUid(), ResponseParser.parseFriends(call(HTTP_REQUEST.FRIEND_RETRIEVE, "keyword", "13800000012").reply.toString()).get(0).getUid());
        List<Object> mixed = ResponseParser.parseFriendsOrGroups(call(HTTP_REQUEST.MIXED_SEARCH, "keyword", gid).reply.toString());
        assertTrue(mixed.get(0) instanceof UGroup);
        // The renamed group is read back, showing the GROUP_UPDATE took effect.
        assertEquals("Our home", call(HTTP_REQUEST.GROUP_RETRIEVE, "group_id", gid).data().getString("groupName"));

        UserInfo cid = register("13800000013", "c");
        // Cid joins by using the group id as the invite code while the group already holds its
        // limit of 2, and gets error -26; the reply still carries the group's id.
        Seen full = call(HTTP_REQUEST.GROUP_JOIN_BY_CODE, "invite_code", gid);
        assertEquals("[finish, error -26]", full.events.toString());
        assertEquals(gid, new JsonWrapper(full.reply).getData().getString("groupId"));
        // An invite code matching no group gives error -25 instead.
        assertEquals("[finish, error -25]", call(HTTP_REQUEST.GROUP_JOIN_BY_CODE, "invite_code", "1").events.toString());
        String second = call(HTTP_REQUEST.GROUP_BUILD, "group_name", "C's", "user_json", "[{\"friend_uid\":\"" + bob.getUid() + "\"}]").data().getString("groupId");
        UserSession.saveUserInfo(bob);
        call(HTTP_REQUEST.GROUP_JOIN_REJECT, "group_id", second);
        // Bob removes the first group, and the first user listed in the answer carries userStatus
        // 99.
        assertEquals(99, call(HTTP_REQUEST.GROUP_REMOVE, "group_id", gid).data().getArray("users").getItem(0).getInt("userStatus"));
        assertNotNull(cid);
    }

    @Test
    public void nodesCommentsAndShares() {
        UserInfo ann = register("13800000021", "a");
        String gid = call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Diary", "max_group_person_num", "5").data().getString("groupId");
        // One photo with key k1 is sent inside the node json; the reply lists the built node and
        // its group message.
        Seen built = call(HTTP_REQUEST.NODE_BUILD, "from_source", 1, "build_type", 1, "group_list", gid, "live_time", 0,
                "json", "{\"content\":\"first\",\"photos\":[{\"key\":\"k1\",\"type\":1,\"weight\":4,\"height\":3}]}");
        JsonWrapper node = built.data().getArray("nodes").getItem(0);
        String nodeId = node.getString("nodeId");
        // The photo address comes back as the file-store prefix from Api.qiNiu() plus the key.
        assertEquals(Api.qiNiu() + "k1", node.getArray("photos").getItem(0).getString("photoAddr"));
        String msgId = built.data().getArray("groupMsgs").getItem(0).getString("groupMsgId");

        assertEquals("edited", ResponseParser.parseEditNodes(call(HTTP_REQUEST.NODE_EDIT,
                "json", "{\"nodeId\":\"" + nodeId + "\",\"content\":\"edited\",\"photos\":[]}").reply.toString()).get(0).content);
        // A top-level comment is sent with pre_comment_id -1 and an empty recv_uid.
        String commentId = call(HTTP_REQUEST.COMMENT_INSERT, "group_id", gid, "group_msg_id", msgId, "node_id", nodeId, "recv_uid", "",
                "comment_content", "nice", "pre_comment_id", "-1").data().getString("commentId");
        call(HTTP_REQUEST.COMMENT_DEL, "node_id", nodeId, "comment_id", commentId, "group_id", gid);
        String nodes = "[{\"nodeId\":\"" + nodeId + "\"}]";
        // Sharing one node to one group creates exactly one group message.
        assertEquals(1, call(HTTP_REQUEST.NODE_SHARE, "node_json", nodes, "user_json", "[]", "group_list", gid, "live_time", 0)
                .data().getArray("groupMsgs").length());
        final boolean[] shared = {false};
        final String[] link = {null};
        Params p = new Params();
        p.put("node_json", nodes);
        // THIRD_SHARE answers through HttpCallback with the link in the reply's data field, so it
        // is waited on with a flag instead of call.
        HTTP_REQUEST.THIRD_SHARE.execute(p, new HttpCallback() {
            @Override public void onSuccess(JSONObject data) { link[0] = new JsonWrapper(data).getString("data"); shared[0] = true; }
        });
        waitFor(shared);
        assertTrue(link[0].startsWith(Api.server()));
        final boolean[] shortened = {false};
        final String[] shortUrl = {null};
        // The shortener is expected to return a URL on the same server, under /s/.
        UrlShortener.shorten(link[0], new UrlShortener.ShortenCallback() {
            @Override public void onResult(String url) { shortUrl[0] = url; shortened[0] = true; }
        });
        waitFor(shortened);
        assertTrue(shortUrl[0].startsWith(Api.server() + "/s/"));
        call(HTTP_REQUEST.GROUP_MSG_REMOVE, "group_msg_id", msgId, "group_id", gid);
        assertNotNull(ann);
    }

    @Test
    public void cataloguesAndTheirFiles() throws Exception {
        // The country list is parsed with the context, and at least one entry is expected.
        assertTrue(ResponseParser.parseCountryCodes(call(HTTP_REQUEST.NATION_RETRIEVE).reply.toString(), context).size() > 0);
        String cover = ResponseParser.parseHouseTemplates(call(HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE).reply.toString()).get(0).houseTemplatePhotoAddr;
        // The cover address is fetched with an image-processing query appended, and a non-empty
        // body is expected.
        assertTrue(read(cover + "?imageMogr2/auto-orient").length > 0);
        final boolean[] listed = {false};
        final JSONObject[] packs = {null};
        // Expression packs answer through HttpCallback2, so the reply is caught with a flag and
        // waitFor.
        HTTP_REQUEST.EXPRESSION_RETRIEVE.execute(new Params(), new HttpCallback2() {
            @Override public void onSuccess(JSONObject obj) { packs[0] = obj; listed[0] = true; }
        });
        waitFor(listed);
        String zip = ExpressionParser.parseExpressions(packs[0].toString()).get(0).getExpressionDownload();
        // The downloaded pack must be a zip archive, and zip files begin with the byte 'P'.
        assertEquals('P', (char) read(zip)[0]);
    }

    /**
     * Reads the whole body of a URL into memory; the stream is closed by try-with-resources even
     * if reading fails.
     */
    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is copied as it arrives.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
