// Stand-in for the YouTube Android Player API's fragment (com.google.android.youtube.player.YouTubePlayerSupportFragment):
// a renderer, not rebuilt. Its view is an empty black frame; initialize() answers on the main
// thread with a stand-in player (see YouTubePlayer) while the fragment is attached.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer mPlayer;

    /**
     * developerKey is ignored and failure is never reported. The API calls onInitializationFailure
     * when, for example, the YouTube service is missing.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (mPlayer == null) mPlayer = new YouTubePlayer();
                // wasRestored is always false here. The API passes true when the player was
                // restored after the fragment was recreated.
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, mPlayer, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
