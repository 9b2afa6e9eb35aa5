package com.ct7ct7ct7.androidvimeoplayer.model;

/** Stand-in for the Vimeo player's text (subtitle) track; the stand-in video has none. */
public class TextTrack {
}
