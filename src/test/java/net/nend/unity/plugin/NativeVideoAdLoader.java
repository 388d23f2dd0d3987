package net.nend.unity.plugin;

import net.nend.android.internal.utilities.misc.PluginDetector;

/** Test class named as a wrapper SDK's loader, so that its frame is on the stack. */
public class NativeVideoAdLoader {
    /**
     * During this call, this class's frame sits between the caller and PluginDetector.
     */
    public static boolean load() {
        return PluginDetector.isRunningInPlugin();
    }
}
