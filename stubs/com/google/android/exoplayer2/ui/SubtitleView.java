// Stand-in for ExoPlayer 2.6.1: the view that shows subtitle cues (the stand-in has none to show).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike ExoPlayer's, this view has no setCues and draws nothing.
 */
public final class SubtitleView extends View {
    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
