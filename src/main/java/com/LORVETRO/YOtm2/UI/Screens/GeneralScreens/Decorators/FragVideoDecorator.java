/*
 * Plays a muted video into a TextureView chosen by the subclass, releases the player on pause and
 * rebuilds it on resume. onCreateView hides the TextureView and installs a listener that forwards
 * surface events, and the default surface-available handler starts playback. The source is taken
 * from a path, then a Uri, then an asset descriptor, whichever the subclass supplies first.
 * getVideoSize computes the dimensions that cover the screen while keeping the video's aspect
 * ratio, and setVideoFullScreen and resetRotation turn those into a scale, optionally rotated,
 * matrix on the TextureView.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

import java.io.IOException;

public abstract class FragVideoDecorator extends FragmentDecorator {


    private TextureView textureView;

    private MediaPlayer mediaPlayer;
    /**
     * True only after prepare and start both succeed; stopVideo and any failure during setup reset
     * it.
     */
    private boolean isVideoRunning;
    private boolean isFirstTimeStart = true;
    private boolean isLooping = true;
    protected String videoPath;

    /**
     * Called once from onCreateView with the fragment's view; the returned view receives the
     * listener and every later transform.
     */
    public abstract TextureView getTextureView(View fragView);

    @Override
    public View onCreateView(View fragView) {
        View view = super.onCreateView(fragView);
        textureView = getTextureView(view);
        textureView.setSurfaceTextureListener(new SurfaceTextureListener());
        // Stays hidden until startVideo() makes it visible on resume.
        textureView.setVisibility(View.INVISIBLE);
        return view;
    }

    protected class SurfaceTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            FBLog.i(TAG, "-> onSurfaceTextureAvailable");
            try {
                FragVideoDecorator.this.onSurfaceTextureAvailable(surfaceTexture,width,height);
            } catch (IOException e) {
                e.printStackTrace();
            }
            FBLog.i(TAG, "<- onSurfaceTextureAvailable");

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            FragVideoDecorator.this.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            FragVideoDecorator.this.onSurfaceTextureDestroyed(surfaceTexture);
            // Returning false means the TextureView does not release the SurfaceTexture itself;
            // that is left to the code behind onSurfaceTextureDestroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            FragVideoDecorator.this.onSurfaceTextureUpdated(surfaceTexture);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is stopped and released here, so each resume builds a fresh one.
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        startVideo();
    }

    public void stopVideo() {
        // Does nothing when no player exists; otherwise it stops before releasing, and clears the
        // reference so later calls see null.
        if (mediaPlayer != null) {
            isVideoRunning = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startVideo(SurfaceTexture surface) {
        // A player that is still running is torn down before its replacement is built.
        if (isVideoRunning)
            stopVideo();
        try {
            isFirstTimeStart = true;
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            // On API 24 and above the asset descriptor is passed straight to setDataSource; older
            // versions first convert it to a Uri through GVC.
            if(getVideoPath() != null) {
                mediaPlayer.setDataSource(getVideoPath());
            }
            else if(getVideoUri() != null) {
                mediaPlayer.setDataSource(fragment.getContext(),getVideoUri());
            }
            else if (Build.VERSION.SDK_INT >= 24) {
                mediaPlayer.setDataSource(getVideoAssetFileDescriptor());
            } else {
                mediaPlayer.setDataSource(fragment.getContext(), FragGeneralScreen.GVC.getVideoAssetUri(getVideoAssetFileDescriptor()));
            }
            mediaPlayer.setVolume(0, 0);
            Surface s = new Surface(surface);
            mediaPlayer.setSurface(s);
            s.release();
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // With looping on, MediaPlayer does not report completion, so this fires only after
            // setLooping(false); the default onVideoFinish then replays the video anyway.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoFinish();
                }
            });
            // prepare blocks the calling thread until the source is ready, and start follows
            // immediately.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isVideoRunning = true;
        } catch (Exception e) {
            e.printStackTrace();
            isVideoRunning = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    
    /**
     * Applied only when startVideo builds a player, so a change takes effect on the next start.
     */
    protected void setLooping(boolean isLooping){
        this.isLooping = isLooping;
    }

    protected void onVideoFinish(){
        mediaPlayer.start();
    }

    /**
     * The three source getters all default to null; a subclass overrides one, and startVideo tries
     * them in path, Uri, descriptor order.
     */
    public AssetFileDescriptor getVideoAssetFileDescriptor() {
        return null;
    }


    public String getVideoPath(){
        return null;
    }

    public Uri getVideoUri(){return null;}


    /**
     * Overrides that skip the super call must start playback themselves.
     */
    protected void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) throws IOException {
        startVideo(surfaceTexture);
    }

    protected abstract void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height);

    protected abstract void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

    protected abstract void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

    /**
     * Called from onResume; before the surface exists getSurfaceTexture returns null, setup fails
     * inside the catch, and playback begins later from onSurfaceTextureAvailable.
     */
    public void startVideo() {
        textureView.setVisibility(View.VISIBLE);
        startVideo(textureView.getSurfaceTexture());
    }

    public boolean isVideoRunning() {
        return isVideoRunning;
    }

    protected void setVideoFullScreen(float vid_width, float vid_height) {
        setVideoFullScreen(true, vid_width, vid_height);
    }

    /**
     * Posted to rootView so its width and height are read after layout. Without rotation a
     * 1080x1920 screen and a 480x640 video give a cover size of 1440x1920, scaled as 1.333 by 1
     * around the centre. With rotation the axes swap after the 90° turn, so each target size is
     * divided by the other screen side.
     */
    protected void setVideoFullScreen(boolean rotate, float vid_width, float vid_height) {
        ((FragGeneralScreen) fragment).rootView.post(new Runnable() {
            @Override
            public void run() {
                FBLog.i(TAG, "\t-> setVideoFullScreen");
                float scn_width = ((FragGeneralScreen) fragment).rootView.getWidth();
                float scn_height = ((FragGeneralScreen) fragment).rootView.getHeight();

                float[] screenSize = getVideoSize(scn_width, scn_height,vid_width,vid_height);
                float width = screenSize[0];
                float height = screenSize[1];
                FBLog.d(TAG, "scn_width: " + scn_width);
                FBLog.d(TAG, "scn_height: " + scn_height);
                FBLog.d(TAG, "width: " + width);
                FBLog.d(TAG, "height: " + height);
                Matrix matrix = new Matrix();
                float px = scn_width / 2f;
                float py = scn_height / 2f;
                if (rotate) {
                    matrix.postRotate(90, px, py);
                    matrix.postScale(width / scn_height, height / scn_width, px, py);
                } else {
                    matrix.postScale(width / scn_width, height / scn_height, px, py);
                }
                textureView.setTransform(matrix);
                FBLog.i(TAG, "\t<- setVideoFullScreen");
            }
        });
    }

    /**
     * Assumes a 480x640 video when no video size is given.
     */
    public static float[] getVideoSize(float scn_width, float scn_height) {
        return getVideoSize(scn_width,scn_height,480,640);
    }

    // Grows one screen dimension so the result keeps the video's aspect ratio and covers the screen.
    public static float[] getVideoSize(float scn_width, float scn_height,float vid_width,float vid_height) {
        float width;
        float height;
        // A taller video than screen matches the width and grows the height; otherwise the height
        // matches. For example, 1080x1920 against 480x640: 1.333 < 1.778, so height = 1920 and
        // width = 480*1920/640 = 1440. A zero width gives infinite or NaN sizes.
        if ((vid_height / vid_width) > (scn_height / scn_width)) {
            width = scn_width;
            height = vid_height * scn_width / vid_width;

        } else {
            height = scn_height;
            width = vid_width * scn_height / vid_height;
        }
        return new float[]{width, height};
    }

    public void resetRotation(TextureView textureView) {
        Matrix matrix = new Matrix();
        resetRotation(textureView, matrix);
    }
    /**
     * Sizes come from the decorator's own textureView while the transform is set on the view
     * passed in. The given matrix is post-multiplied, so anything already in it applies first,
     * followed by a fixed 90° rotation and a scale for the default 480x640 video.
     */
    public void resetRotation(TextureView textureView,Matrix matrix) {
        float scn_width = this.textureView.getWidth();
        float scn_height = this.textureView.getHeight();
        float[] view_size = getVideoSize(scn_width,scn_height);
        float width = view_size[0];
        float height = view_size[1];
        float px = scn_width / 2f;
        float py = scn_height / 2f;
        FBLog.d(TAG,"scn_width: "+scn_width);
        FBLog.d(TAG,"scn_height: "+scn_height);
        FBLog.d(TAG,"width: "+width);
        FBLog.d(TAG,"height: "+height);
        matrix.postRotate(90, px, py);
        matrix.postScale(width / scn_height, height / scn_width, px, py);
        textureView.setTransform(matrix);
    }
}
