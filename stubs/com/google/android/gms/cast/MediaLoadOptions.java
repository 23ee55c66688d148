// Stand-in for the Cast SDK's load options (com.google.android.gms.cast.MediaLoadOptions) and its builder.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean mAutoplay = true;
    private long mPlayPosition;

    public static class Builder {
        private final MediaLoadOptions mOptions = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            mOptions.mAutoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long position) {
            mOptions.mPlayPosition = position;
            return this;
        }

        public MediaLoadOptions build() {
            // Returns its one shared object, unlike the Cast SDK's new copy.
            return mOptions;
        }
    }
}
