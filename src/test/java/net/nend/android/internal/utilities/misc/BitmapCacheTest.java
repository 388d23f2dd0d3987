/*
 * Checks under Robolectric that BitmapCache keeps the first live bitmap for a URL, lets a later
 * put replace it once recycled, and returns null for a recycled entry.
 */
package net.nend.android.internal.utilities.misc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void putAndGet_keepLiveEntryAndDropRecycled() {
        String url = "http://img/1.png";
        Bitmap first = bitmap();
        BitmapCache.put(url, first);
        // A second put while the first bitmap is still live must not replace it.
        BitmapCache.put(url, bitmap());
        assertSame(first, BitmapCache.get(url));

        first.recycle();
        Bitmap second = bitmap();
        BitmapCache.put(url, second);
        assertSame(second, BitmapCache.get(url));

        second.recycle();
        assertNull(BitmapCache.get(url));
    }
}
