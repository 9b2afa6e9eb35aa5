package com.ct7ct7ct7.androidvimeoplayer.listeners;

/** Stand-in for the Vimeo player's state listener; each call gets the position in seconds. */
public interface VimeoPlayerStateListener {
    void onPlaying(float seconds);

    void onPaused(float seconds);

    void onEnded(float seconds);
}
