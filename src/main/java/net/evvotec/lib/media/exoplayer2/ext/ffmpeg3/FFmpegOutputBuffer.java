/*
 * Holds one decoded frame for FFmpegDecoder and hands itself back to that decoder on release. init
 * sets the timestamp and mode; in RGB mode it sizes data from the decoder's current frame before
 * native code fills it, and YUV mode only logs a warning there. initForYuvFrame lays out three
 * plane views over one direct buffer. Both sizing paths guard against int overflow and reuse the
 * existing buffer when it is large enough.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.util.Log;

import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Custom FFmpeg output buffer
 *
 */
final class FFmpegOutputBuffer extends OutputBuffer
{
    private static final String TAG = "FFmpegOutputBuffer";

    public static final int COLORSPACE_UNKNOWN = 0;
    public static final int COLORSPACE_BT601 = 1;
    public static final int COLORSPACE_BT709 = 2;
    public static final int COLORSPACE_BT2020 = 3;


    /**
     * Copied by reference from the input buffer in FFmpegDecoder.decode.
     */
    public ColorInfo colorInfo;

    /**
     * output format. must be FFmpegDecoder.OUTPUT_MODE_RGB or FFmpegDecoder.OUTPUT_MODE_YUV
     */
    public int mode;

    /**
     * Decoded pixel data, RGB565 or YUV420 planar.
     */
    public ByteBuffer data;

    /**
     * In YUV Mode, {
     * [0]: Y plane data
     * [1]: U plane data
     * [2]: V plane data }
     */
    public ByteBuffer[] yuvPlanes;

    /**
     * In YUV Mode, Strides for each plane
     */
    public int[] yuvStrides;

    /**
     * Frame width / height
     */
    public int width;
    public int height;


    /**
     * Set only by initForYuvFrame.
     */
    public int colorspace;

    private final FFmpegDecoder owner;

    public FFmpegOutputBuffer(FFmpegDecoder owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        // Returns this buffer to the owner's pool rather than freeing it, so it must not be read
        // afterwards.
        owner.releaseOutputBuffer(this);
    }

    public void init(long timeUs, int mode)
    {
        this.timeUs = timeUs;
        this.mode = mode;
        if(this.mode == FFmpegDecoder.OUTPUT_MODE_RGB) {
            if (!initForRgbFrame(owner.getWidth(), owner.getHeight()))
                Log.e(TAG, "initForRgbFrame: FAILED!!");
        } else if(this.mode == FFmpegDecoder.OUTPUT_MODE_YUV) {
            Log.w(TAG, "FFmpegGetFrame: support only RGB565");
        }
    }

    public boolean initForRgbFrame(int width, int height)
    {
        this.width = width;
        this.height = height;
        // Drops any plane views from an earlier YUV frame so they cannot point into the reused RGB
        // data.
        this.yuvPlanes = null;
        // divide checks before multiplying to make sure we don't overflow.
        if (isSafeToMultiply(width, height)) {
            int widthHeight = width * height;
            if (isSafeToMultiply(widthHeight, 2)) {
                // RGB565 uses two bytes per pixel, so 1920x1080 needs 4147200 bytes.
                int bufferSize = widthHeight * 2;
                initData(bufferSize);
            } else {
                return false;
            }
        } else {
            // On overflow width and height are already updated but data keeps its previous size
            // and contents.
            return false;
        }
        return true;
    }

    public boolean initForYuvFrame(int width, int height, int yStride, int uvStride, int colorspace)
    {
        this.width = width;
        this.height = height;
        this.colorspace = colorspace;

        // Uses long math so the +1 cannot overflow, and rounds odd heights up: 1081 gives 541
        // chroma rows.
        int uvHeight = (int) ((height + 1L) / 2);
        // divide checks before multiplying to make sure we don't overflow.
        if (isSafeToMultiply(yStride, height) && isSafeToMultiply(uvStride, uvHeight)) {
            int yLength = yStride * height;
            int uvLength = uvStride * uvHeight;
            // Example: yStride 1920, height 1080, uvStride 960 give yLength 2073600, uvLength
            // 518400 and 3110400 bytes in total.
            int bufferSize = yLength + 2 * uvLength;
            // make sure the total buffer size didn't overflow
            if (isSafeToMultiply(uvLength, 2) && bufferSize >= yLength) {
                initData(bufferSize);
                if (this.yuvPlanes == null) {
                    this.yuvPlanes = new ByteBuffer[3];
                }
                // slice starts at data's current position, which initData reset to 0. Each plane
                // is limited to its own length, and data is advanced before the next slice, so the
                // order of these steps sets the plane offsets.
                this.yuvPlanes[0] = this.data.slice();
                ((Buffer) this.yuvPlanes[0]).limit(yLength);
                ((Buffer) this.data).position(yLength);

                this.yuvPlanes[1] = this.data.slice();
                ((Buffer) this.yuvPlanes[1]).limit(uvLength);
                ((Buffer) this.data).position(yLength + uvLength);

                this.yuvPlanes[2] = this.data.slice();
                ((Buffer) this.yuvPlanes[2]).limit(uvLength);

                if (this.yuvStrides == null) {
                    this.yuvStrides = new int[3];
                }
                this.yuvStrides[0] = yStride;
                this.yuvStrides[1] = uvStride;
                this.yuvStrides[2] = uvStride;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void initData(int bufferSize)
    {
        // Reallocates only when more room is needed; otherwise it keeps the larger capacity and
        // resets position and limit so the limit equals the new size.
        if (this.data == null || this.data.capacity() < bufferSize) {
            this.data = ByteBuffer.allocateDirect(bufferSize);
        } else {
            ((Buffer) this.data).position(0);
            ((Buffer) this.data).limit(bufferSize);
        }
    }

    private boolean isSafeToMultiply(int x, int y) {
        // Checks x*y against Integer.MAX_VALUE by division, so no product is formed. A zero y is
        // always accepted and a negative value is always rejected. Example: 46341 by 46341 fails
        // because MAX_VALUE/46341 is 46340.
        return x >= 0 && y >= 0 && (y <= 0 || x < Integer.MAX_VALUE / y);
    }
}
