package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;

/**
 * Checklist for step 4: 2 of 2.
 * </p>
 * Transitions to {@link FragStep5}.
 */
public class FragStep4B extends FragGeneralStep {

    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragStep4B() {
        // Public, as TestRestore re-creates this screen by its class name when a test is restored.
        super(4, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setRestoredFragment();

        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }


    /*=================================================================
            Control Events
    ==================================================================*/

    @Override
    protected void onCheckboxClick(int index) {
        // The parent handles the click first. The Copilot events are sent after it.
        super.onCheckboxClick(index);
        switch (index) {
            case 0: //A
                CopilotManager.Event.onCheckBoxChecked("A");
                break;
            case 1: //B
                CopilotManager.Event.onCheckBoxChecked("B");
                //Report the consumable usage only once.
                if (!getBooleanPref("isInnerTestCopilotConsumableEventSent", false)) {
                    putPref("isInnerTestCopilotConsumableEventSent", true);
                    CopilotManager.Event.consumableUsage(CopilotManager.Event.ConsumableType.test_slide);
                }
                startAnimationVideoSetting("step3bclean");
                break;
            case 2: // c
                CopilotManager.Event.onCheckBoxChecked("C");
                break;
        }
    }

    /**
     * Callback for when the Next button has been clicked.
     */
    @Override
    public void onNextClicked() {
        callNextFragmentIfDone(new FragStep5());
    }

}
