/*
 * Holds decoded bitmaps in memory under string keys, bounded by total bytes rather than by entry
 * count. An access-ordered LinkedHashMap keeps entries least recently used first. The sizes map
 * remembers each entry's byte count, and currentSize holds their running sum. put updates all
 * three, then evicts from the front until the sum fits, and each public method is synchronized on
 * the single shared instance.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
    static BitmapMemoryCache instance = null;
    private Map<String, Bitmap> map;
    private long maxSize;
    private long currentSize = 0;
    private final Map<String, Long> sizes = new HashMap<>();

    private BitmapMemoryCache(int size) {
        maxSize = size;
        this.map = Collections.synchronizedMap(new LinkedHashMap(16, 0.75F, true));
    }

    private long byteSizeOf(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() ? (long) bitmap.getByteCount() : 0;
    }

    private long removeSize(String key) {
        Long size = sizes.remove(key);
        return size != null ? size : 0;
    }

    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null || instance.map == null) {
            synchronized (BitmapMemoryCache.class) {
                if (instance == null || instance.map == null) {
                    // The budget is an eighth of the heap limit, clamped to 2–16 MB. A 256 MB heap
                    // gives 32 MB, which is capped to 16 MB; a 12 MB heap gives 1.5 MB, which is
                    // raised to 2 MB.
                    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
                    if (maxMemory < 2 * 1024 * 1024) maxMemory = 2 * 1024 * 1024;
                    if (maxMemory > 16 * 1024 * 1024) maxMemory = 16 * 1024 * 1024;
                    instance = new BitmapMemoryCache(maxMemory);
                }
            }
        }
        return instance;
    }

    /**
     * This is synchronized because a get on an access-ordered map moves the entry to the most
     * recently used end, which changes the map.
     */
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        try {
            // A null or recycled bitmap turns the call into a removal of the key.
            if (bitmap != null && bitmap.isRecycled()) bitmap = null;
            if (map.containsKey(key)) {
                currentSize -= removeSize(key);
            }
            if (bitmap != null) {
                long size = byteSizeOf(bitmap);
                map.put(key, bitmap);
                sizes.put(key, size);
                currentSize += size;
            } else {
                map.remove(key);
            }

            // Eviction walks from the least recently used entry. An entry that alone is larger
            // than maxSize is itself removed, along with every other entry.
            if (currentSize > maxSize) {
                Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    Bitmap value = entry.getValue();
                    currentSize -= removeSize(entry.getKey());
                    iterator.remove();
                } while (currentSize > maxSize);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clear() {
        map.clear();
        sizes.clear();
        currentSize = 0;
    }
}
