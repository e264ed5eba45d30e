/*
 * A process-wide LRU of decoded drawables. getInstance creates it once, from the first caller's
 * context. loadBitmap answers a hit directly and on a miss starts the caller's ImageLoadTask,
 * which calls put when it has decoded the photo. Size is counted in bitmap bytes, not entries.
 */
package com.mivorio.dev623845.app680998;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded photos, keyed by asset path, holding up to an eighth of the
 * app's memory class.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weighs each entry by its pixel bytes, so maxBytes is a byte budget and the least
                // recently used photos are evicted once it is passed.
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes: at 64 the budget is 64*1024*1024/8 = 8388608
            // bytes.
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    // Returns the cached drawable, or starts the task that decodes and caches it and returns null.
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
