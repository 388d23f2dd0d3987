/*
 * Caches decoded bitmaps by URL in one process-wide LRU map whose capacity and entry sizes are
 * both counted in kilobytes; recycled bitmaps count as absent.
 */
package net.nend.android.internal.utilities.misc;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * A 256 MB heap limit gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
     */
    private static final int cacheSizeKb = maxMemoryKb / 8;
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSizeKb) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public static void put(String url, Bitmap bitmap) {
        // get already evicts a recycled entry, so a live cached bitmap is kept and the new one is
        // ignored.
        Bitmap b = get(url);
        if (b == null || b.isRecycled()) {
            cache.put(url, bitmap);
        }
    }

    public static Bitmap get(String url) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(url);
            bitmap = null;
        }
        return bitmap;
    }
}
