package com.pelmevex.android.service.player;

/** Told of the video player's state changes. */
public interface PlaybackListener {

    void onSeekForwardStarted();

    void onSeekBackwardStarted();

    void onPlaybackStopped();

    void onPlaybackStarted();

    void onPlaybackPaused();
}
