/*
 * Simulates playback with a main-thread clock. initialize schedules one delayed ready or error
 * callback. play reports onPlaying and starts a tick that advances the position through seekTo.
 * seekTo clamps the position and reports onEnded once at DURATION. Pause, a stop event, detaching
 * and recycle all go through pause, which cancels the pending tick, and recycle also drops every
 * queued callback.
 */
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Vimeo player view (com.ct7ct7ct7.androidvimeoplayer): only the members this app
 * calls. It reaches no video service: a placeholder shows the video id and position, a clock plays
 * a DURATION-second video, ready is reported shortly after initialize (an error instead when there
 * is no active network, as the player cannot load), and the end is reported when the clock or a
 * seek reaches it; it pauses when its view leaves the window. The corner button calls the
 * fullscreen click listener.
 */
public class VimeoPlayerView extends FrameLayout implements LifecycleObserver {
    private static final float DURATION = 5f;
    private static final long READY_DELAY_MS = 500;
    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private final List<VimeoPlayerStateListener> stateListeners = new ArrayList<>();
    private final List<VimeoPlayerErrorListener> errorListeners = new ArrayList<>();
    private final TextView label;
    private View.OnClickListener fullscreenClickListener;
    private int videoId;
    private float position;
    private PlayerState state = PlayerState.PAUSED;
    private boolean recycled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 0.25 s, so playing from 0 reaches the 5 s end after 20 ticks; the
            // tick reposts itself only while still playing, so an end reached here stops it.
            seekTo(position + TICK_MS / 1000f);
            if (state == PlayerState.PLAYING) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView fullscreen = new TextView(context);
        fullscreen.setText("\u26F6");
        fullscreen.setTextColor(Color.WHITE);
        fullscreen.setTextSize(24);
        fullscreen.setPadding(24, 12, 24, 12);
        fullscreen.setOnClickListener(v -> {
            if (fullscreenClickListener != null) {
                fullscreenClickListener.onClick(this);
            }
        });
        addView(fullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    /** Loads the video: listeners hear onReady with the stand-in duration shortly after (onError offline). */
    public void initialize(boolean hideControls, int videoId) {
        this.videoId = videoId;
        showPosition();
        handler.postDelayed(() -> {
            if (recycled) {
                return;
            }
            NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                for (VimeoPlayerErrorListener l : new ArrayList<>(errorListeners)) {
                    l.onError("Unable to load the video", "loadVideo", "NetworkError");
                }
                return;
            }
            for (VimeoPlayerReadyListener l : new ArrayList<>(readyListeners)) {
                l.onReady("Video " + videoId, DURATION, new TextTrack[0]);
            }
        }, READY_DELAY_MS);
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        readyListeners.add(listener);
    }

    public void addErrorListener(VimeoPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addStateListener(VimeoPlayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void setFullscreenClickListener(View.OnClickListener listener) {
        fullscreenClickListener = listener;
    }

    public void play() {
        if (recycled || state == PlayerState.PLAYING) {
            return;
        }
        if (state == PlayerState.ENDED) {
            position = 0;
        }
        state = PlayerState.PLAYING;
        for (VimeoPlayerStateListener l : new ArrayList<>(stateListeners)) {
            l.onPlaying(position);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (state != PlayerState.PLAYING) {
            return;
        }
        handler.removeCallbacks(tick);
        state = PlayerState.PAUSED;
        for (VimeoPlayerStateListener l : new ArrayList<>(stateListeners)) {
            l.onPaused(position);
        }
    }

    /** Seeking to the end ends the video. */
    public void seekTo(float seconds) {
        // Clamps into 0..DURATION: seekTo(7) gives 5 and ends the video, and seekTo(-1) gives 0.
        position = Math.max(0, Math.min(DURATION, seconds));
        showPosition();
        if (position < DURATION) {
            if (state == PlayerState.ENDED) {
                state = PlayerState.PAUSED;
            }
        } else if (state != PlayerState.ENDED) {
            handler.removeCallbacks(tick);
            state = PlayerState.ENDED;
            for (VimeoPlayerStateListener l : new ArrayList<>(stateListeners)) {
                l.onEnded(position);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        pause();
    }

    /** A view that has left its window plays no more. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    /** Stops the clock for good; later play and ready calls do nothing. */
    public void recycle() {
        pause();
        recycled = true;
        handler.removeCallbacksAndMessages(null);
    }

    int getVideoId() {
        return videoId;
    }

    float getCurrentTimeSeconds() {
        return position;
    }

    PlayerState getPlayerState() {
        return state;
    }

    private void showPosition() {
        label.setText(String.format("Video %d\n%.1f / %.1f s", videoId, position, DURATION));
    }
}
