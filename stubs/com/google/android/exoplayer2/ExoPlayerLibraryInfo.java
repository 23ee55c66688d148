// Stand-in for ExoPlayer 2.6.1: library version and the names of registered extension modules.
package com.google.android.exoplayer2;

import java.util.LinkedHashSet;

public final class ExoPlayerLibraryInfo {
    public static final String VERSION = "2.6.1";

    private static final LinkedHashSet<String> registeredModules = new LinkedHashSet<>();

    private ExoPlayerLibraryInfo() {}

    public static synchronized void registerModule(String name) {
        registeredModules.add(name);
    }
}
