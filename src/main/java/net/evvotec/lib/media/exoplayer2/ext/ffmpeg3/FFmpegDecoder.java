/*
 * Connects a native FFmpeg video decoder to ExoPlayer's SimpleDecoder buffer-queue model. The
 * constructor checks that the native library loaded, initialises the native context with a thread
 * count and a DECODER_TYPE_* codec, and sizes the input buffers. Each decode call passes one input
 * buffer's bytes and timestamp to native code. The output buffer then sizes itself from the
 * decoder's native frame dimensions, and native code fills it. release frees the native context
 * after the superclass has shut down.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.SimpleDecoder;

import java.nio.ByteBuffer;

/**
 * Custom FFmpeg decoder
 *
 */
public final class FFmpegDecoder extends SimpleDecoder<FFmpegInputBuffer, FFmpegOutputBuffer, FFmpegDecoderException>
{
    private static final String TAG = "FFmpeg.FFmpegDecoder";
    private static final int SUCCESS = 0;

    public static final int DECODER_TYPE_H264 = 0;
    public static final int DECODER_TYPE_MPEG4 = 1;
    public static final int DECODER_TYPE_MPEG2 = 2;
    public static final int DECODER_TYPE_UNKNOWN = -1;

    public static final int COLOR_FORMAT_YUV420 = 0;         // 12 bit per pixel
    public static final int COLOR_FORMAT_RGB565LE = 1;       // 16 bit per pixel
    public static final int COLOR_FORMAT_BGR32 = 2;          // 32 bit per pixel
    public static final int COLOR_FORMAT_NONE = -1;

    public static final int OUTPUT_MODE_YUV = 0;
    public static final int OUTPUT_MODE_RGB = 1;
    public static final int OUTPUT_MODE_NONE = -1;

    @SuppressWarnings("unused")
    private int ctxData;
    /**
     * Volatile so a mode set on another thread is seen by the decoding thread when decode reads
     * it.
     */
    private volatile int outputMode;

    /**
     * Creates an FFmpeg video decoder
     *
     * @throws FFmpegDecoderException Thrown if an exception occurs when initializing the decoder.
     */
    public FFmpegDecoder(int nNumOfThreads, int nCodecType, int numInputBuffers, int numOutputBuffers, int nMaxInputSize) throws FFmpegDecoderException
    {
        // The arrays start empty; SimpleDecoder fills them through createInputBuffer and
        // createOutputBuffer.
        super(new FFmpegInputBuffer[numInputBuffers], new FFmpegOutputBuffer[numOutputBuffers]);
        if (!FFmpegLibrary.isAvailable()) {
            throw new FFmpegDecoderException("Failed to load FFmpeg decoder native libraries.");
        }
        Log.d(TAG, "Init. FFmpegDecoder");
        if (!FFmpegInit(nNumOfThreads, nCodecType)) {
            throw new FFmpegDecoderException("Initialization FFmpeg decoder failed.");
        }
        // Makes input buffers start large enough for nMaxInputSize bytes of encoded data.
        setInitialInputBufferSize(nMaxInputSize);
    }

    @Override
    public String getName() {
        return "FFmpeg" + FFmpegLibrary.getVersion();
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    @Override
    protected FFmpegInputBuffer createInputBuffer() {
        return new FFmpegInputBuffer();
    }

    @Override
    protected FFmpegOutputBuffer createOutputBuffer() {
        return new FFmpegOutputBuffer(this);
    }

    @Override
    protected void releaseOutputBuffer(FFmpegOutputBuffer buffer) {
        super.releaseOutputBuffer(buffer);
    }

    @Override
    protected FFmpegDecoderException decode(FFmpegInputBuffer inputBuffer, FFmpegOutputBuffer outputBuffer, boolean reset)
    {
        // Reset is requested for the first buffer after a flush, so native decoder state is
        // cleared before new data arrives.
        if (reset) {
            FFmpegReset();
        }
        ByteBuffer data = inputBuffer.data;
        // Only the bytes up to the buffer's limit are passed to native code.
        int res = FFmpegDecode(data, data.limit(), inputBuffer.timeUs);
        if (res != SUCCESS) {
            return new FFmpegDecoderException("Decode error: " + res);
        }
        // init must run before FFmpegGetFrame so the output buffer is sized from the width and
        // height of the frame just decoded.
        outputBuffer.init(inputBuffer.timeUs, this.outputMode);
        long ret = FFmpegGetFrame(outputBuffer.data);
        // A result of 1 marks the frame decode-only so it is not shown, -1 is an error, and any
        // other value is a normal frame.
        if (ret == 1) {
            outputBuffer.addFlag(C.BUFFER_FLAG_DECODE_ONLY);
        } else if (ret == -1) {
            return new FFmpegDecoderException("Buffer initialization failed.");
        }
        outputBuffer.colorInfo = inputBuffer.colorInfo;
        // Returning null tells SimpleDecoder the decode succeeded.
        return null;
    }

    @Override
    public void release() {
        // The superclass release runs first and stops the decode thread, so the native context is
        // not freed while a decode call is running.
        super.release();
        FFmpegRelease();
    }

    private native boolean FFmpegInit(int nNumOfThreads, int nCodecType);
    private native int FFmpegDecode(ByteBuffer encoded, int length, long timeUs);
    private native long FFmpegGetFrame(ByteBuffer data);
    private native void FFmpegRelease();
    private native void FFmpegReset();

    public native boolean isFrameReady();
    /**
     * getWidth and getHeight are read by FFmpegOutputBuffer.init to size RGB frames.
     */
    public native int getWidth();
    public native int getHeight();
    public native int getOutputByteSize();
}
