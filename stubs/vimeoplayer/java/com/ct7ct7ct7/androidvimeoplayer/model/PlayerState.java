package com.ct7ct7ct7.androidvimeoplayer.model;

/** Stand-in for the Vimeo player's state: only the states this app reads. */
public enum PlayerState {
    PLAYING, PAUSED, ENDED
}
