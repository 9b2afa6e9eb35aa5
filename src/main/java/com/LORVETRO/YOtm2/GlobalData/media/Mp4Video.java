package com.LORVETRO.YOtm2.GlobalData.media;

/*
  An enumeration class holding mp4 video file names.
 */
public enum Mp4Video {
    /**
     * Each constant name doubles as a video file name, so renaming one changes the file it refers
     * to.
     */
    access_page,
    vid_splash,
    vid_splash_out
}
