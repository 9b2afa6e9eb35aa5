package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

/**
 * Stand-in for the Vimeo player's fullscreen activity (the modified build this app calls): only
 * the members this app calls. It plays the inline view's video from its position in a stand-in
 * VimeoPlayerView, passes the state listener of createIntent to it, and on back (or its
 * fullscreen button) returns the position and player state as RESULT_OK extras.
 */
public class VimeoPlayerActivity extends Activity {
    public static final String RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT";
    public static final String RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE";
    public static final String REQUEST_ORIENTATION_LANDSCAPE = "REQUEST_ORIENTATION_LANDSCAPE";

    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_START_AT = "EXTRA_START_AT";

    /** A listener cannot travel in an Intent, so createIntent leaves it here for the next start. */
    private static VimeoPlayerStateListener pendingStateListener;

    private VimeoPlayerView playerView;

    public static Intent createIntent(Context context, String orientation,
                                      VimeoPlayerView vimeoPlayerView,
                                      VimeoPlayerStateListener stateListener) {
        pendingStateListener = stateListener;
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra(EXTRA_ORIENTATION, orientation)
                .putExtra(EXTRA_VIDEO_ID, vimeoPlayerView.getVideoId())
                .putExtra(EXTRA_START_AT, vimeoPlayerView.getCurrentTimeSeconds());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = getIntent().getStringExtra(EXTRA_ORIENTATION);
        if (REQUEST_ORIENTATION_LANDSCAPE.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        int videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
        float startAt = getIntent().getFloatExtra(EXTRA_START_AT, 0f);

        playerView = new VimeoPlayerView(this, null);
        setContentView(playerView);
        if (pendingStateListener != null) {
            playerView.addStateListener(pendingStateListener);
            pendingStateListener = null;
        }
        playerView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String title, float duration, TextTrack[] textTracks) {
                playerView.seekTo(startAt);
                playerView.play();
            }

            @Override
            public void onInitFailed() {
            }
        });
        playerView.setFullscreenClickListener(v -> onBackPressed());
        playerView.initialize(true, videoId);
    }

    @Override
    public void onBackPressed() {
        PlayerState state = playerView.getPlayerState();
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra(RESULT_STATE_VIDEO_PLAY_AT, playerView.getCurrentTimeSeconds())
                .putExtra(RESULT_STATE_PLAYER_STATE, state.name()));
        finish();
    }

    @Override
    protected void onDestroy() {
        playerView.recycle();
        super.onDestroy();
    }
}
