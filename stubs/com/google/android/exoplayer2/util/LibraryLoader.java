// Stand-in for ExoPlayer 2.6.1: loads native libraries once, on the first availability check.
// This build ships no native code, so on these machines the FFmpeg libraries never load and
// isAvailable() is false.
package com.google.android.exoplayer2.util;

public final class LibraryLoader {
    private String[] nativeLibraries;
    private boolean loadAttempted;
    private boolean isAvailable;

    public LibraryLoader(String... libraries) {
        nativeLibraries = libraries;
    }

    public synchronized void setLibraries(String... libraries) {
        if (loadAttempted) throw new IllegalStateException("Cannot set libraries after loading");
        nativeLibraries = libraries;
    }

    public synchronized boolean isAvailable() {
        if (loadAttempted) {
            return isAvailable;
        }
        loadAttempted = true;
        try {
            for (String lib : nativeLibraries) {
                System.loadLibrary(lib);
            }
            isAvailable = true;
        } catch (UnsatisfiedLinkError exception) {
            isAvailable = false;
        }
        return isAvailable;
    }
}
