/*
 * Shows the instruction page for step 2 of the test flow and, on Next, passes a new FragStep3 to
 * the inherited step logic; layout, checkboxes and buttons all come from FragGeneralStep.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;

/**
 * Instructions for test flow step 2.
 */
public class FragStep2 extends FragGeneralStep {

    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragStep2() {
        // Follows the same argument pattern as the other steps: FragStep4A passes (4, 1) and
        // FragStep4B passes (4, 2).
        super(2, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        rootView = super.onCreateView(inflater, container, savedInstanceState);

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
        // A new FragStep3 is built on every click, whether or not the inherited check lets the
        // flow move on.
        callNextFragmentIfDone(new FragStep3());
    }


}
