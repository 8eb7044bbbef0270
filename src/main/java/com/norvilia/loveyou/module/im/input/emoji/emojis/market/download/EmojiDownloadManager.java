package com.norvilia.loveyou.module.im.input.emoji.emojis.market.download;

import android.util.SparseArray;

/**
 * Hands the download service's status updates (on the main thread) to the screens listening for
 * a pack's URL. Listeners are keyed by their owner, which removes them when it goes.
 */
public class EmojiDownloadManager {

    public interface DownloadProgressListener {
        void onProgress(int emojiId, int percent);
    }

    private static EmojiDownloadManager instance;

    private final SparseArray<String> urls = new SparseArray<>();
    private final SparseArray<DownloadProgressListener> listeners = new SparseArray<>();

    public static synchronized EmojiDownloadManager getInstance() {
        if (instance == null) {
            instance = new EmojiDownloadManager();
        }
        return instance;
    }

    public void addListener(int key, String url, DownloadProgressListener listener) {
        urls.put(key, url);
        listeners.put(key, listener);
    }

    public void removeListener(int key) {
        urls.remove(key);
        listeners.remove(key);
    }

    public void updateStatus(EmojiDownService.Data data) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            int key = listeners.keyAt(i);
            String url = urls.get(key);
            if (url == null || url.equals(data.url)) {
                listeners.valueAt(i).onProgress(key, data.progress);
            }
        }
    }
}
