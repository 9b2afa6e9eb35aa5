/*
 * Runs the analysis stage of a test. For a real recording it starts a decoder thread on the video
 * and polls that thread's output surface on a timer until the readings settle, the decoder reports
 * it cannot test, or the readings fail their checks. In demo mode a countdown against the
 * analyzing time stands in for the decoder, and a fixed score is used. Each poll copies the
 * decoder's values into string and double fields, which addTestResult packs into a stored result;
 * finishActions or errorHandler then open the results video or an unable-to-test screen. Lifecycle
 * callbacks and the phone listener share the background, call and restore-dialog flags: a pause or
 * a ringing call stops everything through cancelAnalyzing, and the next resume shows the restore
 * dialog instead of restarting.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.AnalyzingAdapter.DecoderThread;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragUnableToTest;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragUnableToTestSlideQC;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragWatchVideo;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragYOResultsArchive;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaGeneral;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses FragGeneralScreen for layout inflation, dialogs, preferences, the main store and fragment
 * navigation; the test itself only starts from onResume, after onStart has resolved videoPath and
 * fileName.
 */
public class FragAnalyzing extends FragGeneralScreen {
    /**
     * Holds the dialog now on screen: type 4 while analyzing, replaced by type 12 when results are
     * ready. The timers dismiss whichever one is current.
     */
    private CustomDialog cdd;
    ProgressBar PB;
    TextView TVAnalyzingResults;
    /**
     * Two-minute countdown whose ticks pass the remaining time to setTime; it is cancelled when
     * results are shown or analysis is cancelled.
     */
    private CountDownTimer alertCountDownTimer;
    SurfaceHolder holder;
    int Screenwidth, zoom;
    int Screenheight;
    private MainActivity mainAct;
    Camera.Parameters parameters;
    MediaController mediaController;
    TelephonyManager TelephonyMgr;
    MediaPlayer mediaPlayer;
    TeleListener TeleListener;
    Date endTime;
    Date startTime;
    private boolean isCallReceived = false;
    /**
     * 10 seconds after onCreateView, messageCountDownTimer dismisses the opening dialog and sets
     * the after-test flags.
     */
    private int TimeToShowMessage = 10 * 1000;
    private CountDownTimer messageCountDownTimer;
    /**
     * Created fresh by each startTest; the polling task reads its outputSurface and counter, and
     * cancelAnalyzing stops it. Stays null until the first startTest, for example for the whole of
     * a demo run.
     */
    private DecoderThread mThread = null;
    /**
     * Passed to the decoder and also reused as the polling period in milliseconds. The progress
     * maximum is Frame_Size + Frame_Size_ROI + 2, so 500 + 30 + 2 = 532 with these defaults.
     */
    int Frame_Size = 500;
    int Frame_Size_ROI = 30;
    double doubleVSCR, doubleSCR, doubleMSC, doubleVelocity;
    private Locale locale;
    /**
     * String copies of the decoder output, formatted with an English locale so decimals use dots
     * and the finish checks can compare against "0.000" and "-1.000". They stay empty until the
     * first poll copies values.
     */
    String YO_Score = "", SCR = "", Velocity = "", VSCR = "", ROI = "", MSC = "",
            ROI_X = "", ROI_Y = "", RSquare = "", WhiteValueFull = "", BlackValueROI = "", WhiteValueROI = "", Slope = "";
    /**
     * Score that finishActions uses in demo mode in place of the decoder's value.
     */
    private Integer YO_Score_Demo = 60;
    private String fileName;
    String videoPath;
    Boolean Isunable = false;
    /**
     * Set once a poll accepts the readings; after that the polling task shows the closing dialog
     * instead of reading the decoder.
     */
    boolean Finished = false;
    boolean StopCamera = false;
    boolean outOfRange = false;
    boolean IsQCOK = false;
    boolean MSCFinished = false;
    boolean ResultsLowFinished = false;
    /**
     * Static, so it is shared by every instance; each startTest replaces it with a new Timer, and
     * cancelAnalyzing cancels whichever one is current.
     */
    static Timer myTimer1;
    private int PredictedTimeSec = 65 * 1000;
    private CountDownTimer analyzingCountDownTimer, finishCountDownTimer1, finishCountDownTimer2;
    /**
     * Chooses where setTime writes the remaining time: 0 sends it to the dialog, 1 to the screen
     * title.
     */
    int fragmentstatus = 0;
    boolean isDebugMode;
    private boolean isInteruped = false;
    /**
     * Set by the save callback and checked before each addTestResult call, so a result that was
     * stored is not written again.
     */
    private boolean IsWritten = false;
    /**
     * Guards both error paths so the error screen opens once, even when several queued polls reach
     * them.
     */
    private boolean forceStopTimer = false;
    /**
     * Once true, onResume and onPause skip their normal work and the phone listener no longer
     * starts a restore.
     */
    private boolean isRestoreDialog = false;
    /**
     * Set on every onPause and cleared by the next onResume, which then opens the restore dialog
     * rather than starting a new test.
     */
    private boolean isAppSentToBackground = false;
    /**
     * Main-looper handler that holds the delayed test start; onPause removes all of its callbacks
     * so a pending start never fires after a pause.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Leaves videoPath null, so onStart reads it from the "fileForPreview" preference.
     */
    public FragAnalyzing() {
        init();
    }

    /**
     * Supplies the video directly; onStart keeps it as given.
     */
    public FragAnalyzing(String videoPath) {
        this.videoPath = videoPath;
        init();
    }

    /**
     * Prepares an unattended run: menu, back and navigation are disabled, the waiting dialog and
     * its countdown start, and the call listener is registered. The decoder is not started here
     * but from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutID(R.layout.fragment_analyzing);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(false);
        setTitle(getResString(R.string.scrn_analyzing_sperm_video));

        setNavBackNext(View.GONE);
        setBackPressedEnabled(false);

        GVC.setAfterClean(false);
        GVC.setPreviousFragment(null);
        // Records in the main store that restore mode is off and the critical stage is on, and
        // names FragStep5 as the fragment to restore to.
        putMainDB("IsRestoreMode", false);
        putMainDB("IsCriticalStage", true);
        setRestoredFragment(FragStep5.class);
        GVC.putPref("isFinalStepOpened", false);

        zoom = GVC.getZoom();

        mainAct = getMainActivity();
        FBLog.v(TAG, "initial  cdd ");
        // Shows the type 4 analyzing dialog; InitAlertMessage then starts the countdown whose
        // ticks write into it through setTime.
        cdd = showCustomDialog(4);
        InitAlertMessage();

        PB = (ProgressBar) rootView.findViewById(R.id.ProgressBarTest);
        PB.setVisibility(View.VISIBLE);

        TVAnalyzingResults = (TextView) rootView.findViewById(R.id.textView0);
        TVAnalyzingResults.setVisibility(View.VISIBLE);

        // In lab mode the final MSC, score, path and VSCR are also written to preferences when the
        // test finishes.
        isDebugMode = getBooleanPref("IsLabMode", false);

        FBLog.v(TAG, "Analyzing mainAct");

        // Ticks do nothing; at the end the dismiss sits in a try because the dialog may already be
        // gone or replaced by then.
        messageCountDownTimer = new CountDownTimer(TimeToShowMessage, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    cdd.dismiss();
                } catch (Exception e) {
                }
                GVC.setIsAfterTest(true);
                GVC.expectingCleanPopup = true;
                FBLog.d(TAG, "onCreateView Counter Message dismiss");
            }
        }.start();

        // Resets the result type to 0; the finish path later sets 0 or 1 from MSC.
        GVC.setTestResultType(0, mainAct);
        TelephonyMgr = (TelephonyManager) mainAct.getSystemService(Context.TELEPHONY_SERVICE);
        TeleListener = new TeleListener();
        // LISTEN_CALL_STATE sends call-state changes to TeleListener; onDestroyView unregisters it
        // with LISTEN_NONE.
        TelephonyMgr.listen(TeleListener, PhoneStateListener.LISTEN_CALL_STATE);

        FBLog.i(TAG, "<- onCreateView");
        return rootView;
    }

    @Override
    protected FragmentDecorator decorate(FragmentDecorator decorator) {
        // Plays videoPath into the textureVideo view; outside demo mode the video is sized full
        // screen at 480 by 640, and in demo mode the surface callback starts the simulated
        // analysis.
        return decorator.decorate(new FragVideoDecorator() {

            @Override
            public View onCreateView(View rootView) {
                View result = super.onCreateView(rootView);
                // No need for full screen in Demo mode.
                if (!GVC.getDemoMode()) {
                    setVideoFullScreen(480.0F, 640.0F);
                }

                return result;
            }

            @Override
            public TextureView getTextureView(View video) {
                return (TextureView) video.findViewById(R.id.textureVideo);
            }

            @Override
            public String getVideoPath() {
                return FragAnalyzing.this.videoPath;
            }

            @Override
            protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) throws IOException {
                super.onSurfaceTextureAvailable(surface, width, height);

                if (GVC.getDemoMode()) {

                    // Progress is in milliseconds: each 100 ms tick sets it to total minus
                    // remaining, so with 20000 total and 15000 left it shows 5000.
                    PB.setMax(GVC.getAnalyzingTime());

                    analyzingCountDownTimer = new CountDownTimer(GVC.getAnalyzingTime(), 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            PB.setProgress((int) (GVC.getAnalyzingTime() - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown reaches zero the demo finishes with the fixed
                            // score.
                            FinishDemoAnalyzing();
                        }
                    }.start();
                }
            }

            @Override
            protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {
            }

            @Override
            protected void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        FBLog.i(TAG, "-> onStart");
        // With no path from the constructor, the stored preview path is used, and a path
        // containing "demo" is mapped to the path of the bundled video asset.
        if (videoPath == null) {
            videoPath = getStringPref("fileForPreview", "");

            if (videoPath.contains("demo")) {
                videoPath = GVC.getVideoAssetUri(GVC.getVideoAssetDescriptor(videoPath)).getPath();
            }
        }

        // Keeps the text after the last slash, so "/a/b/clip.mp4" gives "clip.mp4"; with no slash
        // lastIndexOf returns -1 and the whole path is kept.
        fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        FBLog.d(TAG, "videoPath: " + videoPath);

        FBLog.i(TAG, "<- onStart");
    }

    @Override
    public void onResume() {
        FBLog.i(TAG, "-> onResume");
        super.onResume();

        // While the restore dialog is up, resuming changes nothing.
        if (isRestoreDialog) {
            FBLog.i(TAG, "\t(cancelled)");
            return;
        }

        // Coming back from the background, or after a call rang, leads to the restore dialog
        // instead of a new run.
        if (isAppSentToBackground || isCallReceived) {
            FBLog.i(TAG, "\t(cancelled)");
            isAppSentToBackground = false;
            activateRestoreMode();
        } else {
            // Waits 500 ms on the main handler before starting, and onPause clears the handler, so
            // a quick pause drops the start. Demo mode skips startTest because the decorator's
            // countdown drives that run.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!GVC.getDemoMode()) {
                        startTest();
                    }
                }
            }, 500);
            FBLog.i(TAG, "<- onResume");
        }
    }

    @Override
    public void onPause() {
        FBLog.i(TAG, "-> onPause");
        // Set before anything else so the next onResume goes to restore mode, whichever branch
        // follows.
        isAppSentToBackground = true;
        mHandler.removeCallbacksAndMessages(null);

        // With the restore dialog already shown, nothing else is stopped here.
        if (isRestoreDialog) {
            FBLog.i(TAG, "\t(cancelled)");
            super.onPause();
            return;
        }

        // Otherwise every timer and the decoder are stopped before the screen pauses.
        cancelAnalyzing();
        super.onPause();
        FBLog.i(TAG, "<- onPause");
    }

    private void init() {
        FBLog.addTagsToFile(TAG);
        // English locale so formatted numbers always use a dot, which the string checks in
        // startTest depend on.
        locale = new Locale("en");

        // Demo runs mark the stored result count as -1; otherwise, if the count is still -1,
        // results are loaded and the size of the static tests list is stored.
        if (GVC.getDemoMode()) {
            GVC.setStoredNumResults(-1);
        } else if (GVC.getStoredNumResults() == -1) {
            new TestsResults(GVC.getMainActivity());
            GVC.setStoredNumResults(TestsResults.tests.size());
        }
    }

    @Override
    public void onStop() {
        FBLog.i(TAG, "-> onStop");
        super.onStop();

        FBLog.i(TAG, "<- onStop");
    }

    @Override
    public void onDestroyView() {
        FBLog.d(TAG, "-> onDestroyView");

        FBLog.d(TAG, "disabling call receiver listener");
        // Unregisters the call listener before the view goes away, so a call after this point does
        // not reach cancelAnalyzing or the dialog.
        TelephonyMgr.listen(TeleListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroyView();

        FBLog.d(TAG, "<- onDestroyView");
    }

    private void activateRestoreMode() {
        FBLog.d(TAG, "Activating restore mode");
        // Set first so that onResume, onPause and the phone listener stop acting; the analyzing
        // dialog is closed before the restore dialog opens.
        isRestoreDialog = true;

        if (cdd.isShowing()) {
            cdd.dismiss();
        }

        showTestRestoreDialog();
    }

    private void FinishDemoAnalyzing() {
        FBLog.d(TAG, "-> FinishDemoAnalyzing");
        // Runs on the UI thread: fills the progress bar, hides the status text, shows the type 12
        // results dialog, and 3 seconds later dismisses it, stops the countdown and calls
        // finishActions.
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBLog.v(TAG, "Finished");
                PB.setProgress(GVC.getAnalyzingTime());
                TVAnalyzingResults.setVisibility(View.GONE);

                setTitle(getResString(R.string.scrn_test_results));
                cdd = showCustomDialog(12);

                finishCountDownTimer1 = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        cdd.dismiss();
                        alertCountDownTimer.cancel();
                        finishActions();
                    }
                }.start();
            }
        });
        FBLog.d(TAG, "<- FinishDemoAnalyzing");
    }

    public void setTime(String Time) {
        // Any status other than 0 or 1 ignores the time; status 0 writes only while the dialog is
        // showing.
        switch (fragmentstatus) {
            case 0:
                if (cdd.isShowing()) cdd.SetTime(Time);
                break;
            case 1:
                setTitle(getResString(R.string.scrn_analyzing_sperm_video_part1) + " " + Time + " " + getResString(R.string.scrn_analyzing_sperm_video_part2));
                break;
        }
    }

    /**
     * Splits the elapsed milliseconds without zero padding: 125432 ms gives 2 minutes, 5432 / 1000
     * = 5 seconds and 432 ms, returned as "2:5:432".
     */
    private String printDifference(Date startDate, Date endDate, String actionToPrint) {
        long timeframe = endDate.getTime() - startDate.getTime();
        long min = timeframe / 60000;
        long sec = (timeframe % 60000) / 1000;
        long milisec = (timeframe % 60000) % 1000;
        FBLog.v(TAG, "Stage: " + actionToPrint + ", Elapsed Time (min:sec:milisec) -> " + min + ":" + sec + ":" + milisec);
        return min + ":" + sec + ":" + milisec;
    }

    private void startTest() {
        FBLog.v(TAG, "-> startTest");

        startTime = new Date();

        mThread = null;
        // Builds the decoder from the video path, frame size, surface holder, screen size, zoom,
        // activity and main store, and starts it before polling begins.
        mThread = new DecoderThread(null, videoPath, Frame_Size, holder, Screenwidth, Screenheight, zoom, mainAct, Maindb);
        Thread.dumpStack();
        FBLog.v(TAG, "-> mThread.start");
        mThread.start();
        // Polls the decoder results until the analysis finishes
        myTimer1 = new Timer();
        // The first poll comes 1 second after the start, then one every Frame_Size ms. Each poll
        // posts the reading work to the UI thread and then, still on the timer thread, checks
        // Finished, so that check sees the polls already run on the UI thread.
        myTimer1.schedule(new TimerTask() {
            @Override
            public void run() {
                mainAct.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!Finished) {
                            // Values are copied only while the output surface exists and MSC has
                            // not finished; once MSCFinished is true, the later branches decide
                            // using the last copies.
                            if (mThread != null && mThread.outputSurface != null
                                    && !MSCFinished) {
                                // The ROI centre is rounded with no decimals, so 312.4 and 205.7
                                // give "( 312,206 )".
                                ROI = "( " + String.format(locale, "%.0f", mThread.outputSurface.OUTcropCenter_C) + "," +
                                        String.format(locale, "%.0f", mThread.outputSurface.OUTcropCenter_R) + " )";

                                ROI_X = String.format(locale, "%.0f", mThread.outputSurface.OUTcropCenter_C);
                                ROI_Y = String.format(locale, "%.0f", mThread.outputSurface.OUTcropCenter_R);

                                SCR = String.format(locale, "%.3f", mThread.outputSurface.SCR);
                                outOfRange = mThread.outputSurface.mOutofrange;

                                MSC = String.format(locale, "%.3f", mThread.outputSurface.MSC);
                                YO_Score = String.format(locale, "%.0f", mThread.outputSurface.YO_Score);
                                doubleMSC = mThread.outputSurface.MSC;
                                doubleVSCR = mThread.outputSurface.VSCR;
                                doubleVelocity = mThread.outputSurface.Velocity;
                                doubleSCR = mThread.outputSurface.SCR;
                                Velocity = String.format(locale, "%.3f", mThread.outputSurface.Velocity);
                                VSCR = String.format(locale, "%.3f", mThread.outputSurface.VSCR);
                                RSquare = String.format(locale, "%.3f", mThread.outputSurface.QCRSquare);
                                Slope = String.format(locale, "%.3f", mThread.outputSurface.Slope);
                                FBLog.v(TAG, "RSquare loop = " + RSquare);
                                WhiteValueFull = String.format(locale, "%.3f", mThread.outputSurface.WhiteValueFull);
                                BlackValueROI = String.format(locale, "%.3f", mThread.outputSurface.BlackValueROI);
                                WhiteValueROI = String.format(locale, "%.3f", mThread.outputSurface.WhiteValueROI);
                                Isunable = mThread.outputSurface.IsUnableToTest;
                                IsQCOK = mThread.outputSurface.IsQCOK;
                                MSCFinished = mThread.outputSurface.MSCFinished;
                                ResultsLowFinished = mThread.outputSurface.ResultsLowFinished;

                                // Needs all four values non-empty, non-zero, MSC not -1, and
                                // MSCFinished. Because && binds tighter than ||,
                                // ResultsLowFinished being true finishes on its own.
                                if (!VSCR.equals("0.000") && !SCR.equals("0.000") && !MSC.equals("-1.000") && !MSC.equals("-1") && !Velocity.equals("0.000")
                                        && !VSCR.equals("") && !SCR.equals("") && !MSC.equals("") && !Velocity.equals("") && MSCFinished || ResultsLowFinished
                                        ) {
                                    FBLog.v(TAG, "finish test");
                                    try {
                                        mThread.interrupt();
                                    } catch (Exception e1) {
                                    }

                                    // Saves the result unless it was already written, logs the
                                    // elapsed time, sets Finished and marks the archive as not
                                    // empty.
                                    if (!IsWritten) {
                                        addTestResult();
                                    }
                                    FBLog.v(TAG, "finish WriteToXMLFile");
                                    endTime = new Date();
                                    printDifference(startTime, endTime, "Finished");

                                    Finished = true;
                                    putMainDB("IsArchiveEmpty", false);
                                }
                                // When the decoder flags the video as untestable, the result is
                                // saved, everything is stopped, and the UI opens the
                                // unable-to-test screen without counting a slide QC failure.
                                if (Isunable) {
                                    FBLog.v(TAG, "unable finish test");
                                    if (!IsWritten) {
                                        addTestResult();
                                    }
                                    cancelAnalyzing();
                                    DecoderThread.interrupted();
                                    mainAct.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                if (!forceStopTimer ) {
                                                    forceStopTimer = true;
                                                    FBLog.v(TAG, "IsUnableToTest = true from Actanalyzing");
                                                    endTime = new Date();
                                                    printDifference(startTime, endTime, "Finished");
                                                    System.gc();
                                                    errorHandler(false);
                                                }
                                            } catch (Exception ex) {
                                                FBLog.v(TAG, "ex - " + ex.getMessage());
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // Latches StopCamera once a non-empty, non-zero ROI has been read.
                                if (!ROI.equals("( 0,0 )") & !ROI.equals("") & !StopCamera) {
                                    StopCamera = true;
                                }
                                // With the defaults the maximum is 532; progress follows the
                                // decoder's counter until Finished freezes it.
                                PB.setMax(Frame_Size + Frame_Size_ROI
                                        + 2);
                                if (!Finished) {
                                    PB.setProgress(mThread.counter);
                                }
                            } else if (doubleVSCR > 0 && doubleSCR > 0 && doubleMSC > 0 && doubleVelocity > 0
                                    && !VSCR.equals("") && !SCR.equals("") && !MSC.equals("") && !Velocity.equals("")
                                    && MSCFinished || ResultsLowFinished) {
                                try {
                                    mThread.interrupt();
                                } catch (Exception e1) {
                                }
                                FBLog.v(TAG, "finish test second chance");

                                if (!IsWritten) {
                                    addTestResult();
                                }
                                FBLog.v(TAG, "finish WriteToXMLFile");
                                endTime = new Date();
                                printDifference(startTime, endTime, "Finished");

                                Finished = true;
                                putMainDB("IsArchiveEmpty", false);
                            } else {
                                FBLog.v(TAG, "VSCR.GT0() - " + (doubleVSCR > 0));
                                FBLog.v(TAG, "SCR.GT0() - " + (doubleSCR > 0));
                                FBLog.v(TAG, "MSC.GT0() - " + (doubleMSC > 0));
                                FBLog.v(TAG, "Velocity.GT0()  - " + (doubleVelocity > 0));

                                FBLog.v(TAG, "VSCR.equals(0.000) - " + (VSCR.equals("0.000")));
                                FBLog.v(TAG, "SCR.equals(0.000) - " + (SCR.equals("0.000")));
                                FBLog.v(TAG, "MSC.equals(-1.000) - " + (MSC.equals("-1.000")));
                                FBLog.v(TAG, "MSC.equals(-1) - " + (MSC.equals("-1")));
                                FBLog.v(TAG, "Velocity.equals(0.000) - " + (Velocity.equals("0.000")));

                                FBLog.v(TAG, "VSCR.equals() - " + (VSCR.equals("")));
                                FBLog.v(TAG, "SCR.equals() - " + (SCR.equals("")));
                                FBLog.v(TAG, "MSC.equals() - " + (MSC.equals("")));
                                FBLog.v(TAG, "Velocity.equals()  - " + (Velocity.equals("")));
                                FBLog.v(TAG, "MSCFinished == true  - " + MSCFinished);
                                FBLog.v(TAG, "ResultsLowFinished == true - " + ResultsLowFinished);

                                FBLog.v(TAG, "MSC - " + MSC);
                                FBLog.v(TAG, "SCR - " + SCR);
                                FBLog.v(TAG, "VSCR - " + VSCR);
                                FBLog.v(TAG, "Velocity - " + Velocity);

                                FBLog.v(TAG, "unable finish test2");
                                FBLog.v(TAG, "RSquare = " + RSquare);
                                IsQCOK = false;

                                mainAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // forceStopTimer lets only the first poll that reaches
                                            // this point save and navigate.
                                            if (!forceStopTimer) {
                                                forceStopTimer = true;
                                                FBLog.v(TAG, "IsUnableToTest = true from Actanalyzing2");

                                                if (!IsWritten) {
                                                    addTestResult();
                                                }

                                                endTime = new Date();
                                                printDifference(startTime, endTime, "Finished");
                                                System.gc();
                                                errorHandler(true);
                                            }
                                        } catch (Exception ex) {
                                            FBLog.v(TAG, "ex - " + ex.getMessage());
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                // Stops timers and the decoder after the error runnable is posted,
                                // so that runnable still runs.
                                cancelAnalyzing();
                            }
                        }
                    }
                });
                // Closing step, run when a poll has set Finished: it shows the results dialog for
                // 3 seconds, then picks the result type and calls finishActions. The
                // cancelAnalyzing that follows stops the timer, so this step does not repeat.
                if (Finished) {
                    // On the timer thread, isInterrupted is true when there is no decoder or when
                    // this thread's interrupt flag was set, in which case the results dialog is
                    // skipped.
                    if (!isInterrupted()) {
                        mainAct.runOnUiThread(new Runnable() {
                            public void run() {
                                FBLog.v(TAG, "Finished");
                                PB.setProgress(0);
                                System.gc();
                                PB.setVisibility(View.GONE);
                                TVAnalyzingResults.setVisibility(View.GONE);
                                if (isDebugMode) {
                                    putPref("MSC", MSC);
                                    putPref("YOSCORE", YO_Score);
                                    putPref("FieName", videoPath);
                                    putPref("VSCR", VSCR);
                                }

                                // Sets the archive screen as the previous fragment before results
                                // are shown.
                                GVC.setPreviousFragment(new FragYOResultsArchive());
                                cdd = showCustomDialog(12);
                                finishCountDownTimer2 = new CountDownTimer(3000, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        try {
                                            cdd.dismiss();
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            alertCountDownTimer.cancel();
                                        } catch (Exception ex) {
                                        }
                                        // Commas become dots before parsing, so "6,250" reads as
                                        // 6.25; at 6 or above the result type is 0, below it is 1.
                                        if ( Double.parseDouble(MSC.replace(",", ".")) >= 6)
                                        {
                                            GVC.setTestResultType(0,mainAct);
                                        }
                                        else
                                        {
                                            GVC.setTestResultType(1,mainAct);
                                        }

                                        finishActions();
                                    }
                                }.start();
                            }
                        });
                    }
                    cancelAnalyzing();
                    isInterrupted();
                }
            }
        }, 1000, Frame_Size);
    }

    /**
     * Cancels the two 3-second finish timers so they cannot call finishActions after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            cancelCountDownTimer(finishCountDownTimer1);
        } catch (Exception e) {
            FBLog.i(TAG, "Failed canceling finishCountDownTimer1");
        }
        try {
            cancelCountDownTimer(finishCountDownTimer2);
        } catch (Exception e) {
            FBLog.i(TAG, "Failed canceling finishCountDownTimer2");
        }
    }

    /**
     * Stops the countdowns, the polling timer and the decoder. Each step sits in its own try, so a
     * null field or a failing call does not skip the rest; in a demo run myTimer1 and mThread may
     * be null, and those steps only log.
     */
    private void cancelAnalyzing() {
        FBLog.d(TAG, "-> cancelAnalyzing");
        FBLog.v(TAG, "unable finish test. Canceling analyzing");

        try {
            cancelCountDownTimer(alertCountDownTimer);
        } catch (Exception e) {
            FBLog.w(TAG, "Failed canceling alertCountDownTimer");
        }

        try {
            cancelCountDownTimer(messageCountDownTimer);
        } catch (Exception e) {
            FBLog.w(TAG, "Failed canceling messageCountDownTimer");
        }

        try {
            cancelCountDownTimer(analyzingCountDownTimer);
        } catch (Exception e) {
            FBLog.w(TAG, "Failed canceling analyzingCountDownTimer");
        }

        try {
            myTimer1.cancel();
        } catch (Exception e) {
            FBLog.w(TAG, "Failed canceling timer1");
        }

        try {
            myTimer1.purge();
        } catch (Exception e) {
            FBLog.w(TAG, "Failed purging timer1");
        }

        try {
            mThread.interrupt();
            isInteruped = true;
        } catch (Exception e) {
            FBLog.w(TAG, "Failed interrupting thread");
        }

        if (mThread != null) {
            // Clears the decoder's active flag before trying stop, cancelDecoder and a second
            // interrupt, each guarded on its own.
            mThread.active = false;
            try {
                mThread.stop();
            } catch (Exception e) {
                FBLog.w(TAG, "Failed stopping mThread");
            }
            try {
                mThread.cancelDecoder();
            } catch (Exception e) {
                FBLog.w(TAG, "Failed cancelling mThread");
            }
            try {
                mThread.interrupt();
            } catch (Exception e) {
                FBLog.w(TAG, "Failed interrupting mThread");
            }
        }
        FBLog.d(TAG, "<- cancelAnalyzing");
    }

    private boolean isInterrupted() {
        // Thread.interrupted() checks and clears the interrupt flag of the calling thread, not of
        // the decoder.
        return mThread == null || Thread.interrupted() || Thread.currentThread().isAlive() == false;
    }

    private void cancelCountDownTimer(CountDownTimer timerToCancel) {
        // Safe with null, since a timer exists only if its path ran, such as
        // analyzingCountDownTimer in demo mode.
        if (timerToCancel != null) {
            timerToCancel.cancel();
        }
    }

    private void addTestResult() {
        // The default path allows one retry when saving fails.
        addTestResult(true);
    }


    /**
     * Interrupts the decoder, reads the app's versionName (left empty if the lookup fails), and
     * saves a TestResultItem built from the copied strings, stored under GVC.videosPath plus
     * fileName. The callback stores success in IsWritten; on failure with tryOneMore it calls
     * TestsResults.addTestResult(null, null) and retries once with tryOneMore false, so there are
     * at most two attempts. If YO_Score is still empty, Integer.parseInt throws
     * NumberFormatException and the catch logs it without saving.
     */
    private void addTestResult(boolean tryOneMore) {
        try {
            mThread.interrupt();
        } catch (Exception e) {
        }
        String appVersion = "";
        try {
            PackageInfo pInfo = GVC.getMainActivity().getPackageManager().getPackageInfo(GVC.getMainActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
        }
        try {
            TestsResults.addTestResult(new TestResultItem(mainAct, fileName,
                            GVC.videosPath + "/" + fileName, SCR, Velocity, VSCR, MSC,
                            ROI_X, ROI_Y, IsQCOK + "", Integer.parseInt(YO_Score),
                            false, appVersion, GVC.userSSID, RSquare, Slope, WhiteValueFull, WhiteValueROI, BlackValueROI, outOfRange,
                            GVC.getIsFocus(), Isunable),
                    new TestsResults.OnFinishedListener() {
                        @Override
                        public void onFinished(boolean result) {
                            IsWritten = result;
                            if (!result && tryOneMore) {
                                TestsResults.addTestResult(null,null);
                                addTestResult(false);
                            }
                        }
                    });
        } catch (Exception e) {
            FBLog.eF(TAG, "addTestResult error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void finishActions() {
        // Resets the stored count to -1 before reloading results, and returns early if the
        // activity is gone so no navigation is tried.
        GVC.setStoredNumResults(-1);

        if (getMainActivity() == null) {
            return;
        }
        new TestsResults(getMainActivity());

        GVC.setIsAfterTest(true);
        GVC.expectingCleanPopup = true;
        GVC.setSelectedRecordIndex(-1);

        if (GVC.getDemoMode()) {
            // Demo runs use the fixed score 60; otherwise YO_Score holds the decoder's score
            // rounded with no decimals, such as "73", which parses cleanly.
            YO_Score = YO_Score_Demo.toString();
        }

        GVC.setYoScore(Integer.parseInt(YO_Score));
        // Opens the results video for this file, with isAfterTest in its arguments.
        FragGeneralScreen frag = new FragWatchVideo(null, 0, fileName);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAfterTest", true);
        frag.setArguments(bundle);

        callFragment(frag);
    }

    private void errorHandler(boolean isSlideQc) {
        FBLog.e(TAG, "onError");

        // A slide QC failure is counted first; both paths then open the unable-to-test screen.
        if (isSlideQc) {
            slideQCErrorHandler();
        }

        callFragment(new FragUnableToTest());
    }

    private void slideQCErrorHandler() {
        FBLog.e(TAG, "Snapshot QC failed");
        // Increments the shared failure count, e.g. 2 becomes 3, and reports the new total through
        // the Copilot event.
        int currentNumFailures = FragUnableToTestSlideQC.getGlobalCurrentNumFailures();
        currentNumFailures++;
        FragUnableToTestSlideQC.setGlobalCurrentNumFailures(currentNumFailures);

        CopilotManager.Event.numBlackVideo(currentNumFailures);
    }

    private void InitAlertMessage() {
        // Runs for 120000 ms, ticking each second; each tick formats the remaining time with
        // FragTriviaGeneral.getTimerStamp and passes it to setTime.
        alertCountDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // update timer progress again
                setTime(FragTriviaGeneral.getTimerStamp(millisUntilFinished));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the ringing state acts: isCallReceived makes the next onResume go to restore
            // mode, and unless the restore dialog is already up, analysis stops and the dialog
            // opens at once. Other states are ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    FBLog.i(TAG, "Phone call receive");
                    isCallReceived = true;
                    if (!isRestoreDialog) {
                        cancelAnalyzing();
                        activateRestoreMode();
                    }
                    break;
            }
        }
    }
}
