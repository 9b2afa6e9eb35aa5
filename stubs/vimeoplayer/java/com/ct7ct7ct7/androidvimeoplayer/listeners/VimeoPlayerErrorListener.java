package com.ct7ct7ct7.androidvimeoplayer.listeners;

/** Stand-in for the Vimeo player's error listener (the stand-in player fails only without a network). */
public interface VimeoPlayerErrorListener {
    void onError(String message, String method, String name);
}
