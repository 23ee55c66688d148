package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.util.LibraryLoader;

/**
 * Configures and queries the underlying native FFmpeg library.
 *
 */
public final class FFmpegLibrary
{
    static {
        // This runs once, when the class is first loaded.
        ExoPlayerLibraryInfo.registerModule("evvotec.exo.ffmpeg3");
    }

    /**
     * The libraries load in the listed order on the first isAvailable call.
     */
    private static final LibraryLoader LOADER = new LibraryLoader("ffmpeg", "ffmpeg-decoder-jni");

    private FFmpegLibrary() {}

    /**
     * Overrides the names of the FFmpeg native libraries. If an application wishes to call this
     * method, it must do so before calling any other method defined by this class, and before
     * instantiating a {@link FFmpegDecoder} instance.
     *
     * @param libraries The names of the FFmpeg native libraries.
     */
    public static void setLibraries(String... libraries) {
        LOADER.setLibraries(libraries);
    }

    public static boolean isAvailable()
    {
        return LOADER.isAvailable();
    }

    /**
     * Returns the version of the underlying library if available, or null otherwise.
     */
    public static String getVersion() {
        // This is null when the native libraries fail to load.
        return isAvailable() ? FFmpegGetVersion() : null;
    }

    private static native String FFmpegGetVersion();

}
