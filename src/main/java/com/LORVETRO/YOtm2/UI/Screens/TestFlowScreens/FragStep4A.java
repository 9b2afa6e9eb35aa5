package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;

/**
 * Checklist for step 4: 1 of 2.
 * </p>
 * Hides the back button but ultimately transitions to {@link FragStep4B}.
 */
public class FragStep4A extends FragGeneralStep {

    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragStep4A() {
        super(4, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The back button is hidden, back presses are blocked and the previous fragment is
        // cleared. From here the user can't go back to the earlier steps.
        setBackButton(View.GONE);
        setBackPressedEnabled(false);
        setPrevFragment(null);
        setRestoredFragment();

        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    /*=================================================================
            Control Events
    ==================================================================*/

    /**
     * Callback for when the Next button has been clicked.
     */
    @Override
    public void onNextClicked() {
        // This moves on only when the step is done.
        callNextFragmentIfDone(new FragStep4B());
    }


}
