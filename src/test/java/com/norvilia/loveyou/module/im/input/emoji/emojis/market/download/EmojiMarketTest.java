/*
 * Runs the emoji market flow against a StubServer. The test fetches the pack list over HTTP and
 * parses it. It then downloads the first pack by calling EmojiDownService's handler directly.
 * Finally it checks the progress reports, the download and install state and the unpacked files,
 * then deletes the install directory. The Api base URL is pointed at the stub before any request.
 * The server is stopped in finally, so a failed assertion does not leave it running.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.http.ExpressionParser;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.HttpCallback2;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifJson;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.model.Expression;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The server's packs are listed, one is downloaded and installed by EmojiDownService, then uninstalled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiMarketTest {

    @Test
    public void listDownloadInstallUninstall() throws Exception {
        StubServer server = new StubServer().start(0);
        try {
            Api.setServer(server.getBaseUrl());
            AppConfig.init(RuntimeEnvironment.getApplication());
            // A one-element array lets the anonymous callback pass the parsed reply back to the
            // test thread.
            final JSONObject[] reply = {null};
            HTTP_REQUEST.EXPRESSION_RETRIEVE.execute(new Params(), new HttpCallback2() {
                @Override public void onSuccess(JSONObject obj) { reply[0] = obj; }
            });
            // Polls for up to 10 s, draining the main looper on each pass, until the reply
            // arrives. If time runs out, reply[0] stays null and the next line throws.
            for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; Thread.yield()) {
                ShadowLooper.idleMainLooper();
            }
            List<Expression> packs = ExpressionParser.parseExpressions(reply[0].toString());
            assertEquals(2, packs.size());
            Expression pack = packs.get(0);
            // Precondition: the pack is not installed yet, so the later isInstalled check shows
            // that this download installed it.
            assertFalse(EmojiDownloadState.isInstalled(pack.getExpressionId()));

            final List<Integer> progress = new ArrayList<>();
            // The listener is registered under key 1 for this pack's URL before the service runs,
            // so it catches every report, and it is removed afterwards under the same key.
            EmojiDownloadManager.getInstance().addListener(1, pack.getExpressionDownload(), new EmojiDownloadManager.DownloadProgressListener() {
                @Override public void onProgress(int key, int percent) { progress.add(percent); }
            });
            Intent intent = new Intent().putExtra("url", pack.getExpressionDownload()).putExtra("name", pack.getExpressionId());
            // onHandleIntent is called on the test thread, so the download runs to the end here.
            // The idle that follows delivers anything the service posted to the main looper.
            Robolectric.buildService(EmojiDownService.class, intent).create().get().onHandleIntent(intent);
            ShadowLooper.idleMainLooper();
            EmojiDownloadManager.getInstance().removeListener(1);

            assertTrue(progress.size() > 2);
            // Once the download has finished, the service holds no task for this URL.
            assertNull(EmojiDownService.getTask(pack.getExpressionDownload()));
            assertTrue(EmojiDownloadState.isDownloaded(pack.getExpressionId()));
            assertTrue(EmojiDownloadState.isInstalled(pack.getExpressionId()));
            // The pack's JSON lists 4 GIFs. The first one must exist as a file in install
            // directory "1", the same id getInstalledPacks reports.
            GifJson json = ExpressionParser.parseJson(FileUtils.readFile(EmojiDownloadState.getJsonPath(pack.getExpressionId())), new TypeToken<GifJson>() {});
            assertEquals(4, json.getData().size());
            assertTrue(new File(EmojiDownloadState.getInstallDir("1"), json.getData().get(0).getGif_name()).isFile());
            assertEquals("[1]", EmojiDownloadState.getInstalledPacks().toString());

            // Uninstalling here is just deleting the install path, and isInstalled then reads
            // false, so the installed state follows the files on disk.
            FileUtils.delete(new File(EmojiDownloadState.getInstallPath(pack.getExpressionId())));
            assertFalse(EmojiDownloadState.isInstalled(pack.getExpressionId()));
        } finally {
            server.stop();
        }
    }
}
