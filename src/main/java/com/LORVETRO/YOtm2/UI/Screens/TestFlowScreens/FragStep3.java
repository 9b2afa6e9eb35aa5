/*
 * Shows the instruction page for step 3. Its Next button saves the demo flag, records step 3 as
 * the previous screen and opens a wait dialog instead of moving straight to another screen.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;

/**
 * Instructions for test flow step 3.
 */
public class FragStep3 extends FragGeneralStep {

    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragStep3() {
        super(3, 1);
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
        // Stored under the same "isDemoMode" key that FragStep5 also writes.
        GVC.putPref("isDemoMode", GVC.getDemoMode());
        // A fresh FragStep3 is recorded here, not this instance.
        GVC.setPreviousFragment(new FragStep3());
        // The preference and the previous fragment are set before the dialog check, so they are
        // written even when no dialog is shown.
        showCustomDialogIfDone(new AlertStyle1(AlertStyle1.WAIT_TEN_MIN));
    }


}
