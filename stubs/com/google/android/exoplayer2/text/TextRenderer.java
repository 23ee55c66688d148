// Stand-in for ExoPlayer 2.6.1: the subtitle renderer. It accepts text formats and shows no cues.
package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

public final class TextRenderer extends BaseRenderer {
    public TextRenderer() {
        super(C.TRACK_TYPE_TEXT);
    }

    @Override
    public int supportsFormat(Format format) {
        // Any text type counts as handled here, while ExoPlayer reports an unsupported subtype for
        // text it has no decoder for.
        return MimeTypes.isText(format.sampleMimeType) ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected void onEnabled(Format format) {
    }
}
