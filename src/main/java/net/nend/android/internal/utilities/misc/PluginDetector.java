/*
 * Decides whether the current call came through a known wrapper library by scanning the calling
 * thread's stack for class names built by the nested enums. Each enum joins a fixed package prefix
 * to its simple class names. The static list collects eleven of these names once, at class load.
 * isRunningInPlugin then compares each stack frame against each name until one matches.
 */
package net.nend.android.internal.utilities.misc;

import java.util.Arrays;
import java.util.List;

public class PluginDetector {

    /**
     * Entries are full class names; their order only affects how soon a match is found.
     */
    private static final List<String> loaderNames = Arrays.asList(
            GoogleMediationLoader.NATIVE_AD.getLoaderClassName(),
            GoogleMediationLoader.NATIVE_VIDEO_AD.getLoaderClassName(),
            AdobeAirLoader.NATIVE_VIDEO_AD.getLoaderClassName(),
            AdobeAirLoader.NATIVE_AD.getLoaderClassName(),
            NendPluginLoader.NATIVE_AD.getLoaderClassName(),
            NendPluginLoader.NATIVE_VIDEO_AD.getLoaderClassName(),
            ReactNativeLoader.NATIVE_AD.getLoaderClassName(),
            ReactNativeLoader.NATIVE_VIDEO_AD.getLoaderClassName(),
            UnityLoader.NATIVE_VIDEO_AD.getLoaderClassName(),
            UnityLoader.NATIVE_AD.getLoaderClassName(),
            NendModuleLoader.NATIVE_AD.getLoaderClassName());

    public static boolean isRunningInPlugin() {
        // getStackTrace captures the frames at call time, so the answer depends on who called, not
        // on stored state; the cost grows with stack depth times the eleven names.
        for (StackTraceElement trace : Thread.currentThread().getStackTrace()) {
            for (String name : loaderNames) {
                // contains rather than equals also matches nested and anonymous classes, so a
                // frame in NativeAdLoader$1 under the same prefix counts.
                if (trace.getClassName().contains(name)) {
                    return true;
                }
            }
        }

        // No frame matched any name, which is also the result for an empty stack.
        return false;
    }

    private enum GoogleMediationLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        private final String simpleName;

        GoogleMediationLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            // The name is built by plain concatenation, so the prefix must end with a dot and the
            // simple name must match the wrapper's class exactly, case included.
            return "com.google.ads.mediation.nend." + simpleName;
        }
    }

    private enum AdobeAirLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        private final String simpleName;

        AdobeAirLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            return "net.nend.android.adobeair." + simpleName;
        }
    }

    private enum NendPluginLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        private final String simpleName;

        NendPluginLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            return "net.nend.nendplugin." + simpleName;
        }
    }

    private enum ReactNativeLoader {
        NATIVE_VIDEO_AD("NendVideoNativeAdModule"),
        NATIVE_AD("NendNativeAdModule");

        private final String simpleName;

        ReactNativeLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            return "net.nend.reactmodule." + simpleName;
        }
    }

    private enum UnityLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NendUnityNativeAdClient");

        private final String simpleName;

        UnityLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            return "net.nend.unity.plugin." + simpleName;
        }
    }

    private enum NendModuleLoader {
        /**
         * This enum has only one constant, so it adds a single entry to the list.
         */
        NATIVE_AD("NendNativeAdClient");

        private final String simpleName;

        NendModuleLoader(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getLoaderClassName() {
            return "net.nend.NendModule." + simpleName;
        }
    }
}
