/*
 * Checks that PluginDetector reports no plugin when called directly from the test, but does when
 * the call goes through NativeVideoAdLoader.
 */
package net.nend.android.internal.utilities.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.nend.unity.plugin.NativeVideoAdLoader;

import org.junit.Test;

public class PluginDetectorTest {

    @Test
    public void isRunningInPlugin_onlyThroughListedLoader() {
        assertFalse(PluginDetector.isRunningInPlugin());
        assertTrue(NativeVideoAdLoader.load());
    }
}
