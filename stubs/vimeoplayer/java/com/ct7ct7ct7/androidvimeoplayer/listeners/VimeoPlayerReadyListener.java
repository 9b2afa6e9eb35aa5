package com.ct7ct7ct7.androidvimeoplayer.listeners;

import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

/** Stand-in for the Vimeo player's ready listener. */
public interface VimeoPlayerReadyListener {
    void onReady(String title, float duration, TextTrack[] textTracks);

    void onInitFailed();
}
