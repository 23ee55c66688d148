/*
 * A checked exception for FFmpeg decoder failures, holding a message and an optional cause; it can
 * only be built inside this package.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

/**
 * Custom FFmpeg decoder exception
 *
 */
public class FFmpegDecoderException extends Exception
{
    FFmpegDecoderException(String message)
    {
        super(message);
    }

    FFmpegDecoderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
