/*
 * Start screen of a trivia round: it starts the trivia countdown service, shows the remaining time
 * and elapsed-seconds progress inherited from FragTriviaGeneral, and offers Skip and Start buttons
 * that both open FragTriviaChallenge. Skip stores "IsTriviaSkipped" as true, Start as false, and a
 * progress value equal to the maximum presses Start by itself, so a countdown that reaches its end
 * moves on. With autoStart the view is hidden and Start is pressed as soon as the view exists.
 */
package com.LORVETRO.YOtm2.UI.Screens.TriviaScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

public class FragTriviaStart extends FragTriviaGeneral {
    private final String TAG = "FragTriviaStart";
    private FragGeneralScreen prevFragment;
    private boolean isButtonPressed = false;
    private boolean isRecovery = false;
    private boolean isAutoStart = false;


    public FragTriviaStart(){

    }

    /**
     * Used when the trivia is opened from another screen; that screen is handed on to
     * FragTriviaChallenge.
     */
    public FragTriviaStart(FragGeneralScreen fragment) {
        prevFragment = fragment;
        isExternalTrivia = true;
    }

    /**
     * A recovered screen keeps the running service instead of restarting it, through
     * mustRestartService below.
     */
    public FragTriviaStart(boolean isRecovery) {
        this.isRecovery = isRecovery;
    }

    public FragTriviaStart autoStart() {
        isAutoStart = true;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and click listener are configured before the base onCreateView runs.
        setLayoutID(R.layout.fragment_start_trivia);
        setOnClickListener(onClickListener);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (isAutoStart){
            rootView.setVisibility(View.INVISIBLE);
        }

        enableMenu(false);
        setBackPressedEnabled(false);
        GVC.isExternalTrivia = isExternalTrivia;
        if (!isExternalTrivia)
            setRestoredFragment();
        FBLog.d(TAG, "remaining_time: " + getRemainedTimeInSeconds());
        FBLog.d(TAG, "time: " + getLongPref("time", 0));

        boolean mustRestartService = !isRecovery;
        getMainActivity().startTriviaService(mustRestartService);

        // PB must be bound before setProgressBarMax, which writes to it directly; for a 60000 ms
        // total the maximum is 59.
        PB = rootView.findViewById(R.id.pbTrivia);
        setProgressBarMax(GVC.getTotalTriviaTime() / 1000 - 1);

        // A finished trivia jumps straight to the maximum, which through the override below
        // presses Next.
        if (GVC.getBooleanPref("isTriviaFinished", false))
            setProgressBarValue(getProgressBarMax());
        else
            setProgressBarValue((int) Math.round((GVC.getTotalTriviaTime() - getRemainedTimeInMillis()) / 1000d));

        setViewHtmlText((TextView) rootView.findViewById(R.id.txt_start_trivia_msg_3), "txt_start_trivia_message3");
        FBLog.d(TAG, "enableBackPressed: " + getBackPressedEnabled());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAutoStart) {
            onNextClicked();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isButtonPressed) {
            GVC.getTimerInProcess();
        }

        resetPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTriviaTitle();
        // These static flags are shared with the other trivia screens, so each new start clears
        // them.
        isTriviaTimeUp = false;
        isTriviaCompleted = false;
        setBackButton(getResString(R.string.btn_start_trivia_skip));
        setNextButton(getResString(R.string.btn_start_trivia_start_trivia));
        setProgressBarMax(GVC.getTotalTriviaTime() / 1000 - 1);
        setProgressBarValue((int) Math.round((GVC.getTotalTriviaTime() - getRemainedTimeInMillis()) / 1000d));

        // If the trivia ended while this screen was away, resuming goes straight to the challenge
        // screen.
        if (GVC.getBooleanPref("isTriviaFinished", false))
            callFragment(new FragTriviaChallenge(prevFragment, isExternalTrivia));

        postIsTriviaInBackground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        GVC.isExternalTrivia = false;
    }

    @Override
    public void onBackClicked() {
        FragGeneralScreen f = new FragTriviaChallenge(prevFragment, isExternalTrivia);
        postIsTriviaInBackground = false;
        // onTimerFinished reads this flag to decide whether to sound the alarm while the app is in
        // the foreground.
        putPref("IsTriviaSkipped", true);
        isButtonPressed = true;
        callFragment(f);
    }

    @Override
    public void onNextClicked() {
        postIsTriviaInBackground = false;
        FragGeneralScreen f = new FragTriviaChallenge(prevFragment, isExternalTrivia);
        GVC.setPreviousFragment(FragTriviaStart.this);
        putPref("IsTriviaSkipped", false);
        isButtonPressed = true;
        callFragment(f);
    }

    @Override
    public void setProgressBarValue(int value) {
        super.setProgressBarValue(value);
        // Ticks, onTimerFinished and onCreateView all reach this override; with a 60000 ms total,
        // 59 is reached once the rounded elapsed seconds hit 59, roughly a second before nothing
        // remains.
        if (value == getProgressBarMax()) {
            GVC.setTimerInProcess(false);
            btnNext.performClick();
        }
    }
}
