/*
 * Final checklist page of the test flow. On creation it marks itself as the restored fragment,
 * stores the demo flag and calls CopilotManager.AssociateNewThing with null. Back rebuilds step 4
 * instead of popping, and Next opens the HANDS_OFF dialog.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialogRound;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;

/**
 * Checklist for step 5
 * </p>
 * On next, shows a confirmation dialog that can't be dismissed with back.
 */
public class FragStep5 extends FragGeneralStep {


    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragStep5() {
        super(5, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setRestoredFragment();

        GVC.putPref("isDemoMode", GVC.getDemoMode());

        // Called with null on every view creation, including when the view is re-created after
        // returning to this page.
        CopilotManager.AssociateNewThing(null);

        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    /*=================================================================
            Control Events
    ==================================================================*/


    @Override
    public void onBackClicked() {
        // Both step 4 pages are created anew. FragStep4B is shown, and FragStep4A goes in as the
        // second argument, so Back from here lands on page 2 of step 4.
        callFragmentWithBack(new FragStep4B(), new FragStep4A());
    }

    /**
     * Callback for when the Next button has been clicked.
     */
    @Override
    public void onNextClicked() {
        CustomDialogRound dialog = showCustomDialogIfDone(new AlertStyle1(AlertStyle1.HANDS_OFF));
        // A null dialog means nothing was shown. In that case Next stays enabled, so a later click
        // can try again.
        if (dialog != null) {
            setNextButtonEnabled(false);
            dialog.setAllowBack(false);
        }
    }

}
