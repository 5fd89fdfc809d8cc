/*
 * Notifies a PlaybackListener when playback is started, paused, stopped or seeked. Each
 * notification happens only if a listener is set, and setting it to null turns the notifications
 * off.
 */
package com.pelmevex.android.service.player;

import android.content.Context;
import android.widget.VideoView;

/** A VideoView that tells a PlaybackListener when it starts, pauses, stops and seeks. */
public class PelmeVexVideoView extends VideoView {

    private PlaybackListener listener;

    public PelmeVexVideoView(Context context) {
        super(context);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // The listener hears of the change after VideoView has acted on it.
        super.start();
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPlaybackPaused();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void seekTo(int msec) {
        // The seek direction is judged before super.seekTo, while getCurrentPosition still gives
        // the old spot. A seek to 5000 from 3000 counts as forward, and a seek to the same
        // position counts as backward.
        if (listener != null) {
            if (msec > getCurrentPosition()) {
                listener.onSeekForwardStarted();
            } else {
                listener.onSeekBackwardStarted();
            }
        }
        super.seekTo(msec);
    }
}
