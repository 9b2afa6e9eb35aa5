/*
 * Plays a single Vimeo video inside the screen, optionally in a landscape full-screen player
 * activity, and leaves the screen when playback ends or the network fails. onCreateView shows only
 * a progress spinner; onViewCreated then attaches the ready, error, state and fullscreen listeners
 * and initializes the player. Once the player is ready it starts playing and a timer polls for
 * internet every two seconds. Any init failure, player error or lost connection goes through
 * onError or showDialogNoConnection, which stops the timer, closes the full-screen activity, tears
 * down the player and shows a blocking dialog whose OK button navigates back. The noInternetDialog
 * and networkCheckTimer fields are shared between the UI thread and the timer thread, and
 * onDestroyView stops and clears both.
 */
package com.LORVETRO.YOtm2.UI.Screens.InfoScreens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;

import java.util.Timer;
import java.util.TimerTask;

public class FragHowYoWorks extends FragGeneralScreen {
    public static final String TAG = "FragHowYoWorks";

    /**
     * Duration in seconds reported by the player's ready callback.
     */
    Float videoDuration;

    private VimeoPlayerView videoView;
    private ProgressBar progressBar;
    /**
     * Non-null while the no-connection dialog exists; it blocks building a second dialog and makes
     * the full-screen result handler ignore results after a connection loss.
     */
    private CustomBlurDialog noInternetDialog;
    /**
     * Null when no polling is active; the timer task checks it so that it stops itself after
     * stopNetworkCheckTimer has run.
     */
    private Timer networkCheckTimer;
    /**
     * Non-null once the full-screen player has been launched; showDialogNoConnection uses it to
     * decide whether that activity must be finished.
     */
    private Intent fullscrenIntent;
    /**
     * Ties together startActivityForResult, finishActivity and the request-code check in the
     * result listener.
     */
    private final int fullscreenRequestCode = 3676;
    /**
     * Set when full-screen playback ends; onResume then navigates back once this fragment is in
     * the foreground again.
     */
    private boolean isExitCalled = false;

    public FragHowYoWorks() {

    }

    /**
     * Passed to videoView.initialize to choose the video that is played.
     */
    int vimeoVideoID = 568418837;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setLayoutID(R.layout.fragment_how_yo_works);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        videoView = (VimeoPlayerView) rootView.findViewById(R.id.video_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Keeps the player hidden and the menu disabled until the ready callback switches to the
        // playing layout.
        setLoadingLayout(true);
        setActionBar(View.GONE);
        setNavBackNext(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initVideoPlayer();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The fragment is paused while the full-screen activity covers it, so the exit requested
        // there happens here.
        if (isExitCalled) {
            callBackFragment();
        }
    }

    void initVideoPlayer() {
        try {
            // Makes the player view follow the activity's lifecycle; a failure is ignored so that
            // initialization still continues.
            GVC.getMainActivity().getLifecycle().addObserver(videoView);
        } catch (Exception e) {
        }

        videoView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String source, float videoDur, TextTrack[] textTracks) {

                // View changes are posted with runOnUiThread, while the connection timer is
                // started directly on the callback's thread.
                videoDuration = videoDur;
                try {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setLoadingLayout(false);
                            videoView.requestFocus();
                            videoView.play();
                        }
                    });
                    // Polling starts only after the player is ready; failures before that arrive
                    // through onInitFailed or the error listener.
                    startNetworkCheckTimer();
                } catch (Exception e) {
                    onError("onReady: " + e.getMessage());
                }
            }

            @Override
            public void onInitFailed() {

                onError("init error");
            }
        });

        videoView.addErrorListener(new VimeoPlayerErrorListener() {
            @Override
            public void onError(String s, String message, String s2) {

                // The qualification is required because this anonymous class declares its own
                // onError, which hides the outer method of the same name.
                FragHowYoWorks.this.onError("errorListener: " + s);
                try {
                    videoView.pause();
                } catch (Exception e) {
                }
            }
        });

        videoView.addStateListener(new VimeoPlayerStateListener() {
            @Override
            public void onPlaying(float v) {

            }

            @Override
            public void onPaused(float v) {

            }

            @Override
            public void onEnded(float v) {

                // When inline playback ends, the screen returns to the previous fragment.
                callBackFragment();
            }
        });

        videoView.setFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the library's full-screen player in landscape, continuing from this view's
                // state, with its own listener for the end of the video.
                fullscrenIntent = VimeoPlayerActivity.createIntent(
                        getContext(),
                        "REQUEST_ORIENTATION_LANDSCAPE",
                        videoView,
                        new VimeoPlayerStateListener() {
                            @Override
                            public void onPlaying(float v) {

                            }

                            @Override
                            public void onPaused(float v) {

                            }

                            // Tears down the inline player, marks the exit for onResume and
                            // finishes the full-screen activity, so the navigation back happens
                            // only after this fragment resumes.
                            @Override
                            public void onEnded(float v) {

                                getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            videoView.pause();
                                            videoView.onStop();
                                            videoView.recycle();
                                        } catch (Exception e) {
                                        }
                                        videoView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                                isExitCalled = true;
                                getMainActivity().finishActivity(fullscreenRequestCode);
                            }
                        });
                getMainActivity().startActivityForResult(fullscrenIntent, fullscreenRequestCode);
                // Handles the full-screen player's result: only RESULT_OK for this request code
                // with data is used. For example, a PLAY_AT of 42.5 with state PLAYING seeks the
                // inline player to 42.5 and resumes it, while ENDED navigates back.
                getMainActivity().addOnActivityResultsListener(
                        new MainActivity.OnActivityResultsListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                if (resultCode == Activity.RESULT_OK) {
                                    if (requestCode == fullscreenRequestCode) {
                                        if (data != null) {
                                            // After a connection loss the inline player has been
                                            // recycled and the dialog is showing, so the result is
                                            // ignored.
                                            if (noInternetDialog != null)
                                                return;
                                            float playerPosition =
                                                    data.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0.0f);
                                            videoView.seekTo(playerPosition);
                                            PlayerState playerState =
                                                    PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE"));
                                            switch (playerState) {
                                                case PLAYING:
                                                    videoView.play();
                                                    break;
                                                case PAUSED:
                                                    videoView.pause();
                                                    break;
                                                case ENDED:
                                                    callBackFragment();
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }, true);
            }
        });

        videoView.initialize(true, vimeoVideoID);
    }

    /**
     * Passing true shows only the spinner and disables the menu; passing false shows the player
     * and enables the menu.
     */
    private void setLoadingLayout(boolean isLoading) {
        videoView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        enableMenu(!isLoading);
    }

    /**
     * Called from the UI thread or the timer thread; the early return keeps one dialog at most,
     * and the UI work below is posted to the main thread.
     */
    private void showDialogNoConnection() {
        if (noInternetDialog != null)
            return;

        closeDialogNoConnection();
        stopNetworkCheckTimer();

        // Closes the full-screen player first so that the dialog appears over this screen.
        if (fullscrenIntent != null) {
            getMainActivity().finishActivity(fullscreenRequestCode);
            fullscrenIntent = null;
        }

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Checked again because two calls can both pass the first check before either
                // posted runnable has run.
                if (noInternetDialog != null)
                    return;

                // Player teardown errors are ignored so that the dialog is still shown.
                try {
                    videoView.pause();
                    videoView.onStop();
                    videoView.recycle();
                } catch (Exception e) {
                }
                videoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                noInternetDialog = new CustomBlurDialog();
                noInternetDialog.setMessageLayout(
                        R.layout.layout_dialog_login_no_connection,
                        new ViewStub.OnInflateListener() {
                            @Override
                            public void onInflate(ViewStub stub, View inflated) {
                                optimizeOversizeText((TextView) inflated.findViewById(R.id.dialg_no_net_txt_ttl));
                                optimizeOversizeText((TextView) inflated.findViewById(R.id.dialg_no_net_txt_body));
                            }
                        })
                        .setButtonsText(null, getResString(R.string.btn_ok))
                        .setOnClickListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        stopNetworkCheckTimer();
                                        closeDialogNoConnection();

                                        // OK is the positive button; it navigates back, falling
                                        // back to the home screen if going back throws.
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            noInternetDialog = null;
                                            try {
                                                callBackFragment();
                                            } catch (Exception e) {
                                                callFragment(new FragHome());
                                            }
                                        }
                                    }
                                });
                // With both cancel paths disabled, the OK button is the only way to leave the
                // dialog.
                noInternetDialog.setCancelable(false);
                noInternetDialog.setCanceledOnTouchOutside(false);
                noInternetDialog.show();
            }
        });
    }

    /**
     * Each step has its own try block, so a null dialog or a failing call does not stop the rest;
     * the field always ends up null.
     */
    private void closeDialogNoConnection() {
        try {
            noInternetDialog.setOnDismissListener1(null);
        } catch (Exception e) {
        }
        try {
            noInternetDialog.setOnClickListener(null);
        } catch (Exception e) {
        }
        try {
            noInternetDialog.dismiss();
        } catch (Exception e) {
        }
        noInternetDialog = null;
    }

    @Override
    public void onDestroyView() {
        try {
            GVC.getMainActivity().getLifecycle().removeObserver(videoView);
        } catch (Exception e) {
        }
        // The timer is stopped before the dialog is closed, so a late network check cannot open a
        // new dialog after the teardown.
        stopNetworkCheckTimer();
        closeDialogNoConnection();
        super.onDestroyView();
    }

    private void startNetworkCheckTimer() {
        // Runs on the Timer's background thread, first after 2000 ms and then every 2000 ms.
        networkCheckTimer = new Timer();
        networkCheckTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Lets a run that fires after the timer has been stopped exit without
                        // checking the network.
                        if (networkCheckTimer == null) {
                            stopNetworkCheckTimer();
                            return;
                        }

                        // On a lost connection the timer stops itself before the dialog is shown,
                        // so the check does not fire again.
                        if (!CameraWifi.isInternetConnected()) {
                            stopNetworkCheckTimer();
                            showDialogNoConnection();
                        }
                    }
                },
                2000, 2000);
    }

    /**
     * The try block covers a null timer, so this can be called repeatedly; it always leaves the
     * field null.
     */
    private void stopNetworkCheckTimer() {
        try {
            networkCheckTimer.cancel();
        } catch (Exception e) {
        }
        networkCheckTimer = null;
    }

    /**
     * Every player failure is logged with its source and then shown to the user as the same
     * no-connection dialog.
     */
    private void onError(String source) {
        FBLog.eF(TAG, "vimeo player source: " + source);
        showDialogNoConnection();
    }
}
