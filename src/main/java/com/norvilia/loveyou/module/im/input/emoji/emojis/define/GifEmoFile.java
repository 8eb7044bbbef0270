/*
 * Loads the description of one gif pack once and keeps it. The first call reads the pack's json
 * file from EmojiDownloadState.getJsonPath and parses it into a GifJson on an AsyncTask. The
 * callback then runs from onPostExecute on the main thread.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.norvilia.loveyou.http.ExpressionParser;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifJson;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.utils.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class GifEmoFile implements Serializable {

    private String emoPck;
    private GifJson gifJson;

    public GifEmoFile(String emoPck) {
        this.emoPck = emoPck;
    }

    /**
     * When the description is already cached, the callback runs at once on the calling thread.
     * Calls made before the first read finishes each start their own read. If parsing gives null,
     * the callback receives null and the next call reads the file again.
     */
    public void getGifJson(@NonNull final GifJsonCallback callback) {
        if(gifJson != null) {
            callback.onLoaded(gifJson);
            return;
        }

        // read and parse the pack's json file off the main thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String json = FileUtils.readFile(EmojiDownloadState.getJsonPath(emoPck));
                gifJson = ExpressionParser.parseJson(json, new TypeToken<GifJson>() {});
                return null;
            }

            @Override
            public void onPostExecute(Void psdFile) {
                callback.onLoaded(gifJson);
            }
        }.execute();
    }
}
