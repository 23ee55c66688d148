/*
 * A decoder input buffer that swaps in a new direct buffer when it grows, and carries a ColorInfo
 * that decode copies onto the matching output buffer.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

/**
 * Custom FFmpeg video decoder input buffer
 *
 */
final class FFmpegInputBuffer extends DecoderInputBuffer
{
    public ColorInfo colorInfo;

    public FFmpegInputBuffer()
    {
        super(BUFFER_REPLACEMENT_MODE_DIRECT);
    }
}
